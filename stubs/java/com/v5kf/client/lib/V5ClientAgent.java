// Stand-in for the V5 customer-service chat SDK's entry (not the real library): there is no chat service to open a
// session with, and the chat screen is the stand-in ClientChatActivity, which the caller starts itself with its
// greeting right after this call (util.Utils.setCustomService), so this starts no second screen.
package com.v5kf.client.lib;

import android.content.Context;

public class V5ClientAgent {

    private static final V5ClientAgent INSTANCE = new V5ClientAgent();

    public enum ClientOpenMode {
        clientOpenModeDefault
    }

    public static V5ClientAgent getInstance() {
        return INSTANCE;
    }

    public void startV5ChatActivity(Context context) {
    }
}
