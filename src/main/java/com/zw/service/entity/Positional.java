/*
 * Holds one mutable, serializable record of many monitoring, location, status and sensor fields,
 * each reached through a plain getter and setter that stores or returns the reference with no
 * checks. The toString method writes a fixed subset of these fields, in a fixed column order, as
 * one tab-separated line. Several fields are only reachable through their accessors and never
 * reach that line. Some pairs look alike but are independent: the raw times and their Ymdhms
 * forms, the typed OilExpend and Liquid objects and their string counterparts, and
 * satellitesNumber and satelliteNumber. Setting one member of such a pair never updates the other.
 */
package com.zw.service.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only the implicit no-argument constructor, so every boxed field starts as null, the two
 * alarm lists start empty and the two primitive longs start at 0. It overrides neither equals nor
 * hashCode, so two instances with the same field values are still unequal and hash apart.
 */
public class Positional implements Serializable {
	/**
	 * Fixing the serialization id lets streams written before a field was added or removed still
	 * be read. Fields missing from the stream are left at their defaults instead of failing with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -6863437200742727505L;
	/**
	 * Not written by toString; it is only readable through its accessors.
	 */
	private Long clientId;
	private String reverseMonitorId;
	/**
	 * toString writes vtimeYmdhms in column 2, not this value, and the two are never derived from
	 * each other here. A caller that wants both filled must set both.
	 */
	private Long vtime;
	private Long monitorId;
	private String monitorName;
	private String aliases;
	/**
	 * Not written by toString, unlike deviceType and plateColor next to it in the record.
	 */
	private Integer monitorType;
	private String professionalIds;
	private String groupIds;
	private String groupNames;
	private Long organizationId;
	private String organizationName;
	private Integer deviceType;
	private String professionalsName;
	private Integer plateColor;
	private String simCard;
	private Integer reissue;
	private Long createTime;
	private Long sysTime;
	private Double mileSenMileage;
	private Double mileSenSpeed;
	private Integer mileSenUnusual;
	private Double gpsSpeed;
	private Double grapherSpeed;
	private Double gpsMileage;
	private Double gpsOil;
	private Double direction;
	/**
	 * Both latitude and originalLatitude (and the matching longitudes) are written, in columns 24
	 * and 31. A reader must pick the right pair by position.
	 */
	private Double latitude;
	private Double longitude;
	private Double altitude;
	private String address;
	private String city;
	private String provinces;
	/**
	 * Boxed Long, so an unset status prints as the text null in column 30, not 0.
	 */
	private Long status;
	private Double originalLatitude;
	private Double originalLongitude;
	private Integer satellitesNumber;
	private Integer locationType;
	private Integer locationPattern;
	private Integer msgSn;
	/**
	 * The numeric alarm (column 37) and the string allAlarm (column 56) are stored and written
	 * independently.
	 */
	private Long alarm;
	private Integer acc;
	private Integer locationStatus;
	private Integer operationStatus;
	private Integer oilWayStatus;
	private Integer circuitryStatus;
	private Integer carDoorLock;
	private Integer travelStatus;
	private Integer airCompStatus;
	private Long durationTime;
	private Integer batteryElec;
	private Double batteryVoltage;
	private Integer signalType;
	private Integer signalStrength;
	private Integer wifiSignalStrength;
	private String terminalVersion;
	private String deviceMessage;
	private String message;
	private String allAlarm;
	private String globalAlarm;
	private String partAlarm;
	private String attachInfo;
	private String positiveNegative;
	private String ioSignalData;
	private String lbsData;
	private String wifisData;
	private String driveWarn;
	private String unusualDriveWarn;
	private String elecData;
	private String obd;
	private Integer monitorStatus;
	private String tyreInfos;
	private String bluetoothList;
	private String terminalCheck;
	private String tempData21;
	private String tempData22;
	private String tempData23;
	private String tempData24;
	private String tempData25;
	private String humiData26;
	private String humiData27;
	private String humiData28;
	private String humiData29;
	private String humiData2A;
	private String oilExpendData45;
	private String oilExpendData46;
	private String liquidData41;
	private String liquidData42;
	private String liquidData43;
	private String liquidData44;
	private String liquidData47;
	private String liquidData48;
	private String liquidData49;
	private String liquidData4A;
	private String liquidData4B;
	private String liquidData4C;
	private String liquidData4D;
	private String liquidData4E;
	private String loadData70;
	private String loadData71;
	private String workData80;
	private String workData81;
	private String cirIoData91;
	private String cirIoData92;
	/**
	 * deviceId is not written by toString; deviceNumber, stored right after it, is.
	 */
	private Long deviceId;
	private String deviceNumber;
	private String simCardData1A;
	/**
	 * Neither this field nor the ones after it up to roadLimitSpeed are written by toString.
	 * altitude and gpsSpeed are the height and speed values that do appear in the record.
	 */
	private Double height;
	private Double speed;
	private Double recorderSpeed;
	private String airConditionStatus;
	private Long signalState;
	/**
	 * Kept apart from satellitesNumber above. Only satellitesNumber is written (column 33), so
	 * setting this one alone leaves that column null.
	 */
	private Integer satelliteNumber;
	private String obdOriginalVehicleData;
	private Integer roadType;
	private Integer roadLimitSpeed;
	/**
	 * Both lists start as empty ArrayLists, so their getters return an empty list rather than null
	 * until a setter stores something else. Neither list is written by toString.
	 */
	private List<Integer> alarmTempList  = new ArrayList<Integer>();
	private List<Integer> alarmWetnessList = new ArrayList<Integer>();
	/**
	 * Written as the last column of the toString record.
	 */
	private Integer valid;
	/**
	 * Primitive long rather than Long, so an instance that never had it set prints 0 in column 2
	 * where boxed fields would print null. The same holds for sysTimeymdhms in column 15.
	 */
	private long vtimeYmdhms;
	private long sysTimeymdhms;

