/*
 * Buffers people-scheduling records from Spark rows into batches. For each batch it runs a
 * configured list of report workers against HBase and Phoenix, records the ids that succeeded, and
 * deletes Redis keys for the days handled. open builds the HBase helper, the Redis pool and the
 * Phoenix connection. process parses each row, makes sure a GatherMeta exists for its namespace
 * and day, and sends a batch when the buffer is full. close sends the remainder and releases
 * connections, while the companion object holds state shared by every sink in the JVM.
 */
package com.zw.service.sink

import java.sql.{Connection, DriverManager}
import java.text.SimpleDateFormat
import java.util
import java.util.concurrent.atomic.AtomicInteger
import java.util.Properties

import com.alibaba.fastjson.JSON
import com.zw.api.Sink
import com.zw.conf.GatherKeys._
import com.zw.core.RuntimeContext
import com.zw.service.control.GatherStateControl.flushVehicleIdsToHbase
import com.zw.service.entity.{GatherMeta, PeopleScheduledInfo}
import com.zw.service.impl.ReportWorker
import com.zw.service.impl.ReportWorker.readConfigFromRedis
import com.zw.service.util.RedisUtil.{del, initConf, poolInit}
import com.zw.service.util.ReportWorkerUtil.vcId2Bytes
import com.zw.util.HbaseHelper._
import com.zw.util.{HbaseHelper, TimeUtil}
import com.zw.ws.common.PublicVariable.REDIS_HBASE_DATABASE
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.Row
import org.slf4j.LoggerFactory

class ScheduledSink extends Sink {

  private var nameSpace: String = _
  /**
   * Null until the first record arrives; that record's day is then the start time of every batch
   * this sink sends, whatever day later records carry.
   */
  private var day:Integer = _
  /**
   * Pending records; handleBatchVcIds clears this same list after each batch.
   */
  private val  peopleIds: util.List[PeopleScheduledInfo] = new util.ArrayList[PeopleScheduledInfo]()
  /**
   * Never cleared, so it grows across batches and is passed whole to flushVehicleIdsToHbase each
   * time.
   */
  private val successPeopleIds: util.Set[String] = new util.HashSet[String]()

  private val log = LoggerFactory.getLogger(getClass)

  private val REPORT_FORMS_DEFAULT: String = "com.zw.service.impl.ScheduledWorker"

  // 当前工作线程名称
  private var workerName: String = _
  //批次发数计数
  private var batchSizeNum: Int = 0
  // hbase操作工具
  private var hbaseHelper: HbaseHelper = _

  private var conn:Connection = _
  private var shutdownHook: Thread = _
  // 当前运行的报表worker名称集合
  private var reportForms:Array[String] = _
  /**
   * Days seen since the last batch ended; the set is emptied at the end of every batch.
   */
  private val needDelTimeList: util.Set[Int] = new util.HashSet[Int]()

  /**
   * Set once, from the first comma-separated field of scheduledInfo in the first row that makes it
   * non-blank.
   */
  private var source:String = _

  // 初始化工作环境及各连接
  override def open(context: RuntimeContext): Unit = {
    val params = context.setting
    // The counter is shared by all instances, so sinks are named worker0, worker1 and so on in
    // opening order.
    workerName = "worker" + ScheduledSink.threadNum.getAndIncrement()
    log.info(workerName + "开始聚集")
    initWorkingEnv(params)
    require(conn != null,"phoenix连接不能为空.")
  }

  private def initWorkingEnv(params: util.Map[String, Object]): Unit = {
    log.info("Begin gathering.")
    //命名空间
    nameSpace = params.get(HBASE_NAME_SPACE).asInstanceOf[String]
    if(nameSpace == null){
      nameSpace = HBASE_NAME_SPACE_DEFAULT
    }
    log.info("hbase 命名空间：" + nameSpace + ".")
    // 获取分批次发数阈值
    if (params.containsKey(GATHER_SINK_BATCH_SIZE) && params.get(GATHER_SINK_BATCH_SIZE).asInstanceOf[Int] > 0) {
      // Only a present, positive Integer replaces the default of 50, and because the field is in
      // the companion object the last sink to open sets it for all sinks.
      ScheduledSink.batchSize = params.get(GATHER_SINK_BATCH_SIZE).asInstanceOf[Int]
    }
    // Comma-separated class names, trimmed; each is loaded by reflection both to check its table
    // and to build a worker per batch.
    reportForms = params.getOrDefault(GATHER_SINK_REPORT_NAMES, REPORT_FORMS_DEFAULT).asInstanceOf[String].split(",").map(_.trim)
    log.info("report forms:" + reportForms.mkString(","))
    log.info("gather batch size:" + ScheduledSink.batchSize)

    createHbaseConn(params)

    createRedisConn(params)

    createPhoenixConn(params)
  }

