/*
 * Computes the alarm statistics for the running date and stores each result in HBase. First, load
 * registers the Spark views its SQL reads: the alarm-to-risk-type dictionary from MySQL, the
 * cached monitor info, and the day's ALARM_HANDLE rows scanned from HBase. It then passes a fixed
 * sequence of named SQL statistics to runStat, each with one shared HBaseSink, a target table in
 * the namespace ns, and a rowkey column layout. Two month-wide views are rebuilt partway through
 * from day tables written by earlier steps, so the order of the calls matters. The returned RDD is
 * empty; the results exist only as HBase writes.
 */
package com.zw.service.source.newapi.supervision

import java.util.{ArrayList, Properties}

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
import org.apache.hadoop.hbase.client.Scan
import org.apache.hadoop.hbase.filter.MultiRowRangeFilter
import org.apache.hadoop.hbase.filter.MultiRowRangeFilter.RowRange
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.TableInputFormat
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Encoder, Encoders, Row, SparkSession}
import org.apache.spark.storage.StorageLevel
import org.joda.time.DateTime
import org.slf4j.{Logger, LoggerFactory}

import scala.reflect.ClassTag

/**
  * description:报警统计
  *
  */
class AlarmStat(saprkSession: SparkSession, runtimeContext: RuntimeContext) extends SourceNewAPI[VideoPollingDetail] {

  /**
   * Supplies a Kryo-based Encoder for any type that has a ClassTag, so Dataset operations in this
   * class compile for types without a built-in encoder; such values are stored as one binary
   * column.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]): Encoder[A] = Encoders.kryo[A](ct)

  private val log: Logger = LoggerFactory.getLogger(this.getClass)
  // These assignments fill state inherited from SourceNewAPI; sourceChinese is the job's display
  // label.
  sourceChinese = "报警统计"
  sqlFilePath = "com/zw/sql/alarmStat.xml"
  ss = saprkSession
  context = runtimeContext
  // Runs after sqlFilePath, ss and context are assigned, so loadSqlFile sees them; keep this
  // assignment below them.
  sqlMap = loadSqlFile()
  /**
   * HBase namespace prefixed to every target table, e.g. ns:VEHICLE_TYPE_ALARM_HOURS.
   */
  val ns: String = context.getHbaseNameSpace()

