/*
 * Maps each given id to the bytes UuidUtils makes from its parsed UUID.
 */
package com.zw.service.util;

import com.zw.platform.util.common.UuidUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReportWorkerUtil {

    /**
     * Each id (a UUID string) with its 16 row-key bytes.
     */
    public static Map<String, byte[]> vcId2Bytes(List<String> vcIds) {
        Map<String, byte[]> result = new HashMap<>();
        for (String vcId : vcIds) {
            // UUID.fromString throws on a malformed id, and a repeated id keeps a single entry.
            result.put(vcId, UuidUtils.getBytesFromUUID(UUID.fromString(vcId)));
        }
        return result;
    }
}