  private def createHbaseConn(params: util.Map[String, Object]): Unit = {
    // hbase.zookeeper.quorum参数获取:由5个参数分别获取，还是获取一个整体性的？
    val zookeeper = params.get(HBASE_ZOOKEEPER_QUORUM)
    require(zookeeper != null, "参数:" + HBASE_ZOOKEEPER_QUORUM + "不能为空.")
    log.info(s"start create hbase connection. $HBASE_ZOOKEEPER_QUORUM:$zookeeper.")
    hbaseHelper = new HbaseHelper(zookeeper.asInstanceOf[String], ZOOKEEPER_ZNODE_PARENT_DEFAULT, nameSpace)
  }

  private def createRedisConn(params: util.Map[String, Object]): Unit = {
    val redisHost = params.get("redis.hosts").asInstanceOf[String]
    val redisPwd = params.get("redis.password").asInstanceOf[String]
    val host = params.get("redis.host").asInstanceOf[String]
    require(redisHost != null, "参数:redis.hosts不能为空.")
    require(redisPwd != null, "参数:redis.password不能为空.")
    require(host != null && host != "", "参数:redis.host不能为空")
    log.info("start create redis connection pool. redis.hosts:" + redisHost + ",redis.password:******")

    initConf(redisHost, redisPwd)
    poolInit(host)
  }

  private def createPhoenixConn(params: util.Map[String, Object]): Unit = {
    val phoenixUrl = params.get("phoenix.url").asInstanceOf[String]
    require(phoenixUrl != null, "参数:phoenix.url主机不能为空.")
    log.info("start create phoenix connection pool. phoenix.url:" + phoenixUrl)
    Class.forName(PHOENIX_DRIVER)
    // The default namespace gets the closed flag for both Phoenix properties; any other namespace
    // gets the open flag.
    var namePlaceFlag = HBASE_NAME_SPACE_CLOSE
    // Mapping is turned on whenever the namespace in use differs from the default namespace.
    if (HBASE_NAME_SPACE_DEFAULT != nameSpace) {
      namePlaceFlag = HBASE_NAME_SPACE_OPEN
    }
    val props = new Properties()
    props.setProperty("phoenix.schema.isNamespaceMappingEnabled", namePlaceFlag)
    props.setProperty("phoenix.schema.mapSystemTablesToNamespace", namePlaceFlag)

    conn = DriverManager.getConnection(phoenixUrl, props)
    // removed again in close, so closed sinks are not kept alive by the hook
    shutdownHook = new Thread (new Runnable {
      override def run(): Unit = {
        if (conn != null) {
          conn.close()
          log.info("close phoenix connection.")
        }
      }
    })
    Runtime.getRuntime.addShutdownHook(shutdownHook)
  }

  // 对每条记录进行处理
  override def process(row: Row): Unit = {
    // getDay is cast to Int and serves as both the GatherMeta key and the Redis key suffix.
    val peopleScheduledInfo = JSON.parseObject(row.getAs[String]("peopleScheduledInfo"), classOf[PeopleScheduledInfo])
    val currentDay = peopleScheduledInfo.getDay.asInstanceOf[Int]

    if(this.day == null){this.day = currentDay}

    // Added before the table checks, so the day is queued for deletion even if initPerRecord
    // throws.
    needDelTimeList.add(currentDay)
    // 初始化hbase表
    ScheduledSink.initPerRecord(nameSpace, currentDay, hbaseHelper, reportForms)

    if (StringUtils.isBlank(source)){
       source = row.getAs[String]("scheduledInfo").split(",")(0)
    }

    this.peopleIds.add(peopleScheduledInfo)
    // With the default of 50, the 50th buffered record triggers the batch, which also empties the
    // buffer.
    if (this.peopleIds.size >= ScheduledSink.batchSize) {
      handleBatchVcIds(nameSpace, day, this.peopleIds, successPeopleIds)
    }
  }