  /**
   * The views are registered before any runStat call because the statistics SQL reads
   * ALARM_RISK_PARAM, ALARM_HANDLE and the monitor caches; moving a step above the view it reads
   * would break it.
   */
  override def load(): RDD[(String, (Iterable[VideoPollingDetail], MonitorInfo))] = {
    //从数据库获取报警类型与风险类型
    getAlarmTypeDic()
    //缓存监控对象日表数据
    loadMonitorInfoDayCache(ss, context.getRunningDate(), context)
    //缓存监控对象月表数据
    loadMonitorInfoMonthCache(ss, context.getRunningDate(), context)
    //获取当前需要统计的所有报警数据
    val alarmHandleDF = loadAlarmDetail(ss, context.getRunningDate(), context)
    // Registers the running day's alarms under the name ALARM_HANDLE, which the following
    // statistics and saveTop query.
    alarmHandleDF.createOrReplaceTempView("ALARM_HANDLE")
    // count() runs a full job over the scan; because the DataFrame is persisted, this also fills
    // the disk cache that later statistics reuse.
    log.info("报警个数:" + alarmHandleDF.count())
    // One sink instance is shared by every runStat call in load and saveTop.
    val sink = new HBaseSink
    //车辆类型 报警类型统计小时表
    val VEHICLE_TYPE_ALARM_HOURS_Step = "车辆类型报警类型统计小时表 VEHICLE_TYPE_ALARM_HOURS"
    //声明hbase的rowkey
    val hbase_rowkey_VEHICLE_TYPE_ALARM_HOURS = Array("HOURS", SparkUtils.sepFlag, "VEHICLE_TYPE")
    // Each rowkey array mixes column names with the SparkUtils.sepFlag marker; here the key is
    // built from HOURS, a separator, then VEHICLE_TYPE.
    runStat(sink, VEHICLE_TYPE_ALARM_HOURS_Step, "VEHICLE_TYPE_ALARM_HOURS", s"$ns:VEHICLE_TYPE_ALARM_HOURS", hbase_rowkey_VEHICLE_TYPE_ALARM_HOURS)

    //车辆类型报警类型统计日表
    val VEHICLE_TYPE_ALARM_DAY_Step = "车辆类型报警类型统计小时表 VEHICLE_TYPE_ALARM_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_VEHICLE_TYPE_ALARM_DAY = Array("DAY", SparkUtils.sepFlag, "VEHICLE_TYPE")
    runStat(sink, VEHICLE_TYPE_ALARM_DAY_Step, "VEHICLE_TYPE_ALARM_DAY", s"$ns:VEHICLE_TYPE_ALARM_DAY", hbase_rowkey_VEHICLE_TYPE_ALARM_DAY)

    //车辆日表
    val carDayStep = "车辆日表 VEHICLE_ALARM_STATS_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_VEHICLE_ALARM_STATS_DAY = Array("DAY", SparkUtils.sepFlag, "MONITOR_ID")
    runStat(sink, carDayStep, "VEHICLE_ALARM_STATS_DAY", s"$ns:VEHICLE_ALARM_STATS_DAY",
      hbase_rowkey_VEHICLE_ALARM_STATS_DAY, true)

    //车辆-类型
    val carTypeDay = "车辆-类型 VEHICLE_ALARM_TYPE_STATS_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_VEHICLE_ALARM_TYPE_STATS_DAY = Array("DAY", SparkUtils.sepFlag, "MONITOR_ID", "ALARM_TYPE")
    runStat(sink, carTypeDay, "VEHICLE_ALARM_TYPE_STATS_DAY", s"$ns:VEHICLE_ALARM_TYPE_STATS_DAY",
      hbase_rowkey_VEHICLE_ALARM_TYPE_STATS_DAY, true)

    //获取当前天所在的月所有的车辆统计日表数据
    val vehicleAlarmStatsAllMonthDF = loadVehAlarmStatsDayByAllMonth(ss, context.getRunningDate(), context)
    // Built after the VEHICLE_ALARM_TYPE_STATS_DAY step, so the month scan can include the rows
    // that step stored for the running day; the month statistic below reads this view.
    vehicleAlarmStatsAllMonthDF.createOrReplaceTempView("VEHICLE_ALARM_TYPE_STATS_DAY_ALL_MONTH")

    //车辆报警统计月表
    val carMonthStep = "车辆报警统计月表 VEHICLE_ALARM_STATS_MONTH"
    //声明hbase的rowkey
    val hbase_rowkey_VEHICLE_ALARM_STATS_MONTH = Array("MONTH", SparkUtils.sepFlag, "MONITOR_ID", "ALARM_TYPE")
    runStat(sink, carMonthStep, "VEHICLE_ALARM_STATS_MONTH", s"$ns:VEHICLE_ALARM_STATS_MONTH",
      hbase_rowkey_VEHICLE_ALARM_STATS_MONTH, true)

    //企业报警统计月表(月-企业-报警类型)
    val entTypeMonthStep = "企业报警统计月表(月-企业-报警类型) ENT_ALARM_STATS_MONTH_DETAIL"
    //声明hbase的rowkey
    val hbase_rowkey_ENT_ALARM_STATS_MONTH_DETAIL = Array("MONTH", SparkUtils.sepFlag, "ENTERPRISE_ID", "ALARM_TYPE")
    runStat(sink, entTypeMonthStep, "ENT_ALARM_STATS_MONTH_DETAIL", s"$ns:ENT_ALARM_STATS_MONTH_DETAIL",
      hbase_rowkey_ENT_ALARM_STATS_MONTH_DETAIL)

    //企业报警统计月表(月-企业)
    val entMonthStep = "企业报警统计月表(月-企业) ENT_ALARM_STATS_MONTH"
    //声明hbase的rowkey
    val hbase_rowkey_ENT_ALARM_STATS_MONTH = Array("MONTH", SparkUtils.sepFlag, "ENTERPRISE_ID")
    runStat(sink, entMonthStep, "ENT_ALARM_STATS_MONTH", s"$ns:ENT_ALARM_STATS_MONTH",
      hbase_rowkey_ENT_ALARM_STATS_MONTH, true)

    //平台报警类型统计日表
    val alarmTypeDayStep = "平台报警类型统计日表 ALARM_TYPE_STATS_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_ALARM_TYPE_STATS_DAY = Array("DAY", SparkUtils.sepFlag, "ALARM_TYPE")
    runStat(sink, alarmTypeDayStep, "ALARM_TYPE_STATS_DAY", s"$ns:ALARM_TYPE_STATS_DAY",
      hbase_rowkey_ALARM_TYPE_STATS_DAY)

    //平台报警类型统计月表
    val alarmTypeStatsMonthStep = "平台报警类型统计月表 ALARM_TYPE_STATS_MONTH"
    //声明hbase的rowkey
    val hbase_rowkey_ALARM_TYPE_STATS_MONTH = Array("MONTH", SparkUtils.sepFlag, "ALARM_TYPE")
    runStat(sink, alarmTypeStatsMonthStep, "ALARM_TYPE_STATS_MONTH", s"$ns:ALARM_TYPE_STATS_MONTH",
      hbase_rowkey_ALARM_TYPE_STATS_MONTH)

    //行业类别报警类型统计小时表
    val incaAlarmHoursStep = "行业类别报警类型统计小时表 INCA_ALARM_HOURS"
    //声明hbase的rowkey
    val hbase_rowkey_INCA_ALARM_HOURS = Array("HOURS", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "ALARM_TYPE")
    runStat(sink, incaAlarmHoursStep, "INCA_ALARM_HOURS", s"$ns:INCA_ALARM_HOURS",
      hbase_rowkey_INCA_ALARM_HOURS)

    //行业类别报警类型统计日表
    val incaAlarmDayStep = "行业类别报警类型统计日表 INCA_ALARM_DAY"
    val hbase_rowkey_INCA_ALARM_DAY = Array("DAY", SparkUtils.sepFlag, "AREA_ID", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "ALARM_TYPE")
    runStat(sink, incaAlarmDayStep, "INCA_ALARM_DAY", s"$ns:INCA_ALARM_DAY",
      hbase_rowkey_INCA_ALARM_DAY)

    // 获取当前天所在的月所有行业类别各地区报警日表数据
    val areaIndAlarmTypeStatsDayByAllMonthDF = loadAreaIndAlarmTypeStatsDayByAllMonth(ss, context.getRunningDate(), context)
    // Replaces the view named INCA_ALARM_DAY with month-wide rows from the INCA_ALARM_DAY HBase
    // table, so every statistic after this point that reads that name sees the whole month rather
    // than one day.
    areaIndAlarmTypeStatsDayByAllMonthDF.createOrReplaceTempView("INCA_ALARM_DAY")

    //行业类别报警类型统计月表
    val incaAlarmMonthStep = "行业类别报警类型统计月表 INCA_ALARM_MONTH"
    //声明hbase的rowkey
    val hbase_rowkey_INCA_ALARM_MONTH = Array("MONTH", SparkUtils.sepFlag, "AREA_ID", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "ALARM_TYPE")
    runStat(sink, incaAlarmMonthStep, "INCA_ALARM_MONTH", s"$ns:INCA_ALARM_MONTH",
      hbase_rowkey_INCA_ALARM_MONTH)

    //行业类别报警统计月表
    val incaAlarmStatsMonthStep = "行业类别报警统计月表 INCA_ALARM_STATS_MONTH"
    //声明hbase的rowkey
    val hbase_rowkey_INCA_ALARM_STATS_MONTH = Array("MONTH", SparkUtils.sepFlag, "AREA_ID", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID")
    runStat(sink, incaAlarmStatsMonthStep, "INCA_ALARM_STATS_MONTH", s"$ns:INCA_ALARM_STATS_MONTH",
      hbase_rowkey_INCA_ALARM_STATS_MONTH)

    //车辆报警处理统计月表
    val alarmHandleCarMonthStep = "车辆报警处理统计月表"
    //声明hbase的rowkey
    val hbase_rowkey_VEHICLE_ALARM_HANDLE_STATS_MONTH = Array("MONTH", SparkUtils.sepFlag, "MONITOR_ID")
    runStat(sink, alarmHandleCarMonthStep, "VEHICLE_ALARM_HANDLE_STATS_MONTH",
      s"$ns:VEHICLE_ALARM_HANDLE_STATS_MONTH", hbase_rowkey_VEHICLE_ALARM_HANDLE_STATS_MONTH, true)

    //企业车辆报警处理统计月表
    val entAlarmHandleStatsMonth = "企业车辆报警处理统计月表"
    //声明hbase的rowkey
    val hbase_rowkey_ENT_ALARM_HANDLE_STATS_MONTH = Array("MONTH", SparkUtils.sepFlag, "ENTERPRISE_ID")
    runStat(sink, entAlarmHandleStatsMonth, "ENT_ALARM_HANDLE_STATS_MONTH",
      s"$ns:ENT_ALARM_HANDLE_STATS_MONTH", hbase_rowkey_ENT_ALARM_HANDLE_STATS_MONTH)

    //企业车辆报警处理统计日表
    val entAlarmHandleStatsDay = "企业车辆报警处理统计日表"
    //声明hbase的rowkey
    val hbase_rowkey_ENT_ALARM_HANDLE_STATS_DAY = Array("DAY", SparkUtils.sepFlag, "ENTERPRISE_ID")
    runStat(sink, entAlarmHandleStatsDay, "ENT_ALARM_HANDLE_STATS_DAY", s"$ns:ENT_ALARM_HANDLE_STATS_DAY",
      hbase_rowkey_ENT_ALARM_HANDLE_STATS_DAY, true)

    //车辆统计表-行业类别车辆数统计
    val industryCategoryStatsDayAlarm = "车辆统计表-行业类别车辆数统计 INDUSTRY_CATEGORY_STATS_DAY_ALARM"
    //声明hbase的rowkey
    val hbase_rowkey_INDUSTRY_CATEGORY_STATS_DAY_ALARM = Array("DAY", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "PLATFORM_ID")
    // The SQL key and the HBase table differ here: statement INDUSTRY_CATEGORY_STATS_DAY_ALARM is
    // written to table INDUSTRY_CATEGORY_STATS_DAY, and the month step below follows the same
    // pattern.
    runStat(sink, industryCategoryStatsDayAlarm, "INDUSTRY_CATEGORY_STATS_DAY_ALARM",
      s"$ns:INDUSTRY_CATEGORY_STATS_DAY", hbase_rowkey_INDUSTRY_CATEGORY_STATS_DAY_ALARM)

    //车辆统计表-行业类别车辆数统计
    val industryCategoryStatsMonthAlarm = "车辆统计表-行业类别车辆数统计 INDUSTRY_CATEGORY_STATS_MONTH_ALARM"
    //声明hbase的rowkey
    val hbase_rowkey_INDUSTRY_CATEGORY_STATS_MONTH_ALARM = Array("MONTH", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "PLATFORM_ID")
    runStat(sink, industryCategoryStatsMonthAlarm, "INDUSTRY_CATEGORY_STATS_MONTH_ALARM",
      s"$ns:INDUSTRY_CATEGORY_STATS_MONTH", hbase_rowkey_INDUSTRY_CATEGORY_STATS_MONTH_ALARM)

    //行业类别报警类型统计看板日表
    val incaAlarmBoardDayStep = "行业类别报警类型统计看板日表 INCA_ALARM_BOARD_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_INCA_ALARM_BOARD_DAY = Array("DAY", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "ALARM_TYPE")
    runStat(sink, incaAlarmBoardDayStep, "INCA_ALARM_BOARD_DAY", s"$ns:INCA_ALARM_BOARD_DAY",
      hbase_rowkey_INCA_ALARM_BOARD_DAY)

    //行业类别报警类型统计看板月表
    val incaAlarmBoardMonthStep = "行业类别报警类型统计看板月表 INCA_ALARM_BOARD_MONTH"
    //声明hbase的rowkey
    val hbase_rowkey_INCA_ALARM_BOARD_MONTH = Array("MONTH", SparkUtils.sepFlag, "INDUSTRY_CATEGORY_ID", SparkUtils.sepFlag, "ALARM_TYPE")
    runStat(sink, incaAlarmBoardMonthStep, "INCA_ALARM_BOARD_MONTH", s"$ns:INCA_ALARM_BOARD_MONTH",
      hbase_rowkey_INCA_ALARM_BOARD_MONTH)

    //保存报警排行数据
    saveTop(sink)
    // Nothing is returned to the caller; the statistics exist only as HBase writes.
    ss.sparkContext.emptyRDD
  }

  /**
   * Writes the daily ranking tables for vehicles, enterprises and lower platforms; it is called
   * last from load and depends on the views registered there, chiefly ALARM_HANDLE.
   */
  def saveTop(sink: HBaseSink): Unit = {
    log.info("保存top缓存数据")
    //车辆百公里报警数日表
    val vehicleHundredAlarmTopDayStep = "车辆百公里报警数日表 VEHICLE_HUNDRED_ALARM_TOP_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_VEHICLE_HUNDRED_ALARM_TOP_DAY = Array("DAY", SparkUtils.sepFlag, "MONITOR_ID")
    runStat(sink, vehicleHundredAlarmTopDayStep, "VEHICLE_HUNDRED_ALARM_TOP_DAY",
      s"$ns:VEHICLE_HUNDRED_ALARM_TOP_DAY", hbase_rowkey_VEHICLE_HUNDRED_ALARM_TOP_DAY, true)

    //车辆报警数日表
    val vehicleAlarmTopDayStep = "车辆报警数日表 VEHICLE_ALARM_TOP_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_VEHICLE_ALARM_TOP_DAY = Array("DAY", SparkUtils.sepFlag, "MONITOR_ID")
    runStat(sink, vehicleAlarmTopDayStep, "VEHICLE_ALARM_TOP_DAY", s"$ns:VEHICLE_ALARM_TOP_DAY",
      hbase_rowkey_VEHICLE_ALARM_TOP_DAY, true)

    //企业报警数日表
    val entAlarmTopDayStep = "企业报警数日表 ENT_ALARM_TOP_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_ENT_ALARM_TOP_DAY = Array("DAY", SparkUtils.sepFlag, "ENTERPRISE_ID")
    runStat(sink, entAlarmTopDayStep, "ENT_ALARM_TOP_DAY", s"$ns:ENT_ALARM_TOP_DAY",
      hbase_rowkey_ENT_ALARM_TOP_DAY, true)

    //企业报警处理日表
    val entAlarmUnhandleTopDayStep = "企业报警处理日表 ENT_ALARM_UNHANDLE_TOP_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_ENT_ALARM_UNHANDLE_TOP_DAY = Array("DAY", SparkUtils.sepFlag, "ENTERPRISE_ID")
    runStat(sink, entAlarmUnhandleTopDayStep, "ENT_ALARM_UNHANDLE_TOP_DAY",
      s"$ns:ENT_ALARM_UNHANDLE_TOP_DAY", hbase_rowkey_ENT_ALARM_UNHANDLE_TOP_DAY, true)

    //下级平台报警数日表
    val lowerPlatAlarmTopDayStep = "下级平台报警数日表 LOWER_PLAT_ALARM_TOP_DAY"
    //声明hbase的rowkey
    val hbase_rowkey_LOWER_PLAT_ALARM_TOP_DAY = Array("DAY", SparkUtils.sepFlag, "PLATFORM_ID")
    runStat(sink, lowerPlatAlarmTopDayStep, "LOWER_PLAT_ALARM_TOP_DAY", s"$ns:LOWER_PLAT_ALARM_TOP_DAY",
      hbase_rowkey_LOWER_PLAT_ALARM_TOP_DAY, true)
  }

  /**
   * Reads the ALARM_HANDLE table for one day, scanning only the row ranges of monitors in the
   * monitor cache, and returns a DataFrame with six typed columns persisted to disk.
   */
  def loadAlarmDetail(ss: SparkSession, dateTime: DateTime, context: RuntimeContext): DataFrame = {

    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace() + ":ALARM_HANDLE")
    // Start is midnight of dateTime's day and end is midnight of the next day, both in dateTime's
    // zone; for a running time of 15:30, the range covers that whole day, and end is used as an
    // exclusive bound.
    val startTimestamp = dateTime.millisOfDay().withMinimumValue().getMillis
    val endTimestamp = dateTime.plusDays(1).millisOfDay().withMinimumValue().getMillis

    // Builds each rowkey prefix by reversing MONITOR_ID and right-padding it with '0' to 20
    // characters, e.g. 12345 becomes 54321 followed by fifteen zeros; rpad also cuts longer values
    // to 20 characters. Requires the global view MONITOR_INFO_CACHE.
    val frame = ss.sql("select rpad(reverse(MONITOR_ID),20,'0') from global_temp.MONITOR_INFO_CACHE")
    import saprkSession.implicits._
    // The prefixes are collected to the driver inside getRowRangeList, so the range list grows
    // with the number of cached monitors.
    val rowRangeList = getRowRangeList(startTimestamp, endTimestamp, frame.map(x => x.getAs[String](0)).rdd)

    val scan = new Scan()
    // Block caching is off for this one-pass scan; each Result holds at most 110 cells, each RPC
    // fetches up to 2000 rows, and an RPC response is capped at 10 MiB.
    scan.setCacheBlocks(false)
    scan.setBatch(110)
    scan.setCaching(2000)
    scan.setMaxResultSize(10 * 1024 * 1024)
    scan.setFilter(new MultiRowRangeFilter(rowRangeList))
    // TableInputFormat takes the scan as a serialized string in the configuration, not as an
    // object.
    val scanStr = SourceUtils.convertScanToString(scan)
    conf.set(TableInputFormat.SCAN, scanStr)
    val schema: StructType = StructType(
      Array(
        StructField("MONITOR_ID", StringType, false),
        StructField("ALARM_START_TIME", LongType, false),
        StructField("ALARM_TYPE", IntegerType),
        StructField("STATUS", IntegerType),
        StructField("ENTERPRISE_ID", LongType),
        StructField("PLATFORM_ID", LongType)
      )
    )

    // Rowkey layout decoded below: bytes 0-19 are the padded reversed monitor id, byte 20 is the
    // zero separator, bytes 21-28 hold the alarm start time as BIGINT, and bytes 29-32 hold
    // ALARM_TYPE as INTEGER.
    val df = ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(conf,
      classOf[TableInputFormat],
      classOf[ImmutableBytesWritable],
      classOf[org.apache.hadoop.hbase.client.Result])
      .map(row => {
        // MONITOR_ID is read from the value column as BIGINT and turned into a string, not taken
        // from the reversed rowkey prefix; values must follow the schema's field order.
        Row(
          // monitor_id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "MONITOR_ID".getBytes())
            , PhType.BIGINT).asInstanceOf[Long].toString,
          PhTypeUtil.toObject(row._2.getRow.slice(21, 29), PhType.BIGINT).asInstanceOf[Long],
          // alarm_type
          PhTypeUtil.toObject(row._2.getRow.slice(29, 33), PhType.INTEGER).asInstanceOf[Int],
          // status
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "STATUS".getBytes())
            , PhType.INTEGER).asInstanceOf[Int],
          //enterprise_id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "ORGANIZATION_ID".getBytes())
            , PhType.BIGINT).asInstanceOf[Long],
          //platform_id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "PLATFORM_ID".getBytes())
            , PhType.BIGINT).asInstanceOf[Long]
        )
      }), schema)
    // Persisted to disk because ALARM_HANDLE is read by many statistics in load and saveTop.
    df.persist(StorageLevel.DISK_ONLY)
    df
  }

  /**
   * Returns one range per monitor prefix, running from prefix plus zero byte plus startTime up to
   * prefix plus zero byte plus endTime, so the filter keeps only that monitor's rows inside the
   * time window.
   */
  private def getRowRangeList(startTime: Long, endTime: Long, vcids: RDD[String]): ArrayList[RowRange] = {
    val rrList = new ArrayList[RowRange]()
    vcids.collect().foreach(row => {
      val bytes: Array[Byte] = Bytes.toBytes(row)
      // The zero byte matches byte 20 of the ALARM_HANDLE rowkey, so the BIGINT time lines up with
      // bytes 21-28.
      val bytesStart = Bytes.add(bytes, Array(0.toByte), PhTypeUtil.toBytes(startTime, PhType.BIGINT))
      val bytesEnd = Bytes.add(bytes, Array(0.toByte), PhTypeUtil.toBytes(endTime, PhType.BIGINT))
      // Start is inclusive and end exclusive, so rows stamped exactly at the next day's midnight
      // are left out.
      val rr: RowRange = new RowRange(bytesStart, true, bytesEnd, false)
      rrList.add(rr)
    })
    rrList
  }

  /**
   * Loads every VEHICLE_ALARM_TYPE_STATS_DAY row whose key starts within the running date's month,
   * decoding the rowkey fields and three value columns.
   */
  def loadVehAlarmStatsDayByAllMonth(ss: SparkSession, dateTime: DateTime,
                                     context: RuntimeContext): DataFrame = {

    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace() + ":VEHICLE_ALARM_TYPE_STATS_DAY")
    // For a running date in month M, the start row is M as yyyyMM and the stop row is the
    // following month's yyyyMM; keys beginning with any day string of M sort between them.
    // December rolls over to the next year's January through plusMonths.
    val startMonth = dateTime.toString("yyyyMM")
    val stopMonth = dateTime.plusMonths(1).toString("yyyyMM")
    val scan = new Scan()
    scan.withStartRow(startMonth.getBytes)
    scan.withStopRow(stopMonth.getBytes)
    scan.setCacheBlocks(false) // MapReduce jobs should not use block caching
    val scanStr = SourceUtils.convertScanToString(scan)
    conf.set(TableInputFormat.SCAN, scanStr)
    val schema: StructType = StructType(
      Array(
        StructField("DAY", StringType, false),
        StructField("MONITOR_ID", LongType, false),
        StructField("ALARM_TYPE", IntegerType),
        StructField("ALARM_TOTAL", IntegerType),
        StructField("KILOMETERS_ALARM_TOTAL", StringType),
        StructField("ALARM_HANDLE_NUM", IntegerType)
      )
    )
    ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(conf,
      classOf[TableInputFormat],
      classOf[ImmutableBytesWritable],
      classOf[org.apache.hadoop.hbase.client.Result])
      .map(row => {
        // Rowkey layout: bytes 0-13 DAY as VARCHAR, byte 14 a separator that is skipped, bytes
        // 15-22 MONITOR_ID as BIGINT, and bytes 23-26 ALARM_TYPE as INTEGER.
        Row(
          // day
          PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
          PhTypeUtil.toObject(row._2.getRow.slice(15, 23), PhType.BIGINT).asInstanceOf[Long],
          PhTypeUtil.toObject(row._2.getRow.slice(23, 27), PhType.INTEGER).asInstanceOf[Int],
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "ALARM_TOTAL".getBytes())
            , PhType.INTEGER).asInstanceOf[Int],
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "KILOMETERS_ALARM_TOTAL".getBytes())
            , PhType.VARCHAR).asInstanceOf[String],
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "ALARM_HANDLE_NUM".getBytes())
            , PhType.INTEGER).asInstanceOf[Int]
        )
      }), schema)
  }

  /**
   * Registers the view ALARM_RISK_PARAM, which maps alarm_type to risk_type for the current
   * client, by passing a parenthesized subquery as the JDBC table. Spark reads it lazily, when a
   * statistic queries the view.
   */
  def getAlarmTypeDic() {
    val properties = new Properties()
    properties.setProperty("user", context.getMysqlUsername())
    properties.setProperty("password", context.getMysqlPassword())
    properties.setProperty("driver", "com.mysql.jdbc.Driver")
    // The client id is concatenated directly into the SQL text, and the alias t is needed for the
    // subquery to work as a table.
    val sql = "(select alarm_type,risk_type from alarm_risk_param where client_info_id = " + context.getClientid + " ) t"
    ss.read.jdbc(context.getMysqlUrl(), sql, properties).createOrReplaceTempView("ALARM_RISK_PARAM")
  }

  /**
   * Loads the running month's rows from the INCA_ALARM_DAY HBase table, using the same yyyyMM
   * start and stop bounds as loadVehAlarmStatsDayByAllMonth, for use by the month-level industry
   * statistics.
   */
  def loadAreaIndAlarmTypeStatsDayByAllMonth(ss: SparkSession, dateTime: DateTime,
                                             context: RuntimeContext): DataFrame = {
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace() + ":INCA_ALARM_DAY")
    val startMonth = dateTime.toString("yyyyMM")
    val stopMonth = dateTime.plusMonths(1).toString("yyyyMM")
    val scan = new Scan()
    scan.withStartRow(startMonth.getBytes)
    scan.withStopRow(stopMonth.getBytes)
    scan.setCacheBlocks(false) // MapReduce jobs should not use block caching
    val scanStr = SourceUtils.convertScanToString(scan)
    conf.set(TableInputFormat.SCAN, scanStr)
    val schema: StructType = StructType(
      Array(
        StructField("DAY", StringType, false),
        StructField("AREA_ID", StringType, false),
        StructField("INDUSTRY_CATEGORY_ID", StringType, false),
        StructField("ALARM_TYPE", IntegerType, false),
        StructField("INDUSTRY_CATEGORY", StringType),
        StructField("ALARM_TOTAL", IntegerType)
      )
    )
    // Rowkey layout: bytes 0-13 DAY, 15-20 AREA_ID and 22-24 INDUSTRY_CATEGORY_ID as VARCHAR, and
    // 26-29 ALARM_TYPE as INTEGER; bytes 14, 21 and 25 are separators that are skipped.
    // INDUSTRY_CATEGORY and ALARM_TOTAL come from the value columns.
    ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(conf,
      classOf[TableInputFormat],
      classOf[ImmutableBytesWritable],
      classOf[org.apache.hadoop.hbase.client.Result])
      .map(row => {
        Row(
          // day
          PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
          // areaid
          PhTypeUtil.toObject(row._2.getRow.slice(15, 21), PhType.VARCHAR).asInstanceOf[String],
          // industry_category_id
          PhTypeUtil.toObject(row._2.getRow.slice(22, 25), PhType.VARCHAR).asInstanceOf[String],
          // alarm_type
          PhTypeUtil.toObject(row._2.getRow.slice(26, 30), PhType.INTEGER).asInstanceOf[Int],
          // industry_category
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "INDUSTRY_CATEGORY".getBytes())
            , PhType.VARCHAR).asInstanceOf[String],
          // alarm_total
          PhTypeUtil.toObject(row._2.getValue("0".getBytes(), "ALARM_TOTAL".getBytes())
            , PhType.INTEGER).asInstanceOf[Int]
        )
      }), schema)
  }
}