	/**
	 * Package-private, so code in the same package can read or replace these directly without the
	 * accessors. They are independent of the string fields oilExpendData45/46 and are not written
	 * by toString. Serializing an instance with a non-null value here needs OilExpend to be
	 * Serializable, or writeObject throws NotSerializableException.
	 */
	OilExpend oilExpend45;
	OilExpend oilExpend46;

	/**
	 * Same access, independence and serialization rule as the OilExpend fields, applied to Liquid
	 * and to liquidData41/42.
	 */
	Liquid liquid41;
	Liquid liquid42;


    /**
     * Returns the stored object itself, so changes made through it show up in this record.
     */
    public OilExpend getOilExpend45() {
        return oilExpend45;
    }

    /**
     * Replaces only the typed object. oilExpendData45 and the toString column built from it stay
     * as they were.
     */
    public void setOilExpend45(OilExpend oilExpend45) {
        this.oilExpend45 = oilExpend45;
    }

    public OilExpend getOilExpend46() {
        return oilExpend46;
    }

    public void setOilExpend46(OilExpend oilExpend46) {
        this.oilExpend46 = oilExpend46;
    }

    /**
     * Returns the stored Liquid reference. toString never reads it.
     */
    public Liquid getLiquid41() {
        return liquid41;
    }

    /**
     * Does not touch liquidData41, which is what toString writes.
     */
    public void setLiquid41(Liquid liquid41) {
        this.liquid41 = liquid41;
    }

    public Liquid getLiquid42() {
        return liquid42;
    }

    public void setLiquid42(Liquid liquid42) {
        this.liquid42 = liquid42;
    }

