/*
 * Copies monitor, group and organization records from MySQL into Phoenix tables, one run per
 * client for the running date. `load` reads the MySQL tables over JDBC and registers them as temp
 * views. It then builds a map from client primary key to client id. For each client it runs one
 * join query and writes three projections of the result. Each projection is deduplicated and
 * overwritten into a table under that client's id as namespace.
 */
package com.zw.service.source.newapi

import java.util.Properties

import com.redislabs.provider.redis.RedisContext
import com.zw.api.newapi.SourceNewAPI
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.entity.Positional
import org.apache.spark.sql.{DataFrame, Encoder, Encoders, SQLContext, SaveMode, SparkSession}
import org.joda.time.DateTime
import org.slf4j.{Logger, LoggerFactory}

import scala.reflect.ClassTag

/**
  * @Description:业务数据mysql版本
  */
class MonitorInfoMysqlSource(saprkSession: SparkSession, runtimeContext: RuntimeContext)  extends SourceNewAPI[Positional] {
  /**
   * Supplies Kryo-based encoders, such as the one the tuple `map` in `getClientInfo` needs.
   */
  implicit def kryoEncoder[A](implicit ct: ClassTag[A]): Encoder[A] = Encoders.kryo[A](ct)

  private val log: Logger = LoggerFactory.getLogger(this.getClass)
  sourceChinese = "位置相关离线"
  ss = saprkSession
  context = runtimeContext
  var rContext: RedisContext = _
  var time: DateTime = _
  /**
    * @Description: reload数据
    */
  override def load() = {
    // `time` is stored in a field and formatted as yyyyMMdd into the `day` column of every row
    // written.
    time = context.getRunningDate()
    val timeStr = time.toString("yyyyMMdd")
    val monitor_info = "monitor_info"
    val group_info = "group_info"
    val organization_info = "organization_info"
    val url = context.getMysqlUrl()
    val properties = {
      val properties = new Properties()
      properties.setProperty("user", context.getMysqlUsername())
      properties.setProperty("password", context.getMysqlPassword())
      properties
    }
    // Keys are client primary keys matched against `client_info_id` in the query below. Values are
    // client ids used as Phoenix namespaces.
    val nameSpaceMap: Map[String, String] = getClientInfo(ss.sqlContext,url,properties)
    ss.sqlContext.read.jdbc(url, monitor_info, properties).createOrReplaceTempView("monitor_info")
    ss.sqlContext.read.jdbc(url, group_info, properties).createOrReplaceTempView("group_info")
    ss.sqlContext.read.jdbc(url, organization_info, properties).createOrReplaceTempView("organization_info")
    //遍历所有的云架构
    nameSpaceMap.foreach(item=>{
      val clientid = item._1
      val nameSpace = item._2
      // `explode` gives one row per entry of comma-separated `group_ids`: "3,7" yields rows with
      // group_ID 3 and 7. The left joins keep monitors lacking a matching organization or group.
      // `reverse` turns monitor id "123" into "321".
      val res = ss.sql(s"select a.*,c.name group_name from ( select  '$timeStr' as day,a.monitor_name ,  a.organization_id enterprise_ID, b.name enterprise_name,explode(split(a.group_ids,','))  group_ID, a.monitor_id, reverse(a.monitor_id) REVERSE_monitor_id " +
        s"from monitor_info a  " +
        s"left join organization_info b on a.organization_id = b.id and b.flag=1 and b.client_info_id = $clientid where a.flag=1 and a.client_info_id =$clientid )a " +
        s"left join group_info c on a.group_id = c.id and c.flag=1 and c.client_info_id = $clientid")
      res.createOrReplaceTempView("res_tab")
      // A failed write skips that client's remaining writes, but the loop moves on to the next
      // client.
      try{
        saveRelEmpMonitor(res,nameSpace)
        saveRelGroupMonitor(res,nameSpace)
        saveRelEmpGroup(res,nameSpace)
      } catch {case e:Exception=>  log.error("同步监控对象信息出错",e)}
    })
    // The return value is always empty; the work is the Phoenix writes done above.
    ss.sparkContext.emptyRDD[(String,(Iterable[Positional], MonitorInfo))]
  }

  /**
    * 以各个云架构的主键id为key、client_id为value
    */
  private def getClientInfo (sqlContext: SQLContext, url: String, properties: Properties): Map[String,String]={
    val client_details = "`oauth-center`.oauth_client_details";
    sqlContext.read.jdbc(url, client_details, properties).select("id","client_id").distinct()
      .map(row=>{
        // `id` is read as `Any` and stringified, so any numeric key type becomes a map key.
        val id = row.getAs[Any]("id")//主键id
        val clientId = row.getAs[String]("client_id") //clientId
        (id.toString,clientId)
      }).collect().toMap
  }

  /**
    * 保存rel_emp_group
    */
  private def saveRelEmpGroup(res: DataFrame,nameSpace:String): Unit ={
    val relEmpGroup = res.selectExpr("day", "cast(group_id as long)", "enterprise_ID")
    saveData(nameSpace, relEmpGroup, "rel_emp_group")
  }

  /**
    * 保存rel_group_monitor
    */
  private def saveRelGroupMonitor(res: DataFrame,nameSpace:String): Unit ={
    val relGroupMonitor = res.selectExpr("day", "cast(group_id as long)", "group_name", "monitor_id", "REVERSE_monitor_id")
    saveData(nameSpace, relGroupMonitor, "rel_group_monitor")
  }

  /**
    * 初始化全量数据
    */
  private def saveRelEmpMonitor(res: DataFrame,nameSpace:String): Unit ={
    val relEmpMonitor = res.select("day", "enterprise_ID", "enterprise_name", "monitor_id", "REVERSE_monitor_id")
    saveData(nameSpace, relEmpMonitor, "REL_EMP_MONITOR")
  }

  /**
    * 去重后覆盖写入phoenix表 nameSpace.table
    */
  private def saveData(nameSpace: String, relEmpGroup: DataFrame, table: String): Unit ={
    // A monitor in two groups gives two rows in `res`. The `REL_EMP_MONITOR` projection has no
    // group columns, so those rows are identical and `distinct` collapses them.
    relEmpGroup.distinct()
      .write
      .format("org.apache.phoenix.spark")
      .mode(SaveMode.Overwrite)
      .option("zkUrl", s"${context.getZkQuorum}:${context.getZkPort}:${context.getHbaseZnode}")
      .option("table", nameSpace+"."+table)
      .save()
  }

}
