/*
 * Shows the activity_user_servicetel layout and adds no listeners, state or requests of its own.
 */
package com.pelvoria.chekuang.activity.user;

import android.app.Activity;
import android.os.Bundle;

import com.pelvoria.chekuang.R;

public class ServiceTelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_servicetel);
    }
}
