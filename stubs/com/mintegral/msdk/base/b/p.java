/*
 * Stand-in for the ad SDK's campaign record table (no registry serves the ad SDK): it keeps k
 * records for the life of the process and finds them by package name.
 */
package com.mintegral.msdk.base.b;

import com.mintegral.msdk.base.entity.k;

import java.util.HashMap;
import java.util.Map;

public class p {
    private final Map<String, k> records = new HashMap<String, k>();

    public static p a(i database) {
        return database.records;
    }

    public synchronized k a(String packageName) {
        return records.get(packageName);
    }

    public synchronized void a(k record) {
        records.put(record.d(), record);
    }
}
