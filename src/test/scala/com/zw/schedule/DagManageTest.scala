/*
 * Tests DagManage.initSegServiceEntity in two respects: how plan_date becomes the list of running
 * days, and how run_client filters clients and narrows each client's services to its own
 * transforms without changing the shared service objects.
 */
package com.zw.schedule

import java.util
import java.util.Properties

import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

class DagManageTest {

  /**
   * Every transform entity gets the same class name and one of the given codes.
   */
  private def service(code: Int, transforms: Int*): ServiceEntity = {
    val s = new ServiceEntity
    s.code = code
    s.name = s"service$code"
    s.source = "com.zw.service.source.newapi.supervision.DemoSource"
    s.sink = "com.zw.service.sink.newapi.HBaseSink"
    s.transform = transforms.map(c => {
      val t = new TranscationEntity
      t.code = c
      t.clazz = "com.zw.service.transform.newapi.EmptyTransform"
      t
    }).asJava
    s
  }

  /**
   * Uses a single client "a" with no services and returns the first entity's plan dates. A null
   * planDate leaves plan_date unset.
   */
  private def plan(planDate: String): List[DateTime] = {
    val props = new Properties()
    if (planDate != null) props.setProperty("plan_date", planDate)
    val segMap = new util.HashMap[String, String]()
    segMap.put("a", "{}")
    val clientCodes = new util.HashMap[String, String]()
    clientCodes.put("a", "1")
    new DagManage().initSegServiceEntity(props, segMap, mutable.Map(), Array(), clientCodes)
      .get(0).params.planDate
  }

  @Test
  def planDatesAreOneDayAListARangeOrYesterday(): Unit = {
    // The cases are a single day; a comma list, kept as given rather than filled in; an inclusive
    // a~b range, which here crosses a month end after a leap day and yields three days; and no
    // plan_date, which means yesterday at midnight.
    assertEquals(List(new DateTime(2024, 3, 1, 0, 0)), plan("2024-03-01"))
    assertEquals(List(new DateTime(2024, 3, 1, 0, 0), new DateTime(2024, 3, 5, 0, 0)), plan("2024-03-01,2024-03-05"))
    assertEquals((1 to 3).map(d => new DateTime(2024, 2, 28, 0, 0).plusDays(d)).toList, plan("2024-02-29~2024-03-02"))
    assertEquals(List(new DateTime().withMillisOfDay(0).minusDays(1)), plan(null))
  }

  @Test
  def clientsAreFilteredAndKeepOnlyTheirTransforms(): Unit = {
    val props = new Properties()
    props.setProperty("plan_date", "2024-03-01")
    // Names match ignoring case, so clientA selects clienta, while clientC matches nothing and
    // adds no entity.
    props.setProperty("run_client", "clientA,clientC")
    val segMap = new util.HashMap[String, String]()
    segMap.put("clienta", """{"1":{"10":""},"2":{}}""")
    segMap.put("clientB", """{"1":{"10":"","11":""}}""")
    val shared = service(1, 10, 11)
    val serviceMap = mutable.Map(1 -> ArrayBuffer(shared), 2 -> ArrayBuffer(service(2)))
    val clientCodes = new util.HashMap[String, String]()
    clientCodes.put("clienta", "7")
    clientCodes.put("clientB", "8")

    // The unselected clientB is removed from segMap itself, not just left out of the result.
    val entities = new DagManage().initSegServiceEntity(props, segMap, serviceMap, Array(), clientCodes)

    assertEquals(1, entities.size)
    assertFalse(segMap.containsKey("clientB"))
    val entity = entities.get(0)
    assertEquals("clienta", entity.name)
    assertEquals("7", entity.params.getClientid)
    // The HBase namespace is the client name upper-cased.
    assertEquals("CLIENTA", entity.params.getHbaseNameSpace)
    val services = entity.service.asScala.sortBy(_.code)
    assertEquals(List(1, 2), services.map(_.code).toList)
    // The client lists only transform 10 under service 1, so its copy drops 11, while the shared
    // service object still holds 10 and 11.
    assertEquals(List(10), services.head.transform.asScala.map(_.code).toList)
    assertEquals(List(10, 11), shared.transform.asScala.map(_.code).toList)
  }
}
