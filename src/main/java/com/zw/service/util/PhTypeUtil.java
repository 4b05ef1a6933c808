package com.zw.service.util;

import com.zw.service.entity.PhType;

import org.apache.phoenix.schema.types.PBoolean;
import org.apache.phoenix.schema.types.PDataType;
import org.apache.phoenix.schema.types.PDouble;
import org.apache.phoenix.schema.types.PFloat;
import org.apache.phoenix.schema.types.PInteger;
import org.apache.phoenix.schema.types.PLong;
import org.apache.phoenix.schema.types.PTinyint;
import org.apache.phoenix.schema.types.PVarchar;

/**
 * Encodes and decodes values with Phoenix's own type codecs, so HBase cells and row keys read the
 * same from Phoenix SQL.
 */
public class PhTypeUtil {

    private static PDataType<?> codec(PhType type) {
        switch (type) {
            case VARCHAR:
                return PVarchar.INSTANCE;
            case BIGINT:
                return PLong.INSTANCE;
            case INTEGER:
                return PInteger.INSTANCE;
            case FLOAT:
                return PFloat.INSTANCE;
            case TINYINT:
                return PTinyint.INSTANCE;
            case DOUBLE:
                return PDouble.INSTANCE;
            default:
                return PBoolean.INSTANCE;
        }
    }

    /**
     * Null or empty bytes give null. TINYINT comes back as an Integer.
     */
    public static Object toObject(byte[] bytes, PhType type) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        Object value = codec(type).toObject(bytes);
        if (type == PhType.TINYINT && value != null) {
            return ((Number) value).intValue();
        }
        return value;
    }

    /**
     * Numbers are widened or narrowed to the type's width, so a BIGINT takes any Number.
     */
    public static byte[] toBytes(Object value, PhType type) {
        if (value == null) {
            return new byte[0];
        }
        switch (type) {
            case BIGINT:
                value = ((Number) value).longValue();
                break;
            case INTEGER:
                value = ((Number) value).intValue();
                break;
            case FLOAT:
                value = ((Number) value).floatValue();
                break;
            case TINYINT:
                value = ((Number) value).byteValue();
                break;
            case DOUBLE:
                value = ((Number) value).doubleValue();
                break;
            case VARCHAR:
                value = value.toString();
                break;
            default:
                break;
        }
        return codec(type).toBytes(value);
    }
}
