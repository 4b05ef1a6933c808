/*
 * Runs the full statistics start for clients testa and testb with only testa selected. It then
 * checks that TESTA:TEST gets one row per client-11 monitor and that TESTB:TEST stays empty.
 */
package com.zw.service

import com.zw.Services
import com.zw.service.entity.PhType
import com.zw.service.util.PhTypeUtil
import org.apache.hadoop.hbase.util.Bytes
import org.junit.Assert._
import org.junit.Test

class StatisticsServerTest {

  @Test
  def theStartRunsTheConfiguredSourceForTheClientsLeftIn(): Unit = {
    Services.mysql("delete from monitor_info where client_info_id in (11, 12)")
    Services.mysql("insert into monitor_info (monitor_id, monitor_name, client_info_id) values (1, '车A', 11), (2, '车B', 11)")
    Services.clear("TESTA:TEST", "TESTB:TEST")

    Services.runStatistics("2024-03-01", "testa", ("testa", "11", """{"8":{}}"""), ("testb", "12", """{"8":{}}"""))

    // Row keys end with the zero separator and client id 11 as a BIGINT, so only client 11's rows
    // are compared. The expected keys are the VARCHAR monitor name, the separator, then the client
    // id.
    val client11 = Bytes.add(Array[Byte](0), PhTypeUtil.toBytes(11L, PhType.BIGINT))
    val keys = Services.scan("TESTA:TEST").map(_.getRow).filter(Bytes.toStringBinary(_).endsWith(Bytes.toStringBinary(client11)))
      .map(Bytes.toStringBinary).sorted
    val expected = List("车A", "车B").map(name => Bytes.toStringBinary(Bytes.add(PhTypeUtil.toBytes(name, PhType.VARCHAR),
      Array[Byte](0), PhTypeUtil.toBytes(11L, PhType.BIGINT))))
    assertEquals(expected, keys)
    // testb is in the data flow but not in run_client, so nothing is written for it.
    assertEquals(Nil, Services.scan("TESTB:TEST"))
  }
}
