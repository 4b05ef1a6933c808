/*
 * Resolves province and city for groups of keys that share a coordinate. It looks first in an
 * in-memory LRU map, then in the HBase POSITION_INFO table, then at a local stub geocoding server
 * reached through an HTTP proxy. The test checks that every key receives its coordinate's entity
 * and that geocoded results are written back to HBase. It also checks that complement returns
 * false and adds nothing once the server is stopped.
 */
package com.zw.service.util

import com.zw.Cells._
import com.zw.Services
import com.zw.service.conf.ConfKeys
import com.zw.service.entity.{PhType, PositionInfoEntity}
import com.zw.util.{HbaseHelper, LRULinkedHashMap}
import org.apache.commons.httpclient.HttpClient
import org.apache.hadoop.hbase.client.Get
import org.apache.hadoop.hbase.util.Bytes
import org.junit.Assert._
import org.junit.Test
import stubs.geocode.GeocodeServer

import scala.collection.JavaConverters._
import scala.collection.mutable.ListBuffer

class ComplementReserveHelperTest {

  /**
   * The key is the Phoenix FLOAT longitude followed by the FLOAT latitude, 8 bytes in all.
   */
  private def rowKey(lng: Float, lat: Float) = Bytes.add(PhTypeUtil.toBytes(lng, PhType.FLOAT), PhTypeUtil.toBytes(lat, PhType.FLOAT))

  /**
   * Pairs a coordinate with the byte keys of all records at that coordinate.
   */
  private def group(lng: Float, lat: Float, keys: String*) = ((lng, lat), ListBuffer(keys.map(_.getBytes): _*))

  @Test
  def coordinatesAreResolvedFromTheMapThenHBaseThenTheGeocodingService(): Unit = {
    val known = (116.40f, 39.90f)
    val stored = (121.47f, 31.23f)
    val fresh = Seq((113.32f, 23.13f), (104.06f, 30.66f))
    Services.clear("default:POSITION_INFO")
    Services.put("default:POSITION_INFO", Seq(put(rowKey(stored._1, stored._2),
      "PROVINCE" -> varchar("上海市"), "CITY" -> varchar("上海市"))))
    val cache = new LRULinkedHashMap[(Float, Float), PositionInfoEntity](100)
    cache.put(known, new PositionInfoEntity("北京市", "北京市"))
    val hbase = new HbaseHelper(Services.settings.getProperty("hbase.zookeeper.quorum"), HbaseHelper.ZOOKEEPER_ZNODE_PARENT_DEFAULT, "TESTA")
    // Port 0 lets the stub bind any free port, which the proxy setting then reads back.
    val server = GeocodeServer.start(0)
    val client = new HttpClient()
    // Routing the client through the stub as a proxy sends geocoding requests to the local server.
    client.getHostConfiguration.setProxy("127.0.0.1", server.getAddress.getPort)
    val flushed = ListBuffer[(Array[Byte], PositionInfoEntity)]()
    val helper = new ComplementReserveHelper

    val resolved = helper.complement("key", 5, 0, "v1", List(group(known._1, known._2, "k1"), group(stored._1, stored._2, "k2"),
      group(fresh.head._1, fresh.head._2, "k3", "k4"), group(fresh(1)._1, fresh(1)._2, "k5")), flushed, client, hbase, cache)
    // Flushes before the Get below, so the geocoded rows written during complement can be read
    // back.
    hbase.flush()

    assertTrue(resolved)
    // k3 and k4 share a coordinate, so both receive the same single lookup result.
    assertEquals(Map("k1" -> ("北京市", "北京市"), "k2" -> ("上海市", "上海市"), "k3" -> ("广东省", "广州市"),
      "k4" -> ("广东省", "广州市"), "k5" -> ("四川省", "成都市")),
      flushed.map { case (k, e) => (new String(k), (e.getProvince, e.getCity)) }.toMap)
    // Reads back only the two freshly geocoded coordinates. The results come back in the order of
    // the Gets.
    val written = hbase.get("default", ConfKeys.ORIGINAL_HBASE_TABLE_POSITION_INFO,
      fresh.map { case (lng, lat) => new Get(rowKey(lng, lat)) }.asJava)
    assertEquals(List("广州市", "成都市"), written.map(r => Bytes.toString(r.getValue(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITION_INFO_CITY))).toList)

    server.stop(0)
    val unresolved = ListBuffer[(Array[Byte], PositionInfoEntity)]()
    // This coordinate is neither in the map nor in HBase, and with the server stopped it cannot be
    // resolved, so complement returns false.
    assertFalse(helper.complement("key", 1, 0, "v1", List(group(116.30f, 39.80f, "k6")), unresolved, client, hbase, cache))
    assertTrue(unresolved.isEmpty)
    hbase.close()
  }
}
