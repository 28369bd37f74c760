/*
 * Shows the vehicle dashboard from broadcasts sent by LFBluetootService. A receiver tracks bonding
 * and GATT connection state in isConnect, and it parses six-byte data frames into battery level,
 * speed, trip distance and total distance. Clicks send fixed hex commands through the service
 * singleton or open other screens, gated on isConnect and isStart. showOnView and showOffView
 * repaint the whole panel and are called from the receiver, the clicks and a main-thread handler.
 * A one-shot timer posts a failure message 10 s after creation unless a connection was seen, and
 * the first data frame posts a message that switches the view on.
 */
package com.normelor.android.halorover.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.bluetooth.LFBluetootService;
import com.normelor.android.halorover.map.GPSActivity;
import com.normelor.android.halorover.utils.CheckAppUpdataUtils;
import com.normelor.android.halorover.utils.Constants;
import com.normelor.android.halorover.utils.DensityUtils;
import com.normelor.android.halorover.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.failer_mode)
    RelativeLayout failer_mode;
    @ViewInject(R.id.failer_track)
    RelativeLayout failer_track;

    @ViewInject(R.id.failer_switch)
    ImageView failer_switch;
    @ViewInject(R.id.failure_failure)
    ImageView failure_failure;
    @ViewInject(R.id.main_light)
    ImageView main_light;
    @ViewInject(R.id.failure_yuan)
    ImageView failure_yuan;
    @ViewInject(R.id.failure_electricity)
    ImageView failure_electricity;
    @ViewInject(R.id.failer_km2)
    TextView failer_km2;
    @ViewInject(R.id.failer_km1)
    TextView failer_km1;
    @ViewInject(R.id.failer_speed_type)
    TextView failer_speed_type;
    @ViewInject(R.id.failure_bg)
    ImageView failure_bg;
    @ViewInject(R.id.failer_dst)
    TextView failer_dst;
    @ViewInject(R.id.failer_odo)
    TextView failer_odo;
    @ViewInject(R.id.failer_text)
    TextView failer_text;
    @ViewInject(R.id.failer_speed)
    TextView failer_speed;
    @ViewInject(R.id.failer_dst_km)
    TextView failer_dst_km;
    @ViewInject(R.id.failer_odo_km)
    TextView failer_odo_km;
    @ViewInject(R.id.failer_text_track)
    TextView failer_text_track;
    @ViewInject(R.id.failer_text_mode)
    TextView failer_text_mode;

    /**
     * Set true by a bonded state, a GATT connect or any data frame, and false by unbonding or a
     * GATT disconnect; the timer task and the mode, track and switch buttons read it.
     */
    private boolean isConnect;
    /**
     * Starts true and is flipped by the switch button and by F7 frames; while false, F1, F2 and F3
     * frames are not shown and the mode and track buttons do nothing.
     */
    private boolean isStart = true;
    /**
     * Chooses which of the two light commands the next main_light click sends; starting true means
     * the first click sends the first one.
     */
    private boolean isOpen = true;
    /**
     * Stays false until the first data frame.
     */
    private boolean animGone;
    /**
     * Applied after dividing a raw value by ten; e.g. a raw speed of 120 shows as 12.0 * 0.62 =
     * 7.44, formatted as 7.4.
     */
    private double kmToMiles = 0.62;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        DensityUtils.setWindowStatusBarColor(this,R.color.colorBlack);
        setContentView(R.layout.activity_main);
        MyApplication.addActivity(this);
        // Must follow setContentView so the annotated ids resolve against the inflated layout, and
        // must precede registerReceiver so no broadcast reaches null views.
        ViewUtils.inject(this);
        initEvent();

        // The filter covers bonding changes plus the four service actions; onDestroy unregisters
        // the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);

        //版本更新，获取参数值
        CheckAppUpdataUtils.checkUpdate(MainActivity.this, Constants.PREFERENCES_UPDATE_URL+ getPackageName());

        //报故bg旋转
        rotateCircle();

        //10s检测没有蓝牙连接提示
        timer.schedule(task, 10*1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * Spins the circle shown while waiting for a connection. Both showOnView and the 10 s failure
     * message stop it.
     */
    private void rotateCircle() {
        Animation roundAnimation = AnimationUtils.loadAnimation(this, R.anim.tip);
        // The linear interpolator keeps the spin speed even through each cycle of the loaded
        // animation.
        roundAnimation.setInterpolator(new LinearInterpolator());
        failure_yuan.startAnimation(roundAnimation);
    }

    private Handler mHandler;

    private void initEvent() {
        mHandler=new Handler();
    }

    @Override
    @OnClick({R.id.top_back, R.id.top_set, R.id.failer_switch, R.id.failer_mode,
            R.id.failer_track, R.id.failure_failure, R.id.main_light})
    public void onClick(View view) {
        // The buttons are bound by the @OnClick annotation through ViewUtils.inject. Mode, track
        // and switch show the disconnect dialog when isConnect is false; mode and track also need
        // isStart, and otherwise the click does nothing.
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_set:
                startActivity(new Intent(this, SetActivity.class));
                break;
            case R.id.failer_mode:
                if (isConnect) {
                    if (isStart) {
                        startActivity(new Intent(this, ModelActivity.class));
                    }
                } else {
                    DensityUtils.disconnectDialog(this);
                }
                break;
            case R.id.failer_track:
                if (isConnect) {
                    if (isStart) {
                        startActivity(new Intent(this, GPSActivity.class));
                    }
                }else {
                    DensityUtils.disconnectDialog(this);
                }
                break;
            case R.id.failure_failure:
                startActivity(new Intent(this, FailureActivity.class));
                break;
            case R.id.main_light:
                if (isOpen) {
                    // isOpen flips right after the write, with no reply awaited, so the next click
                    // sends the other command.
                    LFBluetootService.getInstent().sendHexString("AA3F000ABB");
                    isOpen = false;
                } else {
                    LFBluetootService.getInstent().sendHexString("AA3F0409BB");
                    isOpen = true;
                }
                break;
            case R.id.failer_switch:
                if (isConnect) {
                    if (isStart) {
                        // The view and isStart change right after the write; a later F7 frame can
                        // still set isStart either way.
                        LFBluetootService.getInstent().sendHexString("AA0F000CBB");
                        showOffView();
                        isStart = false;
                    } else {
                        LFBluetootService.getInstent().sendHexString("AA0F010BBB");
                        showOnView();
                        isStart = true;
                    }
                } else {
                    DensityUtils.disconnectDialog(this);
                }
                break;
        }
    }

    /**
     * Scheduled once in onCreate; the task runs on the timer's own thread, so it only posts to
     * handler instead of touching views.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // If any connect, bond or data broadcast set isConnect within the first 10 s, nothing
            // is posted.
            if (!isConnect) {
                handler.sendEmptyMessage(1);//failure
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 1 means no connection after 10 s: show the failure icon and hide the spinner
            // and speed. what 0 means the first data frame: switch to the on view, or to the off
            // view when that frame reported the vehicle off.
            if (msg.what == 1) {
                failure_failure.setVisibility(View.VISIBLE);
                failer_text.setText("Failure");
                failure_yuan.clearAnimation();
                failure_yuan.setVisibility(View.GONE);
                failer_speed.setVisibility(View.GONE);
                failer_speed_type.setVisibility(View.GONE);
            } else if (msg.what == 0) {
                showOnView();
                // The what 0 message runs only after onReceive returns, so an F7 off frame in that
                // same first broadcast has already cleared isStart; then the on view is at once
                // replaced by the off view.
                if (!isStart) {
                    showOffView();
                }
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Bonding changes only isConnect; the view is not repainted here.
            if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                // A missing extra yields -1, which falls to the default case and changes nothing.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:// 正在配对
                        break;
                    case BluetoothDevice.BOND_BONDED:// 配对结束
                        isConnect=true;
                        break;
                    case BluetoothDevice.BOND_NONE:  // 取消配对/未配对
                        isConnect=false;
                        break;
                    default:
                        break;
                }
            }else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) { //连接成功
                // A GATT connect repaints the on view whatever isStart holds.
                showOnView();
                isConnect=true;
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                showOffView();
                isConnect=false;
                // Resetting animGone lets the first frame after a reconnect trigger showOnView
                // again.
                animGone=false;
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                //搜索蓝牙服服务
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Any frame counts as a connection, even without a connect broadcast. b must be
                // non-null, since both new String(b) and b.length read it.
                byte[] b = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                isConnect=true;
                // 核对车型
                checkCarStyle(new String(b));
                // Only the first frame since creation or since the last disconnect posts what 0,
                // so showOnView is not rerun for every frame.
                if (!animGone) {
                    animGone = true;
                    handler.sendEmptyMessage(0);
                }

                // Only six-byte frames framed by 0xAA and 0xBB update fields; other frames still
                // set isConnect and may post what 0 above. Masking with 0xff keeps each byte in
                // 0..255.
                if (b.length == 6 && (b[0] & 0xff) == 0xAA && (b[5] & 0xff) == 0xBB) {
                    int funType = b[1] & 0xff;
                    int progress = b[2] & 0xff;
                    int r_ormsg = b[3] & 0xff;
                    // Two-digit lowercase hex of b[3]; e.g. 0x02 becomes "02", and the F7 case
                    // tests its second digit.
                    String value_H=Integer.toHexString(r_ormsg);
                    if(value_H.length()<2){
                        value_H="0"+value_H;
                    }

                    // Big-endian 16-bit value from b[2] and b[3], e.g. 0x01, 0x2C gives 300, shown
                    // as 300/10*kmToMiles = 18.6.
                    int distance = progress;
                    distance <<= 8;
                    distance = distance | r_ormsg;

                    // Any valid frame hides the failure icon, even one arriving after the 10 s
                    // failure message.
                    failure_failure.setVisibility(View.GONE);

                    switch (funType) {
                        case 0XF7:
                            // Low hex digit of b[3]; e.g. 0x12 gives "2" and turns the view off,
                            // while 0x11 gives "1" and turns it on.
                            String F7_L=value_H.substring(1,2);
                            Log.d("kaiguanji--valueL==", F7_L+"---"+value_H);
                            if (F7_L.equals("2")) {//关机
                                isStart = false;
                                showOffView();
                            } else {
                                showOnView();
                                isStart = true;
                            }
                            break;
                        case 0xF1:
                            // While off, F1, F2 and F3 frames are ignored, so the "--"
                            // placeholders set by showOffView stay.
                            if (isStart) {
                                //电池
                                if(progress>100){
                                    // Clamping makes every value above 100 show the full icon.
                                    progress=100;
                                }
                                // Steps of ten; e.g. 75 picks on7, 100 picks on10 and 9 picks the
                                // base icon.
                                if(progress==100){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on10);
                                }else if(progress>=90){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on9);
                                }else if(progress>=80){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on8);
                                }else if(progress>=70){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on7);
                                }else if(progress>=60){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on6);
                                }else if(progress>=50){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on5);
                                }else if(progress>=40){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on4);
                                }else if(progress>=30){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on3);
                                }else if(progress>=20){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on2);
                                }else if(progress>=10){
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on1);
                                }else {
                                    failure_electricity.setImageResource(
                                            R.mipmap.failure_electricity_on);
                                }
                            //速度
                                if(r_ormsg==0){
                                    // Zero prints as "0" rather than "0.0".
                                    failer_speed.setText(r_ormsg + "");
                                }else{
                                    // Speed comes from b[3] alone, in tenths; e.g. 55 gives 5.5 *
                                    // 0.62 = 3.41, shown as 3.4. The format uses the default
                                    // locale, so the decimal separator follows the device
                                    // settings.
                                    failer_speed.setText(String.format("%.1f",(((float)r_ormsg)/10)*kmToMiles));
                                }
                            }
                            break;
                        case 0xF2:
                            if (isStart) {
                                // Uses the 16-bit distance; the largest value, 65535, shows as
                                // 6553.5 * 0.62 = 4063.2.
                                failer_dst_km.setText(String.format("%.1f",(((float)distance)/10)*kmToMiles));//一次行程里程
                            }
                            break;
                        case 0XF3:
                            if (isStart) {
                                // Same conversion as the F2 case, written to the total-distance
                                // field.
                                failer_odo_km.setText(String.format("%.1f",(((float)distance)/10)*kmToMiles));//总里程
                            }
                            break;
                    }
                }
            }
        }
    };

    //显示页面
    private void showOnView() {
        // Restores white labels, the on icons and the red speed readout, stops the spinner and
        // hides the status text and failure icon. It does not restore the values that showOffView
        // replaced with "--"; those stay until the next F1, F2 or F3 frame.
        Log.w("kaiguanji--", "showOnView");
        failer_dst.setTextColor(Color.WHITE);
        failer_dst_km.setTextColor(Color.WHITE);
        failer_km1.setTextColor(Color.WHITE);
        failer_km2.setTextColor(Color.WHITE);
        failer_odo.setTextColor(Color.WHITE);
        failer_odo_km.setTextColor(Color.WHITE);
        failer_text_mode.setTextColor(Color.WHITE);
        failer_text_track.setTextColor(getResources().getColor(R.color.text_white));
        failer_switch.setBackgroundResource(R.mipmap.failure_switch_on);
        failer_mode.setBackgroundResource(R.mipmap.failure_mode_on);
        failer_track.setBackgroundResource(R.mipmap.failure_track_on);
        main_light.setBackgroundResource(R.mipmap.light_on);
        failure_bg.setBackgroundResource(R.mipmap.failure_triangle_on);
        failure_yuan.clearAnimation();
        failure_yuan.setVisibility(View.GONE);
        failer_text.setVisibility(View.GONE);
        failer_speed_type.setVisibility(View.VISIBLE);
        failer_speed_type.setTextColor(Color.RED);
        failer_speed.setVisibility(View.VISIBLE);
        failer_speed.setTextColor(Color.RED);

        failure_failure.setVisibility(View.GONE);
    }

    //关机
    private void showOffView() {
        // Greys every label with R.color.failure, puts "--" in speed, trip and total, and swaps
        // the icons to their off variants. failer_switch keeps its background, and a second call
        // gives the same result.
        Log.w("kaiguanji--", "showOffView");
        failer_dst.setTextColor(getResources().getColor(R.color.failure));
        failer_dst_km.setTextColor(getResources().getColor(R.color.failure));
        failer_dst_km.setText("--");
        failer_km1.setTextColor(getResources().getColor(R.color.failure));
        failer_km2.setTextColor(getResources().getColor(R.color.failure));
        failer_odo.setTextColor(getResources().getColor(R.color.failure));
        failer_odo_km.setTextColor(getResources().getColor(R.color.failure));
        failer_odo_km.setText("--");
        failer_text_mode.setTextColor(getResources().getColor(R.color.failure));
        failer_text_track.setTextColor(getResources().getColor(R.color.failure));
        failer_speed_type.setTextColor(getResources().getColor(R.color.failure));
        failer_speed.setTextColor(getResources().getColor(R.color.failure));
        failer_speed.setText("--");
        failer_mode.setBackgroundResource(R.mipmap.failure_mode_off);
        failer_track.setBackgroundResource(R.mipmap.failure_track_off);
        failure_electricity.setImageResource(R.mipmap.failure_electricity_off);
        failure_bg.setBackgroundResource(R.mipmap.failure_triangle_off);
        main_light.setBackgroundResource(R.mipmap.light_off);

    }


    //核对车型
    private void checkCarStyle(String data) {
        // Reinterprets the UTF-8 bytes of data as GBK only for the log; value is neither returned
        // nor stored, so the UI is unaffected. If either charset is unsupported, the raw string is
        // logged instead.
        String value = "";
        try {
            value = new String(data.getBytes("utf-8"), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            value = data;
        }
        Log.w("mainValue_ok==", value);
    }
}
