/*
 * Writes transformed Puts to a named table once open has received the run's context.
 */
package com.zw.api.newapi

import com.zw.core.RuntimeContext
import org.apache.hadoop.hbase.client.Put
import org.apache.spark.rdd.RDD

/**
  * 数据输出接口
  */
trait SinkNewAPI extends Serializable {

  def open(context: RuntimeContext): Unit

  def output(rdd: RDD[Put], tableName: String): Unit
}
