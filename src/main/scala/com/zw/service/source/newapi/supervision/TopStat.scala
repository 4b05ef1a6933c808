/*
 * Builds daily and monthly top-ranking statistics on Spark. load reads the running month of
 * several HBase statistics tables into temporary SQL views, runs ranking queries whose text comes
 * from sqlMap, and writes each ranked row to TOP_STATS_DAY or TOP_STATS_MONTH in the configured
 * HBase namespace. loadTableMonth scans one table by month prefix, and hbaseData2Row turns each
 * HBase Result into a Spark Row. runDayTop and runMonthTop tag each query row with its date, a
 * category code and its rank, and keep the whole row as JSON. Views must be registered before the
 * queries that read them, and the shared HBaseSink carries all output, so load itself returns
 * nothing.
 */
package com.zw.service.source.newapi.supervision

import com.alibaba.fastjson.JSON
import com.zw.api.newapi.SourceNewAPI
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.PhType
import com.zw.service.entity.carDangerous.VideoPollingDetail
import com.zw.service.sink.newapi.HBaseSink
import com.zw.service.source.newapi.SourceUtils
import com.zw.service.util.PhTypeUtil
import com.zw.util.SparkUtils
import org.apache.hadoop.hbase.client.{Result, Scan}
import org.apache.hadoop.hbase.mapreduce.TableInputFormat
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Row, SparkSession}
import org.apache.spark.sql.types._
import org.joda.time.DateTime
import org.slf4j.LoggerFactory
import scala.collection.mutable.ArrayBuffer
import scala.reflect.ClassTag
import org.apache.hadoop.conf.Configuration

/**
 * The constructor fills fields inherited from SourceNewAPI. The type parameter VideoPollingDetail
 * appears here only in load's return type, and that result is always empty.
 */
class TopStat(saprkSession: SparkSession, runtimeContext: RuntimeContext) extends SourceNewAPI[VideoPollingDetail] {
  private val log = LoggerFactory.getLogger(this.getClass)
  sourceChinese = "Top统计"
  sqlFilePath = "com/zw/sql/TopStat.xml"
  ss = saprkSession
  context = runtimeContext
  // sqlMap holds every query text that runDayTop and runMonthTop look up by key. A key absent from
  // it makes Option.get throw NoSuchElementException, which ends load at that step.
  sqlMap = loadSqlFile()

  /**
   * Supplies the Encoder[Row] that Dataset.map needs in runDayTop and runMonthTop, since no
   * spark.implicits are imported. Kryo only carries the Row objects until createDataFrame gives
   * them a real schema.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]) =
    org.apache.spark.sql.Encoders.kryo[A](ct)

  /**
   * Namespace of the two output tables. It reads context, so it must stay below the assignment of
   * context, because Scala runs constructor statements in declaration order.
   */
  val ns = context.getHbaseNameSpace
  /**
   * Layout of each row written to TOP_STATS_DAY. Its field order must match the Row built in
   * runDayTop: day string, category code, rank, then the whole query row as JSON.
   */
  val dayTopSchema = StructType(List(
    StructField("DAY", StringType),
    StructField("TOP_TYPE", ByteType),
    StructField("RANK", ByteType),
    StructField("DATA", StringType)
  ))

  /**
   * Month counterpart of dayTopSchema, filled by runMonthTop and written to TOP_STATS_MONTH.
   */
  val monthTopSchema = StructType(List(
    StructField("MONTH", StringType),
    StructField("TOP_TYPE", ByteType),
    StructField("RANK", ByteType),
    StructField("DATA", StringType)
  ))

