/*
 * Runs the statistics for the fleet fixture on 2024-03-01 and loads the day's monitor cache into a
 * global temp view. It checks each vehicle's attributes there, then decodes the row keys of the
 * enterprise-type and industry-category tables to check vehicle counts.
 */
package com.zw.service.source.newapi.supervision

import com.zw.{Services, TestSpark}
import com.zw.core.RuntimeContext
import com.zw.service.entity.PhType
import com.zw.service.source.newapi.PositionalHbaseSourceNewAPIBatch
import com.zw.service.util.PhTypeUtil
import org.apache.hadoop.hbase.client.Result
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class VehicleStatTest {

  /**
   * Decodes the MONITOR_NUM cell of family "0" as a Phoenix INTEGER.
   */
  private def count(r: Result): Int = PhTypeUtil.toObject(r.getValue("0".getBytes, "MONITOR_NUM".getBytes), PhType.INTEGER).asInstanceOf[Int]

  private def long(bytes: Array[Byte]): Long = PhTypeUtil.toObject(bytes, PhType.BIGINT).asInstanceOf[Long]

  @Test
  def vehiclesAreStoredWithTheirAttributesAndCounted(): Unit = {
    Services.fleet()
    Services.clear("TESTA:VEHICLE_TYPE_STATS_DAY", "TESTA:ENT_TYPE_STATS_DAY", "TESTA:INDUSTRY_CATEGORY_STATS_DAY")

    Services.runStatistics("2024-03-01", "testa", ("testa", "11", """{"1":{}}"""))

    val ss = TestSpark.session
    // A RuntimeContext with only the namespace set is enough for loadMonitorInfoDayCache.
    val context = new RuntimeContext()
    context.setHbaseNameSpace("TESTA")
    val day = new DateTime(2024, 3, 1, 0, 0)
    // Registers MONITOR_INFO_CACHE as a global temp view, which is why the query names
    // global_temp.
    new PositionalHbaseSourceNewAPIBatch(ss, context).loadMonitorInfoDayCache(ss, day, context)
    val vehicles = ss.sql("select MONITOR_ID, MONITOR_NAME, VEHICLE_TYPE, PLATE_COLOR, ENTERPRISE_NAME, PLATFORM_NAME, " +
      "INDUSTRY_CATEGORY_ID, ENT_INDUSTRY_CATEGORY, DAY from global_temp.MONITOR_INFO_CACHE order by MONITOR_ID").collect()
      .map(_.toSeq.mkString("|")).toList
    assertEquals(List(
      "1|车1|1|2|企业一|平台一|011|道路运输|20240301000000",
      "2|车2|1|1|企业一|平台一|011|道路运输|20240301000000",
      "3|车3|2|2|企业一|平台二|012|道路运输|20240301000000",
      "4|车4|2|2|企业二|平台二|012|危货运输|20240301000000"), vehicles)

    // Enterprise id sits at bytes 15 to 23 and vehicle type at 23 to 27. Enterprise 101 holds two
    // type-1 vehicles (1 and 2) and one type-2 vehicle (3).
    val entTypes = Services.scan("TESTA:ENT_TYPE_STATS_DAY")
      .map(r => (long(r.getRow.slice(15, 23)), PhTypeUtil.toObject(r.getRow.slice(23, 27), PhType.INTEGER), count(r)))
    assertEquals(Set((101L, 1, 2), (101L, 2, 1), (102L, 2, 1)), entTypes.toSet)

    // The 3-character industry code sits at bytes 15 to 18 and the platform id at 19 to 27.
    // Vehicles 1 and 2 give ("011", 201, 2), and vehicles 3 and 4 give ("012", 202, 2).
    val industries = Services.scan("TESTA:INDUSTRY_CATEGORY_STATS_DAY")
      .map(r => (PhTypeUtil.toObject(r.getRow.slice(15, 18), PhType.VARCHAR), long(r.getRow.slice(19, 27)), count(r)))
    assertEquals(Set(("011", 201L, 2), ("012", 202L, 2)), industries.toSet)
  }
}
