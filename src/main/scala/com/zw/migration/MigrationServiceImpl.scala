package com.zw.migration

import org.apache.hadoop.hbase.client.{Put, Result}

/**
  * 版本迁移: the same row with all of its cells, for the new table
  */
class MigrationServiceImpl extends Serializable {

  def migrate_positional_350_360_to_362(result: Result): Put = copy(result)

  def migrate_alarm_350_to_370(result: Result): Put = copy(result)

  private def copy(result: Result): Put = {
    val put = new Put(result.getRow)
    result.rawCells().foreach(put.add)
    put
  }
}
