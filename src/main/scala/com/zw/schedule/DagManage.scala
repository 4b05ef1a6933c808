/*
 * Turns per-client JSON settings into job entities and runs them for each planned date.
 * initSegServiceEntity works out the plan dates, drops clients not listed in run_client, and
 * copies the service templates each client names, keeping only the transforms it configured. join
 * then walks every entity and date, dropping leftover temp views and setting the running date
 * before singleThreadRun runs each service. singleThreadRun builds the source, sink and transforms
 * by reflection. join relies on the planDate and params that initSegServiceEntity fills in.
 */
package com.zw.schedule;

import java.util
import java.util.Properties

import com.alibaba.fastjson.JSON
import com.zw.api.newapi.{SinkNewAPI, SourceNewAPI, TransformNewAPI}
import com.zw.core.RuntimeContext
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.SparkSession
import org.joda.time.format.DateTimeFormat
import org.joda.time.DateTime
import org.slf4j.LoggerFactory
import org.springframework.beans.BeanUtils

import scala.collection.mutable.ArrayBuffer

class DagManage {

  private val log = LoggerFactory.getLogger(this.getClass)

  /**
    * 初始化SegServiceEntity
    */
  def initSegServiceEntity(props: Properties, segMap: util.HashMap[String, String], serviceMap: scala.collection.mutable.Map[Int, ArrayBuffer[ServiceEntity]], args: Array[String],clientCodeMap:util.HashMap[String,String]): util.List[SegServiceEntity] = {
    //获取调度日期,可能包含多天
    val days = getRuningDate(props)

    //根据日期、segMap、serviceMap，生成SegServiceEntity
    import scala.collection.JavaConverters._
    val arrays = new util.ArrayList[SegServiceEntity]

    // This context is the shared template: its namespace is reset for each client just before that
    // client's RuntimeContext is built from it, so the order of those two calls matters.
    val context = new RuntimeContext
    //设置了仅允许某几个平台执行
    val str = props.getProperty("run_client")
    //允许的平台列表
    var runClientList:Array[String] = Array()
    // When run_client is absent the list stays empty, so no client is filtered out.
    if(str != null){
      //统一使用大写
      runClientList = str.toUpperCase.split(",")
    }

    //比较时客户名字转换为大写
    if(runClientList.size>0){
      // The match ignores case: run_client "a,b" becomes "A","B", so key "a" is kept and key "c"
      // is removed. filterNot builds a new set first, so removing from segMap does not disturb the
      // loop.
      segMap.keySet().asScala.filterNot(k=> runClientList.contains(k.toUpperCase)).foreach(segMap.remove(_))
    }
    // Every entity built below gets this same list of dates.
    context.planDate = days.toList
    context.setting.putAll(props.asScala.asJava)
    for (k <- segMap.asScala) {
      val entity = new SegServiceEntity
      entity.name = k._1
      context.setHbaseNameSpace(entity.name.toUpperCase)
      entity.params = new RuntimeContext(context)

      //1、 设置Clientid
      entity.params.set("clientid",clientCodeMap.get(entity.name))

      // Each value is a JSON object keyed by service code, and each entry is an object keyed by
      // transform code. For example {"3":{"10":{},"11":{}}} keeps service 3 with transforms 10 and
      // 11. A key that is not numeric makes toInt throw.
      val serviceObject = JSON.parseObject(k._2)
      //2、设置source、transform、sink
      serviceObject.keySet().asScala.foreach(code => {
        // Service codes that have no template in serviceMap are skipped.
        if (serviceMap.contains(code.toInt)) {
          //客户配置的trans
          val transCodes = serviceObject.getJSONObject(code).keySet().asScala.toList.map(_.toInt)
          serviceMap.get(code.toInt).get.foreach(s => {
            val ss = new ServiceEntity
            // The template is copied so that setting transform below gives the copy a new filtered
            // list and leaves the template's list untouched for other clients.
            BeanUtils.copyProperties(s, ss)
            //仅保留客户配置的transform
            if (s.transform != null) {
              ss.transform = ss.transform.asScala.filter(e => transCodes.contains(e.code)).toList.asJava
            }
            entity.service.add(ss)
          })
        }
      })
      arrays.add(entity)
    }

    arrays
  }

