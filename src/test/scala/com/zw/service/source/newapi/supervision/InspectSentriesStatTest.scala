/*
 * Writes enterprise and platform inspection rows in Phoenix encoding across two days and two
 * months, then runs the statistics for 2024-03-02. It checks the inspection, reply, valid, exact
 * and average-response figures per day and per month, and the daily response ranking. It finishes
 * by calling the enterprise inspection loader directly to confirm that an unreplied inspection
 * keeps a null response time.
 */
package com.zw.service.source.newapi.supervision

import com.zw.Cells._
import com.zw.{Services, TestSpark}
import com.zw.service.entity.PhType
import com.zw.service.util.PhTypeUtil
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class InspectSentriesStatTest {

  /**
   * The key is the time string, the separator and the id. Unreplied inspections get no REPLY_TIME
   * or RESPONSE_TIME cell at all rather than a zero.
   */
  private def inspection(time: String, id: Long, replied: Boolean, valid: Int, exact: Int, seconds: Int, name: String) = {
    val cells = Seq("PLATFORM_ID" -> bigint(201), "PLATFORM_NAME" -> varchar("平台一"), "VALID" -> tinyint(valid),
      "EXACT" -> tinyint(exact), "ENTERPRISE_NAME" -> varchar(name)) ++
      (if (replied) Seq("REPLY_TIME" -> varchar(time), "RESPONSE_TIME" -> int(seconds)) else Nil)
    put(key(varchar(time), SEP, bigint(id)), cells: _*)
  }

  /**
    * (id, INSPECT_NUM, RESPONSE_NUM, VALID_NUM, EXACT_NUM, RESPONSE_AVERAGE_TIME) of each row
    */
  private def figures(table: String) = Services.scan(table).map(r => (
    PhTypeUtil.toObject(r.getRow.slice(15, 23), PhType.BIGINT),
    Seq("INSPECT_NUM", "RESPONSE_NUM", "VALID_NUM", "EXACT_NUM", "RESPONSE_AVERAGE_TIME").map(read(r, _, PhType.INTEGER)))).toSet

  @Test
  def inspectionsAreCountedPerDayAndMonth(): Unit = {
    val out = Seq("ENT_INSPECT_SENTRIES_STATS_DAY", "ENT_INSPECT_SENTRIES_STATS_MONTH", "PLAT_INSPECT_SENTRIES_STATS_MONTH",
      "ENT_RESPONSE_TOP_DAY").map("TESTA:" + _)
    // Clears both input tables and all four output tables, so only this test's rows are counted.
    Services.clear(Seq("TESTA:ENT_INSPECT_SENTRIES_STATS", "TESTA:PLAT_INSPECT_SENTRIES_STATS") ++ out: _*)
    Services.put("TESTA:ENT_INSPECT_SENTRIES_STATS", Seq(
      inspection("20240301090000", 101, replied = true, 1, 1, 60, "企业一"),
      inspection("20240302090000", 101, replied = true, 1, 1, 30, "企业一"),
      inspection("20240302100000", 101, replied = false, 0, 0, 0, "企业一"),
      inspection("20240302110000", 102, replied = true, 1, 0, 90, "企业二"),
      inspection("20240401090000", 102, replied = true, 1, 1, 10, "企业二")))
    Services.put("TESTA:PLAT_INSPECT_SENTRIES_STATS", Seq(
      inspection("20240301090000", 201, replied = true, 1, 1, 20, ""),
      inspection("20240302090000", 201, replied = false, 0, 0, 0, "")))

    Services.runStatistics("2024-03-02", "testa", ("testa", "11", """{"4":{}}"""))

    // On 2024-03-02, enterprise 101 had 2 inspections with one reply, and only the replied 30 s
    // enters the average. The unreplied row is not averaged as 0.
    assertEquals(Set((101L, Seq(2, 1, 1, 1, 30)), (102L, Seq(1, 1, 1, 0, 90))), figures("TESTA:ENT_INSPECT_SENTRIES_STATS_DAY"))
    // March for enterprise 101 covers 3 inspections with replies of 60 and 30, so the average is
    // 45. Enterprise 102's April row is excluded.
    assertEquals(Set((101L, Seq(3, 2, 2, 2, 45)), (102L, Seq(1, 1, 1, 0, 90))), figures("TESTA:ENT_INSPECT_SENTRIES_STATS_MONTH"))
    // The platform had 2 inspections in March with one reply of 20 s.
    assertEquals(Set((201L, Seq(2, 1, 1, 1, 20))), figures("TESTA:PLAT_INSPECT_SENTRIES_STATS_MONTH"))
    val top = Services.scan("TESTA:ENT_RESPONSE_TOP_DAY").map(r => (read(r, "ENTERPRISE_NAME", PhType.VARCHAR),
      read(r, "RESPONSE_AVERAGE_TIME", PhType.INTEGER), read(r, "RESPONSE_NUM", PhType.INTEGER)))
    assertEquals(Set(("企业一", 30, 1), ("企业二", 90, 1)), top.toSet)

    // an inspection with no reply yet keeps its response time null
    val day = new DateTime(2024, 3, 2, 0, 0)
    val context = Services.context("TESTA", day)
    val loaded = new InspectSentriesStat(TestSpark.session, context).loadEntInspectSentriesStats(TestSpark.session, day, context)
    // Integer is read instead of Int because Int would turn a null into 0.
    assertNull(loaded.where("INSPECT_SENTRIES_TIME = '20240302100000'").head().getAs[Integer]("RESPONSE_TIME"))
  }
}
