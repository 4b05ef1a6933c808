/*
 * Shares one immutable Joda formatter for position times, so a single static instance can serve
 * every thread.
 */
package com.zw.service.util;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Converter {

    /**
     * Position times are yyyyMMddHHmmss numbers.
     */
    public static final DateTimeFormatter dft = DateTimeFormat.forPattern("yyyyMMddHHmmss");
}
