package com.zw.service.parition

import org.apache.spark.Partitioner

class BalancePartitioner(numParts: Int) extends Partitioner {
  private var num = 0

  override def numPartitions: Int = numParts

  // Hands out partitions in round-robin order, ignoring the key
  override def getPartition(key: Any): Int = {
    // numParts must be positive; zero throws ArithmeticException.
    val currentIndex = num % numParts
    num += 1
    // Wrapping keeps num below numParts, so it never overflows.
    num = num % numParts
    currentIndex
  }
}
