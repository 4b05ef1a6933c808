/*
 * Does no transformation: it returns an empty Put RDD, made from the input RDD's SparkContext,
 * paired with an empty table name, and close releases nothing.
 */
package com.zw.service.transform.newapi

import com.zw.api.newapi.TransformNewAPI
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.Positional
import org.apache.hadoop.hbase.client.Put
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{Encoder, Encoders, SparkSession}
import org.slf4j.LoggerFactory

import scala.reflect.ClassTag

class EmptyTransform(saprkSession: SparkSession, runtimeContext: RuntimeContext) extends TransformNewAPI[Positional] {
  ss = saprkSession
  context = runtimeContext
  private val log = LoggerFactory.getLogger(this.getClass)

  /**
   * Supplies a Kryo-based Encoder for any type that has a ClassTag, so Dataset operations here
   * need no explicit encoders.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]): Encoder[A] = Encoders.kryo[A]

  override def close(): Unit = {}

  // 不做任何转换，返回空的RDD与空表名
  def process(positonalRDD: RDD[(String, (Iterable[Positional], MonitorInfo))]): (RDD[Put],String) = {
    (positonalRDD.context.emptyRDD[Put],"")
  }
}
