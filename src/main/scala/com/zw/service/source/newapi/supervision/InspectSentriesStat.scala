/*
 * Computes the inspection (查岗) statistics for the month of the running date and writes them to
 * HBase. load() first calls loadMonitorInfoMonthCache, then reads the enterprise-level source
 * table into the ENT_INSPECT_SENTRIES_STATS view and runs the enterprise day, month and
 * response-top steps through runStat. Between those steps it reads the platform-level table into
 * PLAT_INSPECT_SENTRIES_STATS and runs the platform month step. The two loaders share the same
 * month row-key scan and key decoding, differing only in table, schema and columns. Results reach
 * HBase as side effects, so load() returns an empty RDD.
 */
package com.zw.service.source.newapi.supervision

import com.zw.api.newapi.SourceNewAPI
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.PhType
import com.zw.service.entity.carDangerous.VideoPollingDetail
import com.zw.service.sink.newapi.HBaseSink
import com.zw.service.source.newapi.SourceUtils
import com.zw.service.util.PhTypeUtil
import com.zw.util.SparkUtils
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.client.{Result, Scan}
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.TableInputFormat
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types.{IntegerType, LongType, StringType, StructField, StructType}
import org.apache.spark.sql.{DataFrame, Encoder, Encoders, Row, SparkSession}
import org.joda.time.DateTime
import org.slf4j.LoggerFactory

import scala.reflect.ClassTag

/**
  * 查岗统计
  *
  * @param saprkSession  SparkSession
  * @param runtimeContext 运行时参数
  */
