/*
 * Shared codes for heartbeat and alarm message types, and the alarm level.
 */
package com.zw.conf;

public class DevopsConstant {

    public static String MESSAGE_TYPE_HEART = "MT_00001";
    public static String MESSAGE_TYPE_ALARM = "MT_00002";
    public static int WAIT_DATA_ALARM = 2;  //报警message_level=2

    
}
