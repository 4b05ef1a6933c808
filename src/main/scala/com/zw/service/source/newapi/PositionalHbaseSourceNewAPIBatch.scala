/*
 * Loads one running day of position rows from HBase for the known monitors. Monitor ids come from
 * SourceUtils.loadVcid, and each id becomes a row range from the day's start to the next day's
 * start. Scanned rows are decoded into Positional objects, grouped per monitor, sorted by time and
 * joined with the monitor info from Redis. The constructor fills the inherited ss and context
 * fields that load reads.
 */
package com.zw.service.source.newapi

import java.util

import com.redislabs.provider.redis.RedisContext
import com.zw.api.newapi.SourceNewAPI
import com.zw.core.RuntimeContext
import com.zw.platform.domain.basicinfo.MonitorInfo
import com.zw.service.conf.ConfKeys
import com.zw.service.entity.{PhType, Positional}
import com.zw.service.util.PhTypeUtil
import org.apache.commons.lang3.StringUtils
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.client.{Result, Scan}
import org.apache.hadoop.hbase.filter.MultiRowRangeFilter
import org.apache.hadoop.hbase.filter.MultiRowRangeFilter.RowRange
import org.apache.hadoop.hbase.io.ImmutableBytesWritable
import org.apache.hadoop.hbase.mapreduce.TableInputFormat
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.SparkSession
import org.slf4j.{Logger, LoggerFactory}

/**
  * 位置数据(HBase POSITIONAL): row key rpad(reverse(MONITOR_ID),20,'0'), a 0 byte, the position time
  * yyyyMMddHHmmss as BIGINT; cells MONITOR_ID, PLATE_NUMBER, LONGTITUDE, LATITUDE, SPEED, GPS_MILE, VALID.
  */
class PositionalHbaseSourceNewAPIBatch(saprkSession: SparkSession, runtimeContext: RuntimeContext) extends SourceNewAPI[Positional] {

  private val log: Logger = LoggerFactory.getLogger(this.getClass)
  sourceChinese = "位置数据"
  ss = saprkSession
  context = runtimeContext

  /**
    * 运行日各监控对象按时间排序的位置数据及其监控对象信息
    */
  override def load(): RDD[(String, (Iterable[Positional], MonitorInfo))] = {
    // start and end are 14-digit yyyyMMddHHmmss longs. For example, a running date at midnight on
    // day D gives D followed by 000000 and D+1 followed by 000000, matching the time part of the
    // row key.
    val time = context.getRunningDate
    val start = time.toString("yyyyMMddHHmmss").toLong
    val end = time.plusDays(1).toString("yyyyMMddHHmmss").toLong
    // Ids are collected to the driver because the row ranges are built there, so every id ends up
    // in one filter.
    val vcids = SourceUtils.loadVcid(ss, context).collect()
    log.info(s"${sourceChinese}:${time.toString("yyyy-MM-dd")},监控对象数量:${vcids.length}")
    // With no monitors no ranges can be built, so an empty RDD is returned without scanning.
    if (vcids.isEmpty) {
      return ss.sparkContext.emptyRDD
    }
    val ranges = new util.ArrayList[RowRange]()
    vcids.foreach(id => {
      // The prefix is the reversed id right-padded with '0' to 20 characters, followed by the
      // separator byte. For example, id 123 gives 321 followed by seventeen zeros. rightPad does
      // not shorten an id longer than 20 characters.
      val prefix = Bytes.add(Bytes.toBytes(StringUtils.rightPad(id.reverse, 20, '0')), RuntimeContext.phoneixSplitBytes)
      // The start is inclusive and the end exclusive, so a position stamped exactly at the next
      // midnight falls into the next day.
      ranges.add(new RowRange(Bytes.add(prefix, PhTypeUtil.toBytes(start, PhType.BIGINT)), true,
        Bytes.add(prefix, PhTypeUtil.toBytes(end, PhType.BIGINT)), false))
    })
    val conf = new Configuration(ss.sparkContext.hadoopConfiguration)
    SourceUtils.setHbaseCommonParam(conf)
    conf.set(TableInputFormat.INPUT_TABLE, context.getHbaseNameSpace + ":" + ConfKeys.ORIGINAL_HBASE_TABLE_POSITIONAL)
    val scan = new Scan()
    // A one-pass batch scan over a whole day gains nothing from the block cache.
    scan.setCacheBlocks(false)
    scan.setFilter(new MultiRowRangeFilter(ranges))
    // TableInputFormat rebuilds the scan from this string, so the filter has to be set before the
    // conversion.
    conf.set(TableInputFormat.SCAN, SourceUtils.convertScanToString(scan))

    val positions = ss.sparkContext.newAPIHadoopRDD(conf, classOf[TableInputFormat], classOf[ImmutableBytesWritable], classOf[Result])
      .map(row => toPositional(row._2))
      .map(p => (p.getMonitorId.toString, p))
      .groupByKey()
    val monitors = SourceUtils.getMonitorRDD(context, new RedisContext(ss.sparkContext))
    // The left outer join keeps monitors that have no Redis info and gives them an empty
    // MonitorInfo. Monitors that have Redis info but no positions are dropped, and each list is
    // sorted ascending by vtime.
    positions.leftOuterJoin(monitors).map { case (id, (list, monitorInfo)) =>
      (id, (list.toList.sortBy(_.getVtime.longValue()).toIterable, monitorInfo.getOrElse(new MonitorInfo)))
    }
  }

  private def toPositional(result: Result): Positional = {
    val p = new Positional
    // Bytes 21 to 28 of the key are the BIGINT time, after the 20-byte id prefix and the separator
    // at index 20.
    setAttribute[java.lang.Long](p.setVtime(_), result.getRow.slice(21, 29), PhType.BIGINT)
    setAttribute[java.lang.Long](result, p.setMonitorId(_), "MONITOR_ID".getBytes, PhType.BIGINT)
    setAttribute[String](result, p.setMonitorName(_), ConfKeys.POSITIONAL_PLATE_NUMBER, PhType.VARCHAR)
    setAttribute[java.lang.Double](result, p.setLongitude(_), ConfKeys.POSITIONAL_LONGTITUDE, PhType.DOUBLE)
    setAttribute[java.lang.Double](result, p.setLatitude(_), ConfKeys.POSITIONAL_LATITUDE, PhType.DOUBLE)
    setAttribute[java.lang.Double](result, p.setGpsSpeed(_), ConfKeys.POSITIONAL_SPEED, PhType.DOUBLE)
    setAttribute[java.lang.Double](result, p.setGpsMileage(_), ConfKeys.POSITIONAL_GPS_MILE, PhType.DOUBLE)
    setAttribute[Integer](result, p.setValid(_), "VALID".getBytes, PhType.INTEGER)
    p
  }
}
