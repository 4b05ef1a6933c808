/*
 * Base class for per-vehicle report jobs that load the vehicle's raw rows from HBase for a time
 * window and hand them to a subclass's handle method. readConfigFromRedis and toMonitorInfo turn
 * each vehicle's JSON config in Redis into MonitorInfo objects. The scan overloads build a
 * column-limited HBase Scan per table, with row keys made of the vehicle id followed by a time,
 * and read every matching row into memory. Results are cached in cachingData under the vehicle's
 * UUID string, and currentVcid records which vehicle owns the cached entry, so repeat calls for
 * the same vehicle skip HBase.
 */
package com.zw.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.platform.domain.basicinfo.MonitorInfo;
import com.zw.platform.util.common.UuidUtils;
import com.zw.platform.util.common.VehicleUtil;
import com.zw.service.api.Worker;
import com.zw.service.conf.ConfKeys;
import com.zw.service.entity.GatherMeta;
import com.zw.service.entity.PeopleScheduledInfo;
import com.zw.service.entity.PhType;
import com.zw.service.util.PhTypeUtil;
import com.zw.service.util.RedisUtil;
import com.zw.util.HbaseHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ReportWorker implements Worker {

    // phoenix namespace
    protected String nameSpace = null;

    /**
     * UUID string of the vehicle whose scan results are in cachingData; the scan methods use it to
     * drop that entry when a different vehicle is scanned.
     */
    protected String currentVcid = null;

    // hbase
    protected HbaseHelper hbaseHelper = null;

    // phoenix
    protected Connection phoenixConn = null;

    private static Logger log = LoggerFactory.getLogger(ReportWorker.class);

    // run job meta
    protected GatherMeta gatherMeta = null;

    // redis 配置
    protected Map<String, MonitorInfo> redisConfig = new HashMap<String, MonitorInfo>();

    // scan
    protected Map<String, Map<String, List<Result>>> cachingData = new HashMap<String, Map<String, List<Result>>>();

    /**
     * Passed to setCacheBlocks on every Scan built here; false keeps these one-off range reads
     * from filling the HBase block cache.
     */
    private Boolean cache = false;

    /**
     * Values per Result for each Scan; every Scan built here asks for at most 28 columns, so with
     * 1000 each row comes back whole in one Result.
     */
    private Integer scanBatchSize = 1000;

    protected String sinkTableName = null;

    /**
     * Returns a map from each key of vcIds to its parsed config; vehicles with no entry in Redis
     * are left out of the map rather than failing the call.
     */
    public static Map<String, MonitorInfo> readConfigFromRedis(Map<String, byte[]> vcIds) throws Exception {

        Map<String, MonitorInfo> configMaps = new HashMap<String, MonitorInfo>();

        List<String> vcIds10 = new ArrayList<String>();

        for (Map.Entry<String, byte[]> entry : vcIds.entrySet()) {
            // The Redis key is the vehicle id plus a fixed suffix; the list order matters because
            // replies are matched back to keys by index.
            vcIds10.add(entry.getKey() + ConfKeys.MILEAGE_CONFIRM_STUFFIX);
        }

        // Reads all keys in one call from Redis database 10, as the warning below names it; the
        // reply list is expected to line up index by index with vcIds10.
        List<String> redisDatas = RedisUtil.getList(vcIds10, 10);

        // A null reply means the whole read failed, so the job stops here instead of running with
        // an empty config.
        if (redisDatas == null) {
            throw new Exception("read config from redis error.");
        }

        for (int i = 0; i < redisDatas.size(); i++) {

            String redisData = redisDatas.get(i);

            if (redisData != null) {

                MonitorInfo monitorInfo = toMonitorInfo(redisData);

                // Strips the suffix again to recover the original vehicle id used as the map key.
                configMaps.put(vcIds10.get(i).replaceAll(ConfKeys.MILEAGE_CONFIRM_STUFFIX, ""), monitorInfo);

            } else {
                log.warn("vehicle：" + vcIds10.get(i) + "未在Redis库:" + 10 + ",找到车辆相关配置。现不聚集此辆车");
            }
        }
        return configMaps;
    }

    /**
     * A monitor's config JSON as MonitorInfo; fields absent from the JSON stay unset.
     */
    public static MonitorInfo toMonitorInfo(String redisData) {
        // Each setter runs only when its key is present, so a missing key leaves that MonitorInfo
        // field at its default instead of overwriting it with null.
        MonitorInfo monitorInfo = new MonitorInfo();
        JSONObject json = JSON.parseObject(redisData);

        if (json.containsKey(ConfKeys.REDIS_10_CARLICENSE)) {
            monitorInfo.setMonitorName(json.getString(ConfKeys.REDIS_10_CARLICENSE));
        }

        if (json.containsKey(ConfKeys.REDIS_10_ASSIGNMENT_NAME)) {
            monitorInfo.setAssignmentName(json.getString(ConfKeys.REDIS_10_ASSIGNMENT_NAME));
        }

        if (json.containsKey(ConfKeys.REDIS_10_PLATE_COLOR)) {
            // The plate colour is stored as a number; it is turned into a string and then into a
            // colour name, so a value of 2 becomes VehicleUtil.getPlateColorStr("2").
            monitorInfo.setPlateColorName(VehicleUtil.getPlateColorStr(String.valueOf(json.getInteger(ConfKeys.REDIS_10_PLATE_COLOR))));
        }

        // Vehicle type prefers REDIS_10_VEHICLE_TYPE and falls back to REDIS_10_TYPE_NAME only
        // when the first key is absent.
        if (json.containsKey(ConfKeys.REDIS_10_VEHICLE_TYPE)) {
            monitorInfo.setVehicleType(json.getString(ConfKeys.REDIS_10_VEHICLE_TYPE));
        } else if (json.containsKey(ConfKeys.REDIS_10_TYPE_NAME)) {
            monitorInfo.setVehicleType(json.getString(ConfKeys.REDIS_10_TYPE_NAME));
        }

        if (json.containsKey(ConfKeys.REDIS_10_MONOTOR_TYPE)) {
            monitorInfo.setMonitorType(json.getInteger(ConfKeys.REDIS_10_MONOTOR_TYPE));
        }

        if (json.containsKey(ConfKeys.REDIS_10_PROFESSIONAL_NAMES)) {
            monitorInfo.setProfessionalsName(json.getString(ConfKeys.REDIS_10_PROFESSIONAL_NAMES));
        }

        if (json.containsKey(ConfKeys.REDIS_10_GROUP_ID)) {
            monitorInfo.setGroupId(json.getString(ConfKeys.REDIS_10_GROUP_ID));
        }

        if (json.containsKey(ConfKeys.REDIS_10_GROUP_NAME)) {
            monitorInfo.setGroupName(json.getString(ConfKeys.REDIS_10_GROUP_NAME));
        }

        if (json.containsKey(ConfKeys.REDIS_10_PROVINCE)) {
            monitorInfo.setProvince(json.getString(ConfKeys.REDIS_10_PROVINCE));
        }
        return monitorInfo;
    }

    /**
     * Default pre-step for one vehicle: scans the fixed table set from
     * ConfKeys.HBASE_ORIGINAL_TABLES over gatherMeta's window.
     */
    @Override
    public Map<String, List<Result>> beforeEach(byte[] vcIdBytes, GatherMeta gatherMeta) throws Exception {

        return scan(vcIdBytes, gatherMeta, ConfKeys.HBASE_ORIGINAL_TABLES);
    }

    /** 
     * 扫描Hbase表，获取各区间范围的数据，封装到data中
     * 
     * @param vcIdBytes  车辆的id
     * @param gatherMeta 测试的开始时间和结束时间
     * @param tables     表名
     * @throws Exception
     */
    @Override
    public Map<String, List<Result>> scan(byte[] vcIdBytes, GatherMeta gatherMeta, String[] tables)
            throws Exception {

        // 从车辆的byte类型的id中获取vcId
        String vcId = String.valueOf(UuidUtils.getUUIDFromBytes(vcIdBytes));

        // 判断一下这辆车是否已经扫描过了，已经扫描过了，就直接从缓存中返回
        if (cachingData.containsKey(vcId)) {
            // A cache hit returns the earlier result as is, without checking gatherMeta or tables,
            // and this cache is shared with the four-argument scan.
            return cachingData.get(vcId);
        }

        // 扫描前短暂休眠
        try {
            // A short 10 ms pause before each real HBase read spaces out successive vehicle scans;
            // an interrupt is only logged and the scan goes on.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            log.info("休眠线程sleep异常。", e);
        }

        // 这是要返回去的值，从Hbase里get到的结果集
        Map<String, List<Result>> datas = new HashMap<String, List<Result>>();

        // 遍历所有的表
        for (int i = 0; i < tables.length; i++) {

            String table = tables[i];

            Scan s = null;

            // 如果扫描的是位置表，就创建位置的scan对象
            if (ConfKeys.ORIGINAL_HBASE_TABLE_POSITIONAL.equals(table)) {
                s = createPositionalScanMeta();
                // Rows for one vehicle are keyed by its id bytes followed by the time bytes, so
                // this range covers just that vehicle from the start time up to, but not
                // including, the end time row.
                s.setStartRow(Bytes.add(vcIdBytes, gatherMeta.startTimeBytes()));
                s.setStopRow(Bytes.add(vcIdBytes, gatherMeta.endTimeBytes()));

            } else if (ConfKeys.ORIGINAL_HBASE_TABLE_ALARM_HANDLE.equals(table)) {
                s = createAlarmHandleScanMeta();
                // The alarm handle table keys on milliseconds, so the second-based times are
                // scaled; 1000L makes the product long, e.g. a start time of 90 becomes 90000.
                Long startTimeLong = 1000L * gatherMeta.startTime().intValue();
                Long endTimeLong = 1000L * gatherMeta.endTime().intValue();
                // Encoded with Phoenix's BIGINT byte format so the bounds sort the same way as the
                // row keys written through Phoenix.
                byte[] startTimeLongBytes = PhTypeUtil.toBytes(startTimeLong, PhType.BIGINT);
                byte[] endTimeLongBytes = PhTypeUtil.toBytes(endTimeLong, PhType.BIGINT);

                s.setStartRow(Bytes.add(vcIdBytes, startTimeLongBytes));
                s.setStopRow(Bytes.add(vcIdBytes, endTimeLongBytes));
            } else {
                // 没有此表，记录日志并跳过对此表的扫描
                log.warn("NO Definition Table. The table name is " + table);
                // An unknown table name gets no entry in the returned map, so callers that look it
                // up will get null rather than an empty list.
                continue;
            }

            // 获取scanner
            ResultScanner resultScanner = hbaseHelper.scan(table, s);
            // 把所有数据存到一个list里
            Iterator<Result> it = resultScanner.iterator();

            // Every row in the range is loaded into memory at once; the finally block closes the
            // scanner even if iteration throws.
            List<Result> records = new ArrayList<Result>();
            try {
                while (it.hasNext()) {
                    records.add(it.next());
                }
            } finally {
                resultScanner.close();
            }
            datas.put(table, records);
        }

        // 释放内存
        if (currentVcid != null) {
            // Removing the previous vehicle's entry before adding the new one keeps at most one
            // vehicle's data cached by these methods, so memory does not grow with the number of
            // vehicles.
            cachingData.remove(currentVcid);
        }
        // Recorded before the put so the next call for a different vehicle knows which entry to
        // remove.
        currentVcid = vcId;
        cachingData.put(vcId, datas);

        return datas;
    }

    /** 
     * 创建位置分表的查询
     */
    private Scan createPositionalScanMeta() {
        // Scan for the positional table used by the three-argument scan: fuel, mileage, speed,
        // status, coordinates, plate, alarm, province, tank and antenna columns, 28 in all.
        Scan scan = new Scan();
        scan.setBatch(scanBatchSize);
        scan.setCacheBlocks(cache);
        // addFamily is followed by addColumn calls on the same family, which narrows the scan to
        // just the listed qualifiers.
        scan.addFamily(ConfKeys.COLUMN_FAMILY);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_TOTAL_OILWEAR_ONE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_MILEAGE_TOTAL);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_GPS_MILE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.MILEAGE_SPEED);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_STATUS);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_LONGTITUDE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_LATITUDE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_SPEED);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_PLATE_NUMBER);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_RESERVE);//北斗激活协议
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_ALARM); //北斗异常状态码
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_PROVINCE); //北斗所属省份
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FUEL_AMOUNT_ONE); //rs485通道1油量      公升
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FUEL_AMOUNT_TWO); //rs485通道2油量     公升
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FUEL_SPILL_ONE); //rs485通道1洒油
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FUEL_SPILL_TWO); //rs485通道2洒油
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_OIL_TANK_ONE); //rs485 油罐油量1
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_OIL_TANK_TWO); //rs485 油罐油量2

        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_WORK_INSPECTION_METHOD_ONE); //道通天线工作检测方式
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_WORKING_POSITION_ONE); //道通天线工作位置
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_CONTINUE_TIME_ONE); //道通工作持续时间

        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_WORK_INSPECTION_METHOD_TWO); //道通天线工作检测方式
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_WORKING_POSITION_TWO); //道通天线工作位置
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_CONTINUE_TIME_TWO); //道通工作持续时间

        //道通天线各集数据 集合对象
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FLUCTUATE_VALUE_ONE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FLUCTUATE_VALUE_TWO);
        //每一集的校验数据
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_CHECK_DATA_ONE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_CHECK_DATA_TWO);

        return scan;
    }

    /** 
     * 创建报警处理表的查询
     */
	private Scan createAlarmHandleScanMeta() {
		// Scan for the alarm handle table: plate, speed, start and end time, start and end
		// location and source, 7 columns.
		Scan scan = new Scan();
        scan.setBatch(scanBatchSize);
        scan.setCacheBlocks(cache);
        scan.addFamily(ConfKeys.COLUMN_FAMILY);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.ALARM_HANDLE_PLATE_NUMBER);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.ALARM_HANDLE_SPEED);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.ALARM_START_TIME);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.ALARM_END_TIME);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.ALARM_START_LOCATION);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.ALARM_END_LOCATION);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.ALARM_SOURCE);

		return scan;
	}

    /** 
     * 处理并结算数据
     * 
     * @param info
     * @param vcId
     */
    public abstract boolean handle(final PeopleScheduledInfo info,final byte[] vcId);


    /**
     * 创建位置分表的查询
     */
    private Scan createPositionalScanMeta(String param) {
        // Positional scan used by the four-argument scan: the same fuel, mileage, position and
        // tank columns as the other version plus the work status column, but without the antenna,
        // fluctuation and check data columns.
        Scan scan = new Scan();
        scan.setBatch(scanBatchSize);
        scan.setCacheBlocks(cache);
        scan.addFamily(ConfKeys.COLUMN_FAMILY);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_TOTAL_OILWEAR_ONE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_MILEAGE_TOTAL);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_GPS_MILE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.MILEAGE_SPEED);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_STATUS);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_LONGTITUDE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_LATITUDE);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_SPEED);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_PLATE_NUMBER);
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_RESERVE);//北斗激活协议
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_ALARM); //北斗异常状态码
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_PROVINCE); //北斗所属省份
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FUEL_AMOUNT_ONE); //rs485通道1油量      公升
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FUEL_AMOUNT_TWO); //rs485通道2油量     公升
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FUEL_SPILL_ONE); //rs485通道1洒油
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_FUEL_SPILL_TWO); //rs485通道2洒油
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_OIL_TANK_ONE); //rs485 油罐油量1
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_OIL_TANK_TWO); //rs485 油罐油量2
        
        scan.addColumn(ConfKeys.COLUMN_FAMILY, ConfKeys.POSITIONAL_WORK_STATUS); //工作状态
        
        
        return scan;
    }

    /**
     * Variant pre-step where the caller picks the tables; it goes through the four-argument scan
     * and so shares its cache with the three-argument one.
     */
    @Override
    public Map<String, List<Result>> beforeEach(byte[] vcIdBytes, GatherMeta gatherMeta,String[] tables,String parm)
        throws Exception {

        return scan(vcIdBytes, gatherMeta, tables, parm);

    }

    /**
     *
     * @param vcIdBytes  监控对象Id
     * @param gatherMeta 需要的数据
     * @param tables    表名
     * @param scanParameter  扫描的有针对性的字段
     * @return
     * @throws Exception
     */
    @Override
    public Map<String, List<Result>> scan(byte[] vcIdBytes, GatherMeta gatherMeta, String[] tables, String scanParameter)
        throws Exception {

        // Same flow as the three-argument scan: cache check, short pause, one column-limited Scan
        // per known table, full read into memory, then replace the single cached vehicle.
        String vcId = String.valueOf(UuidUtils.getUUIDFromBytes(vcIdBytes));

        if (cachingData.containsKey(vcId)) {
            return cachingData.get(vcId);
        }

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            log.info("休眠线程sleep异常。", e);
        }

        Map<String, List<Result>> datas = new HashMap<String, List<Result>>();

        for (int i = 0; i < tables.length; i++) {

            String table = tables[i];

            Scan s = null;

            if (ConfKeys.ORIGINAL_HBASE_TABLE_POSITIONAL.equals(table)) {

                // The only difference from the three-argument scan is which positional Scan is
                // built; the alarm handle branch and the key ranges are the same.
                s = createPositionalScanMeta(scanParameter);
                s.setStartRow(Bytes.add(vcIdBytes, gatherMeta.startTimeBytes()));
                s.setStopRow(Bytes.add(vcIdBytes, gatherMeta.endTimeBytes()));

            } else if (ConfKeys.ORIGINAL_HBASE_TABLE_ALARM_HANDLE.equals(table)) {
                s = createAlarmHandleScanMeta();
                Long startTimeLong = 1000L * gatherMeta.startTime().intValue();
                Long endTimeLong = 1000L * gatherMeta.endTime().intValue();
                byte[] startTimeLongBytes = PhTypeUtil.toBytes(startTimeLong, PhType.BIGINT);
                byte[] endTimeLongBytes = PhTypeUtil.toBytes(endTimeLong, PhType.BIGINT);

                s.setStartRow(Bytes.add(vcIdBytes, startTimeLongBytes));
                s.setStopRow(Bytes.add(vcIdBytes, endTimeLongBytes));

            } else {
                // 没有此表
                log.warn("NO Definition Table. The table name is " + table);
                // Tables that are neither positional nor alarm handle are logged and skipped,
                // leaving them out of the result.
                continue;
            }

            ResultScanner resultScanner = hbaseHelper.scan(table, s);

            Iterator<Result> it = resultScanner.iterator();
            List<Result> records = new ArrayList<Result>();

            try {
                while (it.hasNext()) {
                    records.add(it.next());
                }
            } finally {
                resultScanner.close();
            }

            datas.put(table, records);

        }

        // As in the other scan, the previous vehicle's data is dropped so that only this vehicle's
        // result stays cached.
        if (currentVcid != null) {
            cachingData.remove(currentVcid);
        }

        currentVcid = vcId;
        cachingData.put(vcId, datas);

        return datas;
    }
}
