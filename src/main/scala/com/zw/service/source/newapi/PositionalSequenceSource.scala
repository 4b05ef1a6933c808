/*
 * Reads one day of tab-separated position rows from a Hadoop SequenceFile and turns each into a
 * Positional, then keeps only rows for the loaded vehicle ids, attaches their monitor info and
 * groups them per vehicle in time order. load drives the whole path: it sets time from the running
 * date, builds the Redis context that the monitor lookup needs, loads the vehicle ids, and then
 * parses, joins, groups and counts the rows. loadPositionalData maps fixed column positions and
 * uses getliquid and getOilExpend to expand JSON columns. It returns an empty RDD early when no
 * ids or no matching rows are found.
 */
package com.zw.service.source.newapi

import java.util

import com.alibaba.fastjson.JSON
import com.redislabs.provider.redis.RedisContext
import com.zw.api.newapi.SourceNewAPI
import com.zw.conf.GatherKeys
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.{Liquid, OilExpend, Positional}
import org.apache.hadoop.io.{NullWritable, Text}
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{Encoder, Encoders, SparkSession}
import org.apache.spark.storage.StorageLevel
import org.joda.time.DateTime
import org.slf4j.{Logger, LoggerFactory}
import com.zw.service.util.CommonUtil

import scala.reflect.ClassTag

/**
  * describe: 从HDFS拿到位置相关数据的一个实现类(SequenceFile)
  *
  */
class PositionalSequenceSource(saprkSession: SparkSession, runtimeContext: RuntimeContext) extends SourceNewAPI[Positional] {
  private val log: Logger = LoggerFactory.getLogger(this.getClass)
  // These assignments fill members inherited from SourceNewAPI; load reads ss and context from
  // them.
  sourceChinese = "位置相关离线"
  ss = saprkSession
  context = runtimeContext
  val TABLE_POSITIONAL = "POSITIONAL"
  /**
   * Stays null until initRedisConf runs; load calls it before SourceUtils.getMonitorRDD, which
   * takes this context.
   */
  var rContext: RedisContext = _

  /**
   * Lets Spark find an Encoder for any type with a ClassTag by serializing whole objects with Kryo
   * into a single binary column.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]): Encoder[A] =
    Encoders.kryo[A](ct)

  /**
    * 初始化 redis 配置
    */
  def initRedisConf(sparkSession: SparkSession): Unit = {
    // Each call builds a new RedisContext over the session's SparkContext and replaces the one
    // held before.
    rContext = new RedisContext(sparkSession.sparkContext)
  }

  private def setHbaseNameSpace(params: util.Map[String, Object]): String = {
    if (params
      .get(GatherKeys.HBASE_NAME_SPACE)
      .asInstanceOf[String]
      .equalsIgnoreCase(
        GatherKeys.HBASE_NAME_SPACE_DEFAULT
      )) {
      ""
    } else {
      params.get(GatherKeys.HBASE_NAME_SPACE).asInstanceOf[String] + ":"
    }
  }

  /**
   * Set at the start of every load; the log text, the day window and the HDFS day folder all come
   * from it.
   */
  var time: DateTime = _