  /**
    * 加载数据
    *
    * @return rdd
    */
  override def load(): RDD[(String, (Iterable[VideoPollingDetail], MonitorInfo))] = {
    val startTime = context.getRunningDate.toString("yyyyMMddHHmmss")
    // One sink serves all sixteen writes below. Each load step registers a view named after its
    // table, and the ranking queries resolve these views by name, so every load must run before
    // the steps that read it.
    val sink = new HBaseSink

    // 将所有需要加载的表都注册为临时表
    // 下级平台数据合格率统计日表,
    loadPlatPassTopDayAllMonth()
    // 下级平台报警数日表
    loadPlatAlarmTopDayAllMonth()
    // 企业报警数日表
    loadEntAlarmTopDayAllMonth()
    // 读取企业报警处理日表
    loadEntAlarmUnhandleTopDayAllMonth()
    //企业查岗响应日表
    loadEntResponseTopDayAllMonth()
    // 车辆报警数日表
    loadVehicleAlarmTopDayAllMonth()
    // 车辆百公里报警数日表
    loadVehicleHundredAlarmTopDayAllMonth()

    //处理日表
    platPassTopDay(sink) //下级平台数据合格率TOP 日表
    platAlarmTopDay(sink) //下级平台报警数量TOP 日表
    entAlarmTopDay(sink) //企业报警数量TOP 日表
    entAlarmUnhandleTopDay(sink) //企业未处理报警数量TOP 日表
    entAlarmHandlePerTopDay(sink) //企业报警处理率TOP 日表
    entResponseTopDay(sink) //企业查岗响应TOP 日表
    vehicleAlarmTopDay(sink) //车辆报警数量TOP 日表
    vehicleHundredAlarmTopDay(sink) //车辆百公里报警数量TOP 日表

    // 加载需要用的月表
    // 企业报警处理状态统计表
    loadEntAlarmHandleStatsMonth()
    // 企业车辆接入状态统计月表
    loadEntRunningStatsMonth()

    //处理月表
    platPassTopMonth(sink) //下级平台数据合格率TOP 月表
    // The month queries run after the two month views are registered. The day views registered
    // earlier stay in the session, so these queries can read them as well.
    platAlarmTopMonth(sink) //下级平台报警数量TOP 月表
    entAlarmTopMonth(sink) //企业报警数量TOP 月表
    entAlarmUnhandleTopMonth(sink) //企业未处理报警数量TOP 月表
    entAlarmHandlePerTopMonth(sink) //企业报警处理率TOP 月表
    entResponseTopMonth(sink) //企业查岗响应TOP 月表
    vehicleAlarmTopMonth(sink) //车辆报警数量TOP 月表
    vehicleHundredAlarmTopMonth(sink) //车辆百公里报警数量TOP 月表

    // Results have already gone out through sink, so the caller receives an empty RDD rather than
    // data.
    ss.sparkContext.emptyRDD
  }

  /**
    * 企业车辆接入状态统计月表
    */
  private def loadEntRunningStatsMonth() = {
    // Key fields come first and in rowkey order, because hbaseData2Row emits the decoded key
    // values before the column values.
    val schema = StructType(List(
      StructField("MONTH", StringType),
      StructField("ENTERPRISE_ID", LongType),
      StructField("PLATFORM_NAME", StringType),
      StructField("PLATFORM_ID", LongType),
      StructField("ENTERPRISE_NAME", StringType),
      StructField("INDUSTRY_CATEGORY", StringType),
      StructField("MONITOR_NUM", IntegerType),
      StructField("STATS_DAY", IntegerType),
      StructField("ONLINE_DURATION", IntegerType),
      StructField("TRACK_TOTAL_MILE_FULL", StringType),
      StructField("TRACK_TOTAL_MILE", StringType),
      StructField("POSITIONAL_NUM", IntegerType),
      StructField("POSITIONAL_FAIL_NUM", IntegerType),
      StructField("UPLINE_NUM", IntegerType)
    ))
    val tableName = "ENT_RUNNING_STATS_MONTH"
    // MONTH leads the row key, so loadTableMonth's start and stop prefixes select exactly this
    // month's rows.
    val rowkey = Array("MONTH", "ENTERPRISE_ID")
    val step = s"企业运行状态统计月表 ${tableName}"
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }

  /**
    * 企业报警处理状态统计月表
    */
  private def loadEntAlarmHandleStatsMonth() = {
    val schema = StructType(List(
      StructField("MONTH", StringType),
      StructField("ENTERPRISE_ID", LongType),
      StructField("ENTERPRISE_NAME", StringType),
      StructField("PLATFORM_ID", LongType),
      StructField("PLATFORM_NAME", StringType),
      StructField("INDUSTRY_CATEGORY", StringType),
      StructField("MONITOR_NUM", IntegerType),
      StructField("STATS_DAY", IntegerType),
      StructField("ALARM_NUM", IntegerType),
      StructField("ALARM_HANDLE_NUM", IntegerType),
      StructField("ALARM_MONITOR_NUM", IntegerType),
      StructField("ALARM_HANDLE_MONITOR_NUM", IntegerType)
    ))
    val tableName = "ENT_ALARM_HANDLE_STATS_MONTH"
    val rowkey = Array("MONTH", "ENTERPRISE_ID")
    val step = s"企业车辆报警处理统计月表 ${tableName}"
    // Like every loader here, the table name doubles as the view name.
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }


