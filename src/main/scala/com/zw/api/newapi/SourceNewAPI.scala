/*
 * Reads per-vehicle rows from the HBase table VEHICLE_TYPE_STATS_DAY for one month or one day. It
 * decodes each row key and column with PhTypeUtil and registers the results as Spark global temp
 * views, which later SQL reads by name. The monthly loader also builds per-enterprise, per-monitor
 * and per-industry-area views from its cached month view. For the industry-area view it joins in
 * enterprise areas read over JDBC from MySQL, and each derived step runs only after the view it
 * reads has been registered. Implementers supply load(), and the setAttribute helpers decode
 * single cell values into typed setters.
 */
package com.zw.api.newapi

import java.util.Properties

import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.PhType
import com.zw.service.source.newapi.SourceUtils
import com.zw.service.util.PhTypeUtil
import com.zw.sql.SqlSchema
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.client.{Result, Scan}
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.TableInputFormat
import org.apache.spark.sql.{Row, SparkSession}
import org.apache.spark.rdd.RDD
import org.joda.time.DateTime
import org.slf4j.{Logger, LoggerFactory}

/**
  * 数据统计分析新的数据接口
  * 1. 提供统一的数据转换函数
  * 2. 提供统一的数据加载函数, 即加载监控对象信息及相关
  */
trait SourceNewAPI[T] extends CommonAPI {

  /**
   * Starts as null; nothing in this trait reads or assigns it.
   */
  var sourceChinese: String = _

  /**
   * Column family used for every cell read through the first setAttribute.
   */
  private val FAMILY_BYTES = "0".getBytes

  private val log: Logger = LoggerFactory.getLogger(this.getClass)

  /**
   * The names below are global temp view names, which Spark places under global_temp; that is why
   * the SQL below writes global_temp.MONTH_MONITOR_INFO_CACHE and global_temp.ENT_AREA.
   */
  val monitorcacheday = "MONITOR_CACHE_DAY"

  val entname = "ENT_NAME"

  val entstatcache = "ENT_STAT_CACHE"

  val monitorstatcache = "MONITOR_STAT_CACHE"

  val monitorinfocache = "MONITOR_INFO_CACHE"

  val entarea = "ENT_AREA"

  val monthmonitorinfocache = "MONTH_MONITOR_INFO_CACHE"

  val indAreaStat = "ind_area_stat"

  /**
    * 数据加载, 加载监控对象以及相关数据
    */
  def load(): RDD[(String, (Iterable[T], MonitorInfo))]

  /**
    * 设置 VEHICLE的属性
    * @param result
    */
  def setAttribute[T](result: Result, f: (T) => Unit, cols: Array[Byte], phtype: PhType) {
    // getValue returns null when the cell is absent, so a missing column leaves the target
    // untouched.
    val arrg = result.getValue(FAMILY_BYTES, cols)

    try {
      // Null cells and zero-length cells are both skipped, so f runs only for a cell that holds
      // bytes.
      if(arrg != null && arrg.length > 0) {
        // The method's own T shadows the trait's T, and this cast goes unchecked after erasure, so
        // a wrong PhType can instead surface as a ClassCastException inside f.
        val t = PhTypeUtil.toObject(arrg, phtype).asInstanceOf[T]
        f(t)
      }
    } catch {
      // Any decode, cast or setter failure is logged and swallowed, so one bad cell does not abort
      // the caller.
      case ex: Exception =>
        log.error("字段读取错误", ex)
    }
  }

  /**
   * Variant for bytes already extracted: it skips only null, so an empty array still reaches
   * PhTypeUtil, and it has no try, so exceptions reach the caller.
   */
  def setAttribute[T](f: (T) => Unit, arrg: Array[Byte], phtype: PhType) {
    if(arrg != null) {
      val t = PhTypeUtil.toObject(arrg, phtype).asInstanceOf[T]
      f(t)
    }
  }

  /**
    * 加载按月分区的监控对象静态数据
    */
  def loadMonitorInfoMonthCache(ss:SparkSession,dateTime: DateTime ,context: RuntimeContext): Unit = {
    // Copying the Spark Hadoop configuration keeps the session's settings, while the table and
    // scan set here stay local to this load.
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace + ":VEHICLE_TYPE_STATS_DAY")

    // Row keys begin with date digits, so a month prefix bounds the scan. The start row is
    // dateTime's month as yyyyMM, and the stop row, which HBase excludes, is the following month,
    // so every key dated in that month is read.
    val startMonth = dateTime.toString("yyyyMM")
    val stopMonth = dateTime.plusMonths(1).toString("yyyyMM")
    val scan: Scan = new Scan()

    scan.withStartRow(startMonth.getBytes)
    scan.withStopRow(stopMonth.getBytes)
    // Block caching is off for this one-pass read. Each Result is capped at 110 columns, each
    // round trip fetches up to 2000 rows, and each round trip is capped at 10485760 bytes (10
    // MiB).
    scan.setCacheBlocks(false)
    scan.setBatch(110)
    scan.setCaching(2000)
    scan.setMaxResultSize(10485760L)
    // TableInputFormat takes the scan only as a serialized string in the configuration.
    val scanStr: String = SourceUtils.convertScanToString(scan)
    conf.set(TableInputFormat.SCAN, scanStr)


