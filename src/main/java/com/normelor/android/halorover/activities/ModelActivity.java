/*
 * Lets the user pick one of three riding modes and mirrors the mode the vehicle reports. Each mode
 * button swaps the background image and writes three hex commands through LFBluetootService: the
 * second 80 ms later and the third 160 ms later, both through mTimerHandler, with isClick blocking
 * further selections until the last write. A broadcast receiver parses 0xF6 frames, derives a
 * level from the low hex digit of byte 2 and, unless a selection is in progress, posts a code to a
 * main-thread handler that sets the matching image. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.normelor.android.halorover.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.bluetooth.LFBluetootService;
import com.normelor.android.halorover.utils.DensityUtils;
import com.normelor.android.halorover.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Description:模式设置
 */
public class ModelActivity extends Activity implements View.OnClickListener{

	/**
	 * Indexes 0, 1 and 2 belong to the beginner, normal and advanced buttons; each click sends the
	 * roll, maxnum and orientation entries of one index, in that order.
	 */
	String[] progress_maxnum={"AA6F0809BB","AA6F0F06BB","AA6F0F06BB"};//最大档位
	String[] progress_roll={"AA5F0109BB","AA5F0308BB","AA5F0409BB"};
	String[] progress_oriatation={"AA7F0507BB","AA7F0A07BB","AA7F0A07BB"};

	@ViewInject(R.id.model_bg)
	ImageView model_bg;

	/**
	 * True from a mode click until the third write runs; it drops repeat clicks and keeps incoming
	 * F6 frames from overriding the image just chosen.
	 */
	private boolean isClick;
	/**
	 * Message codes for the handler, one per background image.
	 */
	private static final int MODEL_L=0x00000000;
	private static final int MODEL_M=0x00000001;
	private static final int MODEL_H=0x00000002;

	/**
	 * Created in onCreate on the main thread, so the delayed writes and the isClick reset run
	 * there as well.
	 */
	private Handler mTimerHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		DensityUtils.setWindowStatusBarColor(this,R.color.colorBlack);
		setContentView(R.layout.activity_mode);
		ViewUtils.inject(this);

		mTimerHandler=new Handler();

		// Registered after injection, so model_bg is set before any frame can reach the handler.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, filter);
	}

	@OnClick({R.id.model_bg,R.id.model_adv,R.id.model_beginner,R.id.model_nor,R.id.model_ok,R.id.top_set,R.id.top_back})
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_back:
				finish();
				break;
			case R.id.model_beginner:
				if (!isClick) {
					isClick = true;
					model_bg.setImageResource(R.mipmap.model_beginner);
					LFBluetootService.getInstent().sendHexString(progress_roll[0]);
					// Both delays count from this click rather than from each other, so the writes
					// go out about 0, 80 and 160 ms apart.
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(progress_maxnum[0]);
						}
					}, 80);// 80 写入间隔时间
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(progress_oriatation[0]);
							// Clearing the flag only in the last write keeps another click from
							// interleaving its three writes with these.
							isClick=false;
						}
					}, 160);
				}
				break;
			case R.id.model_nor:
				if (!isClick) {
					isClick = true;
					model_bg.setImageResource(R.mipmap.model_normal);
					LFBluetootService.getInstent().sendHexString(progress_roll[1]);
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(progress_maxnum[1]);
						}
					}, 80);// 80 写入间隔时间
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(progress_oriatation[1]);
							isClick=false;
						}
					}, 160);
				}
				break;
			case R.id.model_adv:
				if (!isClick) {
					isClick = true;
					model_bg.setImageResource(R.mipmap.model_advanverd);
					LFBluetootService.getInstent().sendHexString(progress_roll[2]);
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(progress_maxnum[2]);
						}
					}, 80);// 80 写入间隔时间
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(progress_oriatation[2]);
							isClick=false;
						}
					}, 160);
				}
				break;
			case R.id.model_ok:
				finish();
				break;
			case R.id.top_set:
				startActivity(new Intent(this,SetActivity.class));
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread; codes other than the three constants change nothing.
			switch (msg.what) {
				case MODEL_L:
					model_bg.setImageResource(R.mipmap.model_beginner);
					break;
				case MODEL_M:
					model_bg.setImageResource(R.mipmap.model_normal);
					break;
				case MODEL_H:
					model_bg.setImageResource(R.mipmap.model_advanverd);
					break;
			}
		}
	};

	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint({"DefaultLocale", "SetTextI18n"})
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (bondState) {
					case BluetoothDevice.BOND_BONDING:// 正在配对
						break;
					case BluetoothDevice.BOND_BONDED:// 配对结束
						break;
					case BluetoothDevice.BOND_NONE: // 取消配对/未配对
						break;
					default:
						break;
				}
			}else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) { //连接成功

			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {

			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				//搜索蓝牙服服务

			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				byte[] b = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);

				// Same framing check as the dashboard: six bytes between 0xAA and 0xBB. b must be
				// non-null, since b.length reads it.
				if (b.length == 6 && (b[0] & 0xff) == 0xAA && (b[5] & 0xff) == 0xBB) {
					int funType = b[1] & 0xff;
					int progress = b[2] & 0xff;
					int r_ormsg = b[3] & 0xff;

					// Both bytes are padded to two lowercase hex digits so that substring(0,1) and
					// substring(1,2) always exist.
					String value_L=Integer.toHexString(progress);
					if(value_L.length()<2){
						value_L="0"+value_L;
					}

					String value_H=Integer.toHexString(r_ormsg);
					if(value_H.length()<2){
						value_H="0"+value_H;
					}

					switch (funType) {
						case 0xf6:
							// Each byte splits into two hex digits; e.g. b[2] = 0x13 and b[3] =
							// 0x45 give mode 1, level 3, output 4 and torque 5, which maps to
							// MODEL_M.
							String H_6=value_L.substring(0,1);
							String L_6=value_L.substring(1,2);
							String H_7=value_H.substring(0,1);
							String L_7=value_H.substring(1,2);

							progress=Integer.parseInt(L_6, 16);		    	//大里程模式
							r_ormsg=Integer.parseInt(H_7, 16);		    	//最大输出档位
							int torque=Integer.parseInt(L_7, 16);					//扭力2.0
							int mode_start_num=Integer.parseInt(H_6, 16);  			//模式
							Log.w("mode--",torque+"--"+progress+"--"+r_ormsg+"--"+mode_start_num);

							// Levels 0 and 1 map to MODEL_L, 2 and 3 to MODEL_M, and 4 through 15
							// to MODEL_H; the other three digits are only logged.
							if(!isClick){
								if (progress < 2) {
									handler.sendEmptyMessage(MODEL_L);
								} else if (progress < 4) {
									handler.sendEmptyMessage(MODEL_M);
								} else {
									handler.sendEmptyMessage(MODEL_H);
								}
							}
							break;
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}
}
