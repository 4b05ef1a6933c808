package com.zw.platform.util.common;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUIDs as the 16 bytes used in HBase row keys: most significant half first.
 */
public class UuidUtils {

    public static byte[] getBytesFromUUID(UUID uuid) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }

    public static UUID getUUIDFromBytes(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, 16);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
