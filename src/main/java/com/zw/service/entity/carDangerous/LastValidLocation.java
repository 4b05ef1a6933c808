/*
 * Plain data holder for one monitored object's last location on a given day: the day, the object's
 * binary id, its plate number, the location text and a timestamp, read and written only through
 * getters and setters.
 */
package com.zw.service.entity.carDangerous;

public class LastValidLocation {

    // 天
    private Long day;
    // 监控对象id
    private byte[] monitorId;
    // 车牌号
    private String monitorName;
    // 最后位置
    private String lastLocation;
    // 时间戳
    private Long lastTime;




    // Getter and Setter


    public Long getDay() {
        return day;
    }

    public void setDay(Long day) {
        this.day = day;
    }

    public byte[] getMonitorId() {
        return monitorId;
    }

    /**
     * Stores the caller's array itself rather than a copy, so later changes to that array show
     * through getMonitorId.
     */
    public void setMonitorId(byte[] monitorId) {
        this.monitorId = monitorId;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Long getLastTime() {
        return lastTime;
    }

    public void setLastTime(Long lastTime) {
        this.lastTime = lastTime;
    }
}
