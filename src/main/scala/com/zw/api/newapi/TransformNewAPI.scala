/*
 * Turns the records a source has grouped per monitor into Puts. process returns those Puts
 * together with the table they go to, and close ends the transform.
 */
package com.zw.api.newapi

import com.zw.platform.domain.basicinfo.MonitorInfo
import org.apache.hadoop.hbase.client.Put
import org.apache.spark.rdd.RDD

/**
  * 数据转换接口: 把数据源按监控对象分组的数据转换为待输出的 Put 及其表名
  */
trait TransformNewAPI[T] extends CommonAPI {

  var transformChinese: String = _

  var SINK_TABLE_NAME: String = _

  def close(): Unit

  def process(rdd: RDD[(String, (Iterable[T], MonitorInfo))]): (RDD[Put], String)
}
