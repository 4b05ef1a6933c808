/*
 * A GatherServer whose running override only logs an error and exits the JVM, so no batch gather
 * takes place. The private getGatherDays helper works out which days to gather as epoch-second
 * Ints. It takes them from a comma-separated "source.gather.days" parameter when one is given, and
 * otherwise steps one day at a time from an advance start time.
 */
package com.zw.service

import java.text.DateFormat
import java.util.Properties

import com.zw.conf.GatherKeys
import com.zw.core.GatherServer
import com.zw.util.TimeUtil
import org.slf4j.LoggerFactory

import scala.collection.mutable.ArrayBuffer

class BatchGatherServer extends GatherServer {

  private val DEFAULT_NAME = "zwkj"
  private val MILLISECOND_DAY = 86400000L

  private val log = LoggerFactory.getLogger(this.getClass)
  private var props: Properties = _

  /**
   * Sets the JVM-wide "user.dir" system property to the given path.
   */
  def this(thisPath: String){
    this()
    System.setProperty("user.dir", thisPath)
  }

  /**
   * Exits with status 1 after logging, so nothing after this call runs.
   */
  override def running(args: Array[String], isLocal: Boolean, isTest: Boolean): Unit = {
    log.error("Batch Gather is not supported in this version.")
    System.exit(1)
  }

  private def getGatherDays(dateFormat: DateFormat, params: java.util.Map[String, Object]): Array[Int] = {
    // Now minus one day in milliseconds; the generated range must stay below it.
    val currentTime = System.currentTimeMillis() - MILLISECOND_DAY
    val gatherAdvanceDay = params.getOrDefault("source.advance.day", GatherKeys.GATHER_SOURCE_ADVANCE_DAY).asInstanceOf[Int]

    val gatherAdvanceTime = TimeUtil.getAdvanceDayTime(gatherAdvanceDay)
    // The advance time is scaled by 1000, so it is treated as seconds and converted to
    // milliseconds.
    var gatherAdvanceTimeTmp = 1000L * gatherAdvanceTime

    var days: Array[Int] = null
    val gatherDaysObj = params.get("source.gather.days")

    // Each entry is parsed with dateFormat, and its millisecond time is truncated to whole seconds
    // as an Int.
    if (gatherDaysObj != null && gatherDaysObj.isInstanceOf[String] && "" != gatherDaysObj) {
      days = gatherDaysObj.asInstanceOf[String].trim.toLowerCase.split(",").map(dayStr => (dateFormat.parse(dayStr.trim.toLowerCase).getTime / 1000).toInt)
    } else {
      val daysTmp = ArrayBuffer.empty[Int]
      // For example, with a start exactly three days ago, it adds three days ago and two days ago,
      // then stops at yesterday because that is not strictly below currentTime.
      while (gatherAdvanceTimeTmp < currentTime) {
        dateFormat.format(gatherAdvanceTimeTmp)
        daysTmp += (gatherAdvanceTimeTmp / 1000).toInt
        gatherAdvanceTimeTmp += MILLISECOND_DAY
      }
      days = daysTmp.toArray
    }
    days
  }
}
