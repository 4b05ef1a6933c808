package com.zw.api

import com.zw.core.RuntimeContext
import org.apache.spark.sql.Row

/**
  * 逐条输出接口: open, 每条记录 process, 最后 close
  */
trait Sink extends Serializable {

  def open(context: RuntimeContext): Unit

  def process(row: Row): Unit

  def close(): Unit
}