    /**
     * Tab-separated record of the position fields, each followed by a tab.
     */
    @Override
    public String toString() {

		// Every value goes through StringBuffer.append, so a null field becomes the four
		// characters null. Numbers use their default text form, for example 39.9 or 1.0E7 for a
		// Double. Values are not escaped, so a tab or newline inside a string such as address adds
		// separators and shifts every later column.
		StringBuffer sb = new StringBuffer();
		// Column 1. For a fresh instance with only monitorId set to 7, the output starts null,
		// tab, 0 (the primitive vtimeYmdhms), tab, 7, tab, then null for most remaining columns.
		sb.append(reverseMonitorId).append("\t");
		// Column 2 takes the formatted time, not vtime. Changing which of the two goes here
		// changes the meaning of the column for every reader of the record.
		sb.append(vtimeYmdhms).append("\t");
		sb.append(monitorId).append("\t");
		sb.append(monitorName).append("\t");
		sb.append(groupIds).append("\t");
		sb.append(groupNames).append("\t");
		// organizationId (column 7) is written ahead of organizationName (column 8).
		sb.append(organizationId).append("\t");
		sb.append(organizationName).append("\t");
		sb.append(deviceType).append("\t");
		sb.append(professionalsName).append("\t");
		// Columns 11 to 14 are plateColor, simCard, reissue and createTime. createTime is a Long
		// and is written as is, with no formatting.
		sb.append(plateColor).append("\t");
		sb.append(simCard).append("\t");
		sb.append(reissue).append("\t");
		sb.append(createTime).append("\t");
		// Column 15 uses the primitive sysTimeymdhms, so it prints 0 when unset, while sysTime is
		// never written.
		sb.append(sysTimeymdhms).append("\t");
		sb.append(mileSenMileage).append("\t");
		sb.append(mileSenSpeed).append("\t");
		sb.append(mileSenUnusual).append("\t");
		sb.append(gpsSpeed).append("\t");
		sb.append(grapherSpeed).append("\t");
		sb.append(gpsMileage).append("\t");
		sb.append(gpsOil).append("\t");
		sb.append(direction).append("\t");
		// Columns 24 to 26 are latitude, longitude and altitude in that order. Any reordering here
		// moves every later column for downstream parsers.
		sb.append(latitude).append("\t");
		sb.append(longitude).append("\t");
		sb.append(altitude).append("\t");
		sb.append(address).append("\t");
		sb.append(city).append("\t");
		sb.append(provinces).append("\t");
		// status lands in column 30, followed by originalLatitude and originalLongitude in columns
		// 31 and 32.
		sb.append(status).append("\t");
		sb.append(originalLatitude).append("\t");
		sb.append(originalLongitude).append("\t");
		sb.append(satellitesNumber).append("\t");
		sb.append(locationType).append("\t");
		sb.append(locationPattern).append("\t");
		sb.append(msgSn).append("\t");
		// alarm is column 37 and acc column 38. The status integers that follow run through
		// airCompStatus in column 45.
		sb.append(alarm).append("\t");
		sb.append(acc).append("\t");
		sb.append(locationStatus).append("\t");
		sb.append(operationStatus).append("\t");
		sb.append(oilWayStatus).append("\t");
		sb.append(circuitryStatus).append("\t");
		sb.append(carDoorLock).append("\t");
		sb.append(travelStatus).append("\t");
		sb.append(airCompStatus).append("\t");
		sb.append(durationTime).append("\t");
		sb.append(batteryElec).append("\t");
		sb.append(batteryVoltage).append("\t");
		sb.append(signalType).append("\t");
		sb.append(signalStrength).append("\t");
		sb.append(wifiSignalStrength).append("\t");
		sb.append(terminalVersion).append("\t");
		sb.append(deviceMessage).append("\t");
		sb.append(message).append("\t");
		// Columns 56 to 58 are the three alarm strings, written verbatim with no parsing or
		// joining.
		sb.append(allAlarm).append("\t");
		sb.append(globalAlarm).append("\t");
		sb.append(partAlarm).append("\t");
		sb.append(attachInfo).append("\t");
		sb.append(positiveNegative).append("\t");
		sb.append(ioSignalData).append("\t");
		sb.append(lbsData).append("\t");
		sb.append(wifisData).append("\t");
		sb.append(driveWarn).append("\t");
		sb.append(unusualDriveWarn).append("\t");
		sb.append(elecData).append("\t");
		sb.append(obd).append("\t");
		sb.append(monitorStatus).append("\t");
		sb.append(tyreInfos).append("\t");
		sb.append(bluetoothList).append("\t");
		sb.append(terminalCheck).append("\t");
		// The numbered sensor strings start at column 71 and run through cirIoData92 in column
		// 100, in the order of their declarations.
		sb.append(tempData21).append("\t");
		sb.append(tempData22).append("\t");
		sb.append(tempData23).append("\t");
		sb.append(tempData24).append("\t");
		sb.append(tempData25).append("\t");
		sb.append(humiData26).append("\t");
		sb.append(humiData27).append("\t");
		sb.append(humiData28).append("\t");
		sb.append(humiData29).append("\t");
		sb.append(humiData2A).append("\t");
		sb.append(oilExpendData45).append("\t");
		sb.append(oilExpendData46).append("\t");
		sb.append(liquidData41).append("\t");
		sb.append(liquidData42).append("\t");
		sb.append(liquidData43).append("\t");
		sb.append(liquidData44).append("\t");
		sb.append(liquidData47).append("\t");
		sb.append(liquidData48).append("\t");
		sb.append(liquidData49).append("\t");
		sb.append(liquidData4A).append("\t");
		sb.append(liquidData4B).append("\t");
		sb.append(liquidData4C).append("\t");
		sb.append(liquidData4D).append("\t");
		sb.append(liquidData4E).append("\t");
		sb.append(loadData70).append("\t");
		sb.append(loadData71).append("\t");
		sb.append(workData80).append("\t");
		sb.append(workData81).append("\t");
		sb.append(cirIoData91).append("\t");
		sb.append(cirIoData92).append("\t");
		// deviceNumber is column 101, written even though deviceId is not.
		sb.append(deviceNumber).append("\t");
		sb.append(simCardData1A).append("\t");
		sb.append(simCardData1A).append("\t");
		// valid is column 104, the last one, and is also followed by a tab.
		sb.append(valid).append("\t");
		// The result has 104 tab-terminated columns and no newline. Because of the trailing tab,
		// String.split with a tab yields 104 tokens, since trailing empty strings are dropped. A
		// split with a negative limit yields 105, the last one empty.
		return sb.toString();
	}