  /**
    * 企业报警数日表
    */
  private def loadEntAlarmTopDayAllMonth() = {
    val schema = StructType(List(
      StructField("DAY", StringType),
      StructField("ENTERPRISE_ID", LongType),
      StructField("ENTERPRISE_NAME", StringType),
      StructField("MONITOR_NUM", IntegerType),
      StructField("UPLINE_NUM", IntegerType),
      StructField("ALARM_VEHICLE_NUM", IntegerType),
      StructField("ALARM_TOTAL", IntegerType)
    ))
    // This string is the HBase table, the view name and, in entAlarmTopDay, the sqlMap key at
    // once.
    val tableName = "ENT_ALARM_TOP_DAY"
    // DAY leads the key and is scanned by month prefix, so the view holds every day row in the
    // running month's key range, not only the running day.
    val rowkey = Array("DAY", "ENTERPRISE_ID")
    val step = s"企业报警数日表 ${tableName}"
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }

  /**
    * 下级平台数据合格率统计日表,
    */
  private def loadPlatPassTopDayAllMonth() = {
    // Both TRACK_TOTAL_MILE fields are declared StringType, so hbaseData2Row decodes them as
    // VARCHAR and the SQL receives text.
    val schema = StructType(List(
      StructField("DAY", StringType),
      StructField("PLATFORM_ID", LongType),
      StructField("PLATFORM_NAME", StringType),
      StructField("MONITOR_NUM", IntegerType),
      StructField("UPLINE_NUM", IntegerType),
      StructField("ENTERPRISE_NUM", IntegerType),
      StructField("ONLINE_DURATION", IntegerType),
      StructField("TRACK_TOTAL_MILE_FULL", StringType),
      StructField("TRACK_TOTAL_MILE", StringType),
      StructField("POSITIONAL_NUM", IntegerType),
      StructField("POSITIONAL_FAIL_NUM", IntegerType)
    ))
    val tableName = "LOWER_PLAT_PASS_TOP_DAY"
    val rowkey = Array("DAY", "PLATFORM_ID")
    val step = s"下级平台数据合格率统计日表 ${tableName}"
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }

  /**
    * 下级平台报警数日表
    */
  private def loadPlatAlarmTopDayAllMonth() = {
    // ALARM_DATA stays a raw string and is passed to the queries undecoded.
    val schema = StructType(List(
      StructField("DAY", StringType),
      StructField("PLATFORM_ID", LongType),
      StructField("PLATFORM_NAME", StringType),
      StructField("ALARM_DATA", StringType),
      StructField("ALARM_TOTAL", IntegerType)
    ))
    val tableName = "LOWER_PLAT_ALARM_TOP_DAY"
    val rowkey = Array("DAY", "PLATFORM_ID")
    val step = s"下级平台报警数日表 ${tableName}"
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }


  /**
    * 读取企业报警处理日表
    */
  private def loadEntAlarmUnhandleTopDayAllMonth() = {
    val schema = StructType(List(
      StructField("DAY", StringType),
      StructField("ENTERPRISE_ID", LongType),
      StructField("ENTERPRISE_NAME", StringType),
      StructField("MONITOR_NUM", IntegerType),
      StructField("UPLINE_NUM", IntegerType),
      StructField("ALARM_TOTAL", IntegerType),
      StructField("ALARM_HANDLE_NUM", IntegerType),
      StructField("ALARM_UNHANDLE_NUM", IntegerType),
      StructField("ALARM_HANDLE_RATE", StringType)
    ))
    val tableName = "ENT_ALARM_UNHANDLE_TOP_DAY"
    val rowkey = Array("DAY", "ENTERPRISE_ID")
    val step = s"读取企业报警处理日表 ${tableName}"
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }

