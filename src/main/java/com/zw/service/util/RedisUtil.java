/*
 * Holds one shared Jedis sentinel pool in static fields. Connection settings come first through
 * initConf, and the pool is built lazily on the first getJedis call. poolInit(host) can close the
 * pool and build a new one when the master host changes. Each data method borrows a connection
 * with a database selected, runs its commands, only logs any exception, and hands the connection
 * back in a finally block.
 */
package com.zw.service.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.Pipeline;

public class RedisUtil {

    /**
     * Holds the sentinel addresses as one comma-separated string; the next field holds the master
     * password. Both are set through initConf and read when the pool is built.
     */
    public static String hosts = null;
    public static String password = null;

    /**
     * Null until the first build, and replaced when poolInit switches to a new master.
     */
    private static JedisSentinelPool jedisPool = null;
    private static Logger log = LoggerFactory.getLogger(RedisUtil.class);

    /**
     * Takes effect only while either value is still null; once both are set, later calls are
     * ignored. If just one of them was set, both are overwritten.
     */
    public synchronized static void initConf(String hosts, String password) {
        if (RedisUtil.hosts ==null || RedisUtil.password == null) {
            RedisUtil.hosts = hosts;
            RedisUtil.password = password;
        }
    }

    /**
     * Reports true whether or not a pool existed.
     */
    public static boolean close() {
        if (jedisPool != null) {
            jedisPool.close();
            return true;
        }
        return true;
    }

    /**
     * Allows at most 100 connections, keeps up to 50 idle, waits up to 10 seconds to borrow, and
     * checks each connection when it is borrowed. Any failure, including hosts not being set yet,
     * is rethrown wrapped in a single Exception.
     */
    public static void initialPool() throws Exception {
        int maxActive = 100;
        int maxIdle = 50;
        int maxWait = 10000;
        try {
            JedisPoolConfig config = new JedisPoolConfig();
            config.setMaxTotal(maxActive);
            config.setMaxIdle(maxIdle);
            config.setMaxWaitMillis(maxWait);
            config.setTestOnBorrow(true);
            // 获取哨兵集合的host与port
            Set<String> sentinelSet = new HashSet<>();
            // The addresses are not trimmed after splitting, and the set drops repeated addresses.
            Collections.addAll(sentinelSet, hosts.split(","));
            jedisPool = new JedisSentinelPool("mymaster", sentinelSet, config, password);
        } catch (Exception e) {
            throw new Exception("First create JedisPool error : ", e);
        }
    }

    /**
     * Closes the pool only when the given host differs from the current master's host. The
     * no-argument poolInit then sees the closed pool and builds a new one. With the same host, an
     * open pool is kept.
     */
    public synchronized static void poolInit(String host) throws Exception {
        if (Objects.nonNull(jedisPool)) {
            String oldHost = jedisPool.getCurrentHostMaster().getHost();
            if (!host.equals(oldHost)) {
                jedisPool.close();
                log.info("Redis旧集群地址{}切换为新集群地址{}", oldHost, host);
            }
        }
        poolInit();
    }

    public synchronized static void poolInit() throws Exception {
        if (Objects.isNull(jedisPool) || jedisPool.isClosed()) {
            initialPool();
        }
    }

    /**
     * Returns null when borrowing fails; that error is only logged. Every connection handed out
     * must go back through returnResource. The db is selected on each borrow because pooled
     * connections can keep an earlier selection. Synchronized with poolInit, so a borrower never
     * takes from a pool that a master switch is closing and rebuilding.
     */
    public synchronized static Jedis getJedis(int dbIndex) throws Exception {
        // If this lazy build fails, its exception leaves getJedis instead of being logged below.
        if (jedisPool == null) {
            poolInit();
        }
        Jedis jedis = null;
        try {
            if (jedisPool != null) {
                jedis = jedisPool.getResource();
                jedis.select(dbIndex);
            }

        } catch (Exception e) {
            log.error("Get jedis error : " + e);
        }
        return jedis;
    }

