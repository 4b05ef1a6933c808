/*
 * Writes per-vehicle gather status cells to HBase column family "0". Every row key is one salt
 * byte taken from the vehicle id's hash, followed by the day bytes and then the vehicle id bytes.
 * Status values are "1" for success, "-1" for failure and "0" for unknown.
 */
package com.zw.service.control

import java.util.UUID

import com.zw.platform.util.common.UuidUtils
import com.zw.util.HbaseHelper
import com.zw.service.entity.{GatherMeta, PhType}
import com.zw.service.util.PhTypeUtil
import org.apache.hadoop.hbase.client.Put
import org.apache.hadoop.hbase.util.Bytes
import scala.collection.JavaConverters._

object GatherStateControl {

  // 采集的状态
  val GATHER_SUCCESS: Array[Byte] = "1".getBytes
  val GATHER_FAIL: Array[Byte] = "-1".getBytes
  val GATHER_UNKNOW: Array[Byte] = "0".getBytes

  // 分区
  val SALT_BUCKETS = 2
  // 列簇
  val COLUMN_FAMILY: Array[Byte] = "0".getBytes
  // 状态的列
  val COLUMN_STATUS: Array[Byte] = "STATUS".getBytes

  // position info related
  val COLUMN_STATUS_POSITION_INFO: Array[Byte] = "C2".getBytes

  /**
   * Writes one Put per id in vcIds. Ids found in successVcIds get the success status and all
   * others get the failure status, and every row uses the start day from gatherMeta.
   */
  def flushVehicleIdsToHbase(vcIds: java.util.List[String], successVcIds: java.util.Set[String], vcIdsMap: java.util.Map[String, Array[Byte]], hbaseHelper: HbaseHelper, gatherMeta: GatherMeta): Unit = {
    vcIds.asScala.foreach(vcId => {
      val vcIdBytes = vcIdsMap.get(vcId)
      val dayBytes = gatherMeta.startTimeBytes()

      val row = getCommonRowKey(dayBytes, vcId, vcIdBytes)
      val put = new Put(row)
      if (successVcIds.contains(vcId)) put.addColumn(COLUMN_FAMILY, COLUMN_STATUS, GATHER_SUCCESS)
      else put.addColumn(COLUMN_FAMILY, COLUMN_STATUS, GATHER_FAIL)

      // 放入数据到状态表
      hbaseHelper.store(gatherMeta.gatherStateTable, put)
    })
  }


  /**
   * vcId must be UUID text, or UUID.fromString throws IllegalArgumentException. The day is encoded
   * as BIGINT, and the status defaults to failure.
   */
  def flushVehicleIdsToHbase(day: Int, vcId: String, tableName: String, hbaseHelper: HbaseHelper, status: Array[Byte] = GATHER_FAIL): Unit = {
    val row = getCommonRowKey(PhTypeUtil.toBytes(day, PhType.BIGINT), vcId, UuidUtils.getBytesFromUUID(UUID.fromString(vcId)) )
    val put = new Put(row)
    put.addColumn(COLUMN_FAMILY, COLUMN_STATUS, status)
    hbaseHelper.store(tableName, put)
  }

  /**
   * Same key layout, but the status goes to column "C2" rather than "STATUS".
   */
  def flushReserveVehicleIdToHbase(dayBytes: Array[Byte], vcId: String, vcIdBytes: Array[Byte], status: Array[Byte], table: String, hbaseHelper: HbaseHelper): Unit = {
    val key = getReserveRowKey(dayBytes, vcId, vcIdBytes)
    val put = new Put(key)
    put.addColumn(COLUMN_FAMILY, COLUMN_STATUS_POSITION_INFO, status)
    hbaseHelper.store(table, put)
  }

  def getCommonRowKey(dayBytes: Array[Byte], vcId: String, vcIdBytes: Array[Byte]): Array[Byte] = {
    // The remainder is taken before abs, so the salt is always 0 or 1. For example, a hashCode of
    // -7 gives -7 % 2 = -1, which becomes 1.
    Bytes.add(Array[Byte]((Math.abs(vcId.hashCode % SALT_BUCKETS)).toByte), dayBytes, vcIdBytes)
  }

  def getReserveRowKey(dayBytes: Array[Byte], vcId: String, vcIdBytes: Array[Byte]): Array[Byte] = {
    Bytes.add(Array[Byte]((Math.abs(vcId.hashCode % SALT_BUCKETS)).toByte), dayBytes, vcIdBytes)
  }

}
