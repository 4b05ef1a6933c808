/*
 * Contract for a worker that handles one vehicle id at a time. beforeEach prepares from the id
 * bytes and GatherMeta, scan returns HBase Results keyed by table name, handle reports success as
 * a Boolean, and afterAll finishes. The overloads also take a scanParameter string.
 */
package com.zw.service.api

import org.apache.hadoop.hbase.client.Result
import com.zw.service.entity.GatherMeta

trait Worker {

  /**
   * The caller chooses T, and no type check is made on it.
   */
  @throws[Exception]
  def beforeEach[T](vcIdBytes: Array[Byte], gatherMeta: GatherMeta):T
  def handle(vcId: String, vcIdBytes: Array[Byte]): Boolean
  @throws[Exception]
  def afterAll(): Unit

  @throws[Exception]
  def scan(vcIdBytes: Array[Byte], gatherMeta: GatherMeta, tables: Array[String]): java.util.Map[String, java.util.List[Result]]

  @throws[Exception]
  def beforeEach[T](vcIdBytes: Array[Byte], gatherMeta: GatherMeta, tables: Array[String], scanParameter: String): Any
  @throws[Exception]
  def scan(vcIdBytes: Array[Byte], gatherMeta: GatherMeta, tables: Array[String], scanParameter: String): java.util.Map[String, java.util.List[Result]]
}
