/*
 * Configuration key names and built-in defaults for gathering data and writing it out. They cover
 * JDBC driver class names, source and sink tuning, connection-pool settings, HBase and ZooKeeper
 * client keys, and Redis keys. Many defaults are typed Object, so a reader gets a boxed value and
 * must cast it to the exact boxed type. The Redis key delimiter comes in two forms, one for
 * splitting and one for joining, and the two must stay paired.
 */
package com.zw.conf;

public class GatherKeys {

	public final static String PHOENIX_DRIVER = "org.apache.phoenix.jdbc.PhoenixDriver";
	public static final String DATA_FLOW_JSON_FILE = "data.flow.json.file";
	public static final String DATA_FLOW_JSON_URL = "data.flow.json.url";
	public static final String MYSQL_DRIVER = "com.mysql.jdbc.Driver";

	// RDD AS GATHER SOURCE
	public static final Object GATHER_SOURCE_ADVANCE_DAY = 1;
	/**
	 * Boxed as Integer; casting it to Long throws ClassCastException.
	 */
	public static final Object GATHER_SOURCE_REDIS_DEFAULT_DB = 1;
	public static final Object GATHER_SOURCE_RDD_PARTITION_NUM = 12;

	public static final Object GATHER_SOURCE_SALT_BUCLETS = 2;
	/**
	 * Boxed as Boolean, not the string "true".
	 */
	public static final Object GATHER_SOURCE_IS_FULL_GATHER = true;
	public static final Object GATHER_SOURCE_TABLE_ABBREVIATION = "p";// 全量采集时，hbase表名缩写

	/**
	 * Regex form for String.split. The escaped bar matches a literal "|".
	 * GATHER_SINK_REDIS_KEY_DELIMITER is the plain form for joining. Splitting with that one
	 * would treat "|" as regex alternation of empty strings and split between every character.
	 */
	public static final String GATHER_SOURCE_REDIS_KEY_DELIMITER = "\\|";
	/**
	 * Plain underscore; unlike "|", it has no special meaning as a regex, so one string serves
	 * both split and join.
	 */
	public static final String GATHER_SOURCE_REDIS_KEY_DELIMITER_UNDERLINE = "_";
	public static final String GATHER_SOURCE_REDIS_KEY_SUPPLEMENT = "supplement";
	public static final String GATHER_SCHEDULED_KEY = "scheduled";

	/**
	 * INITIAL_SIZE, MIN_IDLE and MAX_ACTIVE box as Integer, but MAX_WAIT's "l" suffix boxes it as
	 * Long. Each must be cast to its own type: 60000 ms is a one-minute wait.
	 */
	public static final Object INITIAL_SIZE = 10;
	public static final Object MIN_IDLE = 10;
	public static final Object MAX_ACTIVE = 50;
	public static final Object MAX_WAIT = 60000l;

	// 连接池相关配置
	public static final Object TIME_BETWEEN_EVICTION_RUNS_MILLIS = 60000l;
	/**
	 * 300000 ms equals five minutes, against a 60000 ms (one minute) interval between eviction
	 * runs.
	 */
	public static final Object MIN_EVICTABLE_IDLE_TIME_MILLIS = 300000l;
	/**
	 * Tiny query whose only job is to show that a pooled connection still answers.
	 */
	public static final String VALIDATION_QUERY = "SELECT 'x'";
	public static final Object TEST_WHILE_IDLE = true;
	public static final Object TEST_ON_BORROW = false;
	public static final Object TEST_ON_RETURN = false;
	public static final Object POOL_PREPARED_STATEMENTS = false;
	public static final Object MAX_POOL_PREPARED_STATEMENT_PER_CONNECTION_SIZE = 20;

	public final static String MYSQL_URL = "mysql.url";
	public final static String MYSQL_USERNAME = "mysql.username";
	public final static String MYSQL_PASSWORD = "mysql.password";

	public final static String GATHER_SINK_BATCH_SIZE = "sink.batch.size";
	/**
	 * Join form of the delimiter; text joined with it must be split with
	 * GATHER_SOURCE_REDIS_KEY_DELIMITER.
	 */
	public final static String GATHER_SINK_REDIS_KEY_DELIMITER = "|";
	public final static String GATHER_SINK_REPORT_NAMES = "report.forms";

	/**
	 * Prefix string; a table name is formed by adding text after it.
	 */
	public static final String GATHER_STATUS_TABLE_PREFIX = "GATHER_STATUS_";

	//hbase
	public final static String HBASE_NAME_SPACE = "hbase.name.space";
	/**
	 * Value "default", kept apart from the key name above it.
	 */
	public final static String HBASE_NAME_SPACE_DEFAULT = "default";
	public static final String HBASE_ZOOKEEPER_QUORUM = "hbase.zookeeper.quorum";
	public static final String ZOOKEEPER_ZNODE_PARENT = "zookeeper.znode.parent";
	/**
	 * Value for the ZOOKEEPER_ZNODE_PARENT key.
	 */
	public static final String ZOOKEEPER_ZNODE_PARENT_VALUE = "/hbase-unsecure";
	/**
	 * Stored as strings "true" and "false", so matching is by text, not as booleans.
	 */
	public static final String HBASE_NAME_SPACE_OPEN = "true";
	public static final String HBASE_NAME_SPACE_CLOSE = "false";
	public static final String HBASE_CLIENT_SCANNER_TIMEOUT_PERIOD = "hbase.client.scanner.timeout.period";
	public static final String HBASE_RPC_TIMEOUT = "hbase.rpc.timeout";

	public static final String GAO_DE_KEY = "key";
	/**
	 * Both a plural "redis.hosts" key and a singular "redis.host" key exist; they are distinct
	 * entries.
	 */
	public static final String REDIS_HOSTS = "redis.hosts";
	public static final String REDIS_PORT = "redis.port";
	public static final String REDIS_PWD = "redis.password";
	public static final String REDIS_HOST = "redis.host";


	public static final String SOURCE_GATHER_DAY = "source.gather.day";
	public static final String SOURCE_ADVANCE_DAY = "source.advance.day";

	/**
	 * camelCase key, unlike the dotted keys elsewhere, so it must be spelled exactly.
	 */
	public static final String READ_VCID_FROM_HBASE = "readVcIdFromHBase";

}
