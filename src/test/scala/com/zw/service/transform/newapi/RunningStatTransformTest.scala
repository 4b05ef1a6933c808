/*
 * Writes positions for two vehicles and link events for one platform, runs the statistics for
 * 2024-03-01, and decodes the daily running tables. For each vehicle it checks mileage, position
 * counts, failed fixes, online duration and enterprise. For the platform it checks online time and
 * interruptions.
 */
package com.zw.service.transform.newapi

import com.zw.Cells._
import com.zw.Services
import com.zw.service.entity.PhType
import com.zw.service.util.PhTypeUtil
import org.apache.commons.lang3.StringUtils
import org.junit.Assert._
import org.junit.Test

class RunningStatTransformTest {

  /**
   * The key is the reversed id right-padded with '0' to 20 characters, the separator and the
   * yyyyMMddHHmmss time. VALID defaults to 0, and 1 marks a failed fix.
   */
  private def position(id: Long, time: String, latitude: Double, valid: Int = 0) =
    put(key(varchar(StringUtils.rightPad(id.toString.reverse, 20, '0')), SEP, bigint(time.toLong)),
      "MONITOR_ID" -> bigint(id), "LONGTITUDE" -> double(116.0), "LATITUDE" -> double(latitude), "SPEED" -> double(40),
      "GPS_MILE" -> double(100), "VALID" -> int(valid))

  @Test
  def vehicleAndPlatformDaysAreComputedFromPositionsAndLinks(): Unit = {
    Services.fleet()
    Services.clear(Seq("POSITIONAL", "PLAT_CONNECT_INFO", "PLAT_LAST_STATUS", "VEHICLE_TYPE_STATS_DAY", "VEHICLE_RUNNING_STATS_DAY",
      "PLAT_RUNNING_STATS_DAY").map("TESTA:" + _): _*)
    // vehicle 1 moves 0.01° of latitude (1.11 km) a step, with an 8-minute gap; vehicle 2 stands, one fix failed
    Services.put("TESTA:POSITIONAL", Seq(
      position(1, "20240301080000", 39.90), position(1, "20240301080100", 39.91), position(1, "20240301080200", 39.92),
      position(1, "20240301081000", 39.93), position(1, "20240301081100", 39.94), position(1, "20240302000000", 39.95),
      position(2, "20240301090000", 30.0), position(2, "20240301090100", 30.0, valid = 1), position(2, "20240301090200", 30.0)))
    // Platform 201's link goes up at 08:00, down at 12:00 and up again at 13:00.
    Services.put("TESTA:PLAT_CONNECT_INFO", Seq("20240301080000" -> 1, "20240301120000" -> 0, "20240301130000" -> 1).map {
      case (time, status) => put(key(varchar(time), SEP, bigint(201)), "PLATFORM_NAME" -> varchar("平台一"),
        "LINK_TYPE" -> int(1), "LINK_STATUS" -> int(status), "SOURCE_TYPE" -> int(0))
    })

    Services.runStatistics("2024-03-01", "testa", ("testa", "11", """{"1":{},"2":{"21":""}}"""))

    val vehicles = Services.scan("TESTA:VEHICLE_RUNNING_STATS_DAY").map(r => (
      PhTypeUtil.toObject(r.getRow.slice(15, 23), PhType.BIGINT), read(r, "TRACK_TOTAL_MILE", PhType.VARCHAR),
      read(r, "POSITIONAL_NUM", PhType.INTEGER), read(r, "POSITIONAL_FAIL_NUM", PhType.INTEGER),
      read(r, "ONLINE_DURATION", PhType.INTEGER), read(r, "ENTERPRISE_NAME", PhType.VARCHAR)))
    // Vehicle 1 has five positions on the day, since the 2024-03-02 00:00 one is excluded. That
    // gives four steps of about 1.11 km, 4.45 in total. Vehicle 2 stands still with 3 positions,
    // one of them failed.
    assertEquals(Set((1L, "4.45", 5, 0, 3, "企业一"), (2L, "0.00", 3, 1, 2, "企业一")), vehicles.toSet)

    val platforms = Services.scan("TESTA:PLAT_RUNNING_STATS_DAY").map(r => (
      PhTypeUtil.toObject(r.getRow.slice(15, 23), PhType.BIGINT), PhTypeUtil.toObject(r.getRow.slice(23, 27), PhType.INTEGER),
      read(r, "PLATFORM_NAME", PhType.VARCHAR), read(r, "ONLINE_DURATION", PhType.INTEGER),
      read(r, "INTERRUPT_NUM", PhType.INTEGER), read(r, "INTERRUPT_TIME", PhType.INTEGER)))
    // Online time is 08:00–12:00 plus 13:00–24:00, which is 240 + 660 = 900 minutes. The single
    // interruption runs 12:00–13:00, which is 60 minutes.
    assertEquals(List((201L, 1, "平台一", 900, 1, 60)), platforms)
  }
}
