// Stand-in for SafeDK's DexBridge (normally injected by SafeDK's build plugin): there is no ad
// SDK instrumentation here, so the start hook does nothing.
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context context) {
    }
}
