/*
 * Computes daily and monthly running statistics for vehicles, platforms, enterprises and industry
 * categories, and writes each result to its own HBase table under the configured namespace.
 * process runs a fixed order of steps. First, per-vehicle daily figures are derived from grouped
 * positional records, joined with the monitor cache and registered as the view
 * VEHICLE_RUNNING_STATS_DAY. Platform statistics are then built from MySQL platform rows and from
 * HBase link and last-status tables, and the remaining steps run SQL texts from sqlMap against
 * views registered earlier. Monthly steps read the month's day rows back from HBase, so each day
 * table must be written before its month step runs.
 */
package com.zw.service.transform.newapi

import java.util.Properties

import com.zw.api.newapi.TransformNewAPI
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.{PhType, Positional}
import com.zw.service.sink.newapi.HBaseSink
import com.zw.service.source.newapi.{PositionalHbaseSourceNewAPIBatch, SourceUtils}
import com.zw.service.transform.newapi.carDangerous.CarDangerUtils
import com.zw.service.util.PhTypeUtil
import com.zw.util.SparkUtils
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.client.{Result, Scan}
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.TableInputFormat
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.types._
import org.apache.spark.sql.{DataFrame, Encoder, Encoders, Row, SparkSession}
import org.apache.spark.storage.StorageLevel
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.slf4j.LoggerFactory

import scala.reflect.ClassTag

/**
  * 行驶状态统计
  */
// scalastyle:off underscore.import
class RunningStatTransform(saprkSession: SparkSession, runtimeContext: RuntimeContext) extends TransformNewAPI[Positional] {

	// These assignments set inherited fields: a display name, the prefix of the name that process
	// returns, and the classpath path of the SQL resource file that sqlMap is loaded from.
	transformChinese = "运行状态统计"
	SINK_TABLE_NAME = "INTEGRATED_STATISTICS_"
	sqlFilePath = "com/zw/sql/runningStat.xml"
	/**
	  * 公共资源类
	  */
	ss = saprkSession

	/*
	 * 运行的上下文包含各种运行参数
	 */
	context = runtimeContext

	/*
	 * SQL脚本内容
	 * Map(sql_id , Map(sql的xml信息))
	 */
	sqlMap = loadSqlFile()
	/**
	 * HBase namespace placed before every table name written or scanned here. sep is the separator
	 * put between row-key columns in the key arrays passed to df2put and runStat.
	 */
	val ns = context.getHbaseNameSpace
	val sep = SparkUtils.sepFlag

	private val log = LoggerFactory.getLogger(this.getClass)

	/**
	 * Implicit Encoder that lets Spark Dataset operations on any type fall back to Kryo
	 * serialization when no other encoder is in scope.
	 */
	implicit def kryoEncoder[A](implicit ct: ClassTag[A]): Encoder[A] = Encoders.kryo[A](ct)

	/**
	 * This transform holds no resources, so closing does nothing.
	 */
	override def close(): Unit = {}

