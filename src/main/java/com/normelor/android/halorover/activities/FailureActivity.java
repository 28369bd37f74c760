/*
 * Failure screen with three buttons: back and Continue both close it, while the settings button
 * opens SetActivity. The clicks are bound through the xUtils OnClick annotation, which takes
 * effect once ViewUtils.inject runs in onCreate.
 */
package com.normelor.android.halorover.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.utils.DensityUtils;
import com.normelor.android.halorover.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FailureActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        DensityUtils.setWindowStatusBarColor(this, R.color.colorBlack);
        setContentView(R.layout.activity_failure);
        ViewUtils.inject(this);
    }
    @OnClick({R.id.top_back, R.id.top_set,R.id.Continue})
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_set:
                intent.setClass(this, SetActivity.class);
                // If SetActivity is already in the task, the activities above it are closed rather
                // than a second copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.Continue:
                finish();
                break;
        }
    }
}