    val df = ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(
      conf,
      classOf[TableInputFormat],
      classOf[ImmutableBytesWritable],
      classOf[Result])
      .map { row =>
        // Row-key bytes 0 to 13 decode as a 14-character date string, byte 14 is not read, and
        // bytes 15 to 22 decode as the BIGINT monitor id; the field order must match
        // SqlSchema.carRelSchema.
        Row(
          PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String], //日期
          PhTypeUtil.toObject(row._2.getRow.slice(15, 23), PhType.BIGINT).asInstanceOf[Long], //监控对象id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "VEHICLE_TYPE".getBytes), PhType.INTEGER).asInstanceOf[Int], //车辆类型
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_ID".getBytes), PhType.BIGINT).asInstanceOf[Long], //企业id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String], //接入平台名称
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_ID".getBytes), PhType.BIGINT).asInstanceOf[Long], //接入平台id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String], //企业名称
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY_ID".getBytes), PhType.VARCHAR).asInstanceOf[String], //行业类别ID
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String], //行业类别
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "MONITOR_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String], //监控对象名称
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATE_COLOR".getBytes), PhType.INTEGER).asInstanceOf[Int], //车牌颜色
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENT_INDUSTRY_CATEGORY_ID".getBytes), PhType.VARCHAR).asInstanceOf[String], //企业行业类别ID
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENT_INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String] //企业行业类别
        )
      }, SqlSchema.carRelSchema())

    // Registered first because every query below reads global_temp.MONTH_MONITOR_INFO_CACHE.
    df.createOrReplaceGlobalTempView(monthmonitorinfocache)

    // Caching is lazy, and the statements below only define views. The month data is therefore
    // materialized by the first action that reads one of them, and later reads reuse it instead of
    // rescanning HBase.
    df.cache()

    //当天各企业的名称及行业信息
    ss.sql(s"select ENTERPRISE_ID,ENTERPRISE_NAME,ENT_INDUSTRY_CATEGORY_ID,ENT_INDUSTRY_CATEGORY from global_temp.MONTH_MONITOR_INFO_CACHE where DAY = '${dateTime.toString("yyyyMMddHHmmss")}' group by ENTERPRISE_ID,ENTERPRISE_NAME,ENT_INDUSTRY_CATEGORY_ID,ENT_INDUSTRY_CATEGORY")
      .createOrReplaceGlobalTempView(entname)

    // The DAY filter uses the full yyyyMMddHHmmss form, so this view and ENT_NAME keep only rows
    // whose 14-character date equals dateTime down to the second.
    ss.sql(s"select MONITOR_ID,MONITOR_NAME,INDUSTRY_CATEGORY_ID,INDUSTRY_CATEGORY,ENTERPRISE_ID,ENTERPRISE_NAME,MONITOR_NAME,PLATFORM_NAME,PLATFORM_ID,PLATE_COLOR,VEHICLE_TYPE from global_temp.MONTH_MONITOR_INFO_CACHE where DAY = '${dateTime.toString("yyyyMMddHHmmss")}'")
      .createOrReplaceGlobalTempView(monitorcacheday)

    // Unlike the two views above, these counts span the whole month: stat_day is the number of
    // distinct days on which an enterprise or monitor appears, so a monitor present on 20 days
    // gets 20.
    ss.sql("select ENTERPRISE_ID,count(distinct monitor_id) monitor_cnt, count(distinct day) stat_day from global_temp.MONTH_MONITOR_INFO_CACHE group by ENTERPRISE_ID")
      .createOrReplaceGlobalTempView(entstatcache)

    ss.sql("select MONITOR_ID, count(distinct day) stat_day from global_temp.MONTH_MONITOR_INFO_CACHE group by MONITOR_ID")
      .createOrReplaceGlobalTempView(monitorstatcache)

    //初始化行业内各区域的统计天数 temp_view
    initIndAlarmTypeStatDays()
  }

  /**
   * Calls getEntArea first because the join below reads ENT_AREA; enterprises with no area row
   * drop out of the inner join.
   */
  private def initIndAlarmTypeStatDays() {
    getEntArea()
    //行业下各区域的监控对象数及统计天数
    ss.sql("select  DAY, MONITOR_ID, area_id, INDUSTRY_CATEGORY_ID  from global_temp.MONTH_MONITOR_INFO_CACHE a join global_temp.ENT_AREA b on a.ENTERPRISE_ID = b.ENTERPRISE_ID"
    ).createOrReplaceTempView("ind_area_stat_temp")
    // Counts distinct monitors and days per industry at three area levels; Spark SQL substring is
    // 1-based. Area 123456 is counted under 123456, under 123400 (its first four characters) and
    // under 120000 (its first two). A monitor in two areas under one parent counts once for that
    // parent. When a stored code such as 123400 equals a rollup code, max keeps the larger
    // MONITOR_NUM and the larger STATS_DAY separately.
    val frame = ss.sql(
      "select   area_id,  INDUSTRY_CATEGORY_ID,  max(MONITOR_NUM) MONITOR_NUM,    max(STATS_DAY) STATS_DAY    from (   select    area_id,   INDUSTRY_CATEGORY_ID,   count(distinct MONITOR_ID) MONITOR_NUM,   count(distinct day) STATS_DAY   from ind_area_stat_temp   group by  area_id,   INDUSTRY_CATEGORY_ID   union all   select   concat(substring(area_id,1,4),'00') area_id,   INDUSTRY_CATEGORY_ID,   count(distinct MONITOR_ID) MONITOR_NUM,   count(distinct day) STATS_DAY   from ind_area_stat_temp   group by  concat(substring(area_id,1,4),'00'),   INDUSTRY_CATEGORY_ID   union all    select   concat(substring(area_id,1,2),'0000') area_id,   INDUSTRY_CATEGORY_ID,   count(distinct MONITOR_ID) MONITOR_NUM,   count(distinct day) STATS_DAY   from ind_area_stat_temp   group by  concat(substring(area_id,1,2),'0000'),   INDUSTRY_CATEGORY_ID  ) a   group by area_id,  INDUSTRY_CATEGORY_ID ")
    frame.createOrReplaceGlobalTempView(indAreaStat)

  }

  /**
   * The subquery runs inside MySQL, so only this client's enterprises with a non-null
   * organization_zone reach Spark. Their columns are renamed ENTERPRISE_ID and area_id to match
   * the join in initIndAlarmTypeStatDays.
   */
  def getEntArea(): Unit = {
    val entAreaDf = ss.read.jdbc(context.getMysqlUrl,
      s"(select id ENTERPRISE_ID,organization_zone area_id from organization_info where client_info_id " +
        s"= ${context.getClientid} and organization_zone is not null)t",
      initMysqlProp)
    entAreaDf.createOrReplaceGlobalTempView(entarea)
    entAreaDf.cache()
  }

  /**
   * Builds new properties on each call from the runtime context's MySQL credentials plus the JDBC
   * driver class for Spark's jdbc reader.
   */
  def initMysqlProp: Properties = {
    val properties = new Properties()
    properties.setProperty("user", context.getMysqlUsername)
    properties.setProperty("password", context.getMysqlPassword)
    properties.setProperty("driver", "com.mysql.jdbc.Driver")
    properties
  }

  /**
    * 加载按天分区的监控对象静态数据
    */
  def loadMonitorInfoDayCache(ss:SparkSession,dateTime: DateTime ,context: RuntimeContext): Unit = {

    // Same read as the monthly loader but bounded by day: the start row is dateTime as yyyyMMdd
    // and the excluded stop row is the next day.
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace + ":VEHICLE_TYPE_STATS_DAY")

    val startMonth = dateTime.toString("yyyyMMdd")
    val stopMonth = dateTime.plusDays(1).toString("yyyyMMdd")
    val scan: Scan = new Scan()

    scan.withStartRow(startMonth.getBytes)
    scan.withStopRow(stopMonth.getBytes)
    scan.setCacheBlocks(false)
    scan.setBatch(110)
    scan.setCaching(2000)
    scan.setMaxResultSize(10485760L)
    val scanStr: String = SourceUtils.convertScanToString(scan)
    conf.set(TableInputFormat.SCAN, scanStr)


    // Unlike the monthly loader, this registers only MONITOR_INFO_CACHE, without caching it or
    // deriving other views.
    ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(
      conf,
      classOf[TableInputFormat],
      classOf[ImmutableBytesWritable],
      classOf[Result])
      .map { row =>
        Row(
          PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String], //日期
          PhTypeUtil.toObject(row._2.getRow.slice(15, 23), PhType.BIGINT).asInstanceOf[Long], //监控对象id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "VEHICLE_TYPE".getBytes), PhType.INTEGER).asInstanceOf[Int], //车辆类型
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_ID".getBytes), PhType.BIGINT).asInstanceOf[Long], //企业id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String], //接入平台名称
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_ID".getBytes), PhType.BIGINT).asInstanceOf[Long], //接入平台id
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String], //企业名称
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY_ID".getBytes), PhType.VARCHAR).asInstanceOf[String], //行业类别ID
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String], //行业类别
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "MONITOR_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String], //监控对象名称
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATE_COLOR".getBytes), PhType.INTEGER).asInstanceOf[Int], //车牌颜色
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENT_INDUSTRY_CATEGORY_ID".getBytes), PhType.VARCHAR).asInstanceOf[String], //企业行业类别ID
          PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENT_INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String] //企业行业类别
        )
      }, SqlSchema.carRelSchema()).createOrReplaceGlobalTempView(monitorinfocache)

  }

}