	/**
	 * Returns an empty Put RDD together with SINK_TABLE_NAME followed by the running time as
	 * yyyyMMddHHmmss. All real output goes through sink.output inside the steps, so writing the
	 * returned RDD writes nothing. Step order matters because later SQL reads temp views
	 * registered by earlier steps.
	 */
	def process(positonalRDD: RDD[(String, (Iterable[Positional], MonitorInfo))]):
	(RDD[org.apache.hadoop.hbase.client.Put], String) = {
		val dayYmdhmsStr = context.getRunningDate.toString("yyyyMMddHHmmss")
		implicit val sink = new HBaseSink()
		// Runs before statVehDay, whose join reads global_temp.MONITOR_CACHE_DAY.
		new PositionalHbaseSourceNewAPIBatch(ss, context).loadMonitorInfoMonthCache(ss, context.getRunningDate, context)
		/**
		  * 车辆行驶状态统计
		  */
		statVehDay(positonalRDD, dayYmdhmsStr, sink)
		// Platform statistics, including their monthly roll-up, are completed here before the
		// enterprise and industry steps.
		platStat(sink)

		val entRunningStatsDay = "企业运行状态统计日表 ENT_RUNNING_STATS_DAY"
		// Each runStat call takes a readable step label, the sqlMap id, the target table and the
		// row-key column list. Here the key is DAY, separator, ENTERPRISE_ID, and cacheData is
		// true for this step.
		runStat(sink, entRunningStatsDay, "ENT_RUNNING_STATS_DAY",
			s"$ns:ENT_RUNNING_STATS_DAY", Array("DAY", sep, "ENTERPRISE_ID"), cacheData = true)

		// Reads every VEHICLE_RUNNING_STATS_DAY row of the running month back from HBase,
		// including the rows statVehDay has just written. The month SQL therefore aggregates over
		// the whole month, not only today's window.
		val vehDayAllMonth = loadVehStatsDayByAllMonth(ss, context.getRunningDate, context)
		vehDayAllMonth.createOrReplaceTempView("VEHICLE_RUNNING_STATS_DAY_ALLMONTH")
		//计算月  min,max在输出的时候是hbase里该月的所有日数据进行计算  非当天窗口内全量数据
		val vehicleRunningStatsMonthStep = "车辆运行状态统计月表 VEHICLE_RUNNING_STATS_MONTH"
		runStat(sink, vehicleRunningStatsMonthStep, "VEHICLE_RUNNING_STATS_MONTH",
			s"$ns:VEHICLE_RUNNING_STATS_MONTH", Array("MONTH", sep, "MONITOR_ID"))
		val entRunningStatsMonthStep = "企业运行状态统计月表 ENT_RUNNING_STATS_MONTH"
		runStat(sink, entRunningStatsMonthStep, "ENT_RUNNING_STATS_MONTH",
			s"$ns:ENT_RUNNING_STATS_MONTH", Array("MONTH", sep, "ENTERPRISE_ID"))
		/**
		  * 车辆统计--行业类别车辆数统计-上线车辆数 (日表)
		  */
		val industryCategoryStatsDayUplineStep = "车辆统计--行业类别车辆数统计-上线车辆数 INDUSTRY_CATEGORY_STATS_DAY_UPLINE"
		// The day and month industry steps key rows by period, category and platform, with the
		// separator between each part.
		runStat(sink, industryCategoryStatsDayUplineStep, "INDUSTRY_CATEGORY_STATS_DAY_UPLINE",
			s"$ns:INDUSTRY_CATEGORY_STATS_DAY", Array("DAY", sep, "INDUSTRY_CATEGORY_ID", sep, "PLATFORM_ID"))

		val industryCategoryStatsMonthUplineStep = "车辆统计--行业类别车辆数统计-上线车辆数 INDUSTRY_CATEGORY_STATS_MONTH_UPLINE"
		runStat(sink, industryCategoryStatsMonthUplineStep, "INDUSTRY_CATEGORY_STATS_MONTH_UPLINE",
			s"$ns:INDUSTRY_CATEGORY_STATS_MONTH", Array("MONTH", sep, "INDUSTRY_CATEGORY_ID", sep, "PLATFORM_ID"))
		log.info("top缓存数据")

		val lowerPlatPassTopDayStep = "下级平台数据合格率统计日表 LOWER_PLAT_PASS_TOP_DAY"
		// Uses SparkUtils.sepFlag directly, the same value held in sep.
		runStat(sink, lowerPlatPassTopDayStep, "LOWER_PLAT_PASS_TOP_DAY",
			s"$ns:LOWER_PLAT_PASS_TOP_DAY", Array("DAY", SparkUtils.sepFlag, "PLATFORM_ID"), cacheData = true)
		(ss.sparkContext.emptyRDD[org.apache.hadoop.hbase.client.Put], SINK_TABLE_NAME + dayYmdhmsStr)

	}

