package com.zw.ws.common

object PublicVariable {

  /**
    * Redis db of the gather-meta keys (scheduled_<day> …), the gather sources' default db
    */
  val REDIS_HBASE_DATABASE: Int = 1
}
