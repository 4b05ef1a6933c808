/*
 * Serializable per-monitor summary that pairs a mileage figure with sensor flag, GPS mileage,
 * tank, fuel amount and fuel spill values, plus display names. All fields are boxed and null until
 * set.
 */
package com.zw.service.entity;

import java.io.Serializable;

public class MileageStatisticInfo implements Serializable {

	/**
	 * Fixed at 1, so default serialization still reads earlier streams after fields are added.
	 * Changing this number makes those streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private Long monitorId;
	private Double mileage;
	/**
	 * Stored beside both mileage and gpsMile; nothing in this class uses it to pick between them.
	 */
	private Integer sensorFlag;
	private Double gpsMile;
	private Double oilTank;
	private Double fuelAmount;
	private Double fuelSpill;
	/**
	 * Name fields are plain strings for display, kept apart from the numeric monitorId.
	 */
	private String monitorName;
	private String groupName;

	public Long getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(Long monitorId) {
		this.monitorId = monitorId;
	}

	public Double getMileage() {
		return mileage;
	}

	public void setMileage(Double mileage) {
		this.mileage = mileage;
	}

	public Integer getSensorFlag() {
		return sensorFlag;
	}

	public void setSensorFlag(Integer sensorFlag) {
		this.sensorFlag = sensorFlag;
	}

	public Double getGpsMile() {
		return gpsMile;
	}

	public void setGpsMile(Double gpsMile) {
		this.gpsMile = gpsMile;
	}

	public Double getOilTank() {
		return oilTank;
	}

	public void setOilTank(Double oilTank) {
		this.oilTank = oilTank;
	}

	public Double getFuelAmount() {
		return fuelAmount;
	}

	public void setFuelAmount(Double fuelAmount) {
		this.fuelAmount = fuelAmount;
	}

	public Double getFuelSpill() {
		return fuelSpill;
	}

	public void setFuelSpill(Double fuelSpill) {
		this.fuelSpill = fuelSpill;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
