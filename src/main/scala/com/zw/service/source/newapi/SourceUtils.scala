/*
 * Shared helpers for the HBase and Redis sources: client timeouts, scan serialization for
 * TableInputFormat, and the running day's monitor ids and monitor info from the Redis
 * monitor-config db. Config keys are a monitor id followed by MILEAGE_CONFIRM_STUFFIX, and both
 * Redis readers strip that suffix to recover the id.
 */
package com.zw.service.source.newapi

import com.redislabs.provider.redis.{RedisConfig, RedisContext, RedisEndpoint}
import com.zw.conf.GatherKeys
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.conf.ConfKeys
import com.zw.service.impl.ReportWorker
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.client.Scan
import org.apache.hadoop.hbase.mapreduce.TableMapReduceUtil
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SparkSession

object SourceUtils {

  /**
    * Redis db of the monitor configs (<monitor id> + MILEAGE_CONFIRM_STUFFIX)
    */
  private val MONITOR_CONFIG_DB = 10

  /**
    * HBase 客户端公共参数
    */
  def setHbaseCommonParam(conf: Configuration): Unit = {
    // setIfUnset keeps a znode parent that is already configured. The scanner and RPC timeouts are
    // always overwritten with 600000 ms, which is ten minutes.
    conf.setIfUnset(GatherKeys.ZOOKEEPER_ZNODE_PARENT, GatherKeys.ZOOKEEPER_ZNODE_PARENT_VALUE)
    conf.set(GatherKeys.HBASE_CLIENT_SCANNER_TIMEOUT_PERIOD, "600000")
    conf.set(GatherKeys.HBASE_RPC_TIMEOUT, "600000")
  }

  def convertScanToString(scan: Scan): String = TableMapReduceUtil.convertScanToString(scan)

  /**
   * Each call builds a new endpoint for the config db from the context's Redis settings. The port
   * must parse as an integer, or toInt throws.
   */
  private def monitorConfig(context: RuntimeContext): RedisConfig = new RedisConfig(RedisEndpoint(
    host = context.getRedisHost, port = context.getRedisPort.toInt, auth = context.getRedisPassword, dbNum = MONITOR_CONFIG_DB))

  /**
    * 运行日的监控对象id: those with a config in Redis, and with readVcIdFromHBase also those in the
    * running day's VEHICLE_TYPE_STATS_DAY.
    */
  def loadVcid(ss: SparkSession, context: RuntimeContext): RDD[String] = {
    implicit val redisConfig: RedisConfig = monitorConfig(context)
    // A key such as 123 followed by the suffix yields id 123.
    val fromRedis = new RedisContext(ss.sparkContext).fromRedisKeyPattern("*" + ConfKeys.MILEAGE_CONFIRM_STUFFIX)
      .map(_.stripSuffix(ConfKeys.MILEAGE_CONFIRM_STUFFIX))
    // The call above must register global_temp.MONITOR_INFO_CACHE, or the query fails on a missing
    // view. Only this branch runs distinct, because an id may come from both Redis and HBase,
    // while Redis keys within one db are already unique.
    if (context.getReadVcIdFromHBase) {
      new PositionalHbaseSourceNewAPIBatch(ss, context).loadMonitorInfoDayCache(ss, context.getRunningDate, context)
      fromRedis.union(ss.sql("select cast(MONITOR_ID as string) from global_temp.MONITOR_INFO_CACHE").rdd.map(_.getString(0)))
        .distinct()
    } else {
      fromRedis
    }
  }

  /**
    * 监控对象id -> 监控对象信息, from the Redis configs
    */
  def getMonitorRDD(context: RuntimeContext, rContext: RedisContext): RDD[(String, MonitorInfo)] = {
    implicit val redisConfig: RedisConfig = monitorConfig(context)
    // This uses the same key pattern as loadVcid, so the ids here match the keys of the grouped
    // positions they are joined to. Each JSON value is parsed by ReportWorker.toMonitorInfo.
    rContext.fromRedisKV("*" + ConfKeys.MILEAGE_CONFIRM_STUFFIX).map { case (key, json) =>
      (key.stripSuffix(ConfKeys.MILEAGE_CONFIRM_STUFFIX), ReportWorker.toMonitorInfo(json))
    }
  }
}
