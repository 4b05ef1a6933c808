/*
 * Feeds MigrationTransform a Kryo-encoded dataset of (table name, HBase Result) rows together with
 * a table-name mapping. It checks that each row becomes a Put for the mapped table with the same
 * key and cell. It also checks that a table missing from the mapping makes the Spark job fail.
 */
package com.zw.service.transform

import java.util

import com.zw.TestSpark
import com.zw.service.source.MigrationSource
import org.apache.hadoop.hbase.client.{Put, Result}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.hadoop.hbase.{Cell, KeyValue}
import org.apache.spark.SparkException
import org.apache.spark.sql.{DataFrame, Encoders, Row}
import org.junit.Assert._
import org.junit.Test

class MigrationTransformTest {

  /**
   * Builds a Result with a single cell in family "0", qualifier "C".
   */
  private def result(row: String, value: String): Result = Result.create(Array[Cell](
    new KeyValue(Bytes.toBytes(row), Bytes.toBytes("0"), Bytes.toBytes("C"), Bytes.toBytes(value))))

  /**
   * The i-th table gets key "row<i>" and value "v<i>". The Kryo encoder stores each Row as one
   * binary column.
   */
  private def rows(tables: String*): DataFrame = TestSpark.session.createDataset(
    tables.zipWithIndex.map { case (t, i) => Row(t, result(s"row$i", s"v$i")) })(Encoders.kryo[Row])

  /**
   * The mapping is nested under MigrationSource.TABLE_NAME_MAPPING inside the parameter map.
   */
  private def params(mapping: (String, String)*): util.Map[String, Object] = {
    val m = new util.HashMap[String, Object]()
    mapping.foreach { case (k, v) => m.put(k, v) }
    val p = new util.HashMap[String, Object]()
    p.put(MigrationSource.TABLE_NAME_MAPPING, m)
    p
  }

  @Test
  def rowsBecomePutsForTheMappedTables(): Unit = {
    // " POSITIONAL_NEW " carries spaces, and the expected name has none, so mapped names are
    // trimmed.
    val out = new MigrationTransform().transform(rows("POSITIONAL", "ALARM_HANDLE"),
      params("POSITIONAL" -> " POSITIONAL_NEW ", "ALARM_HANDLE" -> "ALARM_NEW")).collect()
      .map(r => (r.getString(0), r.getAs[Put](1))).sortBy(_._1)

    // Sorting puts ALARM_NEW first, so out(1) is POSITIONAL's row, which was row0.
    assertEquals(List("ALARM_NEW", "POSITIONAL_NEW"), out.map(_._1).toList)
    val put = out(1)._2
    assertEquals("row0", Bytes.toString(put.getRow))
    // Compares the 2 bytes at the cell's value offset in its backing array with "v0".
    assertEquals("v0", Bytes.toString(put.get(Bytes.toBytes("0"), Bytes.toBytes("C")).get(0).getValueArray,
      put.get(Bytes.toBytes("0"), Bytes.toBytes("C")).get(0).getValueOffset, 2))
  }

  @Test
  def aTableMissingFromTheMappingFails(): Unit = {
    // ALARM_HANDLE has no mapping. The failure is raised inside a Spark task and reaches the
    // driver wrapped in a SparkException.
    val e = assertThrows(classOf[SparkException], () =>
      new MigrationTransform().transform(rows("POSITIONAL", "ALARM_HANDLE"), params("POSITIONAL" -> "P2")).collect())
    assertTrue(e.getMessage, e.getMessage.contains("NoSuchElementException"))
  }
}
