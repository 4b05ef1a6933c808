/*
 * Collects the byte and string names shared by readers and writers of the HBase tables and of the
 * Redis monitor configs. The byte arrays are ready for HBase Put and Get column arguments, and the
 * String constants name tables or JSON fields. Keeping them here lets every caller use the same
 * spelling.
 */
package com.zw.service.conf;

/**
 * HBase table, column-family and qualifier names of the original (gathered) tables, and the JSON keys
 * of the monitor configs kept in Redis db 10.
 */
public class ConfKeys {

    /**
     * Every qualifier below lives in this single family "0". ScheduledWorker writes its count
     * cells under it as well.
     */
    public static final byte[] COLUMN_FAMILY = "0".getBytes();

    // original tables
    public static final String ORIGINAL_HBASE_TABLE_POSITIONAL = "POSITIONAL";
    public static final String ORIGINAL_HBASE_TABLE_ALARM_HANDLE = "ALARM_HANDLE";
    public static final String ORIGINAL_HBASE_TABLE_POSITION_INFO = "POSITION_INFO";
    /**
     * Holds two of the three table names; POSITION_INFO is not in it, so code that walks this
     * array never visits that table.
     */
    public static final String[] HBASE_ORIGINAL_TABLES = {ORIGINAL_HBASE_TABLE_POSITIONAL, ORIGINAL_HBASE_TABLE_ALARM_HANDLE};

    // POSITIONAL qualifiers
    public static final byte[] POSITIONAL_TOTAL_OILWEAR_ONE = "TOTAL_OILWEAR_ONE".getBytes();
    /**
     * Each qualifier comes from String.getBytes() with the platform default charset. Because the
     * names are plain ASCII, the bytes are the same under the usual charsets.
     */
    public static final byte[] POSITIONAL_MILEAGE_TOTAL = "MILEAGE_TOTAL".getBytes();
    public static final byte[] POSITIONAL_GPS_MILE = "GPS_MILE".getBytes();
    public static final byte[] MILEAGE_SPEED = "MILEAGE_SPEED".getBytes();
    public static final byte[] POSITIONAL_STATUS = "STATUS".getBytes();
    public static final byte[] POSITIONAL_LONGTITUDE = "LONGTITUDE".getBytes();
    public static final byte[] POSITIONAL_LATITUDE = "LATITUDE".getBytes();
    public static final byte[] POSITIONAL_SPEED = "SPEED".getBytes();
    public static final byte[] POSITIONAL_PLATE_NUMBER = "PLATE_NUMBER".getBytes();
    public static final byte[] POSITIONAL_RESERVE = "RESERVE".getBytes();
    public static final byte[] POSITIONAL_ALARM = "ALARM".getBytes();
    /**
     * Has the same bytes as POSITION_INFO_PROVINCE. A qualifier only means something together with
     * the table it is read from.
     */
    public static final byte[] POSITIONAL_PROVINCE = "PROVINCE".getBytes();
    public static final byte[] POSITIONAL_FUEL_AMOUNT_ONE = "FUEL_AMOUNT_ONE".getBytes();
    public static final byte[] POSITIONAL_FUEL_AMOUNT_TWO = "FUEL_AMOUNT_TWO".getBytes();
    public static final byte[] POSITIONAL_FUEL_SPILL_ONE = "FUEL_SPILL_ONE".getBytes();
    public static final byte[] POSITIONAL_FUEL_SPILL_TWO = "FUEL_SPILL_TWO".getBytes();
    public static final byte[] POSITIONAL_OIL_TANK_ONE = "OIL_TANK_ONE".getBytes();
    public static final byte[] POSITIONAL_OIL_TANK_TWO = "OIL_TANK_TWO".getBytes();
    public static final byte[] POSITIONAL_WORK_INSPECTION_METHOD_ONE = "WORK_INSPECTION_METHOD_ONE".getBytes();
    public static final byte[] POSITIONAL_WORK_INSPECTION_METHOD_TWO = "WORK_INSPECTION_METHOD_TWO".getBytes();
    public static final byte[] POSITIONAL_WORKING_POSITION_ONE = "WORKING_POSITION_ONE".getBytes();
    public static final byte[] POSITIONAL_WORKING_POSITION_TWO = "WORKING_POSITION_TWO".getBytes();
    public static final byte[] POSITIONAL_CONTINUE_TIME_ONE = "CONTINUE_TIME_ONE".getBytes();
    public static final byte[] POSITIONAL_CONTINUE_TIME_TWO = "CONTINUE_TIME_TWO".getBytes();
    public static final byte[] POSITIONAL_FLUCTUATE_VALUE_ONE = "FLUCTUATE_VALUE_ONE".getBytes();
    public static final byte[] POSITIONAL_FLUCTUATE_VALUE_TWO = "FLUCTUATE_VALUE_TWO".getBytes();
    public static final byte[] POSITIONAL_CHECK_DATA_ONE = "CHECK_DATA_ONE".getBytes();
    public static final byte[] POSITIONAL_CHECK_DATA_TWO = "CHECK_DATA_TWO".getBytes();
    public static final byte[] POSITIONAL_WORK_STATUS = "WORK_STATUS".getBytes();

