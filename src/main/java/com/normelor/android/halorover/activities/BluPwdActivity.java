/*
 * Lets the user change the Bluetooth password by checking the old entry against the stored one,
 * validating the new one, then sending it to the device and saving it. onCreate loads the shared
 * preferences, the editor and dataPwd, which the later steps depend on. The save button goes
 * through onClick to ChangeBluetoothPwd, which passes the new password and its confirmation to
 * changePassword.
 */
package com.normelor.android.halorover.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.bluetooth.LFBluetootService;
import com.normelor.android.halorover.utils.Constants;
import com.normelor.android.halorover.utils.DensityUtils;
import com.normelor.android.halorover.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class BluPwdActivity extends Activity implements View.OnClickListener {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @ViewInject(R.id.rename_new_pwd)
    EditText rename_new_pwd;
    @ViewInject(R.id.rename_new_repwd)
    EditText rename_new_repwd;
    @ViewInject(R.id.rename_oldpwd)
    EditText rename_oldpwd;
    String oldpwd;
    String newpwd;
    String repwd;
    String pwdChanged;
    String dataPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        DensityUtils.setWindowStatusBarColor(this, R.color.colorBlack);
        setContentView(R.layout.activity_ble_rename);
        ViewUtils.inject(this);
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        // Read when the screen is created and replaced by each change. It falls back to "000000"
        // when no password has been stored yet.
        dataPwd = preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, "000000");
    }

    @Override
    @OnClick({R.id.account_top_back, R.id.rename_bluetooth_name_save})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.account_top_back:
                finish();
                break;
            case R.id.rename_bluetooth_name_save:
                ChangeBluetoothPwd();
                break;

        }
    }

    /**
     * Trims all three fields first, so an entry of only spaces counts as empty and shows the
     * empty-field toast. The old entry must equal dataPwd exactly. For example, with nothing
     * stored yet, typing "000000" passes.
     */
    private void ChangeBluetoothPwd() {
        oldpwd = rename_oldpwd.getText().toString().trim();
        newpwd = rename_new_pwd.getText().toString().trim();
        repwd = rename_new_repwd.getText().toString().trim();
        if (oldpwd.isEmpty() || newpwd.isEmpty() || repwd.isEmpty()) {
            Toast.makeText(this, R.string.label_isempty, Toast.LENGTH_SHORT).show();
        } else {
            if (oldpwd.equals(dataPwd)) {
                changePassword(newpwd, repwd);
            } else {
                Toast.makeText(this, R.string.rename_bluetooth_oldpwd, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    /**
     * Checks run in order: empty, shorter than 6, longer than 6, then mismatch. Only a password of
     * exactly six characters that equals the confirmation gets through. For example, "12345" is
     * too short, "1234567" is too long, and "123456" with "123457" does not match.
     */
    private void changePassword(String password, String confirm) {
        if (password.isEmpty()) {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.validation_error_password_empty, Toast.LENGTH_SHORT)
                    .show();
        } else if (password.length() < 6) {
            Toast.makeText(
                    getApplicationContext(),
                    R.string.validation_error_password_too_short,
                    Toast.LENGTH_SHORT).show();
        } else if (password.length() > 6) {
            Toast.makeText(getApplicationContext(),
                    R.string.validation_error_password_too_long,
                    Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirm)) {
            Toast.makeText(getApplicationContext(),
                    R.string.validation_error_password_not_match,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Sends "SC+" followed by the password, e.g. "SC+123456", then stores it and updates
            // dataPwd. A second change on the same screen therefore needs the new password as the
            // old one. The send result is not checked before the value is saved.
            LFBluetootService.getInstent().sendString("SC+" + password);
            editor.putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, password).apply();
            dataPwd = password;
            Log.d("BluPwdActivity", "pwdChanged");
            Toast.makeText(getApplicationContext(), "The Bluetooth password is successfully modified!", Toast.LENGTH_SHORT).show();
        }

    }
}
