/*
 * Writes one row per person and gathering day into the month's sink table, holding how many
 * POSITIONAL and ALARM_HANDLE results were read for that day. The constructor copies its arguments
 * into fields inherited from ReportWorker and fixes the sink table name from the run's month.
 * handle(String, byte[]) wraps the id in a PeopleScheduledInfo and delegates to the other handle,
 * which loads the data through beforeEach and stores a single Put. afterAll flushes hbaseHelper
 * and belongs after the last handle call.
 */
package com.zw.service.impl;

import com.zw.service.conf.ConfKeys;
import com.zw.service.entity.GatherMeta;
import com.zw.service.entity.PeopleScheduledInfo;
import com.zw.service.entity.PhType;
import com.zw.service.util.PhTypeUtil;
import com.zw.util.HbaseHelper;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 排班人员日报: one row a person and day in the month's table (person, day), with the number of
 * positions and alarms read for that day.
 */
public class ScheduledWorker extends ReportWorker {

    /**
     * Monthly: the table is this name plus yyyyMM.
     */
    public static final String SINK_TABLE_NAME = "PEOPLE_SCHEDULED_";

    private static final Logger log = LoggerFactory.getLogger(ScheduledWorker.class);

    @SuppressWarnings("unchecked")
    public ScheduledWorker(HbaseHelper hbaseHelper, Connection phoenixConn, Map redisConfig, Map cachingData,
                           GatherMeta gatherMeta) {
        this.hbaseHelper = hbaseHelper;
        this.phoenixConn = phoenixConn;
        this.redisConfig = redisConfig;
        this.cachingData = cachingData;
        this.gatherMeta = gatherMeta;
        this.nameSpace = gatherMeta.nameSpace();
        // yearAndMonth is appended as given, so each worker writes only to the one month's table
        // chosen here.
        this.sinkTableName = SINK_TABLE_NAME + gatherMeta.yearAndMonth();
    }

    @Override
    public boolean handle(PeopleScheduledInfo info, byte[] vcId) {
        try {
            // The returned map is looked up by original table name, with one list of Results per
            // table.
            Map<String, List<Result>> data = beforeEach(vcId, gatherMeta);
            // The row key is the person's id bytes followed by the 8-byte BIGINT start of the day.
            // A rerun for the same person and day writes the same key and replaces both count
            // cells.
            Put put = new Put(Bytes.add(vcId, gatherMeta.startTimeBytes()));
            // The counts are encoded as Phoenix INTEGER, so Phoenix SQL on the sink table reads
            // them as numbers.
            put.addColumn(ConfKeys.COLUMN_FAMILY, Bytes.toBytes("POSITIONAL_NUM"),
                PhTypeUtil.toBytes(count(data, ConfKeys.ORIGINAL_HBASE_TABLE_POSITIONAL), PhType.INTEGER));
            put.addColumn(ConfKeys.COLUMN_FAMILY, Bytes.toBytes("ALARM_NUM"),
                PhTypeUtil.toBytes(count(data, ConfKeys.ORIGINAL_HBASE_TABLE_ALARM_HANDLE), PhType.INTEGER));
            hbaseHelper.store(sinkTableName, put);
            return true;
        } catch (Exception e) {
            log.error("排班人员" + info.getPeopleId() + "聚集失败。", e);
            return false;
        }
    }

    /**
     * A table missing from the map counts as 0. For example, three POSITIONAL results and no
     * ALARM_HANDLE entry give POSITIONAL_NUM 3 and ALARM_NUM 0.
     */
    private static int count(Map<String, List<Result>> data, String table) {
        List<Result> results = data.get(table);
        return results == null ? 0 : results.size();
    }

    @Override
    public boolean handle(String vcId, byte[] vcIdBytes) {
        // The day is taken from gatherMeta.startTime. The delegated handle uses info only for the
        // person id in its error message; the row key comes from vcIdBytes and gatherMeta.
        PeopleScheduledInfo info = new PeopleScheduledInfo();
        info.setDay(gatherMeta.startTime());
        info.setPeopleId(vcId);
        return handle(info, vcIdBytes);
    }

    @Override
    public void afterAll() throws Exception {
        // Runs once after every handle call of the run, so it passes all stored puts to
        // hbaseHelper.flush together.
        hbaseHelper.flush();
    }
}