	/**
	 * Loads the client's platforms from MySQL and registers the HBase link and last-status views.
	 * It then derives link changes, writes the platform day table, and rereads the month's day
	 * rows for the month table. Each SQL step reads views registered above it.
	 */
	private def platStat(sink: HBaseSink): Unit = {
		val platRunningStatsDay = "平台运行状态统计日表 PLAT_RUNNING_STATS_DAY"
		log.info(s"$platRunningStatsDay--开始")

		log.info("获取平台缓存 PLATFORM_CACHE")
		val prop = new Properties()
		prop.setProperty("user", context.getMysqlUsername)
		prop.setProperty("password", context.getMysqlPassword)
		prop.setProperty("driver", "com.mysql.jdbc.Driver")
		// The subquery is wrapped in parentheses and aliased t so the JDBC reader accepts it as a
		// table. Only platforms of the current client id are selected.
		val sql = s"(select platform_id,name platform_name,create_time from access_platform_info where client_info_id = ${context.getClientid}) t"
		val platCache = ss.read.jdbc(context.getMysqlUrl, sql, prop)

		// Registered as a global temp view, so SQL must refer to it as global_temp.PLAT_CACHE.
		// cache() marks the MySQL result for reuse across the queries that follow.
		platCache.createOrReplaceGlobalTempView("PLAT_CACHE")
		platCache.cache()

		//平台最后状态信息表
		loadPlatLastStatus(ss, context.getRunningDate, context).createOrReplaceTempView("PLAT_LAST_STATUS")
		// Link events of the running day, read from HBase by a full timestamp range.
		loadplatConnectInfo(ss, context.getRunningDate, context).createOrReplaceTempView("PLAT_CONNECT_INFO") //平台链路信息表

		/**
		  * 链路信息记录，连接状态，修改数据来源状态的时刻记录
		  */
		log.info("接入变化明细 PLAT_RUNNING_STATS_DAY_TEMP")
		// .get throws NoSuchElementException if the id is absent from the SQL file. The
		// placeholder $beforeDayYmdHms becomes the timestamp one day before the running date, the
		// same lower bound loadPlatLastStatus scans from.
		var platRunningStatsDayTempSql: String = sqlMap.get("PLAT_RUNNING_STATS_DAY_TEMP").get
		platRunningStatsDayTempSql = StringUtils.replace(platRunningStatsDayTempSql, "$beforeDayYmdHms", context.getRunningDate.minusDays(1)
			.toString("yyyyMMddHHmmss"))
		ss.sql(platRunningStatsDayTempSql).createOrReplaceTempView("PLAT_RUNNING_STATS_DAY_TEMP")
		//平台最后状态信息表
		val platLastStatusStep = "平台最后状态  PLAT_LAST_STATUS"
		// Platform keys have no separator between PLATFORM_ID and LINK_TYPE. The loaders below
		// decode LINK_TYPE from the four bytes right after the eight-byte PLATFORM_ID, at offset
		// 23.
		runStat(sink, platLastStatusStep, "PLAT_LAST_STATUS",
			s"$ns:PLAT_LAST_STATUS", Array("DAY", sep, "PLATFORM_ID", "LINK_TYPE"))

		log.info("平台运行状态统计日表 PLAT_RUNNING_STATS_DAY")
		var platRunningStatsDaySql = sqlMap.get("PLAT_RUNNING_STATS_DAY").get
		// $nextDaySec becomes the epoch seconds of the running date plus one day. For a running
		// date at midnight, that is the first second of the following day, given in seconds rather
		// than milliseconds.
		platRunningStatsDaySql = StringUtils.replace(platRunningStatsDaySql, "$nextDaySec",
			(context.getRunningDate.plusDays(1).getMillis / 1000).toString)

		val platRunningStatsDayDF = ss.sql(platRunningStatsDaySql)
		// Written before loadPlatStatsDayByAllMonth runs, so today's rows are part of the month
		// read back two lines below.
		val putRDD = SparkUtils.df2put(platRunningStatsDayDF, Array("DAY", sep, "PLATFORM_ID", "LINK_TYPE"))
		sink.output(putRDD, s"$ns:PLAT_RUNNING_STATS_DAY")
		log.info(s"$platRunningStatsDay--结束")
		loadPlatStatsDayByAllMonth(ss, context.getRunningDate, context).createOrReplaceTempView("PLAT_RUNNING_STATS_DAY_ALL_MONTH")
		//计算月  min,max在输出的时候是hbase里该月的所有日数据进行计算  非当天窗口内全量数据
		val platRunningStatsMonthStep = "平台运行状态统计月表 PLAT_RUNNING_STATS_MONTH"

		runStat(sink, platRunningStatsMonthStep, "PLAT_RUNNING_STATS_MONTH",
			s"$ns:PLAT_RUNNING_STATS_MONTH", Array("MONTH", sep, "PLATFORM_ID", "LINK_TYPE"))

	}

