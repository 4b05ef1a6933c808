/*
 * Checks that SortTransform orders rows ascending by the day column.
 */
package com.zw.service

import com.zw.TestSpark
import org.junit.Assert._
import org.junit.Test

class SortTransformTest {

  @Test
  def rowsAreOrderedByDay(): Unit = {
    val ss = TestSpark.session
    import ss.implicits._
    // yyyyMMdd strings sort in date order, and n holds each row's expected position.
    val df = Seq(("20240303", 3), ("20240301", 1), ("20240302", 2)).toDF("day", "n")
    val sorted = new SortTransform().transform(df, new java.util.HashMap[String, Object]())
    assertEquals(List(1, 2, 3), sorted.collect().map(_.getInt(1)).toList)
  }
}
