/*
 * Loads the fleet fixture, writes two positions for vehicle 1 and six alarm rows in Phoenix
 * encoding, and runs the statistics for 2024-03-01. It then decodes the row keys and cells of
 * three output tables and checks the alarm counts per vehicle, per vehicle and alarm type, and per
 * enterprise.
 */
package com.zw.service.source.newapi.supervision

import com.zw.Cells._
import com.zw.Services
import com.zw.service.entity.PhType
import com.zw.service.util.PhTypeUtil
import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class AlarmStatTest {

  /**
   * The prefix is the reversed id right-padded with '0' to 20 characters, then the separator. For
   * example, id 1 becomes "1" followed by 19 zeros.
   */
  private def prefix(id: Long) = key(varchar(StringUtils.rightPad(id.toString.reverse, 20, '0')), SEP)

  /**
   * The key is prefix, epoch millis and alarm type. STATUS is 1 for a handled alarm and 0
   * otherwise.
   */
  private def alarm(id: Long, time: DateTime, alarmType: Int, handled: Boolean) =
    put(key(prefix(id), bigint(time.getMillis), int(alarmType)), "MONITOR_ID" -> bigint(id),
      "STATUS" -> int(if (handled) 1 else 0), "ORGANIZATION_ID" -> bigint(101), "PLATFORM_ID" -> bigint(201))

  /**
   * Unlike alarms, the position key carries the time as a yyyyMMddHHmmss number, not as millis.
   */
  private def position(id: Long, time: String, latitude: Double) = put(key(prefix(id), bigint(time.toLong)),
    "MONITOR_ID" -> bigint(id), "LONGTITUDE" -> double(116.0), "LATITUDE" -> double(latitude), "VALID" -> int(0))

  /**
   * Decodes the 8-byte BIGINT at offset 15 of an output row key.
   */
  private def id(bytes: Array[Byte]): Any = PhTypeUtil.toObject(bytes.slice(15, 23), PhType.BIGINT)

  @Test
  def alarmsOfTheRunningDayAreCountedPerVehicleTypeAndEnterprise(): Unit = {
    Services.fleet()
    Services.clear(Seq("POSITIONAL", "ALARM_HANDLE", "VEHICLE_TYPE_STATS_DAY", "VEHICLE_ALARM_STATS_DAY",
      "VEHICLE_ALARM_TYPE_STATS_DAY", "ENT_ALARM_TOP_DAY").map("TESTA:" + _): _*)
    // vehicle 1 drives 2.23 km
    Services.put("TESTA:POSITIONAL", Seq(position(1, "20240301075900", 39.90), position(1, "20240301080000", 39.92)))
    val day = new DateTime(2024, 3, 1, 0, 0)
    // The alarm at day.plusDays(1) falls on 2024-03-02, so vehicle 1 counts 3 alarms for the day,
    // not 4.
    Services.put("TESTA:ALARM_HANDLE", Seq(
      alarm(1, day.withHourOfDay(8), 1, handled = true), alarm(1, day.withHourOfDay(9), 1, handled = false),
      alarm(1, day.withHourOfDay(10), 2, handled = true), alarm(1, day.plusDays(1), 1, handled = true),
      alarm(3, day.withHourOfDay(11), 2, handled = false), alarm(4, day.withHourOfDay(12), 1, handled = true)))

    Services.runStatistics("2024-03-01", "testa", ("testa", "11", """{"1":{},"2":{"21":""},"3":{}}"""))

    val vehicles = Services.scan("TESTA:VEHICLE_ALARM_STATS_DAY").map(r =>
      (id(r.getRow), read(r, "ALARM_TOTAL", PhType.INTEGER), read(r, "ALARM_HANDLE_NUM", PhType.INTEGER)))
    // Vehicle 1 has alarms at 8, 9 and 10 o'clock, two of them handled, giving (3, 2). Vehicles 3
    // and 4 have one alarm each.
    assertEquals(Set((1L, 3, 2), (3L, 1, 0), (4L, 1, 1)), vehicles.toSet)

    val types = Services.scan("TESTA:VEHICLE_ALARM_TYPE_STATS_DAY").map(r => (id(r.getRow),
      PhTypeUtil.toObject(r.getRow.slice(23, 27), PhType.INTEGER), read(r, "ALARM_TOTAL", PhType.INTEGER),
      read(r, "ALARM_HANDLE_NUM", PhType.INTEGER), read(r, "KILOMETERS_ALARM_TOTAL", PhType.VARCHAR)))
    // Alarms per 100 km: 2 type-1 alarms over 2.23 km give 2 / 2.23 × 100 = 89.69, and 1 type-2
    // alarm gives 44.84. Vehicles with no positions get null.
    assertEquals(Set((1L, 1, 2, 1, "89.69"), (1L, 2, 1, 1, "44.84"), (3L, 2, 1, 0, null), (4L, 1, 1, 1, null)), types.toSet)

    val enterprises = Services.scan("TESTA:ENT_ALARM_TOP_DAY").map(r => (id(r.getRow),
      Seq("MONITOR_NUM", "UPLINE_NUM", "ALARM_VEHICLE_NUM", "ALARM_TOTAL").map(read(r, _, PhType.INTEGER))))
    // Enterprise 101 has 3 monitors, only vehicle 1 is online, 2 vehicles have alarms (1 and 3),
    // and there are 3 + 1 = 4 alarms. Enterprise 102 holds vehicle 4 with one alarm.
    assertEquals(Set((101L, Seq(3, 1, 2, 4)), (102L, Seq(1, 0, 1, 1))), enterprises.toSet)
  }
}
