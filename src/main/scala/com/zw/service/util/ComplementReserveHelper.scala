/*
 * Fills in province and city for groups of vehicle position rows that share one (longitude,
 * latitude) pair, and queues each row key with its resolved PositionInfoEntity in a
 * caller-supplied flush buffer. complement runs three lookups in a fixed order: the in-memory LRU
 * map, then the HBase position-info table, then batched reverse-geocoding calls to the AMap web
 * API. Each stage passes on only the groups it could not resolve. Results from HBase and from the
 * web API are added to the LRU map, and web API results are also written back to HBase. Because of
 * this, later batches of the same coordinates stop at the cheaper stages.
 */
package com.zw.service.util

import java.net.URLEncoder

import com.alibaba.fastjson.{JSON, JSONArray}
import org.apache.commons.httpclient.HttpClient
import org.apache.commons.httpclient.methods.GetMethod
import org.apache.hadoop.hbase.client._
import org.apache.hadoop.hbase.util.Bytes
import org.slf4j.LoggerFactory

import scala.collection.mutable.ListBuffer

import com.zw.service.conf.ConfKeys
import com.zw.service.entity.{PhType, PositionInfoEntity}
import com.zw.util.{HbaseHelper, LRULinkedHashMap}

class ComplementReserveHelper {

  /**
   * Passed to Scan.setCacheBlocks, so positional scans do not fill the region server block cache.
   */
  private val cache: Boolean = false

  /**
   * Passed to Scan.setBatch, which caps how many columns of one row come back in a single Result.
   */
  private val scanBatchSize: Int = 1000

  private val log = LoggerFactory.getLogger(this.getClass)

  import ConfKeys._

  /**
    * 对于位置信息相关的元数据，只要获取省和地市
    */
  private def createPositionalGetMeta(row: Array[Byte]): Get = {
    // Reads only city and province, because those are the only two fields searchInHbase inspects.
    // Block caching is off for these point reads.
    val get = new Get(row)
    get.setCacheBlocks(false)
    get.addColumn(COLUMN_FAMILY, POSITION_INFO_CITY)
    get.addColumn(COLUMN_FAMILY, POSITION_INFO_PROVINCE)
    get
  }

  /**
   * Builds a range scan over the longitude and latitude columns. The start row is inclusive and
   * the stop row exclusive, following HBase Scan semantics.
   */
  def createPositionalScanMeta(startRow: Array[Byte], endRow: Array[Byte]): Scan = {
    val scan = new Scan()
    scan.setBatch(scanBatchSize)
    scan.setCacheBlocks(cache)
    scan.addFamily(COLUMN_FAMILY)
    scan.addColumn(COLUMN_FAMILY, POSITIONAL_LONGTITUDE)
    scan.addColumn(COLUMN_FAMILY, POSITIONAL_LATITUDE)
    scan.setStartRow(startRow)
    scan.setStopRow(endRow)
    scan
  }

