/*
 * Test helpers against live servers configured by conf/statistics.properties: MySQL updates, Redis
 * by db, HBase scan, put and clear, a RuntimeContext for a namespace and day, and a full local
 * statistics run with a rewritten data-flow file. Cells builds and reads the Phoenix-encoded bytes
 * of the test data. settings and hbase are lazy, so the file and the HBase connection are opened
 * on first use, and that one connection is shared for the rest of the JVM.
 */
package com.zw

import java.io.{File, FileInputStream, FileOutputStream}
import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}
import java.sql.DriverManager
import java.util.Properties

import com.alibaba.fastjson.{JSON, JSONArray}
import com.zw.service.StatisticsServer
import org.apache.hadoop.hbase.client.{Connection, ConnectionFactory, Delete, Put, Result, Scan}
import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}

import scala.collection.JavaConverters._

/**
  * The servers of stubs/services.sh, reached with the shipped settings, and the statistics start run
  * on them for test clients.
  */
object Services {

  lazy val settings: Properties = {
    val props = new Properties()
    val in = new FileInputStream("conf/statistics.properties")
    try props.load(in) finally in.close()
    props
  }

  /**
   * Each call opens a new connection and closes it even on failure. params bind by position,
   * starting at 1, in the order given.
   */
  def mysql(sql: String, params: Any*): Unit = {
    val conn = DriverManager.getConnection(settings.getProperty("mysql.url"), settings.getProperty("mysql.username"),
      settings.getProperty("mysql.password"))
    try {
      val st = conn.prepareStatement(sql)
      params.zipWithIndex.foreach { case (p, i) => st.setObject(i + 1, p) }
      st.executeUpdate()
    } finally conn.close()
  }

  /**
    * Client 11's fleet: enterprises 101, 102; platforms 201, 202; vehicles 1..4 (and client 12's vehicle 5).
    */
  def fleet(): Unit = {
    // Deleting first lets the fixed ids be inserted again on every run, and client 12's rows are
    // cleared as well.
    Seq("monitor_info", "organization_info", "access_platform_info").foreach(t => mysql(s"delete from $t where client_info_id in (11, 12)"))
    mysql("insert into organization_info (id, name, organization_zone, industry_category_id, industry_category, client_info_id) " +
      "values (101, '企业一', '110105', '011', '道路运输', 11), (102, '企业二', '310101', '012', '危货运输', 11)")
    mysql("insert into access_platform_info (platform_id, name, create_time, client_info_id) " +
      "values (201, '平台一', '2024-01-01 00:00:00', 11), (202, '平台二', '2024-01-01 00:00:00', 11)")
    mysql("insert into monitor_info (monitor_id, monitor_name, organization_id, vehicle_type, plate_color, " +
      "industry_category_id, industry_category, platform_id, client_info_id) values " +
      "(1, '车1', 101, 1, 2, '011', '道路运输', 201, 11), (2, '车2', 101, 1, 1, '011', '道路运输', 201, 11), " +
      "(3, '车3', 101, 2, 2, '012', '危货运输', 202, 11), (4, '车4', 102, 2, 2, '012', '危货运输', 202, 11), " +
      "(5, '车5', 102, 1, 2, '011', '道路运输', 999, 12)")
  }

  /**
    * Runs f on a connection to Redis db `db`.
    */
  def redis[T](db: Int)(f: _root_.redis.clients.jedis.Jedis => T): T = {
    // The client authenticates before it selects the db. The connection is closed after f returns,
    // so f must not hand back anything that still reads through it.
    val jedis = new _root_.redis.clients.jedis.Jedis(settings.getProperty("redis.host"), settings.getProperty("redis.port").toInt)
    try {
      jedis.auth(settings.getProperty("redis.password"))
      jedis.select(db)
      f(jedis)
    } finally jedis.close()
  }

  /**
    * A RuntimeContext with the shipped settings, for one namespace (client 11) and running day.
    */
  def context(nameSpace: String, day: org.joda.time.DateTime): com.zw.core.RuntimeContext = {
    // The whole properties object becomes the context's settings map.
    val context = new com.zw.core.RuntimeContext(settings.asInstanceOf[java.util.Map[String, Object]])
    context.setHbaseNameSpace(nameSpace)
    context.setRunningDate(day)
    // clientid is always 11, whatever namespace is passed.
    context.set("clientid", "11")
    context
  }

