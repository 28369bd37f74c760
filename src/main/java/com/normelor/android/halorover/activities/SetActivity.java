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

/**
 * Settings screen: back closes it, the Bluetooth password row opens BluPwdActivity.
 */
public class SetActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        DensityUtils.setWindowStatusBarColor(this, R.color.colorBlack);
        setContentView(R.layout.activity_set);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.top_back, R.id.set_bluetooth_password})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.set_bluetooth_password:
                startActivity(new Intent(this, BluPwdActivity.class));
                break;
        }
    }
}
