/*
 * Writes an RDD of Puts to one HBase table through TableOutputFormat, keying each Put by its row.
 * open does nothing.
 */
package com.zw.service.sink.newapi

import com.zw.api.newapi.SinkNewAPI
import com.zw.core.RuntimeContext
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.client.Put
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.TableOutputFormat
import org.apache.hadoop.mapreduce.Job
import org.apache.spark.rdd.RDD
import org.slf4j.LoggerFactory

/**
  * 写 HBase: 连接参数取自 RDD 所在 SparkContext 的 Hadoop 配置
  */
class HBaseSink extends SinkNewAPI {

  private val log = LoggerFactory.getLogger(this.getClass)

  override def open(context: RuntimeContext): Unit = {}

  /**
    * An empty table name or an RDD without partitions writes nothing.
    */
  override def output(rdd: RDD[Put], tableName: String): Unit = {
    // Checking partitions skips the job for an RDD that has no partitions, such as an emptyRDD. An
    // RDD whose partitions are empty still runs the job.
    if (tableName == null || tableName.isEmpty || rdd.partitions.isEmpty) {
      return
    }
    // Copying the SparkContext configuration keeps the output table setting out of other jobs that
    // share that context.
    val conf = new Configuration(rdd.sparkContext.hadoopConfiguration)
    conf.set(TableOutputFormat.OUTPUT_TABLE, tableName)
    val job = Job.getInstance(conf)
    job.setOutputFormatClass(classOf[TableOutputFormat[ImmutableBytesWritable]])
    job.setOutputKeyClass(classOf[ImmutableBytesWritable])
    job.setOutputValueClass(classOf[Put])
    // The Hadoop output API needs a key, but TableOutputFormat writes the Put value itself, so the
    // key only mirrors the row.
    rdd.map(put => (new ImmutableBytesWritable(put.getRow), put)).saveAsNewAPIHadoopDataset(job.getConfiguration)
    log.info(s"写入 $tableName")
  }
}
