/*
 * Builds the vehicle statistics for one running date in a Spark job. It reads monitored-object
 * info from MySQL using a SQL text from the loaded SQL map, and reads the running day's and
 * running month's rows of the HBase table VEHICLE_TYPE_STATS_DAY, registering each as a temp view.
 * It then runs a fixed sequence of runStat steps, each naming a SQL key and a target table under
 * the configured namespace. The two HBase loaders share one scan setup and row layout, and differ
 * only in key range and final partition count.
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
import com.zw.sql.SqlSchema
import com.zw.util.SparkUtils
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.client.{Result, Scan}
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.TableInputFormat
import org.apache.spark.sql.{DataFrame, Encoder, Encoders, Row, SparkSession}
import org.joda.time.DateTime
import org.slf4j.{Logger, LoggerFactory}

import scala.reflect.ClassTag

class VehicleStat(saprkSession: SparkSession, runtimeContext: RuntimeContext) extends SourceNewAPI[VideoPollingDetail] {

  /**
   * Supplies a Kryo-based Encoder for any type with a ClassTag, so Dataset code here can encode
   * types without a built-in Spark encoder. Such values are stored as one opaque binary column.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]): Encoder[A] = Encoders.kryo[A](ct)

  private val log: Logger = LoggerFactory.getLogger(this.getClass)

  override def load() = {
    val properties = initMysqlProp

    // The carinfo SQL gets its date and client placeholders filled from the context. It is then
    // wrapped as a derived table aliased t, so the JDBC reader can treat the query as a table.
    val sql = replaceDateAndClient(sqlMap.get("carinfo").get, context)
    val ns: String = context.getHbaseNameSpace
    val sink = new HBaseSink
    val mysqlInput = ss.read.jdbc(context.getMysqlUrl(), s"( $sql ) t", properties)
    mysqlInput.createOrReplaceTempView("mysql_input")

    // The veh_info_day SQL returns one row: column 0 is the MySQL count and column 1 the HBase
    // count for the day. With 120 and 100, the log reports 20 to insert.
    loadVehIdByDay(ss, context.getRunningDate(), context).createOrReplaceTempView("veh_info_day")
    val inHbaseRes = ss.sql(sqlMap.get("veh_info_day").get).first()
    val mysqlCnt = inHbaseRes.getAs[Long](0)
    val inHbaseCnt = inHbaseRes.getAs[Long](1)
    log.info(s"mysql统计到监控对象个数:$mysqlCnt,hbase中已有个数$inHbaseCnt,插入个数:${mysqlCnt - inHbaseCnt}")
    //2、车辆类型每日明细
    // 2.1、车辆类型每日明细表统计
    val vehicleTypeStatsDay = "车辆类型每日明细表 VEHICLE_TYPE_STATS_DAY"
    // Each step passes runStat a description, a SQL key, a target table and column names
    // interleaved with SparkUtils.sepFlag.
    runStat(sink, vehicleTypeStatsDay,"vehicle_type_stats_day", s"$ns:VEHICLE_TYPE_STATS_DAY", Array("DAY", SparkUtils.sepFlag, "MONITOR_ID"), true)

    //T+1统计 注意时间的赋值是 中间业务（天/小时）的时间
    // 8.1、行业类别车辆数统计 INDUSTRY_CATEGORY_STATS_DAY
    val industryCategoryStatsDay = "行业类别车辆数统计 INDUSTRY_CATEGORY_STATS_DAY"
    runStat(sink, industryCategoryStatsDay, "industry_category_stats_day", s"$ns:INDUSTRY_CATEGORY_STATS_DAY", Array("DAY", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "PLATFORM_ID"))

    // 4.1、企业类型统计月表 (加载输入)
    //根据每天保存的hbase数据 统计每月的情况
    val carInfoMonthDF = loadCarInfoMonth(ss, context.getRunningDate(), context)
    // The month scan reads the table named as the first step's target, which is why it comes after
    // that step. Its view is registered before the monthly steps run.
    carInfoMonthDF.createOrReplaceTempView("VEHICLE_TYPE_STATS_DAY_ALL_MONTH")
    val entTypeStatsMonth = "企业类型统计月表 ENT_TYPE_STATS_MONTH"
    runStat(sink, entTypeStatsMonth, "ent_type_stats_month", s"$ns:ENT_TYPE_STATS_MONTH", Array("MONTH", SparkUtils.sepFlag, "ENTERPRISE_ID", "VEHICLE_TYPE"), true)

    //9.1、行业类别车辆数统计月表 INDUSTRY_CATEGORY_STATS_MONTH (加载输入)
    val industryCategoryStatsMonthStep = "行业类别车辆数统计月表 INDUSTRY_CATEGORY_STATS_MONTH"
    runStat(sink, industryCategoryStatsMonthStep, "INDUSTRY_CATEGORY_STATS_MONTH", s"$ns:INDUSTRY_CATEGORY_STATS_MONTH", Array("MONTH", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "PLATFORM_ID"))

    //4.2、企业类型统计天表 ENT_TYPE_STATS_DAY
    val entTypeStatsDayStep = "企业类型统计天表 ENT_TYPE_STATS_DAY"
    runStat(sink, entTypeStatsDayStep, "ENT_TYPE_STATS_DAY", s"$ns:ENT_TYPE_STATS_DAY", Array("DAY", SparkUtils.sepFlag, "ENTERPRISE_ID", "VEHICLE_TYPE"))
    // The statistics leave through the runStat calls above, so load hands back an empty RDD of the
    // type SourceNewAPI expects.
    ss.sparkContext.emptyRDD[(String, (Iterable[VideoPollingDetail], MonitorInfo))]
  }
  /**
   * 加载数据 从hbase获取当天的车辆信息
   */
  def loadVehIdByDay(ss:SparkSession,dateTime: DateTime,context: RuntimeContext): DataFrame ={
    // Copies the Spark Hadoop configuration so the table and scan settings below stay local to
    // this read.
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace()+ ":" + "VEHICLE_TYPE_STATS_DAY")
    // The stop row is exclusive, so the range covers keys beginning with the running day's
    // yyyyMMdd text and ends before the next day's.
    val startMonth = dateTime.toString("yyyyMMdd")
    val stopMonth = dateTime.plusDays(1).toString("yyyyMMdd")
    //拼接rowkey起始行
    val scan = new Scan()
    scan.withStartRow(startMonth.getBytes)
    scan.withStopRow(stopMonth.getBytes)
    // A one-off range scan gains nothing from the block cache. Batch caps cells per Result at 110,
    // caching fetches 2000 rows per RPC, and each RPC returns at most 10 MiB.
    scan.setCacheBlocks(false) // 禁用缓存
    scan.setBatch(110)
    scan.setCaching(2000)
    scan.setMaxResultSize(10 * 1024 * 1024)
    val scanStr = SourceUtils.convertScanToString(scan)
    conf.set(TableInputFormat.SCAN, scanStr)
    // The DataFrame is coalesced to at most 200 partitions without a shuffle; coalesce never
    // raises the partition count.
    ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(
      conf,
      classOf[TableInputFormat],
      classOf[ImmutableBytesWritable],
      classOf[Result]).map(row => {
      // Values are positional and must match the field order and types of SqlSchema.carRelSchema.
      // The first 14 key bytes are read as text, byte 14 is skipped and the next 8 bytes are read
      // as a long, followed by cells from family 0. A null cast to Int or Long becomes 0.
      Row(
        PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getRow.slice(15, 23), PhType.BIGINT).asInstanceOf[Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "VEHICLE_TYPE".getBytes), PhType.INTEGER).asInstanceOf[Int],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_ID".getBytes), PhType.BIGINT).asInstanceOf[Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_ID".getBytes), PhType.BIGINT).asInstanceOf[Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY_ID".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "MONITOR_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATE_COLOR".getBytes), PhType.INTEGER).asInstanceOf[Int],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENT_INDUSTRY_CATEGORY_ID".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENT_INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String]
      )
    }), SqlSchema.carRelSchema).coalesce(200)
  }
  /**
   * 加载数据 返回车辆ID当月的所有车辆
   */
  def loadCarInfoMonth(ss: SparkSession, dateTime: DateTime, context: RuntimeContext): DataFrame = {
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace()+ ":" + "VEHICLE_TYPE_STATS_DAY")
    // Month keys are six-character yyyyMM prefixes, so every day key of the running month sorts
    // between start and the exclusive stop. plusMonths rolls December over to January of the next
    // year.
    val startMonth = dateTime.toString("yyyyMM")
    val stopMonth = dateTime.plusMonths(1).toString("yyyyMM")
    //拼接rowkey起始行
    val scan = new Scan()
    scan.withStartRow(startMonth.getBytes)
    scan.withStopRow(stopMonth.getBytes)
    scan.setCacheBlocks(false) // 禁用缓存
    scan.setBatch(110)
    scan.setCaching(2000)
    scan.setMaxResultSize(10 * 1024 * 1024)
    val scanStr = SourceUtils.convertScanToString(scan)
    conf.set(TableInputFormat.SCAN, scanStr)
    // Uses the same row layout as the daily load, but a month holds more days of rows, so it is
    // coalesced to at most 1000 partitions.
    ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(
      conf,
      classOf[TableInputFormat],
      classOf[ImmutableBytesWritable],
      classOf[Result]).map(row => {
      Row(
        PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getRow.slice(15, 23), PhType.BIGINT).asInstanceOf[Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "VEHICLE_TYPE".getBytes), PhType.INTEGER).asInstanceOf[Int],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_ID".getBytes), PhType.BIGINT).asInstanceOf[Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_ID".getBytes), PhType.BIGINT).asInstanceOf[Long],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY_ID".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "MONITOR_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATE_COLOR".getBytes), PhType.INTEGER).asInstanceOf[Int],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENT_INDUSTRY_CATEGORY_ID".getBytes), PhType.VARCHAR).asInstanceOf[String],
        PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENT_INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String]
      )
    }), SqlSchema.carRelSchema).coalesce(1000)
  }


  // These inherited fields are set in the constructor body, so they hold values before load runs.
  // sqlMap is assigned last, after sqlFilePath, ss and context.
  sourceChinese = "车辆统计"
  sqlFilePath = "com/zw/sql/vehicleStat.xml"
  ss = saprkSession
  context = runtimeContext
  sqlMap = loadSqlFile()
}
