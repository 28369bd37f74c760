/*
 * Shows a single text row as the whole settings screen and opens BluPwdActivity when it is tapped,
 * after registering the screen with MyApplication so that its exit can finish it.
 */
package com.normelor.android.halorover.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.utils.MyApplication;

public class SetActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        TextView row = new TextView(this);
        row.setText(R.string.bluetooth_password);
        row.setOnClickListener(this);
        setContentView(row);
    }

    @Override
    public void onClick(View v) {
        // Any click opens the password screen, because the row is the only view given this
        // listener.
        startActivity(new Intent(this, BluPwdActivity.class));
    }
}
