package com.normelor.android.halorover.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.normelor.android.halorover.AppTest;
import com.normelor.android.halorover.R;
import com.normelor.android.halorover.utils.Constants;
import com.normelor.android.halorover.utils.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BluPwdActivityTest extends AppTest {

    private BluPwdActivity save(String old, String pwd, String again) {
        BluPwdActivity rename = start(BluPwdActivity.class);
        ((EditText) rename.findViewById(R.id.rename_oldpwd)).setText(old);
        ((EditText) rename.findViewById(R.id.rename_new_pwd)).setText(pwd);
        ((EditText) rename.findViewById(R.id.rename_new_repwd)).setText(again);
        rename.findViewById(R.id.rename_bluetooth_name_save).performClick();
        return rename;
    }

    @Test
    public void theNewPasswordIsSentToTheVehicleAndSaved() {
        launch();
        link();
        save("000000", "123456", "123456");
        assertEquals("SC+123456", new String(vehicle().getLatestWrittenBytes()));
        assertEquals("123456", MyApplication.preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, null));
    }

    @Test
    public void theFirstFailingCheckIsShownAndNothingIsSent() {
        launch();
        link();
        MyApplication.preferences.edit().putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, "111111").apply();
        String[][] cases = {
                {"111111", " ", "123456", "label_isempty"},
                {"000000", "123456", "123456", "rename_bluetooth_oldpwd"},
                {"111111", "12345", "12345", "validation_error_password_too_short"},
                {"111111", "1234567", "1234567", "validation_error_password_too_long"},
                {"111111", "123456", "654321", "validation_error_password_not_match"}};
        for (String[] c : cases) {
            BluPwdActivity rename = save(c[0], c[1], c[2]);
            int message = rename.getResources().getIdentifier(c[3], "string", rename.getPackageName());
            assertEquals(rename.getString(message), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("0100", written());
        assertEquals("111111", MyApplication.preferences.getString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, null));
    }
}