	/**
	 * Static accessor for the fixed serialization id. It does not depend on any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	/**
	 * clientId is reachable only through these two accessors, because toString skips it.
	 */
	public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }
	
	public String getReverseMonitorId() {
		return reverseMonitorId;
	}

	/**
	 * Accepts null. toString then writes null as column 1 instead of an empty field.
	 */
	public void setReverseMonitorId(String reverseMonitorId) {
		this.reverseMonitorId = reverseMonitorId;
	}
	
	/**
	 * Raw time value. Setting it does not update vtimeYmdhms, which is the value that reaches the
	 * text record.
	 */
	public Long getVtime() {
		return vtime;
	}

	public void setVtime(Long vtime) {
		this.vtime = vtime;
	}

	public Long getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(Long monitorId) {
		this.monitorId = monitorId;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

	/**
	 * monitorType is stored but never reaches the toString record.
	 */
	public Integer getMonitorType() {
		return monitorType;
	}

	public void setMonitorType(Integer monitorType) {
		this.monitorType = monitorType;
	}

	/**
	 * Read back only through this getter. professionalIds is not part of the tab-separated output,
	 * while professionalsName is (column 10).
	 */
	public String getProfessionalIds() {
		return professionalIds;
	}

	public void setProfessionalIds(String professionalIds) {
		this.professionalIds = professionalIds;
	}

	public String getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(String groupIds) {
		this.groupIds = groupIds;
	}

	public String getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(String groupNames) {
		this.groupNames = groupNames;
	}

	public Long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public Integer getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(Integer deviceType) {
		this.deviceType = deviceType;
	}

	public String getProfessionalsName() {
		return professionalsName;
	}

	public void setProfessionalsName(String professionalsName) {
		this.professionalsName = professionalsName;
	}

	public Integer getPlateColor() {
		return plateColor;
	}

	public void setPlateColor(Integer plateColor) {
		this.plateColor = plateColor;
	}

	public String getSimCard() {
		return simCard;
	}

	public void setSimCard(String simCard) {
		this.simCard = simCard;
	}

	public Integer getReissue() {
		return reissue;
	}

	public void setReissue(Integer reissue) {
		this.reissue = reissue;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	/**
	 * sysTime is stored alongside sysTimeymdhms, and neither is set from the other. Only the
	 * Ymdhms form is written.
	 */
	public Long getSysTime() {
		return sysTime;
	}

	public void setSysTime(Long sysTime) {
		this.sysTime = sysTime;
	}

	public Double getMileSenMileage() {
		return mileSenMileage;
	}

	public void setMileSenMileage(Double mileSenMileage) {
		this.mileSenMileage = mileSenMileage;
	}

	public Double getMileSenSpeed() {
		return mileSenSpeed;
	}

	public void setMileSenSpeed(Double mileSenSpeed) {
		this.mileSenSpeed = mileSenSpeed;
	}

	public Integer getMileSenUnusual() {
		return mileSenUnusual;
	}

	public void setMileSenUnusual(Integer mileSenUnusual) {
		this.mileSenUnusual = mileSenUnusual;
	}

	public Double getGpsSpeed() {
		return gpsSpeed;
	}

	public void setGpsSpeed(Double gpsSpeed) {
		this.gpsSpeed = gpsSpeed;
	}

	public Double getGrapherSpeed() {
		return grapherSpeed;
	}

	public void setGrapherSpeed(Double grapherSpeed) {
		this.grapherSpeed = grapherSpeed;
	}

	public Double getGpsMileage() {
		return gpsMileage;
	}

	public void setGpsMileage(Double gpsMileage) {
		this.gpsMileage = gpsMileage;
	}

	public Double getGpsOil() {
		return gpsOil;
	}

	public void setGpsOil(Double gpsOil) {
		this.gpsOil = gpsOil;
	}

	public Double getDirection() {
		return direction;
	}

	public void setDirection(Double direction) {
		this.direction = direction;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getAltitude() {
		return altitude;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvinces() {
		return provinces;
	}

	public void setProvinces(String provinces) {
		this.provinces = provinces;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public Double getOriginalLatitude() {
		return originalLatitude;
	}

	public void setOriginalLatitude(Double originalLatitude) {
		this.originalLatitude = originalLatitude;
	}

	public Double getOriginalLongitude() {
		return originalLongitude;
	}

	public void setOriginalLongitude(Double originalLongitude) {
		this.originalLongitude = originalLongitude;
	}

	/**
	 * This is the satellite count that toString writes. The similarly named satelliteNumber is
	 * separate.
	 */
	public Integer getSatellitesNumber() {
		return satellitesNumber;
	}

	public void setSatellitesNumber(Integer satellitesNumber) {
		this.satellitesNumber = satellitesNumber;
	}

	public Integer getLocationType() {
		return locationType;
	}

	public void setLocationType(Integer locationType) {
		this.locationType = locationType;
	}

	public Integer getLocationPattern() {
		return locationPattern;
	}

	public void setLocationPattern(Integer locationPattern) {
		this.locationPattern = locationPattern;
	}

	public Integer getMsgSn() {
		return msgSn;
	}

	public void setMsgSn(Integer msgSn) {
		this.msgSn = msgSn;
	}

	/**
	 * Returns the numeric alarm, which is unrelated in this class to the string allAlarm,
	 * globalAlarm and partAlarm values.
	 */
	public Long getAlarm() {
		return alarm;
	}

	public void setAlarm(Long alarm) {
		this.alarm = alarm;
	}

	public Integer getAcc() {
		return acc;
	}

	public void setAcc(Integer acc) {
		this.acc = acc;
	}

	public Integer getLocationStatus() {
		return locationStatus;
	}

	public void setLocationStatus(Integer locationStatus) {
		this.locationStatus = locationStatus;
	}

	public Integer getOperationStatus() {
		return operationStatus;
	}

	public void setOperationStatus(Integer operationStatus) {
		this.operationStatus = operationStatus;
	}

	public Integer getOilWayStatus() {
		return oilWayStatus;
	}

	public void setOilWayStatus(Integer oilWayStatus) {
		this.oilWayStatus = oilWayStatus;
	}

	public Integer getCircuitryStatus() {
		return circuitryStatus;
	}

	public void setCircuitryStatus(Integer circuitryStatus) {
		this.circuitryStatus = circuitryStatus;
	}

	public Integer getCarDoorLock() {
		return carDoorLock;
	}

	public void setCarDoorLock(Integer carDoorLock) {
		this.carDoorLock = carDoorLock;
	}

	public Integer getTravelStatus() {
		return travelStatus;
	}

	public void setTravelStatus(Integer travelStatus) {
		this.travelStatus = travelStatus;
	}

	public Integer getAirCompStatus() {
		return airCompStatus;
	}

	public void setAirCompStatus(Integer airCompStatus) {
		this.airCompStatus = airCompStatus;
	}

	public Long getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(Long durationTime) {
		this.durationTime = durationTime;
	}

	public Integer getBatteryElec() {
		return batteryElec;
	}

	public void setBatteryElec(Integer batteryElec) {
		this.batteryElec = batteryElec;
	}

	public Double getBatteryVoltage() {
		return batteryVoltage;
	}

	public void setBatteryVoltage(Double batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	public Integer getSignalType() {
		return signalType;
	}

	public void setSignalType(Integer signalType) {
		this.signalType = signalType;
	}

	public Integer getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(Integer signalStrength) {
		this.signalStrength = signalStrength;
	}

	public Integer getWifiSignalStrength() {
		return wifiSignalStrength;
	}

	public void setWifiSignalStrength(Integer wifiSignalStrength) {
		this.wifiSignalStrength = wifiSignalStrength;
	}

	public String getTerminalVersion() {
		return terminalVersion;
	}

	public void setTerminalVersion(String terminalVersion) {
		this.terminalVersion = terminalVersion;
	}

	public String getDeviceMessage() {
		return deviceMessage;
	}

	public void setDeviceMessage(String deviceMessage) {
		this.deviceMessage = deviceMessage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAllAlarm() {
		return allAlarm;
	}

	public void setAllAlarm(String allAlarm) {
		this.allAlarm = allAlarm;
	}

	public String getGlobalAlarm() {
		return globalAlarm;
	}

	public void setGlobalAlarm(String globalAlarm) {
		this.globalAlarm = globalAlarm;
	}

	public String getPartAlarm() {
		return partAlarm;
	}

	public void setPartAlarm(String partAlarm) {
		this.partAlarm = partAlarm;
	}

	public String getAttachInfo() {
		return attachInfo;
	}

	public void setAttachInfo(String attachInfo) {
		this.attachInfo = attachInfo;
	}

	public String getPositiveNegative() {
		return positiveNegative;
	}

	public void setPositiveNegative(String positiveNegative) {
		this.positiveNegative = positiveNegative;
	}

	public String getIoSignalData() {
		return ioSignalData;
	}

	public void setIoSignalData(String ioSignalData) {
		this.ioSignalData = ioSignalData;
	}

	public String getLbsData() {
		return lbsData;
	}

	public void setLbsData(String lbsData) {
		this.lbsData = lbsData;
	}

	public String getWifisData() {
		return wifisData;
	}

	public void setWifisData(String wifisData) {
		this.wifisData = wifisData;
	}

	public String getDriveWarn() {
		return driveWarn;
	}

	public void setDriveWarn(String driveWarn) {
		this.driveWarn = driveWarn;
	}

	public String getUnusualDriveWarn() {
		return unusualDriveWarn;
	}

	public void setUnusualDriveWarn(String unusualDriveWarn) {
		this.unusualDriveWarn = unusualDriveWarn;
	}

	public String getElecData() {
		return elecData;
	}

	public void setElecData(String elecData) {
		this.elecData = elecData;
	}

	public String getObd() {
		return obd;
	}

	public void setObd(String obd) {
		this.obd = obd;
	}

	public Integer getMonitorStatus() {
		return monitorStatus;
	}

	public void setMonitorStatus(Integer monitorStatus) {
		this.monitorStatus = monitorStatus;
	}

	public String getTyreInfos() {
		return tyreInfos;
	}

	public void setTyreInfos(String tyreInfos) {
		this.tyreInfos = tyreInfos;
	}

	public String getBluetoothList() {
		return bluetoothList;
	}

	public void setBluetoothList(String bluetoothList) {
		this.bluetoothList = bluetoothList;
	}

	public String getTerminalCheck() {
		return terminalCheck;
	}

	public void setTerminalCheck(String terminalCheck) {
		this.terminalCheck = terminalCheck;
	}

	public String getTempData21() {
		return tempData21;
	}

	public void setTempData21(String tempData21) {
		this.tempData21 = tempData21;
	}

	public String getTempData22() {
		return tempData22;
	}

	public void setTempData22(String tempData22) {
		this.tempData22 = tempData22;
	}

	public String getTempData23() {
		return tempData23;
	}

	public void setTempData23(String tempData23) {
		this.tempData23 = tempData23;
	}

	public String getTempData24() {
		return tempData24;
	}

	public void setTempData24(String tempData24) {
		this.tempData24 = tempData24;
	}

	public String getTempData25() {
		return tempData25;
	}

	public void setTempData25(String tempData25) {
		this.tempData25 = tempData25;
	}

	public String getHumiData26() {
		return humiData26;
	}

	public void setHumiData26(String humiData26) {
		this.humiData26 = humiData26;
	}

	public String getHumiData27() {
		return humiData27;
	}

	public void setHumiData27(String humiData27) {
		this.humiData27 = humiData27;
	}

	public String getHumiData28() {
		return humiData28;
	}

	public void setHumiData28(String humiData28) {
		this.humiData28 = humiData28;
	}

	public String getHumiData29() {
		return humiData29;
	}

	public void setHumiData29(String humiData29) {
		this.humiData29 = humiData29;
	}

	public String getHumiData2A() {
		return humiData2A;
	}

	public void setHumiData2A(String humiData2A) {
		this.humiData2A = humiData2A;
	}

	/**
	 * Returns the string form used in column 81. It is independent of the OilExpend object
	 * returned by getOilExpend45.
	 */
	public String getOilExpendData45() {
		return oilExpendData45;
	}

	public void setOilExpendData45(String oilExpendData45) {
		this.oilExpendData45 = oilExpendData45;
	}

	public String getOilExpendData46() {
		return oilExpendData46;
	}

	public void setOilExpendData46(String oilExpendData46) {
		this.oilExpendData46 = oilExpendData46;
	}

	/**
	 * Returns the string form used in column 83. It is independent of the Liquid object returned
	 * by getLiquid41.
	 */
	public String getLiquidData41() {
		return liquidData41;
	}

	public void setLiquidData41(String liquidData41) {
		this.liquidData41 = liquidData41;
	}

	public String getLiquidData42() {
		return liquidData42;
	}

	public void setLiquidData42(String liquidData42) {
		this.liquidData42 = liquidData42;
	}

	public String getLiquidData43() {
		return liquidData43;
	}

	public void setLiquidData43(String liquidData43) {
		this.liquidData43 = liquidData43;
	}

	public String getLiquidData44() {
		return liquidData44;
	}

	public void setLiquidData44(String liquidData44) {
		this.liquidData44 = liquidData44;
	}

	public String getLiquidData47() {
		return liquidData47;
	}

	public void setLiquidData47(String liquidData47) {
		this.liquidData47 = liquidData47;
	}

	public String getLiquidData48() {
		return liquidData48;
	}

	public void setLiquidData48(String liquidData48) {
		this.liquidData48 = liquidData48;
	}

	public String getLiquidData49() {
		return liquidData49;
	}

	public void setLiquidData49(String liquidData49) {
		this.liquidData49 = liquidData49;
	}

	public String getLiquidData4A() {
		return liquidData4A;
	}

	public void setLiquidData4A(String liquidData4A) {
		this.liquidData4A = liquidData4A;
	}

	public String getLiquidData4B() {
		return liquidData4B;
	}

	public void setLiquidData4B(String liquidData4B) {
		this.liquidData4B = liquidData4B;
	}

	public String getLiquidData4C() {
		return liquidData4C;
	}

	public void setLiquidData4C(String liquidData4C) {
		this.liquidData4C = liquidData4C;
	}

	public String getLiquidData4D() {
		return liquidData4D;
	}

	public void setLiquidData4D(String liquidData4D) {
		this.liquidData4D = liquidData4D;
	}

	public String getLiquidData4E() {
		return liquidData4E;
	}

	public void setLiquidData4E(String liquidData4E) {
		this.liquidData4E = liquidData4E;
	}

	public String getLoadData70() {
		return loadData70;
	}

	public void setLoadData70(String loadData70) {
		this.loadData70 = loadData70;
	}

	public String getLoadData71() {
		return loadData71;
	}

	public void setLoadData71(String loadData71) {
		this.loadData71 = loadData71;
	}

	public String getWorkData80() {
		return workData80;
	}

	public void setWorkData80(String workData80) {
		this.workData80 = workData80;
	}

	public String getWorkData81() {
		return workData81;
	}

	public void setWorkData81(String workData81) {
		this.workData81 = workData81;
	}

	public String getCirIoData91() {
		return cirIoData91;
	}

	public void setCirIoData91(String cirIoData91) {
		this.cirIoData91 = cirIoData91;
	}

	public String getCirIoData92() {
		return cirIoData92;
	}

	public void setCirIoData92(String cirIoData92) {
		this.cirIoData92 = cirIoData92;
	}

	/**
	 * deviceId is kept only for accessors and is absent from the text record.
	 */
	public Long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	/**
	 * This string is the value toString writes just after deviceNumber.
	 */
	public String getSimCardData1A() {
		return simCardData1A;
	}

	public void setSimCardData1A(String simCardData1A) {
		this.simCardData1A = simCardData1A;
	}

	/**
	 * height is not written by toString. Code that needs it in the record must read altitude or
	 * add a column.
	 */
	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	/**
	 * speed and recorderSpeed are accessor-only. The speeds in the record are mileSenSpeed,
	 * gpsSpeed and grapherSpeed.
	 */
	public Double getSpeed() {
		return speed;
	}

	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	public Double getRecorderSpeed() {
		return recorderSpeed;
	}

	public void setRecorderSpeed(Double recorderSpeed) {
		this.recorderSpeed = recorderSpeed;
	}

	public String getAirConditionStatus() {
		return airConditionStatus;
	}

	public void setAirConditionStatus(String airConditionStatus) {
		this.airConditionStatus = airConditionStatus;
	}

    /**
     * signalState is a Long kept apart from signalType and signalStrength, and only those two are
     * written.
     */
    public Long getSignalState() {
        return signalState;
    }

    public void setSignalState(Long signalState) {
        this.signalState = signalState;
    }

    /**
     * Setting this leaves column 33 (satellitesNumber) unchanged.
     */
    public Integer getSatelliteNumber() {
        return satelliteNumber;
    }

    public void setSatelliteNumber(Integer satelliteNumber) {
        this.satelliteNumber = satelliteNumber;
    }

    /**
     * Accessor-only, like obd is not: obd is written as column 66, this field is not.
     */
    public String getObdOriginalVehicleData() {
        return obdOriginalVehicleData;
    }

    public void setObdOriginalVehicleData(String obdOriginalVehicleData) {
        this.obdOriginalVehicleData = obdOriginalVehicleData;
    }

    /**
     * roadType and roadLimitSpeed are stored but never written by toString.
     */
    public Integer getRoadType() {
        return roadType;
    }

    public void setRoadType(Integer roadType) {
        this.roadType = roadType;
    }

    public Integer getRoadLimitSpeed() {
        return roadLimitSpeed;
    }

    public void setRoadLimitSpeed(Integer roadLimitSpeed) {
        this.roadLimitSpeed = roadLimitSpeed;
    }

	/**
	 * Returns the live list, so adding to it changes this record's state directly.
	 */
	public List<Integer> getAlarmTempList() {
		return alarmTempList;
	}

	/**
	 * Stores the given list itself. Passing null makes the getter return null instead of the
	 * initial empty list.
	 */
	public void setAlarmTempList(List<Integer> alarmTempList) {
		this.alarmTempList = alarmTempList;
	}

	/**
	 * Same live-list behaviour as getAlarmTempList.
	 */
	public List<Integer> getAlarmWetnessList() {
		return alarmWetnessList;
	}

	/**
	 * Replaces the list reference. Later changes the caller makes to that list are visible here.
	 */
	public void setAlarmWetnessList(List<Integer> alarmWetnessList) {
		this.alarmWetnessList = alarmWetnessList;
	}

	/**
	 * Returns 0 when never set, since the field is primitive.
	 */
	public long getVtimeYmdhms() {
		return vtimeYmdhms;
	}

	/**
	 * This is the value toString writes in column 2.
	 */
	public void setVtimeYmdhms(long vtimeYmdhms) {
		this.vtimeYmdhms = vtimeYmdhms;
	}

	public long getSysTimeymdhms() {
		return sysTimeymdhms;
	}

	/**
	 * This is the value toString writes in column 15.
	 */
	public void setSysTimeymdhms(long sysTimeymdhms) {
		this.sysTimeymdhms = sysTimeymdhms;
	}

	/**
	 * Boxed, so an unset value prints null in the final column.
	 */
	public Integer getValid() {
		return valid;
	}

	public void setValid(Integer valid) {
		this.valid = valid;
	}

	/**
	 * aliases is accessor-only and does not appear in the tab-separated record.
	 */
	public String getAliases() {
		return aliases;
	}

	public void setAliases(String aliases) {
		this.aliases = aliases;
	}
}
