package com.zw.service.source

object MigrationSource {

  /**
    * 参数中 源表 -> 目标表 映射的键
    */
  val TABLE_NAME_MAPPING = "table.name.mapping"
}
