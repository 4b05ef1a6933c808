/*
 * Wraps one HBase client connection, configured from a ZooKeeper quorum and znode parent, and
 * sends writes through one BufferedMutator per table. Each mutator is made on the first store to
 * that table and reused after. Reads and the existence check instead open a short-lived Table or
 * Admin for each call. The mutator map is touched only inside the synchronized store, flush and
 * close, so concurrent stores to a new table create a single mutator.
 */
package com.zw.util;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.BufferedMutator;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HBase connection for a namespace; stored puts are buffered per table until flush or close.
 */
public class HbaseHelper {

    public static final String ZOOKEEPER_ZNODE_PARENT_DEFAULT = "/hbase-unsecure";

    private final Connection connection;
    private final String nameSpace;
    /**
     * Keyed by the namespace-qualified name, so one table name in two namespaces gets two
     * mutators.
     */
    private final Map<TableName, BufferedMutator> mutators = new HashMap<>();

    public HbaseHelper(String zookeeper, String znodeParent, String nameSpace) throws IOException {
        Configuration conf = HBaseConfiguration.create();
        conf.set("hbase.zookeeper.quorum", zookeeper);
        conf.set("zookeeper.znode.parent", znodeParent);
        this.connection = ConnectionFactory.createConnection(conf);
        this.nameSpace = nameSpace;
    }

    public void store(String table, Put put) throws IOException {
        store(nameSpace, table, put);
    }

    public synchronized void store(String ns, String table, Put put) throws IOException {
        TableName name = TableName.valueOf(ns, table);
        BufferedMutator mutator = mutators.get(name);
        if (mutator == null) {
            mutator = connection.getBufferedMutator(name);
            mutators.put(name, mutator);
        }
        // The put is only queued here; the mutator sends it when its write buffer fills, or on
        // flush or close.
        mutator.mutate(put);
    }

    public synchronized void flush() throws IOException {
        for (BufferedMutator mutator : mutators.values()) {
            mutator.flush();
        }
    }

    public synchronized void close() throws IOException {
        // Closing a BufferedMutator sends its remaining puts first, so close also flushes.
        for (BufferedMutator mutator : mutators.values()) {
            mutator.close();
        }
        mutators.clear();
        connection.close();
    }

    public boolean tableExist(String table) throws IOException {
        return tableExist(nameSpace, table);
    }

    public boolean tableExist(String ns, String table) throws IOException {
        try (Admin admin = connection.getAdmin()) {
            return admin.tableExists(TableName.valueOf(ns, table));
        }
    }

    public ResultScanner scan(String table, Scan scan) throws IOException {
        // Always uses the helper's own namespace, while get has no such default and needs one
        // passed.
        try (Table t = connection.getTable(TableName.valueOf(nameSpace, table))) {
            return t.getScanner(scan);
        }
    }

    /**
     * The results come in the order of the gets.
     */
    public Result[] get(String ns, String table, List<Get> gets) throws IOException {
        try (Table t = connection.getTable(TableName.valueOf(ns, table))) {
            // A row that does not exist gives an empty Result at its position.
            return t.get(gets);
        }
    }
}
