/*
 * Starts an in-process mini ZooKeeper and HBase cluster. It then creates the listed tables, making
 * any missing namespace first, through the HBase Admin. Only after that does it run the DDL
 * through the Phoenix JDBC driver, once per namespace argument. Any failure prints the stack trace
 * and exits with status 1.
 */
package stubs.hbase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.NamespaceDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ColumnFamilyDescriptorBuilder;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;

/**
 * Stand-in for the HBase + Phoenix cluster: ZooKeeper on 127.0.0.1:2181 (znode /hbase-unsecure), one
 * master and one region server with Phoenix's coprocessors, on the local filesystem. After the start it
 * creates the tables of the schema file (family "0") and runs the Phoenix DDL file for each namespace given,
 * then prints a ready line.
 *
 * Arguments: schema file (a table a line, "ns:TABLE" for a fixed namespace, "{yyyyMM}" in a name for
 * this month and the one before), Phoenix DDL file ("{ns}" for the namespace, ";" ends a statement),
 * namespaces...
 */
public class HBaseLauncher {

    public static void main(String[] args) {
        try {
            Configuration conf = HBaseConfiguration.create();
            conf.set("test.hbase.zookeeper.property.clientPort", "2181");
            conf.set("hbase.zookeeper.quorum", "localhost");
            conf.set("zookeeper.znode.parent", "/hbase-unsecure");
            conf.set("hbase.master.hostname", "localhost");
            conf.set("hbase.regionserver.hostname", "localhost");
            conf.setInt("hbase.master.info.port", -1);
            conf.setInt("hbase.regionserver.info.port", -1);
            conf.set("hbase.wal.provider", "filesystem");
            conf.setBoolean("hbase.unsafe.stream.capability.enforce", false);
            conf.set("hbase.regionserver.wal.codec", "org.apache.hadoop.hbase.regionserver.wal.IndexedWALEditCodec");
            conf.set("hbase.region.server.rpc.scheduler.factory.class", "org.apache.hadoop.hbase.ipc.PhoenixRpcSchedulerFactory");
            conf.set("hbase.rpc.controllerfactory.class", "org.apache.hadoop.hbase.ipc.controller.ServerRpcControllerFactory");
            conf.setBoolean("phoenix.schema.isNamespaceMappingEnabled", true);
            HBaseTestingUtility util = new HBaseTestingUtility(conf);
            util.startMiniZKCluster();
            util.startMiniHBaseCluster();
            try (Admin admin = util.getConnection().getAdmin()) {
                createTables(admin, args);
            }
            runPhoenixDdl(args);
            System.out.println("HBASE READY");
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void runPhoenixDdl(String[] args) throws Exception {
        if (args.length < 2) {
            return;
        }
        // Lines that begin with -- are dropped before splitting on ;, so a semicolon in a comment
        // line does not cut a statement.
        String ddl = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        Properties props = new Properties();
        props.setProperty("phoenix.schema.isNamespaceMappingEnabled", "true");
        try (Connection conn = DriverManager.getConnection("jdbc:phoenix:localhost:2181:/hbase-unsecure", props);
             Statement st = conn.createStatement()) {
            for (int i = 2; i < args.length; i++) {
                for (String sql : ddl.replace("{ns}", args[i]).split(";")) {
                    if (!sql.trim().isEmpty()) {
                        st.execute(sql);
                    }
                }
            }
        }
    }

    private static void createTables(Admin admin, String[] args) throws Exception {
        if (args.length == 0) {
            return;
        }
        List<TableName> tables = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> names = new ArrayList<>();
            if (line.contains("{yyyyMM}")) {
                YearMonth month = YearMonth.now();
                names.add(line.replace("{yyyyMM}", month.format(DateTimeFormatter.ofPattern("yyyyMM"))));
                names.add(line.replace("{yyyyMM}", month.minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"))));
            } else {
                names.add(line);
            }
            for (String name : names) {
                if (name.contains(":")) {
                    tables.add(TableName.valueOf(name));
                } else {
                    for (int i = 2; i < args.length; i++) {
                        tables.add(TableName.valueOf(args[i], name));
                    }
                }
            }
        }
        Set<String> namespaces = new HashSet<>();
        for (NamespaceDescriptor descriptor : admin.listNamespaceDescriptors()) {
            namespaces.add(descriptor.getName());
        }
        for (TableName table : tables) {
            // add is false for a namespace already known, so each one is created once.
            if (namespaces.add(table.getNamespaceAsString())) {
                admin.createNamespace(NamespaceDescriptor.create(table.getNamespaceAsString()).build());
            }
            if (!admin.tableExists(table)) {
                admin.createTable(TableDescriptorBuilder.newBuilder(table)
                    .setColumnFamily(ColumnFamilyDescriptorBuilder.of("0")).build());
            }
        }
    }
}
