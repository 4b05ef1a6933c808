/*
 * Serializable holder for code, clazz and name, with BeanProperty-generated Java getters and
 * setters.
 */
package com.zw.schedule

import scala.beans.BeanProperty

class TranscationEntity extends Serializable{

  /**
   * Defaults to 0 until set.
   */
  @BeanProperty
  var code:Int = _
  /**
   * Starts as null until set, as name does.
   */
  @BeanProperty
  var clazz:String=_
  @BeanProperty
  var name:String=_

}
