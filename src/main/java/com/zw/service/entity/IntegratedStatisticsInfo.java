/*
 * Per-monitor daily statistics record. It holds identity and naming fields, alarm and speeding
 * counts, and online totals. Two parallel groups of mileage, travel-time and stop-position figures
 * exist: one prefixed "device" and one "sensor", with field-for-field matching names. Every setter
 * writes only its own field, so the groups never update each other. Nearly all numbers are boxed
 * and stay null until set.
 */
package com.zw.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or renaming
 * a field makes earlier serialized forms unreadable.
 */
public class IntegratedStatisticsInfo implements Serializable {
    /**
     * Each new instance gets a fresh random UUID string. Deserialization restores the stored id
     * instead, since field initializers of a Serializable class are not re-run then.
     */
    private String id = UUID.randomUUID().toString();
    /**
     * Numeric id; the byte-array form below is a separate field, and neither setter keeps the two
     * in step.
     */
    private Long monitorId;
    /**
     * Starts as null rather than an empty array.
     */
    private byte[] monitorIdInHbase = null;
    /**
     * Starts as an empty string, not null, so string calls on a fresh object do not throw.
     */
    private String plateNumber = "";
    private String aliases;
    private String groupNames;
    private String organizationName;
    private Integer overSpeedTimes; //超速次数
    /**
     * Boxed counts are null until set; adding one to an int without a null check throws
     * NullPointerException.
     */
    private Integer alarmTimes;
    private Long dayTime;
    /**
     * Starts as an empty mutable list, so callers can add to it straight away.
     */
    private List<String> firstDataTime = new ArrayList<>();
    //两项合计
    private Long onlineDuration;//在线时长
    private Integer onlineCount;//在线次数

    //设备
    private Integer sensorFlag;//里程类型
    private Double deviceMile;//里程(米)
    private Double deviceAbnormalMile;
    private Double deviceTravelMile;//行驶里程(米)
    private Long deviceTravelTime;//行驶时长(秒)
    /**
     * The "Times" fields count occurrences, while the matching "Time" fields hold durations in
     * seconds; both are Long, so the names are all that tell them apart.
     */
    private Long deviceTravelTimes;//行驶次数
    private Double deviceDownMile;//未知里程(米)
    private Long deviceDownTime;//未知时长(秒)
    private Long deviceDownTimes;//未知次数
    private String deviceStopLocation;//设备停止位置
    /**
     * The coordinates are separate from the location text; setting one does not fill the other.
     */
    private Double deviceStopLongitude;//设备停止经度
    private Double deviceStopLatitude;//设备停止纬度

    //脉冲或GPS
    private Double sensorMile;
    private Double sensorTravelMile;//行驶里程(米)
    private Double sensorAbnormalMile;
    private Long sensorTravelTime;//行驶时长(秒)
    private Long sensorTravelTimes;//行驶次数
    private Double sensorDownMile;//未知里程(米)
    private Long sensorDownTime;//未知时长(秒)
    private Long sensorDownTimes;//未知次数
    private String sensorStopLocation;//传输停止位置
    private Double sensorStopLongitude;//传输停止经度
    private Double sensorStopLatitude;//传输停止纬度