  /**
   * Maps columns 0 to 101 by position, so a row needs at least 102 tab-separated fields or
   * indexing throws and fails the task; text, number and null conversion is left to CommonUtil.
   */
  def loadPositionalData(text: Text): Positional = {
    val text2String = text.toString
    // The limit -1 keeps trailing empty strings, so a row whose last columns are empty still
    // yields every field for the fixed indexes below.
    val data: Array[String] = text2String.split("\t", -1)

    val p = new Positional

    p.setReverseMonitorId(CommonUtil.getOrNull(data(0)))
    p.setVtime(CommonUtil.toLong(data(1)))
    p.setMonitorId(CommonUtil.toLong(data(2)))
    p.setMonitorName(CommonUtil.getOrNull(data(3)))
    p.setGroupIds(CommonUtil.getOrNull(data(4)))
    p.setGroupNames(CommonUtil.getOrNull(data(5)))
    p.setOrganizationId(CommonUtil.toLong(data(6)))
    p.setOrganizationName(CommonUtil.getOrNull(data(7)))

    p.setDeviceType(CommonUtil.toInt(data(8)))
    //设备类型
    p.setProfessionalsName(CommonUtil.getOrNull(data(9))) //从业人员名称

    p.setPlateColor(CommonUtil.toInt(data(10)))
    p.setSimCard(CommonUtil.getOrNull(data(11)))
    p.setReissue(CommonUtil.toInt(data(12)))
    p.setCreateTime(CommonUtil.toLong(data(13)))
    p.setSysTimeymdhms(CommonUtil.toLong(data(14))) //系统时间
    p.setMileSenMileage(CommonUtil.toDouble(data(15))) //里程(传感器)
    p.setMileSenSpeed(CommonUtil.toDouble(data(16))) //速度(传感器)
    p.setMileSenUnusual(CommonUtil.toInt(data(17))) //里程传感器异常
    p.setGpsSpeed(CommonUtil.toDouble(data(18))) //速度(GPS)
    p.setGrapherSpeed(CommonUtil.toDouble(data(19))) //记录仪速度
    p.setGpsMileage(CommonUtil.toDouble(data(20))) //里程(gps)
    p.setGpsOil(CommonUtil.toDouble(data(21))) //油量(gps)
    p.setDirection(CommonUtil.toDouble(data(22))) //方向
    p.setLatitude(CommonUtil.toDouble(data(23)))
    p.setLongitude(CommonUtil.toDouble(data(24)))
    p.setAltitude(CommonUtil.toDouble(data(25)))
    p.setAddress(CommonUtil.getOrNull(data(26)))
    p.setCity(CommonUtil.getOrNull(data(27)))
    p.setProvinces(CommonUtil.getOrNull(data(28)))
    p.setStatus(CommonUtil.toLong(data(29)))
    p.setOriginalLatitude(CommonUtil.toDouble(data(30)))
    p.setOriginalLongitude(CommonUtil.toDouble(data(31)))
    p.setSatellitesNumber(CommonUtil.toInt(data(32))) //卫星个数

    p.setLocationType(CommonUtil.toInt(data(33))) //位置类型
    p.setLocationPattern(CommonUtil.toInt(data(34))) //定位模式

    p.setMsgSn(CommonUtil.toInt(data(35))) //消息包序列号
    p.setAlarm(CommonUtil.toLong(data(36))) //报警

    p.setAcc(CommonUtil.toInt(data(37))) //acc状态

    p.setLocationStatus(CommonUtil.toInt(data(38))) //状态:定位
    p.setOperationStatus(CommonUtil.toInt(data(39))) //营运状态
    p.setOilWayStatus(CommonUtil.toInt(data(40))) //状态:油路
    p.setCircuitryStatus(CommonUtil.toInt(data(41))) //状态:电路
    p.setCarDoorLock(CommonUtil.toInt(data(42))) //状态:车门
    p.setTravelStatus(CommonUtil.toInt(data(43))) //行驶状态
    p.setAirCompStatus(CommonUtil.toInt(data(44))) //空压机状态

    p.setDurationTime(CommonUtil.toLong(data(45))) //停留时间
    p.setBatteryElec(CommonUtil.toInt(data(46))) //蓄电池电量
    p.setBatteryVoltage(CommonUtil.toDouble(data(47))) //蓄电池电压
    p.setSignalType(CommonUtil.toInt(data(48))) //信号类型
    p.setSignalStrength(CommonUtil.toInt(data(49))) //信号强度
    p.setWifiSignalStrength(CommonUtil.toInt(data(50))) //wifi信号强度
    p.setTerminalVersion(CommonUtil.getOrNull(data(51))) //终端软件版本号
    p.setDeviceMessage(CommonUtil.getOrNull(data(52))) //设备鉴权
    p.setMessage(CommonUtil.getOrNull(data(53))) //消息参数
    p.setAllAlarm(CommonUtil.getOrNull(data(54))) //报警信息
    p.setGlobalAlarm(CommonUtil.getOrNull(data(55))) //通用报警信息
    p.setPartAlarm(CommonUtil.getOrNull(data(56))) //报警拓展信息
    p.setAttachInfo(CommonUtil.getOrNull(data(57))) //附加信息
    p.setPositiveNegative(CommonUtil.getOrNull(data(58))) //正反转信息
    p.setIoSignalData(CommonUtil.getOrNull(data(59))) //IO信号
    p.setLbsData(CommonUtil.getOrNull(data(60))) //gps辅助定位信息
    p.setWifisData(CommonUtil.getOrNull(data(61))) //wifi辅助定位信息
    p.setDriveWarn(CommonUtil.getOrNull(data(62))) //驾驶员行为监测功能配置
    p.setUnusualDriveWarn(CommonUtil.getOrNull(data(63))) //驾驶行为专用报警事件集合
    p.setElecData(CommonUtil.getOrNull(data(64))) //外接设备电量
    p.setObd(CommonUtil.getOrNull(data(65))) //OBD信息
    p.setMonitorStatus(CommonUtil.toInt(data(66))) //车辆状态
    p.setTyreInfos(CommonUtil.getOrNull(data(67))) //胎压集合
    p.setBluetoothList(CommonUtil.getOrNull(data(68))) //蓝牙对码
    p.setTerminalCheck(CommonUtil.getOrNull(data(69))) //终端自检
    p.setTempData21(CommonUtil.getOrNull(data(70)))
    p.setTempData22(CommonUtil.getOrNull(data(71)))
    p.setTempData23(CommonUtil.getOrNull(data(72)))
    p.setTempData24(CommonUtil.getOrNull(data(73)))
    p.setTempData25(CommonUtil.getOrNull(data(74)))
    p.setHumiData26(CommonUtil.getOrNull(data(75)))
    p.setHumiData27(CommonUtil.getOrNull(data(76)))
    p.setHumiData28(CommonUtil.getOrNull(data(77)))
    p.setHumiData29(CommonUtil.getOrNull(data(78)))
    p.setHumiData2A(CommonUtil.getOrNull(data(79)))
    p.setOilExpendData45(CommonUtil.getOrNull(data(80)))
    p.setOilExpendData46(CommonUtil.getOrNull(data(81)))
    p.setLiquidData41(CommonUtil.getOrNull(data(82)))
    p.setLiquidData42(CommonUtil.getOrNull(data(83)))
    p.setLiquidData43(CommonUtil.getOrNull(data(84)))
    p.setLiquidData44(CommonUtil.getOrNull(data(85)))
    p.setLiquidData47(CommonUtil.getOrNull(data(86)))
    p.setLiquidData48(CommonUtil.getOrNull(data(87)))
    p.setLiquidData49(CommonUtil.getOrNull(data(88)))
    p.setLiquidData4A(CommonUtil.getOrNull(data(89)))
    p.setLiquidData4B(CommonUtil.getOrNull(data(90)))
    p.setLiquidData4C(CommonUtil.getOrNull(data(91)))
    p.setLiquidData4D(CommonUtil.getOrNull(data(92)))
    p.setLiquidData4E(CommonUtil.getOrNull(data(93)))
    p.setLoadData70(CommonUtil.getOrNull(data(94)))
    p.setLoadData71(CommonUtil.getOrNull(data(95)))
    p.setWorkData80(CommonUtil.getOrNull(data(96)))
    p.setWorkData81(CommonUtil.getOrNull(data(97)))
    p.setCirIoData91(CommonUtil.getOrNull(data(98)))
    p.setCirIoData92(CommonUtil.getOrNull(data(99)))
    p.setDeviceNumber(CommonUtil.getOrNull(data(100)))
    p.setSimCardData1A(CommonUtil.getOrNull(data(101)))

    // Only columns 82 and 83 are expanded into Liquid objects, and only 80 and 81 into OilExpend;
    // the other liquid and sensor columns stay as raw strings.
    p.setLiquid41(getliquid(p.getLiquidData41))
    p.setLiquid42(getliquid(p.getLiquidData42))

    p.setOilExpend45(getOilExpend(p.getOilExpendData45))
    p.setOilExpend46(getOilExpend(p.getOilExpendData46))

    // Runs for every parsed row, so each row prints one line to the output of the executor doing
    // the parse.
    showData(p)
    p
  }

