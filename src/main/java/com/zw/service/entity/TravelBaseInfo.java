/*
 * Holds the running counters and the last-seen position data while a vehicle's positions are
 * walked one by one. Speed decides between travelling and stopped through TRAVEL_SPEED.
 * setTimeAndMileDifferenceFlag detects time gaps, and initTravelBaseInfo resets the per-record
 * counters when the status flips. copy gives the snapshot that the originator and caretaker keep
 * while a status change is pending.
 */
package com.zw.service.entity;

/**
 * Running state of a travel or stop computation over one vehicle's positions.
 * status: 0 travelling, 1 stopped.
 */
public class TravelBaseInfo implements Cloneable {

    /**
     * A position faster than this (km/h) is moving, otherwise stopped.
     */
    public static final double TRAVEL_SPEED = 5.0;

    private boolean isTravelStatus;
    /**
     * Maximum gap in ms between two positions that still counts as continuous; it is compared with
     * lastVTime minus preTime.
     */
    private int timeDifference;
    private boolean flogKey;

    /**
     * 0 means travelling and 1 means stopped; it is set in the constructor from the first speed
     * and afterwards only through setStatus.
     */
    private Integer status;
    private Integer countPosition = 0;
    private Integer travelCountTimes = 0;
    private Integer stopCountTimes = 0;
    private boolean firstPositionStatus;
    private boolean twoPointTimeDifferenceFlag;

    /**
     * Time of the previous position. After construction it changes only through setPreTime, which
     * the caller must invoke for each position, or the gap check keeps measuring from an old time.
     */
    private long preTime;
    private Long firstVTime;
    private Long lastVTime;
    private double lastGpsMile;
    private double preTravelMile;
    /**
     * The min and max oil readings of the current record; initTravelBaseInfo sets both back to 0.
     */
    private double minTotalOilWearOne;
    private double maxTotalOilWearOne;

    private String endLocation;
    private String endLocationStr;
    private Double endLongitude;
    private Double endLatitude;

    public TravelBaseInfo(Double speed, boolean isTravelStatus, int timeDifference, boolean flogKey, long firstTime) {
        this.isTravelStatus = isTravelStatus;
        this.timeDifference = timeDifference;
        this.flogKey = flogKey;
        // Speed 5.0 is not above the threshold, so it gives status 1; null also gives 1. Speed 5.1
        // gives status 0.
        this.status = checkIsTravelFlag(speed) ? 0 : 1;
        this.preTime = firstTime;
        // preTime, firstVTime and lastVTime all start at the first position's time, so the first
        // gap check measures from it.
        this.firstVTime = firstTime;
        this.lastVTime = firstTime;
    }

    public static boolean checkIsTravelFlag(Double speed) {
        // The comparison is strict and null counts as not moving, so checkIsStopFlag is true for
        // null, for 5.0 and for anything below.
        return speed != null && speed > TRAVEL_SPEED;
    }

    public static boolean checkIsStopFlag(Double speed) {
        return !checkIsTravelFlag(speed);
    }

    /**
     * Clears the current record's counters after a status change; status, times and mileage stay.
     */
    public static void initTravelBaseInfo(TravelBaseInfo travelBaseInfo) {
        // Operates on the instance passed in. The end-location fields, preTravelMile and
        // twoPointTimeDifferenceFlag are left as they are.
        travelBaseInfo.countPosition = 0;
        travelBaseInfo.travelCountTimes = 0;
        travelBaseInfo.stopCountTimes = 0;
        travelBaseInfo.firstPositionStatus = false;
        travelBaseInfo.minTotalOilWearOne = 0;
        travelBaseInfo.maxTotalOilWearOne = 0;
    }

    /**
     * Flags a gap of more than timeDifference ms since the previous position. Without a gap the
     * position becomes the record's last one; after a gap the record before it keeps its end.
     */
    public void setTimeAndMileDifferenceFlag(long lastVTime, Double lastGpsMile) {
        // Example with timeDifference 300000 and preTime 1000: lastVTime 301000 gives a difference
        // of 300000, which is no gap, so the last time and mileage move forward. 301001 sets the
        // flag and leaves them unchanged. A null lastGpsMile keeps the previous mileage even
        // without a gap.
        twoPointTimeDifferenceFlag = lastVTime - preTime > timeDifference;
        if (!twoPointTimeDifferenceFlag) {
            this.lastVTime = lastVTime;
            if (lastGpsMile != null) {
                this.lastGpsMile = lastGpsMile;
            }
        }
    }

    public TravelBaseInfo copy() {
        try {
            // The shallow clone is enough: every field is a primitive or an immutable Integer,
            // Long, Double or String, so the copy and the original change independently.
            return (TravelBaseInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not reached; it only wraps the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    public boolean getIsTravelStatus() {
        return isTravelStatus;
    }

    public boolean getFlogKey() {
        return flogKey;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCountPosition() {
        return countPosition;
    }

    public void setCountPosition(Integer countPosition) {
        this.countPosition = countPosition;
    }

    public Integer getTravelCountTimes() {
        return travelCountTimes;
    }

    public void setTravelCountTimes(Integer travelCountTimes) {
        this.travelCountTimes = travelCountTimes;
    }

    public Integer getStopCountTimes() {
        return stopCountTimes;
    }

    public void setStopCountTimes(Integer stopCountTimes) {
        this.stopCountTimes = stopCountTimes;
    }

    public boolean getFirstPositionStatus() {
        return firstPositionStatus;
    }

    public void setFirstPositionStatus(boolean firstPositionStatus) {
        this.firstPositionStatus = firstPositionStatus;
    }

    public boolean getTwoPointTimeDifferenceFlag() {
        return twoPointTimeDifferenceFlag;
    }

    public void setPreTime(long preTime) {
        this.preTime = preTime;
    }

    public Long getFirstVTime() {
        return firstVTime;
    }

    public void setFirstVTime(Long firstVTime) {
        this.firstVTime = firstVTime;
    }

    public Long getLastVTime() {
        return lastVTime;
    }

    public void setLastVTime(Long lastVTime) {
        this.lastVTime = lastVTime;
    }

    public double getLastGpsMile() {
        return lastGpsMile;
    }

    public void setLastGpsMile(double lastGpsMile) {
        this.lastGpsMile = lastGpsMile;
    }

    public double getPreTravelMile() {
        return preTravelMile;
    }

    public void setPreTravelMile(double preTravelMile) {
        this.preTravelMile = preTravelMile;
    }

    public double getMinTotalOilWearOne() {
        return minTotalOilWearOne;
    }

    public void setMinTotalOilWearOne(double minTotalOilWearOne) {
        this.minTotalOilWearOne = minTotalOilWearOne;
    }

    public double getMaxTotalOilWearOne() {
        return maxTotalOilWearOne;
    }

    public void setMaxTotalOilWearOne(double maxTotalOilWearOne) {
        this.maxTotalOilWearOne = maxTotalOilWearOne;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public String getEndLocationStr() {
        return endLocationStr;
    }

    public void setEndLocationStr(String endLocationStr) {
        this.endLocationStr = endLocationStr;
    }

    public Double getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(Double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public Double getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(Double endLatitude) {
        this.endLatitude = endLatitude;
    }
}
