/*
 * Feeds three people through ScheduledSink with a batch size of 2. It checks the stored gather
 * status, each person's position and alarm counts, and that the day's scheduled flag is removed
 * from Redis db 1. It also checks that open rejects settings without redis.host.
 */
package com.zw.service.sink

import java.util.UUID

import com.zw.Cells._
import com.zw.Services
import com.zw.platform.util.common.UuidUtils
import com.zw.service.conf.ConfKeys
import com.zw.service.control.GatherStateControl
import com.zw.service.entity.PhType
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.sql.catalyst.expressions.GenericRowWithSchema
import org.apache.spark.sql.types.{StringType, StructField, StructType}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

class ScheduledSinkTest {

  private val schema = StructType(Seq(StructField("peopleScheduledInfo", StringType), StructField("scheduledInfo", StringType)))

  @Test
  def peopleAreGatheredInBatchesAndTheirStatusStored(): Unit = {
    // The test day is yesterday at midnight. daySec is its epoch seconds and appears in Redis keys
    // and in HBase row keys.
    val day = new DateTime().withMillisOfDay(0).minusDays(1)
    val daySec = (day.getMillis / 1000).toInt
    val month = day.toString("yyyyMM")
    val people = Seq.fill(3)(UUID.randomUUID())
    val bytes = people.map(UuidUtils.getBytesFromUUID)
    // Only the first two people get a monitor config in db 10. The third person's key is deleted,
    // so that person has none.
    Services.redis(10)(jedis => {
      people.take(2).foreach(p => jedis.set(p + ConfKeys.MILEAGE_CONFIRM_STUFFIX, """{"brand":"张三","plateColor":1}"""))
      jedis.del(people(2) + ConfKeys.MILEAGE_CONFIRM_STUFFIX)
    })
    Services.redis(1)(_.set(s"scheduled_$daySec", "1"))
    Services.clear(s"TESTA:GATHER_STATUS_$month", s"TESTA:PEOPLE_SCHEDULED_$month")
    // Person 0 gets two positions, at daySec and daySec + 60. This key time is in seconds.
    Services.put("TESTA:POSITIONAL", Seq(0, 60).map(s => put(key(bytes.head, bigint(daySec + s)), "SPEED" -> double(30))))
    // Person 1 gets one alarm, keyed in milliseconds at 5000 ms past the day's start.
    Services.put("TESTA:ALARM_HANDLE", Seq(put(key(bytes(1), bigint(1000L * daySec + 5000)), "ALARM_SOURCE" -> int(1))))

    val context = Services.context("TESTA", day)
    // A batch size of 2 makes the three people span two batches.
    context.set("sink.batch.size", Integer.valueOf(2))
    val sink = new ScheduledSink
    sink.open(context)
    people.foreach(p => sink.process(new GenericRowWithSchema(
      Array(s"""{"day":$daySec,"peopleId":"$p"}""", "scheduled,people"), schema)))
    sink.close()

    // Each status row is found by GatherStateControl's common row key. The people with configs
    // read "1", and the one without reads "-1".
    val status = people.zip(bytes).map { case (p, b) =>
      val row = Services.scan(s"TESTA:GATHER_STATUS_$month")
        .find(r => Bytes.equals(r.getRow, GatherStateControl.getCommonRowKey(bigint(daySec), p.toString, b)))
      row.map(r => Bytes.toString(r.getValue("0".getBytes, "STATUS".getBytes))).orNull
    }
    assertEquals(Seq("1", "1", "-1"), status)
    val reports = Services.scan(s"TESTA:PEOPLE_SCHEDULED_$month").map(r => (UuidUtils.getUUIDFromBytes(r.getRow),
      read(r, "POSITIONAL_NUM", PhType.INTEGER), read(r, "ALARM_NUM", PhType.INTEGER)))
    // Only people with configs get a report: person 0 with 2 positions and 0 alarms, and person 1
    // with 0 positions and 1 alarm.
    assertEquals(Set((people.head, 2, 0), (people(1), 0, 1)), reports.toSet)
    assertFalse(Services.redis(1)(_.exists(s"scheduled_$daySec")))

    val noRedisHost = Services.context("TESTA", day)
    // Without redis.host in the settings, open must throw, and the message must name the key.
    noRedisHost.setting.remove("redis.host")
    val e = assertThrows(classOf[IllegalArgumentException], () => new ScheduledSink().open(noRedisHost))
    assertTrue(e.getMessage, e.getMessage.contains("redis.host"))
  }
}
