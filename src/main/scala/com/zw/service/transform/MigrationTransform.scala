/*
 * Turns a DataFrame of (source table name, HBase Result) rows into rows of (target table name,
 * Put). Each partition reads the table-name mapping from params, keeping only String values and
 * trimming keys and values. Each row's Result is then passed to the MigrationServiceImpl method
 * chosen by its source table name. Rows whose table has no migration case produce no Put and are
 * dropped before the output Rows are built.
 */
package com.zw.service.transform

import java.util

import com.zw.api.Transform
import com.zw.migration.MigrationServiceImpl
import com.zw.service.source.MigrationSource
import org.apache.hadoop.hbase.client.{Put, Result}
import org.apache.spark.sql.{DataFrame, Encoders, Row}

import scala.collection.mutable
import scala.collection.JavaConverters._
import org.apache.spark.sql.RowFactory
import org.slf4j.LoggerFactory

class MigrationTransform extends Transform {
  private val log = LoggerFactory.getLogger(this.getClass)
  private var tableMapping: mutable.Map[String, String] = _

  /**
    * @param dataFrame    待处理的dataframe
    * @param params 额外参数
    * @return 处理后的(目标表名, put对象)行
    **/
  override def transform(dataFrame: DataFrame, params: util.Map[String, Object]): DataFrame = {
    implicit val encoder1 = Encoders.kryo[Option[(String, Put)]]
    implicit val encoder2 = Encoders.kryo[(String, Put)]
    implicit val encoder3 = Encoders.kryo[Row]
    dataFrame.mapPartitions(partiton => {
      val tableMappingParams = params.get(MigrationSource.TABLE_NAME_MAPPING).asInstanceOf[util.Map[String, Object]]
      // If the mapping is missing, require throws IllegalArgumentException and the partition's
      // task fails.
      require(tableMappingParams != null, s"缺少表映射参数，请配置${MigrationSource.TABLE_NAME_MAPPING}")
      tableMapping = tableMappingParams.asScala.filter(t => t._2.isInstanceOf[String])
        .map(t => (t._1.trim, t._2.asInstanceOf[String].trim))
      val migrationServiceImpl = new MigrationServiceImpl
      partiton.map(row => { //row为原表的一行数据,包含表名与result
        var put: Put = null
        val oriTable = row.getAs[String](0)
        val result = row.getAs[Result](1)
        // A source table with no mapping entry makes get throw NoSuchElementException, so every
        // table in the input needs an entry.
        val sinkTable = tableMapping.get(oriTable).get
        oriTable match {
          case "POSITIONAL" => put = migrationServiceImpl.migrate_positional_350_360_to_362(result)
          case "ALARM_HANDLE" => put = migrationServiceImpl.migrate_alarm_350_to_370(result)
          case null => log.error(s"${oriTable}为空，数据将丢弃")
          case x => log.error(s"${x}无表匹配。")
        }
        // Only a matched table sets put, so every other row becomes None and the filter below
        // removes it.
        if (put != null) {
          Some(sinkTable, put)
        } else None
      })
    }).filter(_.isDefined).map(_.get)
      .map(t => {
        RowFactory.create(t._1, t._2)
      })
  }
}