  /**
    * 企业查岗响应日表
    */
  private def loadEntResponseTopDayAllMonth() = {

    val schema = StructType(List(
      StructField("DAY", StringType),
      StructField("ENTERPRISE_ID", LongType),
      StructField("ENTERPRISE_NAME", StringType),
      StructField("RESPONSE_AVERAGE_TIME", IntegerType),
      StructField("RESPONSE_NUM", IntegerType)
    ))
    val tableName = "ENT_RESPONSE_TOP_DAY"
    val rowkey = Array("DAY", "ENTERPRISE_ID")
    val step = s"企业查岗响应日表 ${tableName}"
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }

  /**
    * 车辆报警数日表
    */
  private def loadVehicleAlarmTopDayAllMonth() = {
    // PLATE_COLOR is ByteType, which hbaseData2Row decodes as TINYINT and narrows to Byte.
    val schema = StructType(List(
      StructField("DAY", StringType),
      StructField("MONITOR_ID", LongType),
      StructField("MONITOR_NAME", StringType),
      StructField("ENTERPRISE_NAME", StringType),
      StructField("PLATFORM_NAME", StringType),
      StructField("PLATE_COLOR", ByteType),
      StructField("INDUSTRY_CATEGORY", StringType),
      StructField("ALARM_TOTAL", IntegerType)
    ))
    val tableName = "VEHICLE_ALARM_TOP_DAY"
    val rowkey = Array("DAY", "MONITOR_ID")
    val step = s"车辆报警数日表 ${tableName}"
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }

  /**
    * 车辆百公里报警数日表
    */
  private def loadVehicleHundredAlarmTopDayAllMonth() = {
    // KILOMETERS_ALARM_TOTAL is read as a string, unlike ALARM_TOTAL in the plain vehicle table.
    val schema = StructType(List(
      StructField("DAY", StringType),
      StructField("MONITOR_ID", LongType),
      StructField("MONITOR_NAME", StringType),
      StructField("ENTERPRISE_NAME", StringType),
      StructField("PLATFORM_NAME", StringType),
      StructField("PLATE_COLOR", ByteType),
      StructField("INDUSTRY_CATEGORY", StringType),
      StructField("KILOMETERS_ALARM_TOTAL", StringType)
    ))
    val tableName = "VEHICLE_HUNDRED_ALARM_TOP_DAY"
    val rowkey = Array("DAY", "MONITOR_ID")
    val step = s"车辆百公里报警数日表 ${tableName}"
    val df = loadTableMonth(ss, context.getRunningDate, context, tableName, schema, rowkey, step)
    // 不要修改名称
    df.createOrReplaceTempView(tableName)
  }


  //处理日表

  /**
    * 下级平台数据合格率TOP 日表
    *
    * @param sink
    */
  private def platPassTopDay(sink: HBaseSink): Unit = {
    // The third argument of each runDayTop call is a category code from 0 to 7, one per statistic.
    // The code forms part of the output row key, so two categories ranked on the same day keep
    // separate rows.
    val sqlKey = "LOWER_PLAT_PASS_TOP_DAY"
    val step = s"下级平台数据合格率统计日表 ${sqlKey}"
    runDayTop(sink, step, 0, sqlKey)
  }

  /**
    * 下级平台报警数量TOP 日表
    *
    * @param sink
    */
  private def platAlarmTopDay(sink: HBaseSink): Unit = {
    val tableName = "LOWER_PLAT_ALARM_TOP_DAY"
    val step = s"下级平台报警数日表 ${tableName}"
    runDayTop(sink, step, 1, tableName)
  }

  /**
    * 企业报警数量TOP 日表
    *
    * @param sink
    */
  private def entAlarmTopDay(sink: HBaseSink): Unit = {
    val tableName = "ENT_ALARM_TOP_DAY"
    val step = s"企业报警数日表 ${tableName}"
    runDayTop(sink, step, 2, tableName)
  }

  /**
    * 企业未处理报警数量TOP 日表
    *
    * @param sink
    */
  private def entAlarmUnhandleTopDay(sink: HBaseSink): Unit = {
    val tableName = "ENT_ALARM_UNHANDLE_TOP_DAY"
    val step = s"企业报警处理日表 ${tableName}"
    runDayTop(sink, step, 3, tableName)
  }

