/*
 * Spark SQL schemas for building DataFrames from Rows.
 */
package com.zw.sql

import org.apache.spark.sql.types._

/**
 * carRelSchema builds a new StructType on each call. Every field is nullable by default, and field
 * order matters because Row values are matched by position.
 */
object SqlSchema {

  /**
    * 车辆静态信息(VEHICLE_TYPE_STATS_DAY), in the order its readers build their Rows
    */
  def carRelSchema(): StructType = StructType(Array(
    StructField("DAY", StringType),
    StructField("MONITOR_ID", LongType),
    StructField("VEHICLE_TYPE", IntegerType),
    StructField("ENTERPRISE_ID", LongType),
    StructField("PLATFORM_NAME", StringType),
    StructField("PLATFORM_ID", LongType),
    StructField("ENTERPRISE_NAME", StringType),
    StructField("INDUSTRY_CATEGORY_ID", StringType),
    StructField("INDUSTRY_CATEGORY", StringType),
    StructField("MONITOR_NAME", StringType),
    StructField("PLATE_COLOR", IntegerType),
    StructField("ENT_INDUSTRY_CATEGORY_ID", StringType),
    StructField("ENT_INDUSTRY_CATEGORY", StringType)
  ))
}
