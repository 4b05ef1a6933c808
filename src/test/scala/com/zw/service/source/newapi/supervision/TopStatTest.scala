/*
 * Writes daily enterprise and vehicle alarm totals, runs the statistics for 2024-03-02, and reads
 * back the day and month rankings through TopStat.loadTableMonth. Each ranking row carries a top
 * type, a rank and a JSON payload. The checks cover rank order, the row's date and the monthly
 * totals, which sum the days.
 */
package com.zw.service.source.newapi.supervision

import com.alibaba.fastjson.JSON
import com.zw.Cells._
import com.zw.{Services, TestSpark}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class TopStatTest {

  /**
   * The key is the day string, the separator and the enterprise id. Every count except ALARM_TOTAL
   * is fixed, so the ranking depends on the total alone.
   */
  private def entAlarms(day: String, id: Long, total: Int) = put(key(varchar(day), SEP, bigint(id)),
    "ENTERPRISE_NAME" -> varchar(s"企业$id"), "MONITOR_NUM" -> int(5), "UPLINE_NUM" -> int(4),
    "ALARM_VEHICLE_NUM" -> int(2), "ALARM_TOTAL" -> int(total))

  private def vehicleAlarms(day: String, id: Long, total: Int) = put(key(varchar(day), SEP, bigint(id)),
    "MONITOR_NAME" -> varchar(s"车$id"), "PLATE_COLOR" -> tinyint(2), "ALARM_TOTAL" -> int(total))

  @Test
  def rankingsOfTheDayAndMonthAreStoredInRankOrder(): Unit = {
    val tables = Seq("LOWER_PLAT_PASS_TOP_DAY", "LOWER_PLAT_ALARM_TOP_DAY", "ENT_ALARM_TOP_DAY", "ENT_ALARM_UNHANDLE_TOP_DAY",
      "ENT_RESPONSE_TOP_DAY", "VEHICLE_ALARM_TOP_DAY", "VEHICLE_HUNDRED_ALARM_TOP_DAY", "ENT_ALARM_HANDLE_STATS_MONTH",
      "ENT_RUNNING_STATS_MONTH", "TOP_STATS_DAY", "TOP_STATS_MONTH")
    Services.clear(tables.map("TESTA:" + _): _*)
    // Enterprise 103's total of 20 is dated 2024-03-01, so it stays out of the day ranking but
    // counts toward March.
    Services.put("TESTA:ENT_ALARM_TOP_DAY", Seq(entAlarms("20240302000000", 101, 5), entAlarms("20240302000000", 102, 9),
      entAlarms("20240302000000", 103, 2), entAlarms("20240301000000", 103, 20)))
    Services.put("TESTA:VEHICLE_ALARM_TOP_DAY", Seq(vehicleAlarms("20240302000000", 1, 1),
      vehicleAlarms("20240302000000", 2, 7), vehicleAlarms("20240302000000", 3, 4)))

    Services.runStatistics("2024-03-02", "testa", ("testa", "11", """{"6":{}}"""))

    val ss = TestSpark.session
    val day = new DateTime(2024, 3, 2, 0, 0)
    val context = Services.context("TESTA", day)
    val topStat = new TopStat(ss, context)
    // Reads TOP_STATS_DAY with DAY, TOP_TYPE and RANK as key columns. Column 3 is the JSON
    // payload, and rows are sorted by type, then rank.
    val dayRows = topStat.loadTableMonth(ss, day, context, "TOP_STATS_DAY", topStat.dayTopSchema, Array("DAY", "TOP_TYPE", "RANK"), "")
      .collect().map(r => (r.getString(0), r.getByte(1).toInt, r.getByte(2).toInt, JSON.parseObject(r.getString(3)))).sortBy(r => (r._2, r._3))
    // Type 2 ranks enterprises by total in descending order: 102 (9), 101 (5), 103 (2). Type 6
    // ranks vehicles the same way: 2 (7), 3 (4), 1 (1).
    assertEquals(List((2, 1, 102L), (2, 2, 101L), (2, 3, 103L), (6, 1, 2L), (6, 2, 3L), (6, 3, 1L)),
      dayRows.map(r => (r._2, r._3, r._4.getLongValue(if (r._2 == 2) "ENTERPRISE_ID" else "MONITOR_ID"))).toList)
    assertTrue(dayRows.forall(_._1 == "20240302000000"))
    // The first row after sorting is type 2, rank 1, which is enterprise 102 with 9 alarms.
    assertEquals(9, dayRows.head._4.getIntValue("ALARM_TOTAL"))

    // Keeps only the type-2 month rows, ordered by rank.
    val monthRows = topStat.loadTableMonth(ss, day, context, "TOP_STATS_MONTH", topStat.monthTopSchema, Array("MONTH", "TOP_TYPE", "RANK"), "")
      .collect().filter(_.getByte(1) == 2).sortBy(_.getByte(2))
      .map(r => (r.getString(0), r.getByte(2).toInt, JSON.parseObject(r.getString(3)).getIntValue("ALARM_TOTAL")))
    // The month is keyed by its first day. Enterprise 103 sums 2 + 20 = 22 and tops 102 (9) and
    // 101 (5).
    assertEquals(List(("20240301000000", 1, 22), ("20240301000000", 2, 9), ("20240301000000", 3, 5)), monthRows.toList)
  }
}