  /**
    * 企业报警处理率TOP 日表
    *
    * @param sink
    */
  private def entAlarmHandlePerTopDay(sink: HBaseSink): Unit = {
    // No view is loaded under this name. The key only selects query text in sqlMap.
    val sqlKey = "ENT_ALARM_HANDLE_PER_TOP_DAY"
    val step = s"企业报警处理率top日表 ${sqlKey}"
    runDayTop(sink, step, 4, sqlKey)
  }

  /**
    * 企业查岗响应TOP 日表
    *
    * @param sink
    */
  private def entResponseTopDay(sink: HBaseSink): Unit = {
    val sqlKey = "ENT_RESPONSE_TOP_DAY"
    val step = s"企业查岗响应日表 ${sqlKey}"
    runDayTop(sink, step, 5, sqlKey)
  }

  /**
    * 车辆报警数量TOP 日表
    *
    * @param sink
    */
  private def vehicleAlarmTopDay(sink: HBaseSink): Unit = {
    val sqlKey = "VEHICLE_ALARM_TOP_DAY"
    val step = s"车辆报警数日表 ${sqlKey}"
    runDayTop(sink, step, 6, sqlKey)
  }

  /**
    * 车辆百公里报警数量TOP 日表
    *
    * @param sink
    */
  private def vehicleHundredAlarmTopDay(sink: HBaseSink): Unit = {
    val sqlKey = "VEHICLE_HUNDRED_ALARM_TOP_DAY"
    val step = s"车辆百公里报警数日表 ${sqlKey}"
    runDayTop(sink, step, 7, sqlKey)
  }

  //处理月表

  /**
    * 下级平台数据合格率TOP 月表
    *
    * @param sink
    */
  private def platPassTopMonth(sink: HBaseSink): Unit = {
    // The month steps reuse the day codes, so code 0 means the same statistic in TOP_STATS_MONTH
    // as in TOP_STATS_DAY.
    val sqlKey = "LOWER_PLAT_PASS_TOP_MONTH"
    val step = s"下级平台数据合格率统计月表 ${sqlKey}"
    runMonthTop(sink, step, 0, sqlKey)
  }

  /**
    * 下级平台报警数量TOP 月表
    *
    * @param sink
    */
  private def platAlarmTopMonth(sink: HBaseSink): Unit = {
    val tableName = "LOWER_PLAT_ALARM_TOP_MONTH"
    val step = s"下级平台报警数日表 ${tableName}"
    runMonthTop(sink, step, 1, tableName)
  }

  /**
    * 企业报警数量TOP 月表
    *
    * @param sink
    */
  private def entAlarmTopMonth(sink: HBaseSink): Unit = {
    val tableName = "ENT_ALARM_TOP_MONTH"
    val step = s"企业报警数月表 ${tableName}"
    runMonthTop(sink, step, 2, tableName)
  }

  /**
    * 企业未处理报警数量TOP 月表
    *
    * @param sink
    */
  private def entAlarmUnhandleTopMonth(sink: HBaseSink): Unit = {
    val tableName = "ENT_ALARM_UNHANDLE_TOP_MONTH"
    val step = s"企业报警处理月top ${tableName}"
    runMonthTop(sink, step, 3, tableName)
  }

  /**
    * 企业报警处理率TOP 月表
    *
    * @param sink
    */
  private def entAlarmHandlePerTopMonth(sink: HBaseSink): Unit = {
    // Like its day counterpart, this key names no loaded view and only selects a query in sqlMap.
    val sqlKey = "ENT_ALARM_HANDLE_PER_TOP_MONTH"
    val step = s"企业报警处理率月top ${sqlKey}"
    runMonthTop(sink, step, 4, sqlKey)
  }

  /**
    * 企业查岗响应TOP 月表
    *
    * @param sink
    */
  private def entResponseTopMonth(sink: HBaseSink): Unit = {
    val sqlKey = "ENT_RESPONSE_TOP_MONTH"
    val step = s"企业查岗响应月TOP ${sqlKey}"
    runMonthTop(sink, step, 5, sqlKey)
  }

  /**
    * 车辆报警数量TOP 月表
    *
    * @param sink
    */
  private def vehicleAlarmTopMonth(sink: HBaseSink): Unit = {
    val sqlKey = "VEHICLE_ALARM_TOP_MONTH"
    val step = s"车辆报警数月top ${sqlKey}"
    runMonthTop(sink, step, 6, sqlKey)
  }