    public Long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(Long monitorId) {
        this.monitorId = monitorId;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public byte[] getMonitorIdInHbase() {
        return monitorIdInHbase;
    }

    public void setMonitorIdInHbase(byte[] monitorIdInHbase) {
        this.monitorIdInHbase = monitorIdInHbase;
    }

    public Long getOnlineDuration() {
        return onlineDuration;
    }

    public void setOnlineDuration(Long onlineDuration) {
        this.onlineDuration = onlineDuration;
    }

    public Integer getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(Integer onlineCount) {
        this.onlineCount = onlineCount;
    }

    /**
     * Returns the live list, not a copy; adding to the result changes this object's state.
     */
    public List<String> getFirstDataTime() {
        return firstDataTime;
    }

    /**
     * Replaces the list outright; passing null makes later gets return null instead of an empty
     * list.
     */
    public void setFirstDataTime(List<String> firstDataTime) {
        this.firstDataTime = firstDataTime;
    }

    public String getId() {
        return id;
    }

    /**
     * Overrides the random id assigned at construction.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public Integer getOverSpeedTimes() {
        return overSpeedTimes;
    }

    public void setOverSpeedTimes(Integer overSpeedTimes) {
        this.overSpeedTimes = overSpeedTimes;
    }

    public Integer getAlarmTimes() {
        return alarmTimes;
    }

    public void setAlarmTimes(Integer alarmTimes) {
        this.alarmTimes = alarmTimes;
    }

    public Long getDayTime() {
        return dayTime;
    }

    public void setDayTime(Long dayTime) {
        this.dayTime = dayTime;
    }

    public Double getDeviceMile() {
        return deviceMile;
    }

    public void setDeviceMile(Double deviceMile) {
        this.deviceMile = deviceMile;
    }

    public Double getDeviceTravelMile() {
        return deviceTravelMile;
    }

    public void setDeviceTravelMile(Double deviceTravelMile) {
        this.deviceTravelMile = deviceTravelMile;
    }

    public Long getDeviceTravelTime() {
        return deviceTravelTime;
    }

    public void setDeviceTravelTime(Long deviceTravelTime) {
        this.deviceTravelTime = deviceTravelTime;
    }

    public Long getDeviceTravelTimes() {
        return deviceTravelTimes;
    }

    public void setDeviceTravelTimes(Long deviceTravelTimes) {
        this.deviceTravelTimes = deviceTravelTimes;
    }

    public Double getDeviceDownMile() {
        return deviceDownMile;
    }

    public void setDeviceDownMile(Double deviceDownMile) {
        this.deviceDownMile = deviceDownMile;
    }

    public Long getDeviceDownTime() {
        return deviceDownTime;
    }

    public void setDeviceDownTime(Long deviceDownTime) {
        this.deviceDownTime = deviceDownTime;
    }

    public Long getDeviceDownTimes() {
        return deviceDownTimes;
    }

    public void setDeviceDownTimes(Long deviceDownTimes) {
        this.deviceDownTimes = deviceDownTimes;
    }

    public Double getSensorMile() {
        return sensorMile;
    }

    public void setSensorMile(Double sensorMile) {
        this.sensorMile = sensorMile;
    }

    public Double getSensorTravelMile() {
        return sensorTravelMile;
    }

    public void setSensorTravelMile(Double sensorTravelMile) {
        this.sensorTravelMile = sensorTravelMile;
    }

    public Long getSensorTravelTime() {
        return sensorTravelTime;
    }

    public void setSensorTravelTime(Long sensorTravelTime) {
        this.sensorTravelTime = sensorTravelTime;
    }

    public Long getSensorTravelTimes() {
        return sensorTravelTimes;
    }

    public void setSensorTravelTimes(Long sensorTravelTimes) {
        this.sensorTravelTimes = sensorTravelTimes;
    }

    public Double getSensorDownMile() {
        return sensorDownMile;
    }

    public void setSensorDownMile(Double sensorDownMile) {
        this.sensorDownMile = sensorDownMile;
    }

    public Long getSensorDownTime() {
        return sensorDownTime;
    }

    public void setSensorDownTime(Long sensorDownTime) {
        this.sensorDownTime = sensorDownTime;
    }

    public Long getSensorDownTimes() {
        return sensorDownTimes;
    }

    public void setSensorDownTimes(Long sensorDownTimes) {
        this.sensorDownTimes = sensorDownTimes;
    }

    public Integer getSensorFlag() {
        return sensorFlag;
    }

    public void setSensorFlag(Integer sensorFlag) {
        this.sensorFlag = sensorFlag;
    }

    public String getAliases() {
        return aliases;
    }

    public void setAliases(String aliases) {
        this.aliases = aliases;
    }

    public String getGroupNames() {
        return groupNames;
    }

    public void setGroupNames(String groupNames) {
        this.groupNames = groupNames;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public Double getDeviceAbnormalMile() {
        return deviceAbnormalMile;
    }

    public void setDeviceAbnormalMile(Double deviceAbnormalMile) {
        this.deviceAbnormalMile = deviceAbnormalMile;
    }

    public String getDeviceStopLocation() {
        return deviceStopLocation;
    }

    public void setDeviceStopLocation(String deviceStopLocation) {
        this.deviceStopLocation = deviceStopLocation;
    }

    public Double getDeviceStopLongitude() {
        return deviceStopLongitude;
    }

    public void setDeviceStopLongitude(Double deviceStopLongitude) {
        this.deviceStopLongitude = deviceStopLongitude;
    }

    public Double getDeviceStopLatitude() {
        return deviceStopLatitude;
    }

    public void setDeviceStopLatitude(Double deviceStopLatitude) {
        this.deviceStopLatitude = deviceStopLatitude;
    }

    public Double getSensorAbnormalMile() {
        return sensorAbnormalMile;
    }

    public void setSensorAbnormalMile(Double sensorAbnormalMile) {
        this.sensorAbnormalMile = sensorAbnormalMile;
    }

    public String getSensorStopLocation() {
        return sensorStopLocation;
    }

    public void setSensorStopLocation(String sensorStopLocation) {
        this.sensorStopLocation = sensorStopLocation;
    }

    public Double getSensorStopLongitude() {
        return sensorStopLongitude;
    }

    public void setSensorStopLongitude(Double sensorStopLongitude) {
        this.sensorStopLongitude = sensorStopLongitude;
    }

    public Double getSensorStopLatitude() {
        return sensorStopLatitude;
    }

    public void setSensorStopLatitude(Double sensorStopLatitude) {
        this.sensorStopLatitude = sensorStopLatitude;
    }
}