  /**
   * Prints monitor name, GPS mileage, sensor speed and sensor mileage joined by commas, with a
   * trailing comma, e.g. "A,12.5,30.0,100.0,".
   */
  def showData(p: Positional):Unit = {
    val sb: StringBuffer = new StringBuffer()
    sb.append(p.getMonitorName()).append(",")
      .append(p.getGpsMileage()).append(",")
      .append(p.getMileSenSpeed()).append(",")
      .append(p.getMileSenMileage()).append(",")

    println(sb.toString)
  }

  /**
   * Returns (vehicle id, (that vehicle's rows sorted by vtime, its MonitorInfo)); the Redis setup
   * must come before the monitor lookup, and every empty case returns an empty RDD rather than
   * null.
   */
  override def load(): RDD[(String, (Iterable[Positional], MonitorInfo))] = {
    time = context.getRunningDate()
    log.info(
      s"+++${sourceChinese}数据处理:${time.toString("yyyy-MM-dd HH:mm:ss")}"
    )

    initRedisConf(ss)
    val start = time.toString("yyyyMMddHHmmss").toLong
    val end = time.plusDays(1).toString("yyyyMMddHHmmss").toLong
    val params = context.setting
    // A non-blank "testId" setting replaces the normal id source; "12,34" gives Seq("12", "34"),
    // and otherwise the value is null so the branch below loads ids through SourceUtils.
    val testIds
    : Seq[String] = if (params.containsKey("testId") && params
      .get("testId")
      .asInstanceOf[String]
      .trim
      .length > 0) {
      params.get("testId").asInstanceOf[String].trim.split(",").toSeq
    } else null

    //加载车辆id
    val vcids = if (testIds == null) {
      SourceUtils.loadVcid(ss, context)
    } else {
      // Test ids go into a single partition.
      ss.sparkContext.makeRDD(testIds, 1)
    }
    //如果不存在监控对象id,则返回空的rdd
    if (vcids.isEmpty()) {
      log.info(
        s"时间:${time.toString("yyyy-MM-dd")}未找到要聚集的车辆ID"
      )
      return ss.sparkContext.emptyRDD
    }
    //获取车辆id的数量
    val vcidsCnt: Long = vcids.count()
    showVcIdCnt(params, vcidsCnt)
    // A second guard after isEmpty; both run a separate Spark job over vcids.
    if (vcidsCnt == 0) {
      return ss.sparkContext.emptyRDD
    }

    //获取车辆对应的监控对象
    val monitorRdd = SourceUtils.getMonitorRDD(context, rContext)

    val sc = ss.sparkContext

    val date = time.toString("yyyyMMdd")
    // The folder is the setting "positional.sequence.path" (or the built-in default) followed by
    // "/day=" and the eight-digit running date, so one call reads exactly one day.
    val hdfsPath = params.getOrDefault("positional.sequence.path", "hdfs://namenode.example:8020/warehouse/tablespace/managed/hive/n10000.db/positional") + "/day=" + date

    // Rows are keyed by monitor id as a string; the inner join with (id, None) drops rows whose id
    // is not in vcids, and an id listed twice yields each of its rows twice; the left outer join
    // then keeps rows that have no monitor entry.
    val sequenceRdd = sc.sequenceFile[NullWritable, Text](hdfsPath).map(f => {
      loadPositionalData(f._2)
    }).map(p => {
      (p.getMonitorId.toString, p)
    }).join(vcids.map((_, None))).leftOuterJoin(monitorRdd).map(f => {
      // only the loaded vehicle ids, each with its monitor info (blank where Redis has none)
      ((f._1, f._2._2.getOrElse(new MonitorInfo)), f._2._1._1)
    }).filter(_ != null)

      // Partition count grows with the id count: 120 ids give 120/50+1 = 3 partitions, 30 ids give
      // 1. Because the key is the (id, MonitorInfo) pair, grouping depends on MonitorInfo's equals
      // and hashCode.
      val positionalRDD = sequenceRdd.groupByKey((vcidsCnt / 50).toInt + 1)
        .map(x => {
          (x._1._1.toString, (x._2.toStream.sortBy(_.getVtime).toIterable, x._1._2))
        })
        .persist(StorageLevel.DISK_ONLY_2)
    if (positionalRDD.isEmpty()) {
      log.info(
        s"----已配置车辆信息的${sourceChinese}数据量：0,监控对象数量:0"
      )
      return ss.sparkContext.emptyRDD
    }
    // allCount is the total row count across all vehicles and vehicleCount the number of groups;
    // reduce would throw on an empty RDD, which the isEmpty check above rules out.
    val allCount = positionalRDD.flatMapValues(f => f._1).map(_ => 1L).reduce(_ + _)
    val vehicleCount = positionalRDD.map(_ => 1L).reduce(_ + _)
    log.info(
      s"----已配置车辆信息的${sourceChinese}数据量：${allCount},监控对象数量:${vehicleCount}"
    )

      positionalRDD
  }

