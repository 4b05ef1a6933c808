/*
 * Holds job settings under string keys in a concurrent map, with typed getters and setters for
 * Phoenix, HBase, ZooKeeper, Redis and MySQL connection values, a code, a running date and a list
 * of plan dates. Setters go through set, which refuses null keys and values. Most getters call
 * toString on the stored value, so reading a key that was never set throws NullPointerException.
 */
package com.zw.core

import java.util.concurrent.ConcurrentHashMap

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 *
 * 运行上下文
 */
class RuntimeContext  extends Serializable {

  /**
   * Copies every entry of param, and ConcurrentHashMap.putAll throws NullPointerException if param
   * holds a null key or value.
   */
  def this(param:java.util.Map[String,Object]){
      this()
      setting.putAll(param)
  }

  /**
   * Copies the settings entries and reuses the same planDate list, so the two contexts share the
   * list but not their maps.
   */
  def this( runtimeContext: RuntimeContext){
    this()
    setting.putAll(runtimeContext.setting)
    planDate = runtimeContext.planDate
  }

  /**
   * Stays null until assigned, and of the shown code only the copy constructor assigns it.
   */
  var planDate:List[DateTime] = _

  /**
   * Backing store for every getter and setter, keyed by the private names below.
   */
  val setting = new ConcurrentHashMap[String,Object]()

  private val code = "code"
  private val phoenixUrl = "phoenix.url"
  private val supplementDate = "supplementDate"
  private val hbaseZookeeperQuorum = "hbase.zookeeper.quorum"
  private val zookeeperPort = "zookeeperPort"
  private val hbaseMaster = "hbase.master"
  private val hbaseNameSpace = "hbase.name.space"
  private  val hbaseZnode = "hbase.znode"

  private val redisHost = "redis.host"
  private val redisPort = "redis.port"
  private val redisPassword = "redis.password"
  private val redisHosts = "redis.hosts"

  private val mysqlUrl = "mysql.url"
  private val mysqlUsername = "mysql.username"
  private val mysqlPassword = "mysql.password"

  private val readVcIdFromHBase = "readVcIdFromHBase"
  private val runningDate = "running.date"
  private val clientid = "clientid"

   def getClientid:String = setting.get(clientid).toString
  def getPhoenixUrl():String = setting.get(phoenixUrl).toString

  def getHbaseZnode():String = setting.get(hbaseZnode).toString

  def setHbaseZnode(value:String) = set(hbaseZnode,value)

  def getZkPort():String = setting.get(zookeeperPort).toString

  def setZkPort(value:String) = set(zookeeperPort,value)

  def getZkQuorum():String = setting.get(hbaseZookeeperQuorum).toString

  def setZkQuorum(value:String) = set(hbaseZookeeperQuorum,value)

  /**
   * An absent key reads as false; the setter stores text, so the value is parsed.
   */
  def getReadVcIdFromHBase():Boolean = setting.getOrDefault(readVcIdFromHBase,java.lang.Boolean.FALSE).toString.toBoolean

  def setReadVcIdFromHBase(value:String) = set(readVcIdFromHBase,value)


  def getMysqlUrl():String = setting.get(mysqlUrl).toString

  def getMysqlUsername():String = setting.get(mysqlUsername).toString

  def getMysqlPassword():String = setting.get(mysqlPassword).toString

  def setMysqlUrl(value:String) = set(mysqlUrl,value)

  def setMysqlUsername(value:String) = set(mysqlUsername,value)

  def setMysqlPassword(value:String) = set(mysqlPassword,value)

  def getRedisHost():String = setting.get(redisHost).toString

  def getRedisPort():String = setting.get(redisPort).toString

  def getRedisPassword():String = setting.get(redisPassword).toString

  def getRedisHosts():String = setting.get(redisHosts).toString

  def setRedisHost(value:String) = set(redisHost,value)

  def setRedisPort(value:String) = set(redisPort,value)

  def setRedisPassword(value:String) = set(redisPassword,value)

  def setRedisHosts(value:String) = set(redisHosts,value)

  def getHbaseMaster():String = setting.get(hbaseMaster).toString

  def setHbaseMaster(value:String) = set(hbaseMaster,value)

  def getHbaseNameSpace():String = setting.get(hbaseNameSpace).toString

  def setCode(value:Integer) = set(code,value)

  /**
   * A missing code unboxes from null to 0 instead of throwing.
   */
  def getCode():Int = setting.get(code).asInstanceOf[Int]

  def setHbaseNameSpace(value:String) = set(hbaseNameSpace,value)

  /**
   * Accepts either a DateTime or a yyyyMMdd string under the key. A string is parsed once and the
   * DateTime is written back, so later calls skip parsing. An absent key returns null, and a
   * string in another format makes parseDateTime throw IllegalArgumentException.
   */
  def getRunningDate() : DateTime = {
    if(setting.get(runningDate).isInstanceOf[String]){
      val dateStr = setting.get(runningDate).toString
      val dateTime = DateTimeFormat.forPattern(RuntimeContext.dateTimeformatStr_yyyyMMdd).parseDateTime(dateStr)
      setting.put(runningDate,dateTime)
    }
    setting.get(runningDate).asInstanceOf[DateTime]
  }

  def setRunningDate(date : DateTime) = set(runningDate,date)

  /**
   * These checks name the offending key in the message, which ConcurrentHashMap.put's own
   * NullPointerException would not.
   */
  def set(key: String, value: Object): Unit = {
    if (key == null) {
      throw new NullPointerException("null key")
    }
    if (value == null) {
      throw new NullPointerException("null value for " + key)
    }
    setting.put(key, value)
  }
}

object RuntimeContext extends Serializable{

  val phoneixSplitBytes = Array[Byte](0)

  val dateTimeformatStr_yyyyMMddHHmmss = "yyyyMMddHHmmss"
  val dateTimeformatStr_yyyyMMdd = "yyyyMMdd"
  val dateTimeformatStr_yyyyMM = "yyyyMM"

  /**
   * Has the same text as the private key that getRunningDate reads, so entries stored under this
   * name are what that getter parses.
   */
  val runningDate = "running.date"

}
