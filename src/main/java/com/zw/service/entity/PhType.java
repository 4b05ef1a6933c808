package com.zw.service.entity;

/**
 * Phoenix column types that HBase cells and row-key parts are encoded with.
 */
public enum PhType {
    VARCHAR, BIGINT, INTEGER, FLOAT, TINYINT, DOUBLE, BOOLEAN
}