class InspectSentriesStat(saprkSession: SparkSession,
                                       runtimeContext: RuntimeContext) extends SourceNewAPI[VideoPollingDetail] {
  private val log = LoggerFactory.getLogger(this.getClass)
  sourceChinese = "查岗统计"
  sqlFilePath = "com/zw/sql/inspectSentriesStat.xml"

  // These inherited fields are assigned in the constructor, and sqlFilePath is set before
  // loadSqlFile() is called to fill sqlMap.
  ss = saprkSession
  context = runtimeContext
  sqlMap = loadSqlFile()

  /**
   * Supplies an Encoder for any type with a ClassTag by Kryo-serializing it into a single binary
   * column, so Dataset operations compile for types Spark has no built-in encoder for.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]): Encoder[A] =
    Encoders.kryo[A](ct)

  override def load(): RDD[(String, (Iterable[VideoPollingDetail], MonitorInfo))] = {

    loadMonitorInfoMonthCache(ss, context.getRunningDate(), context)

    // Registered before the enterprise steps run, so the SQL they execute can refer to the view by
    // this name.
    loadEntInspectSentriesStats(ss, context.getRunningDate(), context).createOrReplaceTempView("ENT_INSPECT_SENTRIES_STATS")

    val ns = context.getHbaseNameSpace()

    // One sink instance is shared by every runStat step below.
    val sink = new HBaseSink()

    val entInspectSentriesStatsDayStep = "企业查岗统计日表 ENT_INSPECT_SENTRIES_STATS_DAY"
    runStat(sink, entInspectSentriesStatsDayStep, "ENT_INSPECT_SENTRIES_STATS_DAY",
      s"$ns:ENT_INSPECT_SENTRIES_STATS_DAY", Array("DAY", SparkUtils.sepFlag, "ENTERPRISE_ID"), true)

    val entInspectSentriesStatsMonthStep = "企业查岗统计月表 ENT_INSPECT_SENTRIES_STATS_MONTH"
    runStat(sink, entInspectSentriesStatsMonthStep, "ENT_INSPECT_SENTRIES_STATS_MONTH",
      s"$ns:ENT_INSPECT_SENTRIES_STATS_MONTH", Array("MONTH", SparkUtils.sepFlag, "ENTERPRISE_ID"))

    // The platform view is only registered here, after the enterprise steps, and only the platform
    // month step follows it.
    loadPlatInspectSentriesStats(ss, context.getRunningDate(), context)
      .createOrReplaceTempView("PLAT_INSPECT_SENTRIES_STATS")

    val platInspectSentriesStatsMonthStep = "平台查岗统计月表 PLAT_INSPECT_SENTRIES_STATS_MONTH"
    runStat(sink, platInspectSentriesStatsMonthStep, "PLAT_INSPECT_SENTRIES_STATS_MONTH",
      s"$ns:PLAT_INSPECT_SENTRIES_STATS_MONTH", Array("MONTH", SparkUtils.sepFlag, "PLATFORM_ID"))

    log.info("保存top数据")

    val entResponseTopDayStep = "企业查岗响应日表 ENT_RESPONSE_TOP_DAY"
    runStat(sink, entResponseTopDayStep, "ENT_RESPONSE_TOP_DAY",
      s"$ns:ENT_RESPONSE_TOP_DAY", Array("DAY", SparkUtils.sepFlag, "ENTERPRISE_ID"), true)

    // Every statistic has already been written by runStat, so the caller receives no records.
    ss.sparkContext.emptyRDD

  }

  /**
   * Reads all rows of ENT_INSPECT_SENTRIES_STATS whose key starts with the running month. The
   * start row is the month and the stop row, which is exclusive, is the following month. A date in
   * month 03 gives yyyy03 to yyyy04, and in month 12 plusMonths rolls the year, so the stop row
   * becomes next year's 01.
   */
  def loadEntInspectSentriesStats(ss: SparkSession, dateTime: DateTime, context: RuntimeContext): DataFrame = {
    // The copy keeps the table name and scan set below out of the SparkContext's shared Hadoop
    // configuration.
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, s"${context.getHbaseNameSpace()}:ENT_INSPECT_SENTRIES_STATS")

    val startTime = dateTime.toString("yyyyMM")
    val stopTime = dateTime.plusMonths(1).toString("yyyyMM")
    val scan = new Scan()
    // A one-pass scan gains nothing from the block cache. At most 110 cells come back per Result,
    // 2000 rows are fetched per RPC, and each RPC is capped at 10485760 bytes (10 × 1024 × 1024).
    scan.setCacheBlocks(false)
    scan.setBatch(110)
    scan.setCaching(2000)
    scan.setMaxResultSize(10485760)
    scan.withStartRow(startTime.getBytes)
    scan.withStopRow(stopTime.getBytes)

    // TableInputFormat takes its scan from the configuration, so the Scan is serialized to a
    // string here.
    conf.set(TableInputFormat.SCAN, SourceUtils.convertScanToString(scan))

    val schema = StructType(
      Array(
        StructField("INSPECT_SENTRIES_TIME", StringType, false),
        StructField("ENTERPRISE_ID", LongType, false),
        StructField("PLATFORM_ID", LongType, true),
        StructField("PLATFORM_NAME", StringType, true),
        StructField("REPLY_TIME", StringType, true),
        StructField("VALID", IntegerType, true),
        StructField("EXACT", IntegerType, true),
        StructField("RESPONSE_TIME", IntegerType, true),
        StructField("ENTERPRISE_NAME", StringType, true)
      )
    )

    // The key is decoded by fixed offsets. Bytes 0–13 hold the 14-character time, byte 14 is
    // skipped, and bytes 15–22 hold the 8-byte BIGINT enterprise id. The remaining fields come
    // from qualifiers in column family "0".
    val rowRDD = ss.sparkContext.newAPIHadoopRDD(conf, classOf[TableInputFormat],
      classOf[ImmutableBytesWritable], classOf[Result]).map(row => {
      // Values must follow the schema's column order. The nullable numeric columns are cast to the
      // boxed types, so an absent cell (no reply yet) stays null instead of becoming 0.
      Row(
        PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getRow.slice(15, 23), PhType.BIGINT).asInstanceOf[Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_ID".getBytes), PhType.BIGINT).asInstanceOf[java.lang.Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "REPLY_TIME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "VALID".getBytes), PhType.TINYINT).asInstanceOf[Integer],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "EXACT".getBytes), PhType.TINYINT).asInstanceOf[Integer],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "RESPONSE_TIME".getBytes), PhType.INTEGER).asInstanceOf[Integer],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String]
      )
    })

    // Spark checks each Row against the schema only when the data is evaluated, so a type mismatch
    // fails the job at that point, not here.
    ss.createDataFrame(rowRDD, schema)
  }

  /**
   * Follows the same month range scan and key offsets as loadEntInspectSentriesStats, but reads
   * PLAT_INSPECT_SENTRIES_STATS. Bytes 15–22 of the key are the platform id, and no enterprise
   * columns are read.
   */
  def loadPlatInspectSentriesStats(ss: SparkSession, dateTime: DateTime, context: RuntimeContext): DataFrame = {
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, s"${context.getHbaseNameSpace()}:PLAT_INSPECT_SENTRIES_STATS")

    val startTime = dateTime.toString("yyyyMM")
    val stopTime = dateTime.plusMonths(1).toString("yyyyMM")
    val scan = new Scan()
    scan.setCacheBlocks(false)
    scan.setBatch(110)
    scan.setCaching(2000)
    scan.setMaxResultSize(10485760)
    scan.withStartRow(startTime.getBytes)
    scan.withStopRow(stopTime.getBytes)

    conf.set(TableInputFormat.SCAN, SourceUtils.convertScanToString(scan))

    val schema = StructType(
      Array(
        StructField("INSPECT_SENTRIES_TIME", StringType, false),
        StructField("PLATFORM_ID", LongType, false),
        StructField("PLATFORM_NAME", StringType, true),
        StructField("REPLY_TIME", StringType, true),
        StructField("VALID", IntegerType, true),
        StructField("EXACT", IntegerType, true),
        StructField("RESPONSE_TIME", IntegerType, true)
      )
    )

    val rowRDD = ss.sparkContext.newAPIHadoopRDD(conf, classOf[TableInputFormat],
      classOf[ImmutableBytesWritable], classOf[Result]).map(row => {
      // The seven values follow the schema order. PLATFORM_ID is taken from the row key, not from
      // a column.
      Row(
        PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getRow.slice(15, 23), PhType.BIGINT).asInstanceOf[Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "REPLY_TIME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "VALID".getBytes), PhType.TINYINT).asInstanceOf[Integer],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "EXACT".getBytes), PhType.TINYINT).asInstanceOf[Integer],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "RESPONSE_TIME".getBytes), PhType.INTEGER).asInstanceOf[Integer]
      )
    })

    ss.createDataFrame(rowRDD, schema)
  }
}