  // 将剩余的记录进行发送
  override def close(): Unit = {
    if (this.peopleIds.size > 0) {
      handleBatchVcIds(nameSpace, day, this.peopleIds, successPeopleIds)
    }

    // The hook exists only when the connection was created, so both are released together.
    if(conn != null){
      conn.close()
      Runtime.getRuntime.removeShutdownHook(shutdownHook)
    }
    hbaseHelper.close()
  }

  /**
    * 按批次调用各报表worker处理人员排班信息，更新hbase各报表数据
    */
  private def handleBatchVcIds(nameSpace: String,
                               startTime: Int,
                               peopleScheduledInfoList: util.List[PeopleScheduledInfo],
                               successVcIds: util.Set[String]):Unit = {
    batchSizeNum = batchSizeNum + 1
    val begin = System.currentTimeMillis()

    val peopleIds = new util.ArrayList[String]()
    // Starts as a copy of the batch; failing records are removed, so what remains is the success
    // set.
    val successList = new util.ArrayList[PeopleScheduledInfo]()
    successList.addAll(peopleScheduledInfoList)

    import scala.collection.JavaConverters._
    for (info <- peopleScheduledInfoList.asScala) {
      peopleIds.add(info.getPeopleId)
    }

    // Keyed by the sink's first day, so records of other days in the batch share that day's
    // GatherMeta.
    val gatherMeta: GatherMeta = ScheduledSink.gatherMetas.get(nameSpace, startTime)
    val peopleIdsMap = vcId2Bytes(peopleIds)
    log.info(s"$workerName----->批次$batchSizeNum,开始聚集，共${peopleScheduledInfoList.size()}辆车。")

    try {
      // caching 保存本批次各worker共享的累加数据
      val cachingData = new util.HashMap[Any, Any]()
      // 2.获取redis连接，读取车辆静态信息，并关闭redis连接
      val redisConfig = readConfigFromRedis(peopleIdsMap)
      // 每一批次初始化reportWorker
      val workers = reportForms.map{
        className =>
          // Each class needs a constructor of exactly these five parameter types; every worker of
          // a batch gets the same Redis config and the same shared cache map.
          Class.forName(className).getConstructor(classOf[HbaseHelper], classOf[Connection], classOf[util.Map[Any, Any]], classOf[util.Map[Any, Any]], classOf[GatherMeta])
            .newInstance(hbaseHelper,conn, redisConfig, cachingData, gatherMeta).asInstanceOf[ReportWorker]
      }

      for(info <- peopleScheduledInfoList.asScala) {
        val peopleId = info.getPeopleId
        // A person missing from the Redis config gets no worker call and counts as failed.
        if (redisConfig.containsKey(peopleId)) {
          // All workers still run after one fails; one false is enough to drop the record, and a
          // second remove is harmless.
          workers.foreach { worker =>
            val isSuccess = worker.handle(info, peopleIdsMap.get(peopleId))
            if (!isSuccess) {
              successList.remove(info)
            }
          }
        } else {
          successList.remove(info)
        }
      }
      // Runs once per worker, and only if nothing earlier in the batch threw.
      workers.foreach(worker => worker.afterAll())
    } catch {
      case e: Exception => {
        // Any exception marks the whole batch failed, yet the finally block below still flushes
        // and deletes keys.
        successList.clear()
        log.error(workerName + "---------->批次" + batchSizeNum + "聚集失败。", e)
      }
    } finally {

      try {
        // successVcIds is the instance's set and is never cleared, so it accumulates the successful
        // ids across all batches of this sink.
        successList.asScala.foreach(info => successVcIds.add(info.getPeopleId))
        // 5.插聚集车辆表
        flushVehicleIdsToHbase(peopleIds, successVcIds, peopleIdsMap, hbaseHelper, gatherMeta)
        hbaseHelper.flush()

        // 删除redis中的对应gatherMeta
        clearRedisGatherMeta(REDIS_HBASE_DATABASE)
      } catch {
        case e: Exception => {
          // Successful ids may already be in successVcIds, so this clear only changes the logged
          // counts.
          successList.clear()
          log.error(workerName + "---------->批次" + batchSizeNum + "聚集刷写异常。", e)
        }
      }
      val end = System.currentTimeMillis()
      log.info( workerName + "---------->批次" + batchSizeNum + "聚集结束，共耗时:"+ TimeUtil.timeMillisToString(end - begin) + ",成功:"
        + successList.size + "个,失败:" + (peopleScheduledInfoList.size - successList.size) + "个")

      // This is the sink's own buffer, so clearing it lets process start the next batch empty.
      peopleScheduledInfoList.clear()
      successList.clear()
      needDelTimeList.clear()
    }
  }

