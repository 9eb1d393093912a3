// Stand-in for the V5 customer-service chat screen (not the real library): no chat service; it shows the greeting
// passed in "clientOpenParam", if any.
package com.v5kf.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ClientChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView greeting = new TextView(this);
        greeting.setText(getIntent().getStringExtra("clientOpenParam"));
        setContentView(greeting);
    }
}
