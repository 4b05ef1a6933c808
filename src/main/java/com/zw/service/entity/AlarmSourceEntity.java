/*
 * Mutable carrier for one alarm record. It holds a vehicle UUID, alarm type and source codes,
 * start and end times, start and end locations, speed and plate number. Unlike the sibling
 * entities it does not implement Serializable.
 */
package com.zw.service.entity;

import java.util.UUID;

public class AlarmSourceEntity {

	private UUID vehicleId;

	private int alarmType;

	/**
	 * Speed is kept as a String, so no numeric check is applied.
	 */
	private String speed;

	/**
	 * Primitive long: 0 until set, with no null to mark "not yet known".
	 */
	private long alarmStartTime;

	private long alarmEndTime;

	private String alarmStartLocation;

	private String alarmEndLocation;
	private String plateNum;

	private int alarmSouce;

	/**
	 * pushType and status are boxed, so they stay null until set, unlike the primitive alarmType
	 * and alarmSouce, which default to 0.
	 */
	private Integer pushType;

	private Integer status;

	public UUID getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(UUID vehicleId) {
		this.vehicleId = vehicleId;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public long getAlarmStartTime() {
		return alarmStartTime;
	}

	public void setAlarmStartTime(long alarmStartTime) {
		this.alarmStartTime = alarmStartTime;
	}

	public long getAlarmEndTime() {
		return alarmEndTime;
	}

	public void setAlarmEndTime(long alarmEndTime) {
		this.alarmEndTime = alarmEndTime;
	}

	public String getAlarmStartLocation() {
		return alarmStartLocation;
	}

	public void setAlarmStartLocation(String alarmStartLocation) {
		this.alarmStartLocation = alarmStartLocation;
	}

	public String getAlarmEndLocation() {
		return alarmEndLocation;
	}

	public void setAlarmEndLocation(String alarmEndLocation) {
		this.alarmEndLocation = alarmEndLocation;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public int getAlarmSouce() {
		return alarmSouce;
	}

	public void setAlarmSouce(int alarmSouce) {
		this.alarmSouce = alarmSouce;
	}

	public Integer getPushType() {
		return pushType;
	}

	public void setPushType(Integer pushType) {
		this.pushType = pushType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
