package com.zw.util

import com.zw.core.RuntimeContext
import com.zw.service.entity.PhType
import com.zw.service.util.PhTypeUtil
import org.apache.hadoop.hbase.client.Put
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.types._

object SparkUtils {

  /**
    * In a row-key array: a 0 byte here, after a VARCHAR part, as Phoenix separates them.
    */
  val sepFlag = "\u0000"

  private val FAMILY = "0".getBytes
  /**
    * Phoenix's empty column, so that every row has a cell.
    */
  private val EMPTY_COLUMN = "_0".getBytes

  private def phType(dataType: DataType): PhType = dataType match {
    case LongType => PhType.BIGINT
    case IntegerType | ShortType => PhType.INTEGER
    case ByteType => PhType.TINYINT
    case DoubleType => PhType.DOUBLE
    case FloatType => PhType.FLOAT
    case BooleanType => PhType.BOOLEAN
    case _ => PhType.VARCHAR
  }

  /**
    * One Put a row: the row key is the named columns (names matched ignoring case) encoded by their
    * Spark type, in order; every other non-null column is a cell of family "0" under its upper-cased
    * name.
    */
  def df2put(df: DataFrame, rowKey: Array[String]): RDD[Put] = {
    val fields = df.schema.fields
    val keyIndexes = rowKey.map(name =>
      if (name == sepFlag) -1 else df.schema.fieldIndex(fields.find(_.name.equalsIgnoreCase(name)).getOrElse(
        throw new IllegalArgumentException(s"row key column $name is not in ${df.columns.mkString(",")}")).name))
    val cellIndexes = fields.indices.filterNot(keyIndexes.contains).toArray
    val types = fields.map(f => phType(f.dataType))
    val names = fields.map(_.name.toUpperCase.getBytes)
    df.rdd.map(row => {
      val key = keyIndexes.map(i =>
        if (i < 0) RuntimeContext.phoneixSplitBytes else PhTypeUtil.toBytes(row.get(i).asInstanceOf[AnyRef], types(i)))
      val put = new Put(Array.concat(key: _*))
      put.addColumn(FAMILY, EMPTY_COLUMN, Array.emptyByteArray)
      cellIndexes.foreach(i => if (!row.isNullAt(i)) {
        put.addColumn(FAMILY, names(i), PhTypeUtil.toBytes(row.get(i).asInstanceOf[AnyRef], types(i)))
      })
      put
    })
  }
}
