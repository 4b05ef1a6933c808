/*
 * A mutable bean for one service, holding a name, an open flag, source and sink strings,
 * transforms and an integer code.
 */
package com.zw.schedule

import java.util

import scala.beans.BeanProperty

class ServiceEntity extends Serializable{

  @BeanProperty
  var name:String=_
  @BeanProperty
  var open:Boolean= _
  @BeanProperty
  var source:String=_
  /**
   * Starts null, unlike the service list in SegServiceEntity, which starts empty.
   */
  @BeanProperty
  var transform:util.List[TranscationEntity]=_
  @BeanProperty
  var sink:String=_
  @BeanProperty
  var code:Int = _
}
