/*
 * Holds one day's alarm totals for a monitor and alarm type.
 */
package com.zw.service.entity.supervision

case class AlarmDay(DAY: String, MONITOR_ID: Long,  ALARM_TYPE: Int,ALARM_TOTAL: Int, KILOMETERS_ALARM_TOTAL: Int, ALARM_HANDLE_NUM: Int)