  private def clearRedisGatherMeta(db:Int): Unit ={
    // With source equal to GATHER_SCHEDULED_KEY and days 100 and 200 queued, the keys are
    // GATHER_SCHEDULED_KEY + "_100" and + "_200"; any other source deletes nothing.
    val needDelKeys = new util.ArrayList[String]()
    val it = needDelTimeList.iterator()
    while (it.hasNext){
      var needDelKey: String = null

      source match {
        case GATHER_SCHEDULED_KEY => needDelKey = GATHER_SCHEDULED_KEY + "_" + it.next()
        // The iterator must still advance here or the while loop would never end.
        case _ => it.next()
      }

      if(needDelKey != null){
        needDelKeys.add(needDelKey)
      }
    }

    if(needDelKeys.size() > 0){
      import scala.collection.JavaConverters._
      needDelKeys.asScala.foreach{
        key => del(key, db)
      }
    }
  }
}

/**
 * batchSize, gatherMetas and threadNum are read and written by every sink instance in the JVM.
 */
object ScheduledSink extends Serializable {

  private val log = LoggerFactory.getLogger(this.getClass)
  // 当前批次(默认50条)处理的车辆集合对应的gatherMeta信息集合
  var gatherMetas: util.Map[(String, Int), GatherMeta] = new util.concurrent.ConcurrentHashMap[(String, Int), GatherMeta]()

  // 线程序号(从0开始)
  var threadNum = new AtomicInteger(0)

  // 默认每批次处理50条数据后，及时插库删除该缓存集
  private var batchSize: Int = 50

  // 每条消息检测初始化
  private def initPerRecord(nameSpace: String, startTime: Int, hbaseUtil: HbaseHelper, workNames: Array[String]): Unit = {
    // Locking the object lets concurrent sinks create each GatherMeta once; the entry is stored
    // only after every check passes, so a failed check is retried on the next record of that day.
    this.synchronized {
      if(!gatherMetas.containsKey(nameSpace,startTime)){
        // startTime is in seconds; a startTime of 1000 gives an endTime of 87400.
        val endTime = startTime + 24 * 3600
        val dateFormat = new SimpleDateFormat("yyyyMM")
        // Scaled to milliseconds and formatted as yyyyMM in the default time zone, naming the
        // monthly tables.
        val yearAndMonth = dateFormat.format(1000L * startTime)
        // This table is checked without the namespace argument, unlike the report tables.
        val gatherStateTable = GATHER_STATUS_TABLE_PREFIX + yearAndMonth

        // 检测聚集状态表是否存在
        if (!hbaseUtil.tableExist(gatherStateTable)) {
          throw new Exception("hbase table:" + gatherStateTable + " does not exist.")
        }

        // 检查各报表hbase表是否存在
        validateTableExist(nameSpace, yearAndMonth, workNames, hbaseUtil)

        // 构造gatherMeta对象
        val gatherMeta = new GatherMeta(nameSpace, startTime, endTime, yearAndMonth, gatherStateTable)
        gatherMetas.put((nameSpace, startTime), gatherMeta)
      }
    }
  }

  /**
   * Each worker class must declare a static SINK_TABLE_NAME; a name ending in "_" is monthly, so
   * "t_" becomes "t_" + yearAndMonth, and the first missing table throws.
   */
  private def validateTableExist(nameSpace: String, yearAndMonth: String, wokerStrs: Array[String], hbaseUtil: HbaseHelper): Unit = {
    for (workerName <- wokerStrs) {
      val clazz = Class.forName(workerName)
      var table = clazz.getDeclaredField("SINK_TABLE_NAME").get(null).asInstanceOf[String]
      if (table.endsWith("_")) {
        table = clazz.getDeclaredField("SINK_TABLE_NAME").get(null).asInstanceOf[String] + yearAndMonth
      }
      log.info("hbase sink table " + nameSpace + ":" + table)
      if (!hbaseUtil.tableExist(nameSpace, table)) {
        throw new Exception("hbase table:" + table + " does not exist.")
      }
    }
  }

}