	/**
	 * Computes one row per monitor from its grouped positional records: record count, count of
	 * records whose getValid is 1, two mileage totals and online minutes. The result is joined
	 * with the monitor cache, persisted, registered as VEHICLE_RUNNING_STATS_DAY for later SQL,
	 * and written to HBase keyed by DAY and MONITOR_ID.
	 */
	private def statVehDay(positonalRDD: RDD[(String, (Iterable[Positional], MonitorInfo))],
	                       dayYmdhmsStr: String, sink: HBaseSink) = {
		//车辆日表
		val step = "车辆运行状态统计日表 VEHICLE_RUNNING_STATS_DAY"
		log.info(s"$step-开始")

		val schema = StructType(Array(
			StructField("DAY", StringType, false),
			StructField("MONITOR_ID", LongType, false),
			StructField("TRACK_TOTAL_MILE", StringType),
			StructField("TRACK_TOTAL_MILE_FULL", StringType),
			StructField("POSITIONAL_NUM", IntegerType),
			StructField("POSITIONAL_FAIL_NUM", IntegerType),
			StructField("ONLINE_DURATION", IntegerType)
		))
		/*
			ONLINE_DURATION 累计小于6分钟的内部运算时使用秒，输出时转换成分钟
		 */
		val res = positonalRDD.map(dataByVeh => {
			// reduce needs at least one record per monitor; an empty group would throw here.
			val positionalNum = dataByVeh._2._1.map(_ => 1).reduce(_ + _)
			// positionalFailNum counts records whose getValid equals 1. The isEmpty check keeps
			// reduce from running on an empty collection.
			val invalidStream = dataByVeh._2._1.filter(_.getValid == 1)
			val positionalFailNum =
				if (invalidStream.isEmpty)
					0
				else
					invalidStream.map(_ => 1).reduce(_ + _)
			var trackTotalMileFull = 0D
			var trackTotalMile = 0D
			var onlineMinutes = 0L //秒

			var prevPos: Positional = null
			//连续采样低于10公里超过五次则停止累加公里数
			var mindleCnt = 0

			var prevDateTime: DateTime = null
			// Iteration follows the order of the Iterable. Distances and time gaps are taken
			// between consecutive records, so the first record only seeds prevPos and
			// prevDateTime.
			for (pos <- dataByVeh._2._1) {
				if (prevPos != null) {
					//轨迹总里程 速度数据
					val trackMile = CarDangerUtils.mathMiles(prevPos.getLongitude, prevPos.getLatitude, pos.getLongitude, pos.getLatitude) / 1000

					// trackTotalMile adds every hop. trackTotalMileFull always adds hops under 2,
					// adds hops from 2 to 10 only for the first five in a row, and never adds hops
					// over 10. A hop under 2 or over 10 resets the run counter. Example: hops
					// 3,3,3,3,3,3,1 give full 15+1=16, with the sixth 3 skipped, and total 19.
					if (trackMile < 2) {
						mindleCnt = 0
						trackTotalMileFull += trackMile
					}
					else if (2 <= trackMile && trackMile <= 10) {
						if (mindleCnt < 5) {
							trackTotalMileFull += trackMile
						}
						mindleCnt += 1
					}
					else {
						mindleCnt = 0
					}
					trackTotalMile = trackTotalMile + trackMile
					//在线时长 位置数据
					val currentDateTime = DateTimeFormat.forPattern("yyyyMMddHHmmss").parseDateTime(pos.getVtime.toString)
					//秒
					val second = (currentDateTime.getMillis - prevDateTime.getMillis) / (1000)
					//若果位置汇报间隔大于6分钟不计入在线时长
					if (second <= (6 * 60)) {
						onlineMinutes = onlineMinutes + second
					}
				}
				prevPos = pos
				prevDateTime = DateTimeFormat.forPattern("yyyyMMddHHmmss").parseDateTime(pos.getVtime.toString)
			}

			// DAY holds the full yyyyMMddHHmmss running time, matching the 14-byte prefix the
			// loaders decode from row keys. Mileages are kept as strings with two decimals.
			Row(dayYmdhmsStr,
				dataByVeh._1.toLong,
				trackTotalMile.formatted("%.2f"),
				trackTotalMileFull.formatted("%.2f"),
				positionalNum,
				positionalFailNum,
				(onlineMinutes / 60).toInt) //存分钟
		})
		ss.createDataFrame(res, schema).createOrReplaceTempView("VEHICLE_RUNNING_STATS_DAY_OUT")

		// Inner join: a monitor without a row in global_temp.MONITOR_CACHE_DAY produces no output.
		val out = ss.sql("select a.* , b.MONITOR_NAME,b.PLATFORM_ID,b.PLATFORM_NAME,b.ENTERPRISE_ID,b.ENTERPRISE_NAME,b.INDUSTRY_CATEGORY,b.PLATE_COLOR " +
			"from VEHICLE_RUNNING_STATS_DAY_OUT a join global_temp.MONITOR_CACHE_DAY b on a.MONITOR_ID = b.MONITOR_ID")

		// The result feeds both df2put here and the later SQL steps that read the view. It is
		// persisted to disk so it is not recomputed from positionalRDD.
		out.persist(StorageLevel.DISK_ONLY)
		out.createOrReplaceTempView("VEHICLE_RUNNING_STATS_DAY")
		//输出hbase
		val putRDD = SparkUtils.df2put(out, Array("DAY", sep, "MONITOR_ID"))
		sink.output(putRDD, s"$ns:VEHICLE_RUNNING_STATS_DAY")

		log.info(s"$step-结束")
	}