  /**
    * 车辆百公里报警数量TOP 月表
    *
    * @param sink
    */
  private def vehicleHundredAlarmTopMonth(sink: HBaseSink): Unit = {
    val sqlKey = "VEHICLE_HUNDRED_ALARM_TOP_MONTH"
    val step = s"车辆百公里报警数日表 ${sqlKey}"
    runMonthTop(sink, step, 7, sqlKey)
  }

  /**
    * 运行日处理
    *
    * @param sink    HBaseSink
    * @param step    log step 日志步骤
    * @param topType top的类型
    * @param sqlKey  要执行的sql的key
    */
  def runDayTop(sink: HBaseSink, step: String, topType: Byte, sqlKey: String): Unit = {
    log.info(s"${step} 插入日top表")
    // Each query row is serialised with toJSON and parsed back with fastjson. This lets DAY and
    // the rank column r be read by name, whatever other columns the query returns, and the
    // unparsed line is kept as DATA.
    val rankDF = ss.createDataFrame(
      ss.sql(sqlMap.get(sqlKey).get).toJSON.map(line => {
        val json = JSON.parseObject(line)
        // getIntValue yields 0 when r is absent, and toByte keeps only the low 8 bits, so ranks
        // round-trip only from 0 to 127. For example, r = 3 stores RANK 3.
        Row(json.getString("DAY"), topType, json.getIntValue("r").toByte, line)
      }).toJavaRDD
      , dayTopSchema)
    // The row key is built from DAY, SparkUtils.sepFlag, TOP_TYPE and RANK, so a rerun for the
    // same day, category and rank targets the same row key.
    sink.output(SparkUtils.df2put(rankDF, Array("DAY", SparkUtils.sepFlag, "TOP_TYPE", "RANK")), s"${ns}:TOP_STATS_DAY")
  }

  /**
    * 运行月top处理
    *
    * @param sink    HBaseSink
    * @param step    log step 日志步骤
    * @param topType top的类型
    * @param sqlKey  要执行的sql的key
    */
  def runMonthTop(sink: HBaseSink, step: String, topType: Byte, sqlKey: String): Unit = {
    log.info(s"${step} 插入月top表")
    val rankDF = ss.createDataFrame(
      ss.sql(sqlMap.get(sqlKey).get).toJSON.map(line => {
        // MONTH comes from the query row, so each month query must emit a MONTH column; if it is
        // absent, getString yields null.
        val json = JSON.parseObject(line)
        Row(json.getString("MONTH"), topType, json.getIntValue("r").toByte, line)
      }).toJavaRDD
      , monthTopSchema)
    // Same key scheme as the day table, with MONTH in place of DAY.
    sink.output(SparkUtils.df2put(rankDF, Array("MONTH", SparkUtils.sepFlag, "TOP_TYPE", "RANK")), s"${ns}:TOP_STATS_MONTH")
  }

