package org.apache.phoenix.spark;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Properties;

import org.apache.spark.api.java.function.ForeachPartitionFunction;
import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.SaveMode;
import org.apache.spark.sql.sources.BaseRelation;
import org.apache.spark.sql.sources.CreatableRelationProvider;
import org.apache.spark.sql.types.StructType;

/**
 * Stand-in for the Phoenix connector's Spark data source "org.apache.phoenix.spark", which no served
 * package provides for Spark 3. Writing only: with SaveMode.Overwrite and the options zkUrl and table,
 * every row of the DataFrame is upserted into that Phoenix table through the Phoenix JDBC driver, the
 * DataFrame's columns by name. Namespace mapping is on, as on the server.
 */
public class DefaultSource implements CreatableRelationProvider {

    @Override
    public BaseRelation createRelation(SQLContext sqlContext, SaveMode mode, scala.collection.immutable.Map<String, String> parameters,
                                       Dataset<Row> data) {
        if (mode != SaveMode.Overwrite) {
            throw new UnsupportedOperationException("only SaveMode.Overwrite is supported, not " + mode);
        }
        String url = "jdbc:phoenix:" + parameters.apply("zkUrl");
        String[] columns = data.columns();
        String sql = "UPSERT INTO " + parameters.apply("table") + " (" + String.join(", ", columns) + ") VALUES ("
            + String.join(", ", Collections.nCopies(columns.length, "?")) + ")";
        Properties props = new Properties();
        props.setProperty("phoenix.schema.isNamespaceMappingEnabled", "true");
        data.foreachPartition((ForeachPartitionFunction<Row>) rows -> {
            try (Connection conn = DriverManager.getConnection(url, props); PreparedStatement st = conn.prepareStatement(sql)) {
                while (rows.hasNext()) {
                    Row row = rows.next();
                    for (int i = 0; i < columns.length; i++) {
                        st.setObject(i + 1, row.get(i));
                    }
                    st.executeUpdate();
                }
                conn.commit();
            }
        });
        StructType schema = data.schema();
        return new BaseRelation() {
            @Override
            public SQLContext sqlContext() {
                return sqlContext;
            }

            @Override
            public StructType schema() {
                return schema;
            }
        };
    }
}