	/**
	  * 从hbase里获取行驶状态统计日表该车当月日数据
	  *
	  * @param ss
	  * @param dateTime
	  * @param context
	  * @return
	  */
	def loadVehStatsDayByAllMonth(ss: SparkSession, dateTime: DateTime, context: RuntimeContext): DataFrame = {
		// scalastyle:off
		val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
		SourceUtils.setHbaseCommonParam(conf)
		conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace + ":VEHICLE_RUNNING_STATS_DAY")
		//列簇"0"
		val startMonth = dateTime.toString("yyyyMM")
		val stopMonth = dateTime.plusMonths(1).toString("yyyyMM")
		val scan = new Scan()
		scan.withStartRow(startMonth.getBytes)
		scan.withStopRow(stopMonth.getBytes)
		scan.setCacheBlocks(false)
		val scanStr: String = SourceUtils.convertScanToString(scan)
		conf.set(TableInputFormat.SCAN, scanStr)

		val schema = StructType(Array(
			StructField("DAY", StringType, false),
			StructField("MONITOR_ID", LongType, false)
			, StructField("MONITOR_NAME", StringType)
			, StructField("PLATFORM_ID", LongType)
			, StructField("PLATFORM_NAME", StringType)
			, StructField("ENTERPRISE_ID", LongType)
			, StructField("ENTERPRISE_NAME", StringType)
			, StructField("INDUSTRY_CATEGORY", StringType)
			, StructField("ONLINE_DURATION", IntegerType)
			, StructField("TRACK_TOTAL_MILE_FULL", StringType)
			, StructField("TRACK_TOTAL_MILE", StringType)
			, StructField("POSITIONAL_NUM", IntegerType)
			, StructField("POSITIONAL_FAIL_NUM", IntegerType)
		))

