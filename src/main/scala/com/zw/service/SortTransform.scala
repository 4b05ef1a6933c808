/*
 * A Transform that returns the DataFrame sorted ascending by "day" and ignores params.
 */
package com.zw.service

import com.zw.api.Transform
import org.apache.spark.sql.DataFrame

class SortTransform extends Transform {
  override def transform(dataFrame: DataFrame, params: java.util.Map[String, Object]): DataFrame = {
    dataFrame.sort("day")
  }
}
