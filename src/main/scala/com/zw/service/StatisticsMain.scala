package com.zw.service

/**
 * Entry point of the statistics program: settings file first, then "local" to run Spark in this JVM.
 */
object StatisticsMain {

  def main(args: Array[String]): Unit = {
    new StatisticsServer().run(args)
  }
}
