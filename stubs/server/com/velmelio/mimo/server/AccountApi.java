/* The replacement server's account endpoints (see MimoServer). */
package com.velmelio.mimo.server;

final class AccountApi {

    private AccountApi() {
    }

    static void register(MimoServer server) {
    }
}