  /**
    * 获取调度日期
    */
  private def getRuningDate(props: Properties): Array[DateTime] = {
    var days: Array[DateTime] = Array()
    if (StringUtils.isNotBlank(props.get("plan_date").asInstanceOf[String])) {
      //有时间的情况下选中的时间版本
      val rerunTimes: String = props.get("plan_date").asInstanceOf[String]
      val dtFmt = DateTimeFormat.forPattern("yyyy-MM-dd")
      // A comma takes precedence over "~". A range runs inclusively from the first date to the
      // second: a start date and the day two days after it give three days. If the start is later
      // than the end, no dates result.
      if (rerunTimes.contains(",")) {
        days=rerunTimes.split(",").map(x=>{dtFmt.parseDateTime(x)})
      } else if (rerunTimes.contains("~")) {
        val startDate = dtFmt.parseDateTime(rerunTimes.split("~")(0))
        val endDate = dtFmt.parseDateTime(rerunTimes.split("~")(1))
        var date = startDate
        while (!date.isAfter(endDate)) {
          days = days :+ date
          date = date.plusDays(1)
        }
      } else {
        days = Array(dtFmt.parseDateTime(rerunTimes))
      }
    } else {
      //使用当天的前一天时间运行
      days = days :+ new DateTime().withMillisOfDay(0).minusDays(1)
    }
    days
  }

  def join(list: java.util.List[SegServiceEntity], sparkSession: SparkSession): Unit = {
    import scala.collection.JavaConverters._
    for (segServiceEntity <- list.asScala) {
      join(segServiceEntity,sparkSession)
    }
  }

  def join(segServiceEntity: SegServiceEntity, sparkSession: SparkSession): Unit = {
    log.info(s"开始执行平台： ${segServiceEntity.name},${segServiceEntity.getParams.getClientid}")
    for (runningDate <- segServiceEntity.params.planDate) {
        log.info("执行日期：{}", runningDate.toString("yyyy-MM-dd"))
        //清空上次残留的数据
        clearTempView(sparkSession)
        segServiceEntity.params.setRunningDate(runningDate)
        singleThreadRun(segServiceEntity, sparkSession)
    }
    log.info("End Of All.")
  }

  /**
    * 清除临时表
    */
  private def clearTempView(sparkSession: SparkSession) = {
    //删除临时表和全局临时表
    sparkSession.sqlContext.tableNames("default").foreach(sparkSession.catalog.dropTempView(_))
    sparkSession.sqlContext.tableNames("global_temp").foreach(sparkSession.catalog.dropGlobalTempView(_))
  }

  /**
    * 单线程执行
    */
  private def singleThreadRun(segServiceEntity: SegServiceEntity, sparkSession: SparkSession): Unit = {
    val context = segServiceEntity.params
    import scala.collection.JavaConverters._
    segServiceEntity.service.asScala.foreach(service => {
      log.info(s"Start job:${service.name},date:${segServiceEntity.params.getRunningDate.toString("yyyy-MM-dd")}")
      // The code is set before the source is built, so the source's constructor sees this
      // service's code.
      context.setCode(service.getCode)
      val sourceClass = Class.forName(service.source).getConstructor(classOf[SparkSession], classOf[RuntimeContext])
      val instance = sourceClass.newInstance(sparkSession, context)
      // An instance that is not a SourceNewAPI is skipped without loading or writing anything.
      if (instance.isInstanceOf[SourceNewAPI[_]]) {
        //设置HBase连接参数
        val zkUrl = context.getZkQuorum
        val zkPort = context.getZkPort
        val hbaseMaster = context.getHbaseMaster
        val hbaseZnode = context.getHbaseZnode
        // These HBase settings go on the session-wide Hadoop configuration, so later jobs in the
        // same session see the last values set.
        sparkSession.sparkContext.hadoopConfiguration.set("hbase.zookeeper.quorum", zkUrl)
        sparkSession.sparkContext.hadoopConfiguration.set("hbase.zookeeper.property.clientPort", zkPort)
        sparkSession.sparkContext.hadoopConfiguration.set("hbase.master", hbaseMaster)
        sparkSession.sparkContext.hadoopConfiguration.set("zookeeper.znode.parent", hbaseZnode)
        val inputRDD = instance.asInstanceOf[SourceNewAPI[Any]].load()

        val sinkClass = Class.forName(service.sink)
        val sink = sinkClass.newInstance.asInstanceOf[SinkNewAPI]
        sink.open(context)

        // Each transform reads the same loaded input, and each transform's two-part result is
        // written to the same sink. If there are no transforms, nothing is written.
        if (service.transform != null && service.transform.size > 0) {
          for (trans <- service.transform.asScala) {
            val transformClass = Class.forName(trans.clazz).getConstructor(classOf[SparkSession], classOf[RuntimeContext])
            val transform = transformClass.newInstance(sparkSession, context).asInstanceOf[TransformNewAPI[Any]]
            val outputRDD = transform.process(inputRDD)
            sink.output(outputRDD._1, outputRDD._2)
          }
        }
      }
    })
  }

}
