/*
 * Great-circle distance in meters between two longitude/latitude points, computed with the
 * haversine formula.
 */
package com.zw.service.transform.newapi.carDangerous

object CarDangerUtils {

  /**
   * This is the equatorial radius in meters, and the earth is treated as a sphere of that radius.
   */
  private val EARTH_RADIUS = 6378137.0

  /**
    * 两点间的球面距离(米), haversine
    */
  def mathMiles(lng1: Double, lat1: Double, lng2: Double, lat2: Double): Double = {
    // Example: two points one degree of latitude apart on the same meridian come out at about
    // 111319 m.
    val radLat1 = Math.toRadians(lat1)
    val radLat2 = Math.toRadians(lat2)
    val a = radLat1 - radLat2
    val b = Math.toRadians(lng1) - Math.toRadians(lng2)
    2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
      Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))) * EARTH_RADIUS
  }
}