  /**
   * Returns true once every coordinate group has a PositionInfoEntity queued in flushRecords, and
   * false if any group is still unresolved after the web API stage. key is the AMap API key.
   * allNum and failedNum are used only in the log message. Each stage's output becomes the next
   * stage's input, so a group is looked up at most once per stage.
   */
  def complement(key: String, allNum: Int, failedNum: Int, vcId: String, unHandleRecords: List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])],
                 flushRecords: scala.collection.mutable.ListBuffer[(Array[Byte], PositionInfoEntity)],
                 client: HttpClient,
                 hbaseUtil: HbaseHelper,
                 reserveMapping: LRULinkedHashMap[(Float, Float), PositionInfoEntity]): Boolean = {
    log.info(s"车辆ID:$vcId，共:${unHandleRecords.size}组经纬度需要映射城市关系。位置数据总共:${allNum}条, " +
      s"其中不规范的经纬度数据共:${failedNum}条。")
    var tmpRecords: List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])] = unHandleRecords
    tmpRecords = searchInCache(tmpRecords, flushRecords, reserveMapping)
    // The success count is the input size minus what remains. For example, 10 groups with 7 left
    // after the cache gives success 3 and failure 7. Later steps repeat this cumulative count
    // against the original size.
    log.info(s"车辆ID:$vcId，step1：尝试从缓存中映射经纬度与城市关系 ----->截止目前成功:${unHandleRecords.size - tmpRecords.size}组，失败:${tmpRecords.size}组。")
    // Returning early skips the HBase round trip and any HTTP traffic once nothing is left to
    // resolve.
    if (tmpRecords.isEmpty) {
      return true
    }

    tmpRecords = searchInHbase(tmpRecords, flushRecords, hbaseUtil, reserveMapping)
    log.info(s"车辆ID:$vcId，step2：尝试从Hbase的${ORIGINAL_HBASE_TABLE_POSITION_INFO}表映射经纬度与城市关系 ----->截止目前成功:${unHandleRecords.size - tmpRecords.size}组，失败${tmpRecords.size}组。")
    if (tmpRecords.isEmpty) {
      return true
    }

    tmpRecords = searchInGaoDeBatch(key, tmpRecords, flushRecords, client, hbaseUtil, reserveMapping)
    log.info(s"车辆ID:$vcId，step3：尝试从高德地图映射经纬度与城市关系 ----->截止目前成功:${unHandleRecords.size - tmpRecords.size}组，失败:${tmpRecords.size}组。")
    if (tmpRecords.isEmpty) {
      return true
    }

    false
  }

  /**
   * Returns the groups whose coordinate pair is not in reserveMapping. For each hit, every row key
   * of the group is appended to flushRecords with the cached entity. Cache hits are not re-put
   * into the map, since addToCache keeps its false default.
   */
  private def searchInCache(unHandleRecords: List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])],
                            flushRecords: scala.collection.mutable.ListBuffer[(Array[Byte], PositionInfoEntity)],
                            reserveMapping: LRULinkedHashMap[(Float, Float), PositionInfoEntity]): List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])] = {
    unHandleRecords.map {
      record => {
        try {
          val positionInfoEntity = reserveMapping.get(record._1)
          if (positionInfoEntity == null) {
            Some(record)
          } else {
            putToFlushRecords(record._1, positionInfoEntity, record._2, flushRecords, reserveMapping)
            None
          }
        } catch {
          case ex: Exception =>
            log.error(s"尝试从内存中查找经纬度与城市映射关系异常。", ex)
            None
        }
      }
    }.filter(_.isDefined).map(_.get)
  }

  /**
   * Pairs every row key in keys with the same entity. With addToCache set, the entity is also
   * stored under mappingKey first, so later groups with the same coordinates are resolved by the
   * cache.
   */
  private def putToFlushRecords(mappingKey: (Float, Float),
                                positionInfoEntity: PositionInfoEntity,
                                keys: scala.collection.mutable.ListBuffer[Array[Byte]],
                                flushRecords: scala.collection.mutable.ListBuffer[(Array[Byte], PositionInfoEntity)],
                                reserveMapping: LRULinkedHashMap[(Float, Float), PositionInfoEntity],
                                addToCache: Boolean = false): Unit = {
    if (addToCache) {
      reserveMapping.put(mappingKey, positionInfoEntity)
    }
    keys foreach (key => flushRecords += Tuple2(key, positionInfoEntity))
  }

  /**
   * Issues one multi-get for all groups and pairs result i with input group i. Unresolved groups
   * are collected in order into tmpRecords. If the get or any step throws, the whole input list is
   * returned, so every group moves on to the web API stage.
   */
  private def searchInHbase(unHandleRecords: List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])],
                            flushRecords: scala.collection.mutable.ListBuffer[(Array[Byte], PositionInfoEntity)],
                            hbaseUtil: HbaseHelper,
                            reserveMapping: LRULinkedHashMap[(Float, Float), PositionInfoEntity]): List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])] = {
    val tmpRecords = scala.collection.mutable.ListBuffer[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])]()
    try {
      import scala.collection.JavaConverters._
      // The row key is the FLOAT encoding of longitude followed by that of latitude.
      // backfillPositionInfoToHbase writes rows with the same layout, so coordinates geocoded
      // earlier are found here.
      val gets = unHandleRecords.map(x => createPositionalGetMeta(Bytes.add(PhTypeUtil.toBytes(x._1._1, PhType.FLOAT), PhTypeUtil.toBytes(x._1._2, PhType.FLOAT)))).asJava
      val getResults = hbaseUtil.get("default", ORIGINAL_HBASE_TABLE_POSITION_INFO, gets)
      var i: Int = 0
      while (i < getResults.length) {
        val getResult = getResults(i)
        // A missing row or empty province counts as a miss. The cache is checked again because an
        // earlier group in this loop may have put the same coordinates into reserveMapping.
        if (getResult == null || getResult.getValue(COLUMN_FAMILY, POSITION_INFO_PROVINCE) == null) {
          val positionInfoEntity = reserveMapping.get(unHandleRecords(i)._1)
          if (positionInfoEntity == null) {
            tmpRecords += unHandleRecords(i)
          } else {
            putToFlushRecords(unHandleRecords(i)._1, positionInfoEntity, unHandleRecords(i)._2, flushRecords, reserveMapping)
          }
        } else {
          val reserve = PhTypeUtil.toObject(getResult.getValue(COLUMN_FAMILY, POSITION_INFO_CITY), PhType.VARCHAR)
          val province = PhTypeUtil.toObject(getResult.getValue(COLUMN_FAMILY, POSITION_INFO_PROVINCE), PhType.VARCHAR)
          // A group is resolved when city or province decodes to a value. Only when both are null
          // does it stay unresolved.
          if (reserve == null && province == null) {
            tmpRecords += unHandleRecords(i)
          } else {
            putToFlushRecords(unHandleRecords(i)._1,
              new PositionInfoEntity(province.asInstanceOf[String], reserve.asInstanceOf[String]),
              unHandleRecords(i)._2, flushRecords, reserveMapping, addToCache = true
            )
          }
        }
        i += 1
      }
      tmpRecords.toList
    } catch {
      case ex: Exception =>
        log.error(s"尝试从Hbase查找经纬度与城市映射关系异常。", ex)
        unHandleRecords
    }
  }

  /**
   * Per-coordinate variant of the web API stage, sending one request per group. A null entity
   * (non-200 status) falls back to the cache. Groups that throw are kept as unresolved.
   */
  private def searchInGaoDe(key: String,
                            unHandleRecords: List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])],
                            flushRecords: scala.collection.mutable.ListBuffer[(Array[Byte], PositionInfoEntity)],
                            client: HttpClient,
                            hbaseUtil: HbaseHelper,
                            reserveMapping: LRULinkedHashMap[(Float, Float), PositionInfoEntity]): List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])] = {
    // Restricts error logging to the first failing request in the call, so an unreachable service
    // does not flood the log.
    var logInitialization = false
    unHandleRecords.map {
      record => {
        val urlNotGo: String = "http://restapi.amap.com/v3/geocode/regeo?key=" + key + "&location=" + record._1._1 + "," + record._1._2
        try {
          val positionInfoEntity = sendHttpToGaoDe(key, urlNotGo, record._1, client, hbaseUtil, reserveMapping)
          if (positionInfoEntity == null) {
            val entity = reserveMapping.get(record._1)
            if (entity == null) {
              Some(record)
            } else {
              putToFlushRecords(record._1, entity, record._2, flushRecords, reserveMapping)
              None
            }
          } else {
            putToFlushRecords(record._1, positionInfoEntity, record._2, flushRecords, reserveMapping, addToCache = true)
            None
          }
        } catch {
          case ex: Exception =>
            if (!logInitialization) {
              // The API key is masked before the URL is logged.
              log.error(s"send http to gaode exception. ${urlNotGo.replace(s"key=$key", "key=***")}", ex)
              logInitialization = true
            }
            Some(record)
        }
      }
    }.filter(_.isDefined).map(_.get)
  }

  /**
    * 每批最多20组经纬度，批量请求高德逆地理编码
    */
  private def searchInGaoDeBatch(key: String,
                                 unHandleRecords: List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])],
                                 flushRecords: scala.collection.mutable.ListBuffer[(Array[Byte], PositionInfoEntity)],
                                 client: HttpClient,
                                 hbaseUtil: HbaseHelper,
                                 reserveMapping: LRULinkedHashMap[(Float, Float), PositionInfoEntity]): List[((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])] = {
    var logInitialization = false
    unHandleRecords.grouped(20).flatMap {
      list => {
        val unHandleMap: Map[(Float, Float), ((Float, Float), scala.collection.mutable.ListBuffer[Array[Byte]])] = unHandleRecords.map { x => (x._1, x) }.toMap
        // Coordinates are written as "lon,lat", joined with '|' and then URL-encoded as one
        // parameter. For example, (116.4, 39.9) and (121.5, 31.2) become 116.4,39.9|121.5,31.2
        // before encoding.
        val locparas: String = URLEncoder.encode(list.map { record => record._1._1 + "," + record._1._2 }.mkString("|"), "utf-8")
        val urlNotGo: String = s"http://restapi.amap.com/v3/geocode/regeo?key=$key&batch=true&location=$locparas"
        var positionInfoEntityList: List[PositionInfoEntity] = null
        try {
          positionInfoEntityList = sendHttpToGaoDeBatch(key, urlNotGo, list.map(_._1), client, hbaseUtil)
        } catch {
          case ex: Exception =>
            if (!logInitialization) {
              log.error(s"send http to gaode exception. ${urlNotGo.replace(s"key=$key", "key=***")}", ex)
              logInitialization = true
            }
        }
        if (positionInfoEntityList == null || positionInfoEntityList.isEmpty) {
          list
        } else {
          val lst: List[((Float, Float), ListBuffer[Array[Byte]])] = positionInfoEntityList.flatMap {
            positionInfoEntity => {
              val mappingKey: (Float, Float) = (positionInfoEntity.getLongitude, positionInfoEntity.getLatitude)
              // Lookup relies on getLongitude/getLatitude returning exactly the floats taken from
              // locList in getPositionInfoEntityBatch. A pair that is absent from unHandleMap
              // makes .get throw NoSuchElementException.
              val keys: ((Float, Float), ListBuffer[Array[Byte]]) = unHandleMap.get(mappingKey).get
              if (positionInfoEntity == null) {
                val cachedEntity = reserveMapping.get(mappingKey)
                if (cachedEntity == null) {
                  Some(keys)
                } else {
                  putToFlushRecords(mappingKey, cachedEntity, keys._2, flushRecords, reserveMapping)
                  None
                }
              } else {
                putToFlushRecords(mappingKey, positionInfoEntity, keys._2, flushRecords, reserveMapping, addToCache = true)
                None
              }
            }
          }
          lst
        }
      }
    }.toList
  }

  /**
   * Parses the batch response body and pairs the i-th element of its "regeocodes" array with
   * locList(i). The list is built by prepending, so its order is the reverse of the input. For
   * example, locList [a, b] yields [entity(b), entity(a)]. Callers match entities by coordinates,
   * not by position. An empty array gives an empty list, and more array elements than locations
   * throws IndexOutOfBoundsException.
   */
  def getPositionInfoEntityBatch(
                                  address: String,
                                  locList: List[(Float, Float)]
                                ): List[PositionInfoEntity] = {
    var list: List[PositionInfoEntity] = List[PositionInfoEntity]()
    val jsonArray: JSONArray = JSON.parseObject(address).getJSONArray("regeocodes")
    var dataList: List[com.alibaba.fastjson.JSONObject] = List[com.alibaba.fastjson.JSONObject]()

    for (i <- 0 to jsonArray.size() - 1) {
      val jsonObject = jsonArray.getJSONObject(i)
      dataList = jsonObject :: dataList
      val entity = new PositionInfoEntity(jsonArray.getJSONObject(i), locList(i)._1, locList(i)._2)
      list = entity :: list
    }

    list

  }

  /**
   * Sends one reverse-geocoding GET and returns null for any status other than 200. On success it
   * builds the entity from the body and persists it to HBase before returning it. Exceptions from
   * executeMethod propagate to the caller.
   */
  private def sendHttpToGaoDe(key: String,
                              urlNotGo: String,
                              unHandleRecords: (Float, Float),
                              client: HttpClient,
                              hbaseHelper: HbaseHelper,
                              reserveMapping: LRULinkedHashMap[(Float, Float), PositionInfoEntity]): PositionInfoEntity = {
    val getMethod: GetMethod = new GetMethod(urlNotGo)
    client.executeMethod(getMethod)
    val state: Int = getMethod.getStatusCode
    if (state != 200) {
      return null
    }
    val address: String = getMethod.getResponseBodyAsString
    val positionInfoEntity: PositionInfoEntity = new PositionInfoEntity(address, unHandleRecords._1, unHandleRecords._2)
    backfillPositionInfoToHbase(positionInfoEntity, hbaseHelper)
    positionInfoEntity
  }

  /**
   * Batch counterpart of sendHttpToGaoDe. It returns null on a non-200 status; otherwise it
   * returns every parsed entity after writing each one to HBase.
   */
  private def sendHttpToGaoDeBatch(
                                    key: String,
                                    urlNotGo: String,
                                    unHandleRecords: List[(Float, Float)],
                                    client: HttpClient,
                                    hbaseHelper: HbaseHelper
                                  ): List[PositionInfoEntity] = {

    val getMethod: GetMethod = new GetMethod(urlNotGo)
    client.executeMethod(getMethod)
    val state: Int = getMethod.getStatusCode
    if (state != 200) {
      return null
    }
    val address: String = getMethod.getResponseBodyAsString
    val positionInfoEntityList: List[PositionInfoEntity] = getPositionInfoEntityBatch(address, unHandleRecords)

    positionInfoEntityList.foreach(positionInfoEntity => backfillPositionInfoToHbase(positionInfoEntity, hbaseHelper))

    positionInfoEntityList
  }

  /**
   * Writes one row per coordinate pair, keyed the same way as the gets in searchInHbase, into the
   * default namespace. It stores nine address fields, though lookups read back only city and
   * province.
   */
  private def backfillPositionInfoToHbase(positionInfoEntity: PositionInfoEntity, hbaseHelper: HbaseHelper): Unit = {
    val put: Put = new Put(Bytes.add(PhTypeUtil.toBytes(positionInfoEntity.getLongitude, PhType.FLOAT),
      PhTypeUtil.toBytes(positionInfoEntity.getLatitude, PhType.FLOAT)))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_CITY, Bytes.toBytes(positionInfoEntity.getCity))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_PROVINCE, Bytes.toBytes(positionInfoEntity.getProvince))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_ADCODE, Bytes.toBytes(positionInfoEntity.getAdcode))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_TOWNSHIP, Bytes.toBytes(positionInfoEntity.getTownship))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_STREET, Bytes.toBytes(positionInfoEntity.getStreet))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_STREET_NUMBER, Bytes.toBytes(positionInfoEntity.getStreetNumber))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_DISTRICT, Bytes.toBytes(positionInfoEntity.getDistrict))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_CITY_CODE, Bytes.toBytes(positionInfoEntity.getCityCode))
    put.addColumn(COLUMN_FAMILY, POSITION_INFO_FORMATTED_ADDRESS, Bytes.toBytes(positionInfoEntity.getFormattedAddress))
    hbaseHelper.store("default", ORIGINAL_HBASE_TABLE_POSITION_INFO, put)
  }
}
