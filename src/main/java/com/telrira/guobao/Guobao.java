package com.telrira.guobao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dataeye.DCAgent;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.o;
import com.z9.sdk.IZ9SDKListener;
import com.z9.sdk.LoginResult;
import com.z9.sdk.PayParams;
import com.z9.sdk.Z9Pay;
import com.z9.sdk.Z9SDK;

import java.lang.reflect.Field;

public class Guobao extends Activity {
	protected UnityPlayer mUnityPlayer;
	public static Guobao m_instance;

	private String TAG = "guobao";

	private String gameName = "果宝特攻之大闹三国";

	private boolean initScene = false;

	/**
	 * Sends msg ("ok" or "error") to Unity's Global.javaCallback on the UI thread.
	 */
	private void callbackToU3dPayCenter(final String msg) {
		Log.i(TAG, "callbackToU3dPayCenter on java:" + msg);
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					UnityPlayer.UnitySendMessage("Global", "javaCallback", msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callbackToU3dPayOrder(final String msg) {
		Log.i(TAG, "callbackToU3dPayCenter on java:" + msg);
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					UnityPlayer.UnitySendMessage("Global",
							"requestServerForOrder", msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setUnityPrice(final String itemID) {
		Log.i(TAG, "setUnityPrice on java:" + itemID);
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					UnityPlayer.UnitySendMessage("Global", "setPrice", itemID);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the SDK's main thread. Every purchase is sent as a quantity of one, and the name
	 * fills both the body and the product name.
	 */
	public void charge(final String itemid, final String amount,
			final String orderid, final String uuid, final String name) {
		Z9SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				PayParams oParams = new PayParams();
				Log.i("telrira order params", itemid + "||" + amount + "||"
						+ orderid + "||" + uuid + "||" + name);
				oParams.setBody(name);
				oParams.setBuyNum(1);
				oParams.setProductId(itemid);
				oParams.setSubject("购买");
				oParams.setTotal_fee(amount);
				oParams.setGameName(gameName);
				oParams.setProductName(name);// 游戏币名
				oParams.setPartnerOrderId(orderid);// 订单号
				Z9Pay.getInstance().pay(oParams);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go to Unity here, because plain key down and key up
		// events are already routed by onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return this.mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns an empty string if the lookup fails.
		return version;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Z9SDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Z9SDK.getInstance().onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.mUnityPlayer.configurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// FEATURE_NO_TITLE has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Log.i(TAG, "guobao start");
		getWindow().setFormat(PixelFormat.RGBX_8888);
		Log.e(TAG, "==============================================");
		try {
			Field field = o.class.getDeclaredField("a");
			field.setAccessible(true);
			field.setBoolean(o.class, false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "==============================================");

		try {
			// The SDK is initialised and its listener set before the Unity player exists, so
			// payment results always have a receiver.
			Z9SDK.getInstance().init(this);
			Z9SDK.getInstance().onCreate(savedInstanceState);

			Z9SDK.getInstance().setSDKListener(new IZ9SDKListener() {
				@Override
				public void onResult(int code, final String msg,
						Intent data) {
					Log.i(TAG, "charge? code = " + code + ",message = "
							+ msg);
					// On success the order id goes to Unity before "ok"; every other code sends
					// "error", so its pay flow always gets an answer.
					if (code == 12) {// 支付成功
						// This is null if the SDK omits the extra, and the null is passed on to
						// Unity.
						callbackToU3dPayOrder(data
								.getStringExtra("CPOrderID"));
						callbackToU3dPayCenter("ok");
					} else {// 支付取消或失败
						callbackToU3dPayCenter("error");
					}
				}

				@Override
				public void onLoginResult(LoginResult result) {

				}
			});

			// DataEye的
			PackageManager manager = this.getPackageManager();
			ApplicationInfo applicationInfo = manager.getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			String channelID = Z9SDK.getInstance().getCurrChannel();
			// If the manifest has no metadata, this throws, and DataEye config is skipped but the
			// activity still starts.
			String Appid = applicationInfo.metaData.getString("Z9_DC_APPID");
			Log.e(TAG, "DataEyeAppID: " + Appid);
			Log.e(TAG, "DataEyeChannel: " + channelID);

			DCAgent.initConfig(this, Appid, channelID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This runs even when initConfig above failed.
		DCAgent.setReportMode(2);
		DCAgent.setDebugMode(true);
		DCAgent.setVersion(this.getVersion());

		// mUnityPlayer is null until here, and every lifecycle and input override depends on it.
		this.mUnityPlayer = new UnityPlayer(this);
		m_instance = this;
		setContentView(this.mUnityPlayer);
		this.mUnityPlayer.requestFocus();
	}

	@Override
	protected void onDestroy() {
		// Unity quits before the SDK is destroyed, and DataEye is told last.
		mUnityPlayer.quit();
		Z9SDK.getInstance().onDestroy();
		super.onDestroy();
		DCAgent.onKillProcessOrExit();
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		// Unity consumes every generic motion event and every touch event.
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return this.mUnityPlayer.injectEvent(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Z9SDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		Z9SDK.getInstance().onPause();
		super.onPause();
		this.mUnityPlayer.pause();
		DCAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		Z9SDK.getInstance().onRestart();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		mUnityPlayer.resume();
		Z9SDK.getInstance().onResume();
		super.onResume();
		DCAgent.onResume(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
}
