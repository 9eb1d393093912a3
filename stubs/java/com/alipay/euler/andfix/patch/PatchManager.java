// Stand-in for the AndFix hot-patch library (not the real library): no patch is ever applied; every call is a no-op.
package com.alipay.euler.andfix.patch;

import android.content.Context;

public class PatchManager {

    public PatchManager(Context context) {
    }

    public void init(String appVersion) {
    }

    public void loadPatch() {
    }

    public void addPatch(String path) {
    }
}
