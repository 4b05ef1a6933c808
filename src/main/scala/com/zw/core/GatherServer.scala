/*
 * Startup base. run checks every argument, ignoring case, for the local and test flags, then
 * passes the flags and the arguments to running.
 */
package com.zw.core

/**
  * 程序启动基类: 参数中含 "local" 时本地运行, 含 "test" 时为测试运行
  */
abstract class GatherServer extends Serializable {

  def run(args: Array[String]): Unit = {
    val isLocal = args.exists(_.equalsIgnoreCase("local"))
    val isTest = args.exists(_.equalsIgnoreCase("test"))
    running(args, isLocal, isTest)
  }

  def running(args: Array[String], isLocal: Boolean, isTest: Boolean): Unit
}
