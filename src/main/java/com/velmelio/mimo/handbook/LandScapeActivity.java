/*
 * An activity that only runs BaseActivity's onCreate and sets no layout of its own.
 */
package com.velmelio.mimo.handbook;

import android.os.Bundle;

import com.velmelio.mimo.activity.BaseActivity;

public class LandScapeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
