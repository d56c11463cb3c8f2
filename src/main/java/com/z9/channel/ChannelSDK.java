/*
 * Connects the host game's Z9SDK framework to a channel payment activity and to a remote order
 * service, keeping all state in one lazily created singleton. initSDK reads config, builds a
 * Handler on the calling thread, registers activity callbacks and, for PayType "1", loads a
 * product-to-code table from assets. pay posts a signed order on a worker thread; a 20000 reply
 * stores mOrderId and messages the Handler, which starts the payment activity with request code 0.
 * onActivityResult maps the reply to onSDKPayResult, and on success a timer polls the query
 * endpoint. Results go to Z9SDK.onResult: 11 for order errors, 12 for a confirmed purchase, 13 for
 * payment failure or timeout.
 */
package com.z9.channel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.z9.channel.model.Prop;
import com.z9.channel.utils.Base64Utils;
import com.z9.channel.utils.HttpRequest;
import com.z9.channel.utils.MyTimerCheck;
import com.z9.channel.utils.OnCallBack;
import com.z9.channel.utils.PropParser;
import com.z9.channel.utils.PullPropParser;
import com.z9.channel.utils.RSAUtils;
import com.z9.channel.utils.Utils;
import com.z9.sdk.IActivityListener;
import com.z9.sdk.PayParams;
import com.z9.sdk.SDKConfigData;
import com.z9.sdk.Z9SDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSDK {

    private static final int ORDER_FAIL = 4;
    /**
     * Message code that the Handler built in initSDK turns into an SDKPay call; createOrder sends
     * it after a valid order id arrives.
     */
    private static final int ORDER_SUCCESS = 3;
    /**
     * Delay passed with QUERY_ORDER_TIMES to MyTimerCheck.start when polling order status after a
     * reported payment.
     */
    private static final int TIME_QUERY_DELAY = 5000;
    protected static final String TAG = ChannelSDK.class.getSimpleName();
    private final static int QUERY_ORDER_TIMES = 24;
    // instance
    private static ChannelSDK instance = null;
    // 推广渠道名称
    private String channel;
    // 当前SDK运行状态
    private SDKState state = SDKState.StateDefault;
    /**
     * Non-null only while a wait dialog is showing; showWaitDialog and hideWaitDialog use it as
     * the shown flag.
     */
    private ProgressDialog loadingDialog = null;
    // SDK参数
    private String APPKEY = "";
    /**
     * Sent in the order form and always included in the signed string, even when it was never
     * configured and stays 0.
     */
    private int partnerId;
    private boolean IsForce = false;
    /**
     * Defaults to true, so the prop listing and signature logging run unless config sets DebugMode
     * to false.
     */
    private boolean debugMode = true;
    /**
     * Sent in both order and query forms; added to the signed string only when non-blank.
     */
    private String APPID = "";
    private String cpId;
    private String appName = "";
    // activity 实例
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Written by the order callback on the network side and read later by the Handler and by each
     * status query, so it always refers to the latest order.
     */
    private String mOrderId = "";
    // 支付参数
    private PayParams dataParams;
    // 固定参数
    private final Intent payResultIntent = new Intent();
    private final String uid_sdk = "";
    private final String userID = "";
    private final String TRADE_WAIT = "TRADE_WAIT";
    private final String TRADE_SUCCESS = "TRADE_SUCCESS";
    private final String TRADE_FAIL = "TRADE_FAIL";
    private final String TRADE_TIMEOUT = "TRADE_TIMEOUT";
    /**
     * Sent as pmChannelName in every order form.
     */
    private final String pmChannelName = "DangBei";
    /**
     * Codes passed to onSDKPayResult; success starts polling, failure reports 13 at once.
     */
    private final int SDK_PAY_SUCCESS = 1;
    private final int SDK_PAY_FAIL = 2;
    private final int SDK_PAY_TIMEOUT = 3;
    /**
     * Set only inside the query callback and read when syncOrderStatusSuccess returns; it persists
     * between polls.
     */
    private boolean flag_trade_success = false;
    private static final String PAY_TYPE_PROPCODE = "1";
    /**
     * The value "1" makes initSDK load props_config.xml so SDKPay can attach a channel product
     * code.
     */
    private String payType;
    /**
     * Stays null when PayType is not "1" or parsing fails; SDKPay then sends no PID extra.
     */
    private List<Prop> props;

    private ChannelSDK() {
    }

    /**
     * Created on the first call and returned unchanged afterwards; there is no locking.
     */
    public static ChannelSDK getInstance() {
        if (instance == null) {
            instance = new ChannelSDK();
        }
        return instance;
    }

    /**
     * Copies each key only when present, so absent keys keep the field's current or default value.
     * Nullable Integer and Boolean results are checked before unboxing to avoid a
     * NullPointerException. Any exception, including one from a null params object at getConfigs,
     * is logged and leaves the fields not yet read unchanged.
     */
    private void parseSDKParams(SDKConfigData params) {
        try {
            Log.e("aking","params null is "+(params == null));
            Set<Map.Entry<String, String>> set = params.getConfigs().entrySet();
            for (Map.Entry<String, String> entry : set) {
                Log.e("aking","key= "+entry.getKey()+" and value= "+entry.getValue());
            }
            if(params.getInt("partnerId") != null) {
                partnerId = params.getInt("partnerId");
            }
            // The framework's current channel wins; the config's "channel" is used only when that
            // is empty.
            channel = Z9SDK.getInstance().getCurrChannel();
            if(TextUtils.isEmpty(channel)) {
                channel = params.getString("channel");
            }
            if (params.getBoolean("IsForce") != null) {
                IsForce = params.getBoolean("IsForce");
            }
            if (params.getBoolean("DebugMode") != null) {
                debugMode = params.getBoolean("DebugMode");
            }
            if (params.getString("AppId") != null) {
                APPID = params.getString("AppId");
            }

            if (params.getString("AppKey") != null) {
                APPKEY = params.getString("AppKey");
            }

            if (params.getString("CpId") != null) {
                cpId = params.getString("CpId");
            }

            if (params.getString("AppName") != null) {
                appName = params.getString("AppName");
            }
            if (params.getString("PayType") != null) {
                payType = params.getString("PayType");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Public entry point: config must be parsed first because initSDK reads payType.
     */
    public void initSDK(Activity context, SDKConfigData params) {
        this.parseSDKParams(params);
        this.initSDK(context);
    }

    /**
     * Parses config, then logs in, which also initializes when the state is below StateInited.
     */
    public void login(Activity context, SDKConfigData params) {
        this.parseSDKParams(params);
        this.login(context);
    }

    /**
     * Must run on a thread with a Looper, because the no-argument Handler binds to the calling
     * thread's Looper. SDKPay later runs on that same thread.
     */
    private void initSDK(Activity context) {
        state = SDKState.StateIniting;
        mActivity = context;
        try {
            // Lets the order callback, which may arrive off the init thread, start the payment
            // activity on the Handler's thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case ORDER_SUCCESS:
                            SDKPay(mActivity, dataParams, mOrderId);
                            break;
                        default:
                            break;
                    }
                }
            };

            // Only onDestroy and onActivityResult do any work; the other lifecycle hooks are left
            // empty.
            Z9SDK.getInstance().setActivityCallback(new IActivityListener() {
                @Override
                public void onRestart() {

                }

                @Override
                public void onCreate(Bundle savedInstanceState) {

                }

                @Override
                public void onNewIntent(Intent intent) {
                }

                @Override
                public void onResume() {
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onDestroy() {
                    // Resetting the state makes the next login call initialize again.
                    state = SDKState.StateDefault;
                }

                @Override
                public void onBackPressed() {
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode,
                                             Intent data) {
                    // Request code 0 matches SDKPay's startActivityForResult. A non-OK result, or
                    // a back value other than 1, 2 or 3, reports nothing to Z9SDK.
                    if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        int back = bundle.getInt("back");
                        String out_trade_no = bundle.getString("Out_trade_no");
                        // back==1 代表支付成功，2 和 3 代表支付失败
                        if (back == 1) {
                            onSDKPayResult(mActivity, SDK_PAY_SUCCESS);
                        } else if (back == 2) {
                            onSDKPayResult(mActivity, SDK_PAY_FAIL);
                        } else if (back == 3) {
                            onSDKPayResult(mActivity, SDK_PAY_FAIL);
                        }
                    }

                }
            });

            // Compares against the literal "1", so any other PayType, including null, skips
            // loading props.
            if ("1".equals(payType)) {
                getPropInfo();
            }
            SDKInit();
            // Reached only when no exception occurs; otherwise the state stays StateIniting and
            // the next login initializes again.
            state = SDKState.StateInited;
            Log.e("@@@", "+++++++++++++++Game.State.StateInited");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses assets/props_config.xml with the pull parser; the stream is closed by
     * try-with-resources. On any failure the error is only logged and props keeps its previous
     * value.
     */
    private void getPropInfo() {
        try (InputStream is = mActivity.getAssets().open("props_config.xml")) {
            PropParser parser = new PullPropParser();
            props = parser.parse(is);
            if (debugMode) {
                for (Prop prop : props) {
                    Log.d("@@@", "propsInfo:" + prop.toString());
                }
            }
        } catch (IOException e) {
            Log.e("@@@", "IOException when get props info");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("@@@", "Exception when get props info");
            e.printStackTrace();
        }

    }

    private void SDKInit() {
    }

    /**
     * Relies on the declared enum order, since it compares ordinals.
     */
    private void login(Activity mActivity) {
        if (state.ordinal() < SDKState.StateInited.ordinal()) {
            initSDK(mActivity);
        }

        SDKLogin(mActivity);
    }

    private void SDKLogin(final Activity mActivity) {

    }


    /**
     * Stores the pay data before the network check. When offline it only shows a toast, and no
     * result reaches Z9SDK.
     */
    public void pay(Activity mActivity, PayParams data) {
        dataParams = data;
        if (Utils.isOnline(mActivity)) {

            createOrder(data, mActivity);
        } else {
            Toast.makeText(mActivity, "网络断开，请检查您的网络", Toast.LENGTH_SHORT).show();

        }


    }


    // 生成订单
    private void createOrder(final PayParams params, final Activity mActivity) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("appId", APPID);
                data.put("appName", appName);
                // channelId is sent as null, while the channel name goes in pmChannelId.
                data.put("channelId", null);
                data.put("mac", Utils.getDeviceMacAddress());
                data.put("partnerId", partnerId);
                data.put("partnerNotifyUrl", params.getNotifyUrl());
                data.put("partnerOrderId", params.getPartnerOrderId());
                data.put("pmChannelId", channel);
                data.put("pmChannelName", pmChannelName);
                data.put("pmUserId", userID);
                data.put("productId", params.getProductId());
                data.put("subject", params.getSubject());
                data.put("total_fee", params.getTotal_fee());
                data.put("userId", uid_sdk);
                Log.e("@@@", "z9.order.data:" + data);

                try {
                    // 生成待签名原串
                    StringBuilder sb = new StringBuilder();
                    if (APPID != null && APPID.trim().length() != 0) {
                        sb.append("appId=").append(APPID);
                    }
                    if (Utils.getDeviceMacAddress() != null && Utils.getDeviceMacAddress().trim().length() != 0) {
                        sb.append("&mac=").append(Utils.getDeviceMacAddress());
                    }
                    sb.append("&partnerId=").append(partnerId);
                    if (userID != null && userID.trim().length() != 0) {
                        sb.append("&pmUserId=").append(userID);
                    }
                    if (params.getProductId() != null
                            && params.getProductId().trim().length() != 0) {
                        sb.append("&productId=").append(
                                params.getProductId()
                        );
                    }
                    // The fee is parsed as a double, so "6" is signed as "6.0" while the form
                    // carries the raw string. A non-numeric fee throws here, which reports a sign
                    // exception and skips the request.
                    sb.append("&total_fee=").append(Double.parseDouble(params.getTotal_fee()));
                    // sign is the Base64 text of the RSA public-key encryption of the string's
                    // default-charset bytes.
                    data.put("sign",
                            Base64Utils.encode(RSAUtils.encryptByPublicKey(
                                    sb.toString().getBytes(), Constants.PUBLIC_KEY)));

                    if (debugMode) {
                        Log.i("@@@", "sb=" + sb.toString() + "\n");
                        Log.i("@@@", "rsa="
                                + RSAUtils.encryptByPublicKey(sb.toString()
                                .getBytes(), Constants.PUBLIC_KEY));
                        Log.i("@@@",
                                "base64="
                                        + Base64Utils.encode(RSAUtils
                                        .encryptByPublicKey(sb.toString()
                                                        .getBytes(),
                                                Constants.PUBLIC_KEY)));
                    }
                } catch (Exception e) {
                    // Returning here means no order request is sent after a signing failure.
                    Z9SDK.getInstance().onResult(11, "z9.order.sign.exception", null);
                    e.printStackTrace();
                    return;
                }

                // Response codes: 20000 means an order was created, 20001 and 20002 are failures
                // or timeouts, 60000 to 60004 are parameter errors, and anything else counts as
                // invalid data.
                HttpRequest.post(Constants.URL_Z9PAY_Order).form(data)
                        .body(new OnCallBack() {
                                  public void onSuccess(Object object) {
                                      if (object != null && object.toString().length() != 0) {
                                          try {
                                              JSONObject dataResult = new JSONObject(object.toString());
                                              Log.e("@@@", "z9.order.code=" + dataResult.getInt("code"));
                                              switch (dataResult.getInt("code")) {
                                                  case 20000:
                                                      Log.e("@@@", "createOrder.onSuccess.ORDER_SUCCESS");
                                                      // An empty or missing orderId is reported as code 11
                                                      // rather than opening the payment screen.
                                                      mOrderId = dataResult.getString("orderId");
                                                      if (mOrderId != null && mOrderId.length() != 0) {
                                                          mHandler.sendEmptyMessage(ORDER_SUCCESS);
                                                      } else {
                                                          Log.e("@@@", "createOrder.onSuccess.mOrderId=null");
                                                          Z9SDK.getInstance().onResult(11, "返回的订单号为null或者长度为0", null);
                                                      }
                                                      break;
                                                  case 20001:
                                                      Log.e("@@@", "createOrder.onSuccess.ORDER_FAI");
                                                      Z9SDK.getInstance().onResult(11, "创建订单失败", null);
                                                      break;
                                                  case 20002:
                                                      Log.e("@@@", "createOrder.onSuccess.请求超时");
                                                      Z9SDK.getInstance().onResult(11, "订单接口请求超时", null);
                                                      break;
                                                  case 60000:
                                                  case 60001:
                                                  case 60002:
                                                  case 60003:
                                                  case 60004:
                                                      Log.e("@@@", "createOrder.onSuccess.参数错误");
                                                      Z9SDK.getInstance().onResult(11, "参数错误", null);
                                                      break;
                                                  default:
                                                      Log.e("@@@", "createOrder.onSuccess.default");
                                                      Z9SDK.getInstance().onResult(11, "订单接口数据不合法", null);
                                                      break;
                                              }

                                          } catch (Exception e) {
                                              e.printStackTrace();
                                              Log.e("@@@", "createOrder.onSuccess.Exception");
                                              Z9SDK.getInstance().onResult(11, "获取订单接口数据发生异常", null);
                                          }

                                      } else {
                                          Log.e("@@@", "createOrder.onSuccess.object=null");
                                          Z9SDK.getInstance().onResult(11, "获取订单接口数据失败", null);
                                      }


                                  }

                                  public void onFailed(String message) {
                                      Log.e("@@@", "createOrder.onFailed.message=" + message);
                                      Z9SDK.getInstance().onResult(11, "请求订单接口失败", null);
                                  }
                              }
                        );

            }

        }).start();

    }


    /**
     * Looks up the channel code for the requested product id; if several props share the id, the
     * last match wins. With no match, no PID extra is sent. The Z9 order id travels as "order",
     * and request code 0 ties the reply to onActivityResult.
     */
    private void SDKPay(final Activity mActivity, PayParams data, String z9OrderID) {

        dataParams = data;
        Intent mIntent = new Intent();
        mIntent.setClass(mActivity, DangBeiPayActivity.class);
        Bundle mBundle = new Bundle();

        if (props != null) {
            for (Prop prop : props) {
                if (prop.getId().equals(dataParams.getProductId())) {
                    mIntent.putExtra("PID", prop.getSdk_code());
                }
            }
        }
        mIntent.putExtra("order", z9OrderID);
        mIntent.putExtras(mBundle);
        mActivity.startActivityForResult(mIntent, 0);
    }

    /**
     * 支付返回结果
     */
    private void onSDKPayResult(Activity mActivity, int resultCode) {
        if (resultCode == SDK_PAY_SUCCESS) {
            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
            Log.e("@@@", "支付成功：SUCCESS");
            new MyTimerCheck() {
                @Override
                public void doTimerCheckWork() {
                    // The first poll that returns true reports code 12 with payResultIntent and
                    // stops the timer.
                    if (syncOrderStatusSuccess()) {
                        Log.v("@@@", "sync success");
                        Z9SDK.getInstance().onResult(12, "购买成功", payResultIntent);
                        this.exit();
                    } else {
                        Log.v("@@@", "sync ing");
                    }
                }

                @Override
                public void doTimeOutWork() {
                    // Reached when every poll has failed to confirm; reports code 13.
                    Log.v("@@@", "sync timeout!!!");
                    Z9SDK.getInstance().onResult(13, "订单超时", null);
                    this.exit();
                }
            }.start(QUERY_ORDER_TIMES, TIME_QUERY_DELAY);

        } else if (resultCode == SDK_PAY_FAIL) {
            Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
            Z9SDK.getInstance().onResult(13, "支付出错了", null);
            Log.e("@@@", "渠道支付出错了");

        } else {
            Toast.makeText(mActivity, "支付超时", Toast.LENGTH_SHORT).show();
            Z9SDK.getInstance().onResult(13, "渠道支付超时", null);
            Log.e("@@@", "渠道支付超时");

        }
    }

    // 同步订单支付状态
    public boolean syncOrderStatusSuccess() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("appId", APPID);
        data.put("orderId", mOrderId);
        data.put("userId", "");
        data.put("pmUserId", "");
        Log.e("@@@", "z9.query.data=" + data);
        HttpRequest.post(Constants.URL_Z9PAY_Quary_Order).form(data)
                .body(new OnCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object != null && object.toString().length() != 0) {
                            JSONObject dataResult;
                            try {
                                dataResult = new JSONObject(object.toString());
                                Log.e("@@@", dataResult.optString("productId")
                                        + "== productid  z9.query.code=" + dataResult.getInt("code"));
                                switch (dataResult.getInt("code")) {
                                    case 30000:
                                        // Only code 30000 with status TRADE_SUCCESS sets the flag
                                        // true and fills the result extras. A missing key throws
                                        // JSONException, and the catch resets the flag to false.
                                        String tradeStatus = dataResult.getString("tradeStatus");
                                        if (TRADE_SUCCESS.equals(tradeStatus)) {
                                            flag_trade_success = true;
                                            payResultIntent.putExtra("Z9OrderID", dataResult.getString("orderId"));
                                            payResultIntent.putExtra("CPOrderID", dataResult.getString("partnerOrderId"));
                                            payResultIntent.putExtra("appId", dataResult.getString("appId"));
                                            payResultIntent.putExtra("userId", dataResult.getString("userId"));
                                            payResultIntent.putExtra("pmUserId", dataResult.getString("pmUserId"));
                                            Log.e("@@@", "syncOrderStatusSuccess.onSuccess.TRADE_SUCCESS");
                                        } else if (TRADE_WAIT.equals(tradeStatus)) {
                                            flag_trade_success = false;
                                            Log.e("@@@", "syncOrderStatusSuccess.onSuccess.TRADE_WAIT");
                                        } else if (TRADE_FAIL.equals(tradeStatus)) {
                                            flag_trade_success = false;
                                            Log.e("@@@", "syncOrderStatusSuccess.onSuccess.TRADE_FAIL");
                                        } else if (TRADE_TIMEOUT.equals(tradeStatus)) {
                                            flag_trade_success = false;
                                            Log.e("@@@", "syncOrderStatusSuccess.onSuccess.TRADE_TIMEOUT");
                                        } else {
                                            flag_trade_success = false;
                                            Log.e("@@@", "syncOrderStatusSuccess.onSuccess.other");
                                        }

                                        break;
                                    case 30001:
                                        flag_trade_success = false;
                                        Log.e("@@@", "syncOrderStatusSuccess.onSuccess.请求查询接口失败");
                                        break;
                                    case 60000:
                                    case 60001:
                                    case 60002:
                                    case 60003:
                                    case 60004:
                                        flag_trade_success = false;
                                        Log.e("@@@", "syncOrderStatusSuccess.onSuccess.参数错误");
                                        break;
                                    default:
                                        flag_trade_success = false;
                                        Log.e("@@@", "syncOrderStatusSuccess.onSuccess.default");
                                        break;
                                }

                            } catch (JSONException e) {
                                flag_trade_success = false;
                                Log.e("@@@", "syncOrderStatusSuccess.onSuccess.Exception");
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("@@@", "syncOrderStatusSuccess.onSuccess.object=null or object.toString.length=0");
                        }

                    }

                    @Override
                    public void onFailed(String message) {
                        flag_trade_success = false;
                        Log.e("@@@", "syncOrderStatusSuccess.onFailed.message=" + message);
                    }
                });
        return flag_trade_success;
    }


    public String getChannel() {
        return this.channel;
    }

    /**
     * True for StateInited and every later state.
     */
    public boolean isInited() {
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    /**
     * True only for StateLogined, the last constant.
     */
    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    /**
     * Only one dialog exists at a time; a call while one is showing does nothing and does not
     * update the message. Cancelling the dialog resets the state to StateDefault, which forces a
     * re-initialization on the next login.
     */
    public void showWaitDialog(Activity context, String string) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage(string);
            loadingDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            state = SDKState.StateDefault;
                        }
                    });

            loadingDialog.show();
        }
    }

    /**
     * Clearing the field lets the next showWaitDialog build a fresh dialog.
     */
    public void hideWaitDialog(Activity context) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The declaration order is part of the contract, because login, isInited and isLogined compare
     * ordinals.
     */
    enum SDKState {
        StateDefault, // 默认
        StateIniting, // 正在初始化
        StateInited, // 已经初始化成功
        StateLogin, // 正在登陆
        StateLogined
        // 已经成功登录
    }

}
