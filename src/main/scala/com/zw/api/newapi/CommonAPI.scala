/*
 * Loads named SQL statements from an XML resource, runs them on a Spark session and writes each
 * result to HBase. The caller sets sqlFilePath, ss and context before calling loadSqlFile, then
 * assigns its result to sqlMap before any runStat call. The fields are null until then.
 */
package com.zw.api.newapi

import com.alibaba.druid.sql.SQLUtils
import com.zw.core.RuntimeContext
import com.zw.service.sink.newapi.HBaseSink
import com.zw.util.SparkUtils
import org.apache.commons.lang3.StringUtils
import org.apache.spark.sql.{DataFrame, SparkSession}
import org.slf4j.LoggerFactory

trait CommonAPI extends Serializable{
  private val log = LoggerFactory.getLogger(this.getClass)

  var sqlFilePath:String = _
  var sqlMap:Map[String, String] = _
  var ss: SparkSession = _
  var context:RuntimeContext = _

  /**
    * 加工数据并保存至HBASE
    *
    * @param sink HBaseSink
    * @param step 步骤说明
    * @param sqlKey sql编号
    * @param outTable 输出表
    * @param rowKeyArrays Rowkey
    * @param cacheData 是否缓存
    * @param showData 是否打印数据
    */
  def runStat(sink: HBaseSink, step: String, sqlKey: String, outTable: String, rowKeyArrays: Array[String], cacheData:Boolean = false, showData:Boolean = false): Unit ={
    log.info( s"$step-开始")
    // Throws NoSuchElementException when sqlKey has no entry in sqlMap.
    val df = ss.sql(sqlMap.get(sqlKey)
      .get)
    //是否缓存数据
    if (cacheData) {
      // Registers the result as a temp view named sqlKey so later statements can select from it.
      // The DataFrame is not persisted.
      df.createOrReplaceTempView(sqlKey)
    }
    //是否显示数据内容
    if (showData) {
      log.info(s"$sqlKey 执行结果")
      df.printSchema()
      df.show(false)
    }
    saveDF2Hbase(sink, outTable, rowKeyArrays, df)
    log.info( s"$step-结束")
  }
  /**
    * hbase存储
    *
    * @param sink HBaseSink
    * @param rowKeyArrays rowKeyArrays
    */
  private def saveDF2Hbase(sink: HBaseSink, outTable: String, rowKeyArrays: Array[String], df: DataFrame): Unit = {
    // Builds HBase puts from the DataFrame using the rowKeyArrays columns.
    val out = SparkUtils.df2put(df, rowKeyArrays)
    sink.output(out, outTable)
  }

  /**
    * 加载sql文件
    * @return Map
    */
  def loadSqlFile(): Map[String,String] = {
    log.info(s"sqlFilePath:$sqlFilePath")
    val sql = xml.XML.load(getClass.getClassLoader.getResource(sqlFilePath))
    // Each child element's label becomes a key for its Hive-formatted, placeholder-replaced text.
    // With duplicate labels, toMap keeps the last one.
    sql.child.map(n=>(n.label, replaceDateAndClient(SQLUtils.formatHive(n.text) ,context))).toMap
  }
  /**
    * 系统参数变量替换: $runningDate , $clientId , $ym_runningDate , $ymd_runningDate
    * @param str String
    * @param context RuntimeContext
    */
  def replaceDateAndClient(str: String, context: RuntimeContext): String = {
    val runningDate = context.getRunningDate().toString("yyyyMMddHHmmss")
    val runningDate_ymd = context.getRunningDate().toString("yyyyMMdd")
    val runningDate_ym = context.getRunningDate().toString("yyyyMM")
    val clientId = context.getClientid
    // All tokens are replaced in one pass, so inserted values are not scanned again. For example,
    // "$ymd_runningDate" becomes the running date as yyyyMMdd.
    StringUtils.replaceEach(str, Array("$runningDate", "$clientId", "$ym_runningDate", "$ymd_runningDate"), Array(runningDate, clientId, runningDate_ym, runningDate_ymd))
  }
}