  /**
   * Returns the rows of one table whose keys fall in dateTime's month, typed by schema. It
   * registers no view itself; each caller does that.
   */
  def loadTableMonth(ss: SparkSession, dateTime: DateTime, context: RuntimeContext, tableName: String, schema: StructType, rowkey: Array[String], step: String): DataFrame = {
    log.info(s"读取 ${step} 表整月数据")

    // The Hadoop configuration is copied so that the table and scan settings below stay local to
    // this read.
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace + ":" + tableName)
    val startMonth = dateTime.toString("yyyyMM")
    // The stop row is exclusive, and plusMonths rolls December over into January of the next year.
    // The range therefore covers every key whose text starts with the running month's yyyyMM.
    val stopMonth = dateTime.plusMonths(1).toString("yyyyMM")
    val scan = new Scan()
    scan.withStartRow(startMonth.getBytes)
    scan.withStopRow(stopMonth.getBytes)
    // Scan tuning: the block cache is not filled by this full-month read, each Result holds at
    // most 110 cells, 2000 rows come per RPC, and each call returns at most 10485760 bytes (10
    // MiB).
    scan.setCacheBlocks(false)
    scan.setBatch(110)
    scan.setCaching(2000)
    scan.setMaxResultSize(10485760)
    // TableInputFormat takes the scan as a serialised string in the configuration, not as an
    // object.
    val scanStr = SourceUtils.convertScanToString(scan)
    conf.set(TableInputFormat.SCAN, scanStr)
    ss.createDataFrame(
      ss.sparkContext.newAPIHadoopRDD(conf, classOf[TableInputFormat], classOf[ImmutableBytesWritable], classOf[Result]).map(row => {
        hbaseData2Row(row._2, rowkey, schema)
      }),
      schema
    )
  }

  /**
   * Builds one Row in two passes: the rowkey fields are decoded from fixed-width slices of the row
   * key, then the other schema fields are read as cells.
   */
  def hbaseData2Row(row: Result, rowkey: Array[String], schema: StructType): Row = {
    // index is the byte offset into the row key. Each key part is read at index, and then index
    // moves past it.
    var index: Int = 0
    val data = ArrayBuffer[Any]()
    rowkey.foreach(fieldName => {
      val t = schema.filter(field => {
        // Each key part's type is looked up in schema without regard to case. A rowkey name
        // missing from schema makes head throw.
        field.name.equalsIgnoreCase(fieldName)
      }).head.dataType
      t match {
        case StringType => {
          // A string key part is read as a fixed 14-byte slice, and the offset then skips one more
          // byte. For rowkey (DAY, ENTERPRISE_ID): DAY comes from bytes 0–13 and index becomes 15;
          // ENTERPRISE_ID comes from bytes 15–22 and index becomes 23.
          data += PhTypeUtil.toObject(row.getRow.slice(index, index + 14), PhType.VARCHAR).asInstanceOf[String]
          index = index + 15
        }
        case LongType => {
          data += PhTypeUtil.toObject(row.getRow.slice(index, index + 8), PhType.BIGINT).asInstanceOf[Long]
          index = index + 8
        }
        case IntegerType => {
          data += PhTypeUtil.toObject(row.getRow.slice(index, index + 4), PhType.INTEGER).asInstanceOf[Int]
          index = index + 4
        }
        case DoubleType => {
          data += PhTypeUtil.toObject(row.getRow.slice(index, index + 8), PhType.DOUBLE).asInstanceOf[Double]
          index = index + 8
        }
        case ByteType => {
          // TINYINT decodes to an Int, which is narrowed back to Byte to match ByteType.
          data += PhTypeUtil.toObject(row.getRow.slice(index, index + 1), PhType.TINYINT).asInstanceOf[Int].toByte
          index = index + 1
        }
        case BooleanType => {
          data += PhTypeUtil.toObject(row.getRow.slice(index, index + 1), PhType.BOOLEAN).asInstanceOf[Boolean]
          index = index + 1
        }
        case _ => null
      }
    })

    // The remaining fields follow in schema order, each read from column family "0" with the field
    // name as qualifier. Result.getValue returns null when that cell is absent.
    schema.filterNot(field => {
      rowkey.toSet.contains(field.name)
    }).foreach(field => {
      val t = field.dataType
      t match {
        case StringType => {
          data += PhTypeUtil.toObject(row.getValue("0".getBytes, field.name.getBytes), PhType.VARCHAR).asInstanceOf[String]
        }
        case LongType => {
          data += PhTypeUtil.toObject(row.getValue("0".getBytes, field.name.getBytes), PhType.BIGINT).asInstanceOf[Long]
        }
        case IntegerType => {
          data += PhTypeUtil.toObject(row.getValue("0".getBytes, field.name.getBytes), PhType.INTEGER).asInstanceOf[Int]
        }
        case DoubleType => {
          data += PhTypeUtil.toObject(row.getValue("0".getBytes, field.name.getBytes), PhType.DOUBLE).asInstanceOf[Double]
        }
        case ByteType => {
          data += PhTypeUtil.toObject(row.getValue("0".getBytes, field.name.getBytes), PhType.TINYINT).asInstanceOf[Int].toByte
        }
        case BooleanType => {
          data += PhTypeUtil.toObject(row.getValue("0".getBytes, field.name.getBytes), PhType.BOOLEAN).asInstanceOf[Boolean]
        }
        case _ => null
      }
    })

    // Key values come first, then column values. They line up with the schema only because every
    // schema here lists its rowkey fields first and in rowkey order.
    Row.fromSeq(data)
  }
}
