/*
 * Seeds MySQL with two OAuth clients and their enterprises, groups and monitors, empties both
 * clients' Phoenix relation tables, runs the statistics job once, and reads the Phoenix tables
 * back over JDBC. The old rows for client ids 11 and 12 are deleted before inserting, so a rerun
 * does not hit duplicate keys. The assertions check the monitor–enterprise, group–monitor and
 * group–enterprise relations for both clients.
 */
package com.zw.service.source.newapi

import java.sql.DriverManager
import java.util.Properties

import com.zw.Services
import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ListBuffer

class MonitorInfoMysqlSourceTest {

  /**
   * Opens a new connection for each query and closes it in the finally block, even when the query
   * throws. Namespace mapping is switched on so that a name such as TESTA.REL_EMP_MONITOR resolves
   * to the TESTA namespace.
   */
  private def phoenix(sql: String): List[String] = {
    val props = new Properties()
    props.setProperty("phoenix.schema.isNamespaceMappingEnabled", "true")
    val conn = DriverManager.getConnection(Services.settings.getProperty("phoenix.url"), props)
    try {
      val rs = conn.createStatement().executeQuery(sql)
      val rows = ListBuffer[String]()
      // JDBC columns are 1-based. Each row becomes its column values joined by "|", and a null
      // column shows up as "null".
      while (rs.next()) rows += (1 to rs.getMetaData.getColumnCount).map(rs.getObject).mkString("|")
      rows.toList
    } finally conn.close()
  }

  @Test
  def eachClientsMonitorsAndGroupsAreWrittenToItsPhoenixTables(): Unit = {
    Seq("monitor_info", "organization_info", "group_info").foreach(t => Services.mysql(s"delete from $t where client_info_id in (11, 12)"))
    Services.mysql("delete from `oauth-center`.oauth_client_details where id in (11, 12)")
    Services.mysql("insert into `oauth-center`.oauth_client_details (id, client_id) values (11, 'testa'), (12, 'testb')")
    Services.mysql("insert into organization_info (id, name, client_info_id) values (101, '企业一', 11), (103, '企业三', 12)")
    Services.mysql("insert into group_info (id, name, client_info_id) values (301, '分组一', 11), (302, '分组二', 11), " +
      "(303, '分组三', 12), (304, '分组四', 12)")
    Services.mysql("insert into monitor_info (monitor_id, monitor_name, organization_id, group_ids, client_info_id) values " +
      "(1, '车1', 101, '301', 11), (2, '车2', 101, '301,302', 11), (6, '车6', 103, '303', 12), (7, '车7', 103, '303,304', 12)")
    // Clears the three relation tables in each client namespace, six tables in all.
    for (ns <- Seq("TESTA", "TESTB"); table <- Seq("REL_EMP_MONITOR", "REL_GROUP_MONITOR", "REL_EMP_GROUP")) {
      Services.clear(s"$ns:$table")
    }

    // Only "testa" is passed, yet the TESTB assertions below expect rows, so one run writes the
    // relations of every client found in MySQL.
    Services.runStatistics("2024-03-01", "testa", ("testa", "11", """{"7":{}}"""))

    // REVERSE_MONITOR_ID equals MONITOR_ID here because single-digit ids read the same reversed.
    // DAY is the run date as yyyyMMdd.
    assertEquals(List("20240301|101|企业一|1|1", "20240301|101|企业一|2|2"),
      phoenix("select DAY, ENTERPRISE_ID, ENTERPRISE_NAME, MONITOR_ID, REVERSE_MONITOR_ID from TESTA.REL_EMP_MONITOR order by MONITOR_ID"))
    // Monitor 2 has group_ids "301,302", so it yields one row per group: three rows for testa.
    assertEquals(List("301|分组一|1", "301|分组一|2", "302|分组二|2"),
      phoenix("select GROUP_ID, GROUP_NAME, MONITOR_ID from TESTA.REL_GROUP_MONITOR order by GROUP_ID, MONITOR_ID"))
    // Each group is tied to the enterprise of its monitors. Both 301 and 302 hold only monitors of
    // enterprise 101.
    assertEquals(List("301|101", "302|101"), phoenix("select GROUP_ID, ENTERPRISE_ID from TESTA.REL_EMP_GROUP order by GROUP_ID"))
    assertEquals(List("103|6", "103|7"), phoenix("select ENTERPRISE_ID, MONITOR_ID from TESTB.REL_EMP_MONITOR order by MONITOR_ID"))
    assertEquals(List("303|6", "303|7", "304|7"), phoenix("select GROUP_ID, MONITOR_ID from TESTB.REL_GROUP_MONITOR order by GROUP_ID, MONITOR_ID"))
    assertEquals(List("303|103", "304|103"), phoenix("select GROUP_ID, ENTERPRISE_ID from TESTB.REL_EMP_GROUP order by GROUP_ID"))
  }
}
