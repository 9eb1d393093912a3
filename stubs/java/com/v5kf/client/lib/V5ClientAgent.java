// Stand-in for the V5 customer-service chat SDK's entry (not the real library): only the open-mode enum whose ordinal
// util.Utils.setCustomService hands to the stand-in ClientChatActivity it starts itself, with its greeting.
package com.v5kf.client.lib;

public class V5ClientAgent {

    public enum ClientOpenMode {
        clientOpenModeDefault
    }
}
