/*
 * Copies the MySQL monitor_info table into an HBase TEST table and then returns an empty RDD, so
 * downstream steps get no records. Credentials and the JDBC URL come from the runtime context. The
 * rows are turned into HBase puts by SparkUtils.df2put and written by HBaseSink. The Redis context
 * stays null until initRedisConf is called.
 */
package com.zw.service.source.newapi.supervision

import java.util.Properties

import com.redislabs.provider.redis._
import com.zw.api.newapi.SourceNewAPI
import com.zw.conf.GatherKeys
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.carDangerous.VideoPollingDetail
import com.zw.service.sink.newapi.HBaseSink
import com.zw.util.SparkUtils
import org.apache.spark.rdd.RDD
import com.zw.util.SparkUtils.sepFlag
import org.slf4j.{Logger, LoggerFactory}
import org.apache.spark.sql.{Encoder, Encoders, SparkSession}

import scala.reflect.ClassTag
/** *
  * 测试用数据源
  */
class DemoSource(saprkSession: SparkSession, runtimeContext: RuntimeContext) extends SourceNewAPI[VideoPollingDetail] {

  /**
   * Supplies a Kryo-based Encoder for any type that has a ClassTag, wherever an implicit Encoder
   * is needed in this class.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]) =
    Encoders.kryo[A](ct)

  private val log: Logger = LoggerFactory.getLogger(this.getClass)
  private val COL_FAMLILY: Array[Byte] = "0".getBytes
  private val inputTableName = "VIDEO_POLLING_DETAIL"

  sourceChinese = "测试"
  ss = saprkSession
  context = runtimeContext
  sqlFilePath = "com/zw/sql/demo.xml"
  sqlMap = loadSqlFile

  var rContext:RedisContext = _

  def initRedisConf(sparkSession: SparkSession): Unit ={
    rContext = new RedisContext(sparkSession.sparkContext)
  }

  private def setHbaseNameSpace(params: java.util.Map[String, AnyRef]): String = {
    // Returns an empty prefix when the namespace equals the default (case-insensitive); otherwise
    // it returns the namespace followed by a colon, for example "ns" becomes "ns:".
    if (params.get(GatherKeys.HBASE_NAME_SPACE).asInstanceOf[String].equalsIgnoreCase(GatherKeys.HBASE_NAME_SPACE_DEFAULT)) ""
    else params.get(GatherKeys.HBASE_NAME_SPACE).asInstanceOf[String] + ":"
  }

  /**
    * 从MySQL读取monitor_info并写入HBase的TEST表，返回空RDD
    *
    * @return
    */
  override def load(): RDD[(String, (Iterable[VideoPollingDetail], MonitorInfo))] = {
    val properties = new Properties()
    properties.setProperty("user",context.getMysqlUsername)
    properties.setProperty("password",context.getMysqlPassword)
    val df = ss.read.jdbc(context.getMysqlUrl(),"monitor_info",properties)
    df.createOrReplaceTempView("input_view")

    // Passes the columns MONITOR_NAME and CLIENT_INFO_ID, with sepFlag between them, to df2put.
    val value = SparkUtils.df2put(df, Array("MONITOR_NAME", sepFlag,"CLIENT_INFO_ID"))
    val sink = new HBaseSink
    sink.output(value,context.getHbaseNameSpace()+":TEST")

    ss.sparkContext.emptyRDD
  }

}
