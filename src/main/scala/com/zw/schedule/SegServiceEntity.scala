/*
 * Groups one named segment with a shared RuntimeContext and an ordered list of ServiceEntity
 * entries, each exposed through bean getters and setters.
 */
package com.zw.schedule

import java.util

import com.zw.core.RuntimeContext

import scala.beans.BeanProperty

class SegServiceEntity extends Serializable{

  @BeanProperty
  var name : String = _
  @BeanProperty
  var params : RuntimeContext = _

  @BeanProperty
  var service :util.List[ServiceEntity] = new util.ArrayList[ServiceEntity]()

}
