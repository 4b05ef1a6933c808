/*
 * A plain mutable holder for one finished travel or stop segment, with no validation, equality or
 * serialization of its own. Time and location appear both as raw values and as display strings,
 * and the class does not keep each pair consistent. Its endLocation, endLocationStr, endLongitude
 * and endLatitude fields mirror the same-named fields of TravelBaseInfo.
 */
package com.zw.service.entity;

/**
 * One travel or stop segment of a vehicle: start and end, mileage, oil and duration (ms).
 */
public class TravelDetail {

    private String plateNumber;
    /**
     * vehicleId is the text form of the id and vehicleIdHbase its byte form; both are set
     * separately.
     */
    private String vehicleId;
    /**
     * The getter and setter hand over this array itself, not a copy, so changing the bytes
     * afterwards also changes the stored value.
     */
    private byte[] vehicleIdHbase;
    /**
     * startTime is a number and startDateTime its text form; setting one does not update the
     * other. The same applies to the end time and endDateTime.
     */
    private Long startTime;
    private String startDateTime;
    private String startLocation;
    private Long endTime;
    private String endDateTime;
    private String endLocation;
    /**
     * endLocation and endLocationStr are separate strings, each set on its own, and both may be
     * null.
     */
    private String endLocationStr;
    private Double endLongitude;
    private Double endLatitude;
    /**
     * The mileage and oil values are primitive doubles, so any value that is never set reads as
     * 0.0 instead of null.
     */
    private double totalMile;
    private double totalGpsMile;
    private double accumulatedGpsMile;
    private double totalOilWearOne;
    /**
     * travelTime holds the duration in ms, while travelTimeStr is text that is set separately and
     * not derived from travelTime here.
     */
    private long travelTime;
    private String travelTimeStr;

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public byte[] getVehicleIdHbase() {
        return vehicleIdHbase;
    }

    public void setVehicleIdHbase(byte[] vehicleIdHbase) {
        this.vehicleIdHbase = vehicleIdHbase;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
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

    public double getTotalMile() {
        return totalMile;
    }

    public void setTotalMile(double totalMile) {
        this.totalMile = totalMile;
    }

    public double getTotalGpsMile() {
        return totalGpsMile;
    }

    public void setTotalGpsMile(double totalGpsMile) {
        this.totalGpsMile = totalGpsMile;
    }

    public double getAccumulatedGpsMile() {
        return accumulatedGpsMile;
    }

    public void setAccumulatedGpsMile(double accumulatedGpsMile) {
        this.accumulatedGpsMile = accumulatedGpsMile;
    }

    public double getTotalOilWearOne() {
        return totalOilWearOne;
    }

    public void setTotalOilWearOne(double totalOilWearOne) {
        this.totalOilWearOne = totalOilWearOne;
    }

    public long getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(long travelTime) {
        this.travelTime = travelTime;
    }

    public String getTravelTimeStr() {
        return travelTimeStr;
    }

    public void setTravelTimeStr(String travelTimeStr) {
        this.travelTimeStr = travelTimeStr;
    }
}
