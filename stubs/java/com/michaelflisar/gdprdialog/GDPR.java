// Stand-in for the GDPR dialog library's GDPR singleton: the app only initialises it, so there is
// nothing to keep.
package com.michaelflisar.gdprdialog;

import android.content.Context;

public final class GDPR {
    private static final GDPR INSTANCE = new GDPR();

    private GDPR() {
    }

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public GDPR init(Context context) {
        return this;
    }
}
