/*
 * Starts the statistics job. It loads the properties file named by the first argument and builds a
 * Kryo-serialized SparkSession that carries the Redis settings. It then reads the data-flow JSON
 * into two views: the open services, keyed by code, and each client's service JSON and client id,
 * keyed by client name. DagManage turns these maps into per-client entities, and join runs them on
 * the session.
 */
package com.zw.service

import java.io.FileInputStream
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}

import java.util.Properties

import com.alibaba.fastjson.JSON
import com.zw.conf.GatherKeys
import com.zw.core.GatherServer
import com.zw.schedule.{DagManage, ServiceEntity}
import org.apache.spark.sql.SparkSession
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._
import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

/**
 * 统计程序: reads the settings and the data flow, then runs every client's services for each plan date.
 */
class StatisticsServer extends GatherServer {

  private val log = LoggerFactory.getLogger(this.getClass)

  /**
   * args(0) must be the properties path, so a missing argument throws before Spark starts. The
   * stream is closed even when load fails.
   */
  override def running(args: Array[String], isLocal: Boolean, isTest: Boolean): Unit = {
    val props = new Properties()
    val in = new FileInputStream(args(0))
    try props.load(in) finally in.close()

    // The spark.redis.* settings give the Redis connector its default endpoint for every Redis
    // read in this session.
    val builder = SparkSession.builder().appName("statistics")
      .config("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
      .config("spark.redis.host", props.getProperty(GatherKeys.REDIS_HOST))
      .config("spark.redis.port", props.getProperty(GatherKeys.REDIS_PORT))
      .config("spark.redis.auth", props.getProperty(GatherKeys.REDIS_PWD))
    // Without the local flag no master is set here, so the master comes from the launch
    // environment.
    if (isLocal) {
      builder.master("local[*]")
    }
    val ss = builder.getOrCreate()

    // 数据流: services by code, and each client's id and service -> transform codes
    val flow = JSON.parseObject(new String(Files.readAllBytes(Paths.get(props.getProperty(GatherKeys.DATA_FLOW_JSON_FILE))), StandardCharsets.UTF_8))
    // Closed services are dropped. Several open services may share a code, so each code maps to a
    // list kept in file order.
    val serviceMap = mutable.Map[Int, ArrayBuffer[ServiceEntity]]()
    flow.getJSONArray("services").toJavaList(classOf[ServiceEntity]).asScala.filter(_.open)
      .foreach(s => serviceMap.getOrElseUpdate(s.code, ArrayBuffer()) += s)
    // Both maps are keyed by client name, so a later client with the same name overwrites the
    // earlier one in both. segMap stores each client's services object as raw JSON text.
    val segMap = new java.util.HashMap[String, String]()
    val clientCodeMap = new java.util.HashMap[String, String]()
    flow.getJSONArray("clients").asScala.map(_.asInstanceOf[com.alibaba.fastjson.JSONObject]).foreach(client => {
      segMap.put(client.getString("name"), client.getJSONObject("services").toJSONString)
      clientCodeMap.put(client.getString("name"), client.getString("clientId"))
    })
    log.info(s"services:${serviceMap.keys.mkString(",")}, clients:${segMap.keySet().asScala.mkString(",")}")

    // initSegServiceEntity combines the maps and arguments into entities, and join runs them with
    // this session.
    val dagManage = new DagManage
    dagManage.join(dagManage.initSegServiceEntity(props, segMap, serviceMap, args, clientCodeMap), ss)
  }
}
