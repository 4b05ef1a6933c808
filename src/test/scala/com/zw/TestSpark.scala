package com.zw

import org.apache.spark.sql.SparkSession

/**
  * One local SparkSession for the tests, on loopback, set up as the start sets it up.
  */
object TestSpark {

  lazy val session: SparkSession = SparkSession.builder()
    .master("local[2]")
    .appName("test")
    .config("spark.driver.host", "127.0.0.1")
    .config("spark.driver.bindAddress", "127.0.0.1")
    .config("spark.ui.enabled", "false")
    .config("spark.sql.shuffle.partitions", "2")
    .config("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
    .getOrCreate()
}