    /**
     * Returns null for a missing key, when there is no connection, and on any error. The exists
     * check adds an extra round trip before GET.
     */
    public static String get(String key, int dbIndex) {
        Jedis jedis = null;
        String result = null;
        try {
            jedis = getJedis(dbIndex);
            if (jedis == null || !jedis.exists(key)) {
                return null;
            }
            result = jedis.get(key);
        } catch (Exception e) {
            log.error("Set key error : " + e);
        } finally {
            returnResource(jedis);
        }
        return result;
    }

    public static List<String> getList(Collection<String> key, int dbIndex) {
        Jedis jedis = null;
        List<String> result = null;
        try {
            jedis = getJedis(dbIndex);
            if (jedis != null && key != null && key.size() > 0) {
                String[] keys = new String[key.size()];
                // MGET answers in the array's order, which follows the collection's iteration
                // order, with null for each missing key.
                result = jedis.mget(key.toArray(keys));
            }
        } catch (Exception e) {
            log.error("Set key error : " + e);
        } finally {
            returnResource(jedis);
        }
        return result;
    }

    /**
     * Stores the value with a time-to-live of the given seconds, and null or empty values are
     * stored as empty text. Failures, including having no connection, are only logged and the
     * write is dropped.
     */
    public static void set(String key, int seconds, String value, int dbIndex) {
        Jedis jedis = null;
        try {
            jedis = getJedis(dbIndex);
            value = StringUtils.isNotEmpty(value) ? value : "";
            jedis.setex(key, seconds, value);
        } catch (Exception e) {
            log.error("Set keyex error : " + e);
        } finally {
            returnResource(jedis);
        }
    }

    /**
     * For example, user "a,b", table "t" and type "x" give "a_b_t_x".
     */
    public static String buildKey(String user, String tableName, String type) {
        return user.replace(",", "_") + "_" + tableName +"_" + type;
    }



    /**
     * @Description: 验证redis中是否存在此key值
     * @Param: [key, dbIndex]
     * @return: boolean
     */
    public static boolean isContainsKey(String key, int dbIndex) {
        // No connection or a Redis error also gives false, so false does not prove the key is
        // absent.
        Jedis jedis = null;
        try {
            jedis = getJedis(dbIndex);
            if (jedis == null || !jedis.exists(key)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.error("Set key error : " + e);
        } finally {
            returnResource(jedis);
        }
        return false;
    }

    /**
     * 批量删除set中的key
     *
     * @param set
     */
    public static void delSet(Set<String> set, int dbIndex) {
        Jedis jedis = null;
        try {
            jedis = getJedis(dbIndex);
            // Queues one DEL per key, and sync sends them all and waits for the replies, so the
            // whole set costs one round trip.
            Pipeline pl = jedis.pipelined();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String keyStr = it.next();
                pl.del(keyStr);
            }
            pl.sync();
        } catch (Exception e) {
            log.error("delSet an error", e);
        } finally {
            returnResource(jedis);
        }
    }

    public static void del(String key, int dbIndex) {
        Jedis jedis = null;
        try {
            // Any failure here is only logged.
            jedis = getJedis(dbIndex);
            if (jedis.exists(key)) {
                jedis.del(key);
            }
        } catch (Exception e) {
            log.error("delSet an error", e);
        } finally {
            returnResource(jedis);
        }
    }

    /**
     * On a connection borrowed from the pool, close hands it back to the pool rather than ending
     * it. Null is ignored.
     */
    public static void returnResource(Jedis jedis) {
        if (jedis != null) {
            jedis.close();
        }
    }

    /*批量删除redis中特定SET数据中的值*/
    public static void delSRemove(String deleteKey, Set<String> monitorIdList, int dbIndex) {
        // Each member is removed from the set at deleteKey with its own pipelined SREM, and one
        // sync sends them all.
        Jedis jedis = null;
        try {
            jedis = getJedis(dbIndex);
            Pipeline pipeline = jedis.pipelined();
            monitorIdList.forEach(monitorId -> pipeline.srem(deleteKey, monitorId));
            pipeline.sync();
        } catch (Exception e) {
            log.error("删除SET集合中的值异常", e);
        } finally {
            returnResource(jedis);
        }
    }

}
