/*
 * Carries one monitor's descriptive fields as a mutable bean whose equality covers all nine
 * fields. Two instances built from the same config values therefore collapse into one key in
 * hash-based collections. It is Serializable with a fixed serialVersionUID, so adding or removing
 * a field changes the serialized form while the id stays the same.
 */
package com.zw.platform.domain.basicinfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * Static information of one monitor, read from its Redis config. Compared by value, since it is part
 * of a grouping key.
 */
public class MonitorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String monitorName;
    private String assignmentName;
    private String plateColorName;
    private String vehicleType;
    /**
     * monitorType is the only non-String field; it may be null, and equals and hashCode treat null
     * like any other value.
     */
    private Integer monitorType;
    private String professionalsName;
    private String groupId;
    private String groupName;
    private String province;

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public void setAssignmentName(String assignmentName) {
        this.assignmentName = assignmentName;
    }

    public String getPlateColorName() {
        return plateColorName;
    }

    public void setPlateColorName(String plateColorName) {
        this.plateColorName = plateColorName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Integer getMonitorType() {
        return monitorType;
    }

    public void setMonitorType(Integer monitorType) {
        this.monitorType = monitorType;
    }

    public String getProfessionalsName() {
        return professionalsName;
    }

    public void setProfessionalsName(String professionalsName) {
        this.professionalsName = professionalsName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Compares every field with Objects.equals, so two nulls match and a null never matches a
     * value. The getClass test means a subclass instance is never equal to a plain MonitorInfo,
     * even with the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MonitorInfo that = (MonitorInfo) o;
        return Objects.equals(monitorName, that.monitorName) && Objects.equals(assignmentName, that.assignmentName)
            && Objects.equals(plateColorName, that.plateColorName) && Objects.equals(vehicleType, that.vehicleType)
            && Objects.equals(monitorType, that.monitorType) && Objects.equals(professionalsName, that.professionalsName)
            && Objects.equals(groupId, that.groupId) && Objects.equals(groupName, that.groupName)
            && Objects.equals(province, that.province);
    }

    /**
     * Hashes the same nine fields that equals compares, so equal objects get equal hashes. Every
     * setter changes a hashed field, so an instance changed after being put into a HashMap or
     * HashSet is no longer found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(monitorName, assignmentName, plateColorName, vehicleType, monitorType, professionalsName,
            groupId, groupName, province);
    }
}