  lazy val hbase: Connection = {
    val conf = HBaseConfiguration.create()
    conf.set("hbase.zookeeper.quorum", settings.getProperty("hbase.zookeeper.quorum"))
    conf.set("zookeeper.znode.parent", settings.getProperty("hbase.znode"))
    ConnectionFactory.createConnection(conf)
  }

  /**
   * Reads every row of the table into a list with a full scan.
   */
  def scan(table: String): List[Result] = {
    val t = hbase.getTable(TableName.valueOf(table))
    try t.getScanner(new Scan()).asScala.toList finally t.close()
  }

  def put(table: String, puts: Seq[Put]): Unit = {
    val t = hbase.getTable(TableName.valueOf(table))
    try t.put(puts.asJava) finally t.close()
  }

  def clear(tables: String*): Unit = tables.foreach(table => {
    val t = hbase.getTable(TableName.valueOf(table))
    // Deletes every row that a full scan finds. An empty table sends an empty delete list.
    try t.delete(new java.util.ArrayList(scan(table).map(r => new Delete(r.getRow)).asJava)) finally t.close()
  })

  /**
    * Runs the statistics start with the shipped settings and services, for these clients
    * (name, client id, enabled service codes).
    */
  def runStatistics(planDate: String, runClient: String, clients: (String, String, String)*): Unit = {
    // Each run gets a new temp directory that holds the rewritten data-flow and settings files.
    val dir = Files.createTempDirectory("statistics").toFile
    val flow = JSON.parseObject(new String(Files.readAllBytes(Paths.get("conf/dataflow.json")), StandardCharsets.UTF_8))
    val list = new JSONArray()
    // The services argument is spliced in as raw JSON; for example, {"8":{}} lists service code 8.
    // Names and ids must not contain quotes, or the JSON breaks.
    clients.foreach { case (name, id, services) =>
      list.add(JSON.parseObject(s"""{"name":"$name","clientId":"$id","services":$services}"""))
    }
    // This replaces the shipped clients, so only the clients given here exist for the run.
    flow.put("clients", list)
    val flowFile = new File(dir, "dataflow.json")
    Files.write(flowFile.toPath, flow.toJSONString.getBytes(StandardCharsets.UTF_8))
    val props = new Properties()
    // Copying keeps the run-specific keys out of the shared lazy settings.
    settings.stringPropertyNames().asScala.foreach(k => props.setProperty(k, settings.getProperty(k)))
    props.setProperty("plan_date", planDate)
    props.setProperty("run_client", runClient)
    props.setProperty("data.flow.json.file", flowFile.getPath)
    val settingsFile = new File(dir, "statistics.properties")
    val out = new FileOutputStream(settingsFile)
    try props.store(out, null) finally out.close()
    // running reads args(0), so the settings path goes first. The test flag is passed as true
    // directly.
    new StatisticsServer().running(Array(settingsFile.getPath, "local"), isLocal = true, isTest = true)
  }
}

/**
  * Phoenix-encoded row keys and cells of the test data.
  */
object Cells {

  import com.zw.service.entity.PhType
  import com.zw.service.util.PhTypeUtil
  import org.apache.hadoop.hbase.util.Bytes

  /**
   * A single zero byte placed between key parts.
   */
  val SEP: Array[Byte] = Array[Byte](0)

  def varchar(v: String): Array[Byte] = PhTypeUtil.toBytes(v, PhType.VARCHAR)

  def bigint(v: Long): Array[Byte] = PhTypeUtil.toBytes(v, PhType.BIGINT)

  def int(v: Int): Array[Byte] = PhTypeUtil.toBytes(v, PhType.INTEGER)

  def tinyint(v: Int): Array[Byte] = PhTypeUtil.toBytes(v, PhType.TINYINT)

  def double(v: Double): Array[Byte] = PhTypeUtil.toBytes(v, PhType.DOUBLE)

  /**
   * Concatenates the parts in order; for example, key(bigint(5), SEP) is 8 + 1 = 9 bytes.
   */
  def key(parts: Array[Byte]*): Array[Byte] = Bytes.add(parts.toArray)

  /**
    * A Put of family "0" with the given cells.
    */
  def put(row: Array[Byte], cells: (String, Array[Byte])*): Put = {
    val put = new Put(row)
    cells.foreach { case (q, v) => put.addColumn("0".getBytes, q.getBytes, v) }
    put
  }

  /**
   * Decodes the cell in family "0" with PhTypeUtil.toObject. An absent cell passes null to it.
   */
  def read(r: Result, column: String, t: PhType): Any = PhTypeUtil.toObject(r.getValue("0".getBytes, column.getBytes), t)
}
