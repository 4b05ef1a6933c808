package com.zw

import org.apache.spark.sql.SparkSession

/**
  * One local SparkSession for the tests, set up as the start sets it up (Surefire keeps Spark on
  * loopback through spark.driver.* system properties).
  */
object TestSpark {

  lazy val session: SparkSession = SparkSession.builder()
    .master("local[2]")
    .appName("test")
    .config("spark.sql.shuffle.partitions", "2")
    .config("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
    .getOrCreate()
}
