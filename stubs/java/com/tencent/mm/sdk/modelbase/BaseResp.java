// Stand-in for the WeChat SDK's response (not the real library). IWXAPI.handleIntent builds one only from an
// intent carrying the EXTRA_ values below (WeChat itself is never installed, so only a test sends such an intent).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public static final String EXTRA_TYPE = "stub_wx_resp_type";
    public static final String EXTRA_ERR_CODE = "stub_wx_resp_errCode";

    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
