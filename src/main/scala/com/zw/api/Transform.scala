package com.zw.api

import java.util

import org.apache.spark.sql.DataFrame

/**
  * 数据清洗接口
  */
trait Transform extends Serializable {

  /**
    * 数据源数据转换操作，包括数据清洗、格式化等操作
    *
    * @param dataFrame 数据源抽取后转换成的 DataFrame
    * @param params  自定义参数
    * @return 返回处理后的 DataFrame
    */
  def transform(dataFrame: DataFrame, params: util.Map[String,Object]): DataFrame
}
