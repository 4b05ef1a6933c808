/*
 * Checks that BalancePartitioner ignores keys and hands out partitions in turn.
 */
package com.zw.service.parition

import org.junit.Assert._
import org.junit.Test

class BalancePartitionerTest {

  @Test
  def partitionsAreHandedOutRoundRobinWhateverTheKey(): Unit = {
    val partitioner = new BalancePartitioner(3)
    assertEquals(3, partitioner.numPartitions)
    // Seven calls over three partitions give 0,1,2,0,1,2,0, a null key included.
    assertEquals(List(0, 1, 2, 0, 1, 2, 0), List("a", "a", "b", null, 5, "a", "z").map(partitioner.getPartition))
  }
}
