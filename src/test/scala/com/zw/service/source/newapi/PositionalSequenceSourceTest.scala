/*
 * Writes tab-separated position lines as Hadoop sequence files under day=yyyyMMdd folders and sets
 * monitor entries in Redis database 10. It then checks that PositionalSequenceSource keeps only
 * the context day's lines and only monitors that have a Redis entry. Positions are grouped per
 * monitor id and sorted by time, with the monitor info read from Redis attached to each group.
 */
package com.zw.service.source.newapi

import java.nio.file.Files

import com.zw.service.conf.ConfKeys
import com.zw.{Services, TestSpark}
import org.apache.hadoop.io.{NullWritable, Text}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class PositionalSequenceSourceTest {

  /**
    * A tab-separated position line: 102 columns, the unknown ones "null".
    */
  private def line(id: Long, time: String, latitude: Double, deviceType: String = "1"): String = {
    // Every column starts as "null". Column 0 holds the reversed id, 1 the yyyyMMddHHmmss time, 2
    // the id, 3 the name, 8 the device type, and 23 and 24 the latitude and longitude.
    val fields = Array.fill(102)("null")
    fields(0) = id.toString.reverse
    fields(1) = time
    fields(2) = id.toString
    fields(3) = s"车$id"
    fields(8) = deviceType
    fields(23) = latitude.toString
    fields(24) = "116.0"
    fields.mkString("\t")
  }

  @Test
  def theRunningDaysPositionsAreGroupedPerMonitorInTimeOrder(): Unit = {
    val ss = TestSpark.session
    val base = Files.createTempDirectory("positional").toString
    // monitor 2's line has no device type and an empty last column; monitor 9 is not a loaded id
    ss.sparkContext.parallelize(Seq(line(1, "20240301090000", 39.2), line(2, "20240301080000", 30.0, "").stripSuffix("null"),
      line(1, "20240301080000", 39.1), line(1, "20240301100000", 39.3), line(9, "20240301080000", 31.0)), 1)
      .map(l => (NullWritable.get(), new Text(l))).saveAsSequenceFile(base + "/day=20240301")
    // This line belongs to the next day, so it must not appear in a load for 2024-03-01.
    ss.sparkContext.parallelize(Seq(line(1, "20240302080000", 39.9)), 1)
      .map(l => (NullWritable.get(), new Text(l))).saveAsSequenceFile(base + "/day=20240302")
    // Monitors 1 and 2 get an entry and monitor 9's entry is removed, which is why id 9 is absent
    // from the expected map.
    Services.redis(10)(jedis => {
      jedis.set("1" + ConfKeys.MILEAGE_CONFIRM_STUFFIX, """{"brand":"车一"}""")
      jedis.set("2" + ConfKeys.MILEAGE_CONFIRM_STUFFIX, "{}")
      jedis.del("9" + ConfKeys.MILEAGE_CONFIRM_STUFFIX)
    })
    val context = Services.context("TESTA", new DateTime(2024, 3, 1, 0, 0))
    // Points the source at the temporary directory instead of its configured path.
    context.set("positional.sequence.path", base)

    val loaded = new PositionalSequenceSource(ss, context).load().collect()
    val byMonitor = loaded
      .map { case (id, (positions, _)) => (id, positions.map(p => (p.getVtime.longValue, p.getLatitude.doubleValue)).toList) }.toMap

    // Monitor 1's lines were written in the order 09:00, 08:00, 10:00 and come back as 08:00,
    // 09:00, 10:00.
    assertEquals(Map(
      "1" -> List((20240301080000L, 39.1), (20240301090000L, 39.2), (20240301100000L, 39.3)),
      "2" -> List((20240301080000L, 30.0))), byMonitor)
    // The name comes from the Redis "brand" value "车一", not from the "车1" in column 3 of the line.
    assertEquals("车一", loaded.find(_._1 == "1").get._2._2.getMonitorName)
  }
}