    // ALARM_HANDLE qualifiers
    public static final byte[] ALARM_HANDLE_PLATE_NUMBER = "PLATE_NUMBER".getBytes();
    /**
     * ALARM_HANDLE_PLATE_NUMBER and ALARM_HANDLE_SPEED hold the same bytes as their POSITIONAL
     * counterparts. HBase compares qualifiers by content, so the two are separate arrays but name
     * the same column.
     */
    public static final byte[] ALARM_HANDLE_SPEED = "SPEED".getBytes();
    public static final byte[] ALARM_START_TIME = "ALARM_START_TIME".getBytes();
    public static final byte[] ALARM_END_TIME = "ALARM_END_TIME".getBytes();
    public static final byte[] ALARM_START_LOCATION = "ALARM_START_LOCATION".getBytes();
    public static final byte[] ALARM_END_LOCATION = "ALARM_END_LOCATION".getBytes();
    public static final byte[] ALARM_SOURCE = "ALARM_SOURCE".getBytes();

    // POSITION_INFO qualifiers
    public static final byte[] POSITION_INFO_PROVINCE = "PROVINCE".getBytes();
    public static final byte[] POSITION_INFO_CITY = "CITY".getBytes();
    public static final byte[] POSITION_INFO_ADCODE = "ADCODE".getBytes();
    public static final byte[] POSITION_INFO_TOWNSHIP = "TOWNSHIP".getBytes();
    public static final byte[] POSITION_INFO_STREET = "STREET".getBytes();
    public static final byte[] POSITION_INFO_STREET_NUMBER = "STREET_NUMBER".getBytes();
    public static final byte[] POSITION_INFO_DISTRICT = "DISTRICT".getBytes();
    public static final byte[] POSITION_INFO_CITY_CODE = "CITY_CODE".getBytes();
    public static final byte[] POSITION_INFO_FORMATTED_ADDRESS = "FORMATTED_ADDRESS".getBytes();

    // redis db 10: monitor configs under <monitor id> + MILEAGE_CONFIRM_STUFFIX
    public static final String MILEAGE_CONFIRM_STUFFIX = "_vehicle_config";
    /**
     * These constants are field names inside the JSON stored under the monitor id plus the suffix
     * above, for example "m1_vehicle_config". A field renamed in the stored JSON needs the
     * matching constant changed.
     */
    public static final String REDIS_10_CARLICENSE = "brand";
    public static final String REDIS_10_ASSIGNMENT_NAME = "assignmentName";
    public static final String REDIS_10_PLATE_COLOR = "plateColor";
    public static final String REDIS_10_VEHICLE_TYPE = "vehicleType";
    public static final String REDIS_10_TYPE_NAME = "typeName";
    public static final String REDIS_10_MONOTOR_TYPE = "monitorType";
    public static final String REDIS_10_PROFESSIONAL_NAMES = "professionalNames";
    public static final String REDIS_10_GROUP_ID = "groupId";
    public static final String REDIS_10_GROUP_NAME = "groupName";
    public static final String REDIS_10_PROVINCE = "province";
}