		// Row keys are decoded by offset: bytes 0-13 are the 14-character time, byte 14 is skipped
		// as the separator, and bytes 15-22 are the BIGINT MONITOR_ID. All other fields come from
		// family "0", and their order must match the schema.
		ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(conf,
			classOf[TableInputFormat],
			classOf[ImmutableBytesWritable],
			classOf[Result])
			.map(row => Row(
				PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getRow.slice(15, 15 + 8), PhType.BIGINT).asInstanceOf[Long],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "MONITOR_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],

				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_ID".getBytes), PhType.BIGINT).asInstanceOf[Long],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],

				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_ID".getBytes), PhType.BIGINT).asInstanceOf[Long],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ENTERPRISE_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INDUSTRY_CATEGORY".getBytes), PhType.VARCHAR).asInstanceOf[String],

				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ONLINE_DURATION".getBytes), PhType.INTEGER).asInstanceOf[Int],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "TRACK_TOTAL_MILE_FULL".getBytes), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "TRACK_TOTAL_MILE".getBytes), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "POSITIONAL_NUM".getBytes), PhType.INTEGER).asInstanceOf[Int],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "POSITIONAL_FAIL_NUM".getBytes), PhType.INTEGER).asInstanceOf[Int])
			), schema)
	}

	def loadplatConnectInfo(ss: SparkSession, dateTime: DateTime, context: RuntimeContext): DataFrame = {
		// scalastyle:off
		val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
		SourceUtils.setHbaseCommonParam(conf)
		conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace + ":PLAT_CONNECT_INFO")
		//列簇"0"
		val startMonth = dateTime.toString("yyyyMMddHHmmss")
		val stopMonth = dateTime.plusDays(1).toString("yyyyMMddHHmmss")
		val scan = new Scan()
		scan.withStartRow(startMonth.getBytes)
		scan.withStopRow(stopMonth.getBytes)
		scan.setCacheBlocks(false)
		val scanStr: String = SourceUtils.convertScanToString(scan)
		conf.set(TableInputFormat.SCAN, scanStr)

		val schema = StructType(Array(
			StructField("LINK_TIME", StringType, false),
			StructField("PLATFORM_ID", LongType, false),
			StructField("PLATFORM_NAME", StringType),
			StructField("LINK_TYPE", IntegerType),
			StructField("LINK_STATUS", IntegerType),
			StructField("SOURCE_TYPE", IntegerType)
		))
		// The row key yields LINK_TIME and PLATFORM_ID at the same offsets as in the other
		// loaders; the remaining fields come from family "0".
		val rdd = ss.sparkContext.newAPIHadoopRDD(conf, classOf[TableInputFormat], classOf[ImmutableBytesWritable], classOf[Result]).map(
			row => Row(
				PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getRow.slice(15, 15 + 8), PhType.BIGINT).asInstanceOf[Long],

				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "LINK_TYPE".getBytes), PhType.INTEGER).asInstanceOf[Int],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "LINK_STATUS".getBytes), PhType.INTEGER).asInstanceOf[Int],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "SOURCE_TYPE".getBytes), PhType.INTEGER).asInstanceOf[Int])
		)

		ss.createDataFrame(rdd, schema)
	}

	/**
	  * 从hbase里获取平台运行状态统计日表当月日数据
	  *
	  * @param ss
	  * @param dateTime
	  * @param context
	  * @return
	  */
	def loadPlatStatsDayByAllMonth(ss: SparkSession, dateTime: DateTime, context: RuntimeContext): DataFrame = {
		// scalastyle:off
		val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
		SourceUtils.setHbaseCommonParam(conf)
		conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace + ":PLAT_RUNNING_STATS_DAY")
		//列簇"0"
		val startMonth = dateTime.toString("yyyyMM")
		val stopMonth = dateTime.plusMonths(1).toString("yyyyMM")
		val scan = new Scan()
		scan.withStartRow(startMonth.getBytes)
		scan.withStopRow(stopMonth.getBytes)
		scan.setCacheBlocks(false)
		val scanStr: String = SourceUtils.convertScanToString(scan)
		conf.set(TableInputFormat.SCAN, scanStr)

		val schema = StructType(Array(
			StructField("DAY", StringType, false),
			StructField("PLATFORM_ID", LongType, false),
			StructField("LINK_TYPE", IntegerType, false)
			, StructField("PLATFORM_NAME", StringType)
			, StructField("ACCESS_TIME", LongType)
			, StructField("STATS_DAY", IntegerType)
			, StructField("ONLINE_DURATION", IntegerType)
			, StructField("INTERRUPT_NUM", IntegerType)
			, StructField("INTERRUPT_TIME", IntegerType)
		))

		// Keys carry a third part, LINK_TYPE, as a 4-byte INTEGER at offset 23 directly after
		// PLATFORM_ID. This matches the platform key arrays, which have no separator between those
		// two columns.
		ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(conf,
			classOf[TableInputFormat],
			classOf[ImmutableBytesWritable],
			classOf[Result])
			.map(row => Row(
				PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getRow.slice(15, 15 + 8), PhType.BIGINT).asInstanceOf[Long],
				PhTypeUtil.toObject(row._2.getRow.slice(23, 23 + 4), PhType.INTEGER).asInstanceOf[Int],

				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "PLATFORM_NAME".getBytes), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ACCESS_TIME".getBytes), PhType.BIGINT).asInstanceOf[Long],

				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "STATS_DAY".getBytes), PhType.INTEGER).asInstanceOf[Int],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "ONLINE_DURATION".getBytes), PhType.INTEGER).asInstanceOf[Int],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INTERRUPT_NUM".getBytes), PhType.INTEGER).asInstanceOf[Int],
				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "INTERRUPT_TIME".getBytes), PhType
					.INTEGER)
					.asInstanceOf[Int])
			), schema)

	}

	def loadPlatLastStatus(ss: SparkSession, dateTime: DateTime, context: RuntimeContext): DataFrame = {
		// scalastyle:off
		val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
		SourceUtils.setHbaseCommonParam(conf)
		conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace + ":PLAT_LAST_STATUS")
		//列簇"0"
		val startDay = dateTime.minusDays(1).toString("yyyyMMddHHmmss")
		val stopDay = dateTime.toString("yyyyMMddHHmmss")
		val scan = new Scan()
		scan.withStartRow(startDay.getBytes)
		scan.withStopRow(stopDay.getBytes)
		scan.setCacheBlocks(false)
		val scanStr: String = SourceUtils.convertScanToString(scan)
		conf.set(TableInputFormat.SCAN, scanStr)

		val schema = StructType(Array(
			StructField("DAY", StringType, false),
			StructField("PLATFORM_ID", LongType, false),
			StructField("LINK_TYPE", IntegerType, false),
			StructField("LINK_STATUS", IntegerType)
		))

		// Decodes DAY, PLATFORM_ID and LINK_TYPE from the key as loadPlatStatsDayByAllMonth does,
		// plus LINK_STATUS from family "0".
		ss.createDataFrame(ss.sparkContext.newAPIHadoopRDD(conf,
			classOf[TableInputFormat],
			classOf[ImmutableBytesWritable],
			classOf[Result])
			.map(row => Row(
				PhTypeUtil.toObject(row._2.getRow.slice(0, 14), PhType.VARCHAR).asInstanceOf[String],
				PhTypeUtil.toObject(row._2.getRow.slice(15, 15 + 8), PhType.BIGINT).asInstanceOf[Long],
				PhTypeUtil.toObject(row._2.getRow.slice(23, 23 + 4), PhType.INTEGER).asInstanceOf[Int],

				PhTypeUtil.toObject(row._2.getValue("0".getBytes, "LINK_STATUS".getBytes), PhType.INTEGER).asInstanceOf[Int])
			), schema)
	}

}