  /**
   * Only the log label changes with context.getReadVcIdFromHBase; the count itself is written
   * unchanged.
   */
  private def showVcIdCnt(params: util.Map[String, Object],
                          vcidsCnt: Long): Unit = {

    // The setting (text, as the settings file gives it) changes only the log text.
    if (context.getReadVcIdFromHBase) {
      log.info(s"*****redis+hbase监控vcid数量:${vcidsCnt}")
    } else {
      log.info(s"*****redis监控vcid数量:${vcidsCnt}")
    }
  }

  /**
   * A null string gives an empty Liquid with nothing set; otherwise keys missing from the JSON
   * come back as null from fastjson, e.g. {"add":1.5,"height":20.0} sets add 1.5 and height 20.0
   * and passes null for the rest. Text that is not valid JSON makes parseObject throw and fails
   * the row's task.
   */
  def getliquid(liquidDataStr: String): Liquid = {
    val liquid: Liquid = new Liquid
    if (liquidDataStr != null) {
      val jsonObj = JSON.parseObject(liquidDataStr)
      liquid.setAdd(jsonObj.getDouble("add"))
      liquid.setAdHeight(jsonObj.getInteger("adHeight"))
      liquid.setCapacity(jsonObj.getDouble("capacity"))
      liquid.setDel(jsonObj.getDouble("del"))
      liquid.setEnvTem(jsonObj.getInteger("envTem"))
      liquid.setHeight(jsonObj.getDouble("height"))
      liquid.setOilTem(jsonObj.getInteger("oilTem"))
      liquid.setPercentage(jsonObj.getDouble("percentage"))
    }
    liquid
  }

  /**
   * Works like getliquid, with the same null handling; all four values, oilTem included, are read
   * as doubles here, while getliquid reads oilTem as an integer.
   */
  def getOilExpend(oilExpendStr: String): OilExpend = {
    val oilExpend: OilExpend = new OilExpend
    if (oilExpendStr != null) {
      val jsonObj = JSON.parseObject(oilExpendStr)
      oilExpend.setAllExpend(jsonObj.getDouble("allExpend"))
      oilExpend.setDeltaTime(jsonObj.getDouble("deltaTime"))
      oilExpend.setMomentExpend(jsonObj.getDouble("momentExpend"))
      oilExpend.setOilTem(jsonObj.getDouble("oilTem"))
    }
    oilExpend

  }

}
