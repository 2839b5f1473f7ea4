/*
 * Returns a random version-4 UUID from the standard library.
 */
package com.bralavo.common.util;

import java.util.UUID;

public class CommonUtil {
    public static UUID createUuid() {
        return UUID.randomUUID();
    }
}
