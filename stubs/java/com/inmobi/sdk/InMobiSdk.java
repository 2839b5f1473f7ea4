/* Stand-in for the InMobi SDK: start-up, which keeps the account id. */
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    private static String accountId;

    public static void init(Context context, String id) {
        // Only stores the id.
        accountId = id;
    }

    public static String getAccountId() {
        return accountId;
    }
}
