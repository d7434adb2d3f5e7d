// Stands in for a payload handler of the Bluetrum ABMate SDK (not served).
package com.bluetrum.devicemanager.cmd.payloadhandler;

import java.util.Map;
import java.util.TreeMap;

/**
 * INFO_KEY_SETTINGS: [key][function] pairs, read as key (1-8) to function.
 */
public class KeySettingsPayloadHandler implements PayloadHandler<Map<Integer, Integer>> {

    @Override
    public Map<Integer, Integer> handle(byte[] value) {
        Map<Integer, Integer> keys = new TreeMap<>();
        for (int i = 0; i + 1 < value.length; i += 2) {
            keys.put(value[i] & 0xFF, value[i + 1] & 0xFF);
        }
        return keys;
    }
}
