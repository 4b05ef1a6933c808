/*
 * Holds the fixed parameters of one gathering run in immutable form. It also hands out the start
 * and end times as Phoenix BIGINT bytes for building row keys.
 */
package com.zw.service.entity;

import com.zw.service.util.PhTypeUtil;

import java.io.Serializable;

/**
 * One gathering run of a namespace: the day [startTime, endTime) in epoch seconds, its month and the
 * status table of that month.
 */
public class GatherMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String nameSpace;
    private final Integer startTime;
    private final Integer endTime;
    private final String yearAndMonth;
    private final String gatherStateTable;

    /**
     * The constructor stores its arguments unchecked, so null values and an end before the start
     * are accepted.
     */
    public GatherMeta(String nameSpace, Integer startTime, Integer endTime, String yearAndMonth, String gatherStateTable) {
        this.nameSpace = nameSpace;
        this.startTime = startTime;
        this.endTime = endTime;
        this.yearAndMonth = yearAndMonth;
        this.gatherStateTable = gatherStateTable;
    }

    public String nameSpace() {
        return nameSpace;
    }

    public Integer startTime() {
        return startTime;
    }

    public Integer endTime() {
        return endTime;
    }

    public String yearAndMonth() {
        return yearAndMonth;
    }

    public String gatherStateTable() {
        return gatherStateTable;
    }

    public byte[] startTimeBytes() {
        // Widens the Integer to a long and encodes it as an 8-byte Phoenix BIGINT; for example
        // 86400 becomes the encoding of 86400L. A null startTime gives an empty array.
        return PhTypeUtil.toBytes(startTime, PhType.BIGINT);
    }

    public byte[] endTimeBytes() {
        return PhTypeUtil.toBytes(endTime, PhType.BIGINT);
    }
}
