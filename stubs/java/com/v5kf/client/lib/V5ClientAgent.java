// Stand-in for the V5 customer-service chat SDK's entry (not the real library): opens the stand-in chat screen.
package com.v5kf.client.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.v5kf.client.ui.ClientChatActivity;

public class V5ClientAgent {

    private static final V5ClientAgent INSTANCE = new V5ClientAgent();

    public enum ClientOpenMode {
        clientOpenModeDefault
    }

    public static V5ClientAgent getInstance() {
        return INSTANCE;
    }

    public void startV5ChatActivity(Context context) {
        Intent intent = new Intent(context, ClientChatActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
