/*
 * Bridges native game code and an account SDK: native code calls login, logout, payPurchase and
 * the purchase-queue methods, while SDK callbacks only set volatile fields that update() later
 * turns into a single nativeOnLoginFinish call. Calls that open SDK screens are posted with
 * runOnUiThread, and lifecycle events from the owning activity are passed on to the SDK. Purchase
 * records sit in a table keyed by order ID, read from a file in the app's files directory at
 * construction and written back by finishPurchase, cancel and free. The constructor must run on a
 * thread with a Looper, and it initializes the SDK and loads that history before setJavaObject
 * hands the instance to native code.
 */
package com.zennobex.android.IG2Platform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kongzhong.usercentersdk.KZSdkPlatform;
import com.kongzhong.usercentersdk.listener.KZLoginListener;
import com.kongzhong.usercentersdk.listener.KZLogoutListener;
import com.zennobex.android.jgxcore.JSONHttpRequest;
import com.zennobex.android.jgxcore.JSONHttpRequestStub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public class JSMainPlatform {
    static{
        // Loads the native library when the class is initialized, before any native method can be
        // called; if it is missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("MySDKPlatform");
    }
    private final String TAG="kongzhong";
    /**
     * Set from the constructor argument and only used to log one line.
     */
    private Boolean mDebug = false;
    /**
     * Message code that mHandler turns into a doPay call.
     */
    private final int kPay = 2;
    /**
     * Message code posted by payPurchase once a purchase record has been built.
     */
    private final int kRequestOrderId = 3;
    @SuppressWarnings("unused")
    private final int kRequestOrderInfo = 4;
    /**
     * Name of the file under getFilesDir that save writes and load reads.
     */
    private final String mHistoryFileName = "KuaiFaHistory.dat";
    private String mRequestURL = Constants.mRequestURL;
    /**
     * Holds the telephony device ID or, failing that, the Wi-Fi MAC address; it stays null if the
     * device ID comes back null and no Wi-Fi service is available.
     */
    private String mIMEI = "";
    
    private String mPackageName ="";
    private String mGVersion ="";
    
    private Activity mActivity = null;

    // Set by SDK callbacks on the UI thread and read by update() on the game thread.
    private volatile boolean mIsLogined = false;
    /**
     * Set at the end of logout.
     */
    private boolean mIsLogout = false;
    /**
     * Last login outcome passed to native code: 1 for login success, 0 for a failed login or
     * logout, 2 for logout success, -1 until a callback arrives.
     */
    private volatile int loginStatus = -1;
    /**
     * One-shot flag: callbacks set it, and update() clears it and reports loginStatus.
     */
    private volatile boolean mNeedNotifyLoginStatus = false;
    private boolean mPendingPurchase = false;

    private String UserId="";
    /**
     * Receives the string from the login success callback; logout sets it to null, so getToken can
     * return null.
     */
    private String Token="";
    
    private JSONHttpRequest mJSONHttpRequest = null;
    /**
     * Retry interval in milliseconds; startPurchase takes seconds, so 20 becomes 20000.
     */
    private int mRequestInterval = 20000;
    private int mTryRequestCount = 10;
    private ProgressDialog mProgressDialog = null;
    private JSONHttpRequestStub mRequestOrder = null;
    private Timer mRequestScheduleTimer = null;
    private Handler mHandler = null;
    /**
     * Order records keyed by order ID; this is the table load fills and save writes, and writers
     * lock on the table itself.
     */
    private Hashtable<String, PayInfo> mOrderList = new Hashtable<String, PayInfo>();
    private Hashtable<String, PayInfo> mRequestStatusList = new Hashtable<String, PayInfo>();
    /**
     * Orders that have a status set, collected by startPurchase.
     */
    private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();

    /**
     * The purchase built by the latest payPurchase call; cancel stores it in mOrderList once it
     * has a non-empty order ID.
     */
    private PayInfo mCurPayInfo = null;

    private RoleInfo roleInfo = null;
    
    

    /**
     * Integer form of the latest purchase price.
     */
    int iPrice = 0;
    public String temomOrderID="";
  

    /**
     * One purchase record. mStatus is -1 until set and otherwise compared with STATUS_FAILED (0)
     * or STATUS_SUCCESSFUL (1); mRequestCount stays -1 until startPurchase sets it. Only status,
     * server status, product ID, order ID, callback URL, channel ID and user data are persisted,
     * so price, UID, name, description and count are lost across a restart.
     */
    private class PayInfo {
        public static final int STATUS_FAILED = 0;
        public static final int STATUS_SUCCESSFUL = 1;
        public int mStatus = -1;
        public int mServerStatus = -1;
        public String mOrderID = "";
        public String mProductId = "";
        public String mPrice = "";
        public String mUID = "";
        public String mCBURL = "";
        public String mChannelID = "";
        public String mUserData = "";
        public String mName = "";
        public String mDesc = "";
        public String mCount = "";
        public int mRequestCount = -1;
        
        @Override
		public String toString(){
        	return "PayInfo [mStatus="+mStatus+", mServerStatus="+mServerStatus+", mOrderID="+mOrderID+", mProductId="+mProductId
    			+", mPrice="+mPrice+", mUID="+mUID+", mCBURL="+mCBURL+", mChannelID="+mChannelID+", mUserData="+mUserData+", mName="+mName
        		+", mDesc="+mDesc+",mCount="+mCount+", mRequestCount="+mRequestCount+"]";
        }
    };

    /**
     * Role details from the game; setInfo creates a single instance and overwrites it on each
     * call.
     */
    private class RoleInfo{
        public String M_id = "";
        public String ServerId = "";
        public String ServerName = "";
        public String RoleId = "";
        public String RoleName = "";
        public String RoleLevel = "";
        public String Balance = "";
        public String PartyName = "";
        public String VipLevel = "";
        public String RoleCTime="";

        @Override
        public String toString(){
            return "Info [M_id="+M_id+", ServerId="+ServerId+", ServerName="+ServerName+", RoleId="+RoleId+", RoleName="+RoleName
                    +", RoleLevel="+RoleLevel+", Balance="+Balance+", PartyName="+PartyName+", VipLevel="+VipLevel+", RoleCTime="+RoleCTime+"]";
        }
    };


    public JSMainPlatform(Activity activity,boolean debug,String url){
    	Log.d(TAG,"===JSMainPlatform///Start");

    	// A non-empty URL replaces the default from Constants.
    	if(!TextUtils.isEmpty(url)){
    		mRequestURL=url;
    	}
    	mDebug = debug;
    	if(mDebug==true){
    		Log.d(TAG,"===debug");
    	}
        // mActivity must be set first, because the package name, system services and package info
        // below all come from it.
        mActivity = activity;
		
	mPackageName=mActivity.getPackageName();
		
        TelephonyManager tel = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null) {
            // A null or empty ID, or no permission to read it, falls through to the Wi-Fi MAC
            // address below.
            try {
                mIMEI = tel.getDeviceId();
            } catch (SecurityException e) {
            }
        }
        if (TextUtils.isEmpty(mIMEI)) {
            WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                mIMEI = wm.getConnectionInfo().getMacAddress();
            }
        }
        
        // Any failure, including the package not being found, sets the version to "0".
        try{
            mGVersion=mActivity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
        }
        catch (Exception e) {
            mGVersion="0";
        }

        // The no-argument Handler binds to the current thread's Looper and throws if the thread
        // has none, so the constructor must run on a looper thread such as the one running
        // onCreate.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // kPay runs doPay; any other code is ignored.
                switch (msg.what) {
                    case kPay:
                        doPay();
                        break;
                    default:break;
                }
            }
        };
        
        mJSONHttpRequest = new JSONHttpRequest(mActivity, 2);
		
        // SDK init and history load come before setJavaObject, so native code only gets the
        // instance once the listener and order table are ready.
        InitSDK();
        load();
        setJavaObject();
    }

    private native void setJavaObject();
    private native void nativeOnGameExit(final int code);
    private native void nativeOnPayFinish(final int status);
    private native void nativeOnLoginFinish(final int status);
    private native void nativeOnPurchaseDone(final int status, String orderid, String palyid, String userdata);


    /**
     * Initializes the SDK and registers a global logout listener. A successful logout reports 2
     * and marks the user logged out; a failed one reports 0 and marks the user logged in again.
     */
    private void InitSDK(){
        KZSdkPlatform.getInstance().init(mActivity,null);
        KZSdkPlatform.getInstance().setLogoutListener(new KZLogoutListener() {

            @Override
            public void onSuccess(String msg) {
            	Log.d(TAG,"登出成功;msg===" + msg);
            	loginStatus = 2;
                mIsLogined = false;
                mNeedNotifyLoginStatus = true;
            }

            @Override
            public void onFailed(int msg) {
            	Log.d(TAG,"登出失败;msg===" + msg);
            	loginStatus = 0;
        		mIsLogined = true;
        		mNeedNotifyLoginStatus = true;
            }
        });
    }

    /**
     * If the user is already logged in, this only re-sends the current status on the next update()
     * without touching the SDK. Otherwise it posts the SDK login to the UI thread, where a call
     * made within 500 ms of the last accepted one is dropped and reports nothing. Success stores
     * the callback string as the token and reports 1; failure reports 0.
     */
    public void login(String arg1) {
    	Log.d(TAG,"======login///java///string==="+arg1);

        if (mIsLogined) {
            mNeedNotifyLoginStatus = true;
        } else {
        	mActivity.runOnUiThread(new Runnable(){
        		@Override
                public void run() {
        			Log.d(TAG,"===doLogin");
        			if (!isFastDoubleClick())
            			KZSdkPlatform.getInstance().login(mActivity,new KZLoginListener() {
        				@Override
        				public void onSuccess(String msg) {
        				Log.d(TAG,"登录成功");
        				Token = msg;
        				loginStatus = 1;
        				mIsLogined = true;
        				mNeedNotifyLoginStatus = true;
        				}

        				@Override
        				public void onFailed(int msg) {
        					Log.d(TAG,"登录失败;msg===" + msg);
        					loginStatus = 0;
        					mIsLogined = false;
        					mNeedNotifyLoginStatus = true;
        				}
        			});
        		}
        	});
        }
    }
    
    /**
     * Static, so the debounce window is shared by every instance.
     */
    private static long lastClickTime;

    /**
     * Returns true when the last accepted call was under 500 ms ago, and only accepted calls move
     * the timestamp. Calls at 0, 300 and 600 ms: 0 is accepted, 300 is rejected (300 < 500), and
     * 600 is accepted because it is measured from 0. A gap of zero or less, as within the same
     * millisecond, counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long time = now - lastClickTime;
        int timed = 500;
        if (0 < time && time < timed) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Clears the login flag and token right away, before the SDK answers. Success reports 2 and
     * failure reports 0; unlike the listener set in InitSDK, a failure here does not mark the user
     * logged in again.
     */
    public void logout() {
        Log.d(TAG,"===logout");
        mIsLogined = false;
        Token = null;
        
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                KZSdkPlatform.getInstance().logout(mActivity, new KZLogoutListener() {

                    @Override
                    public void onSuccess(String msg) {
                        Log.d(TAG,"登出成功;msg===" + msg);
                        loginStatus = 2;
                        mNeedNotifyLoginStatus = true;
                    }

                    @Override
                    public void onFailed(int msg) {
                        Log.d(TAG,"登出失败;msg===" + msg);
                        loginStatus = 0;
                        mNeedNotifyLoginStatus = true;
                    }
                });
            }

        });
        
        mIsLogout = true;
    }

    /**
     * Reflects the latest callback, which arrives asynchronously after login or logout.
     */
    public boolean isLogined() {
    	Log.d(TAG,"mIsLogined===" + mIsLogined);
        return mIsLogined;
    }
    
    public String getToken(){
    	Log.d(TAG,"===getToken");
        return Token;
    }
    
    public void userCenter() {
    	Log.d(TAG,"===userCenter");
    	mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            	KZSdkPlatform.getInstance().userCenter(mActivity);
            }
        });
    }

    /**
     * Copies every argument into the single RoleInfo, creating it on the first call.
     */
    public void setInfo(String _id, String roleId, String roleName, String roleLevel, String serverId, 
            String serverName, String balance, String vip, String partyName, String roleCTime) {
    	Log.d(TAG,"======setInfo///java_id="+_id+";roleId="+
                roleId+";roleName="+roleName+";roleLevel="+roleLevel+";serverId="+serverId+";serverName="+serverName
                +";balance="+balance+";vip="+vip+";partyName="+partyName+";roleCTime="+roleCTime );
        
        if (roleInfo == null) roleInfo = new RoleInfo();
        
        roleInfo.M_id = _id;
        roleInfo.ServerId = serverId;
        roleInfo.ServerName = serverName;
        roleInfo.RoleId = roleId;
        roleInfo.RoleName = roleName;
        roleInfo.RoleLevel = roleLevel;
        roleInfo.Balance = balance;
        roleInfo.PartyName = partyName;
        roleInfo.VipLevel = vip;
        roleInfo.RoleCTime = roleCTime;
        
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            }
        });
    }
    
    public void exit() {
    	Log.d(TAG,"===exit");
    	mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
            }
        });
    	
    }

    
    /**
     * Builds a new current purchase and posts kRequestOrderId to mHandler. Integer.parseInt does
     * not trim, so " 600" or "6.5" throws NumberFormatException after mCurPayInfo has already been
     * replaced; "0600" and "+600" both come out as "600". The order ID is left empty here.
     */
    public void payPurchase(String productid,String name,String productDesc,String count, String price, String uid, String cburl, String userdata) {
    	Log.d(TAG,"===payPurchase;productid="+productid+";name="+name+";productDesc="+productDesc+";count="+count
                +";price="+price+";uid="+uid+";cburl="+cburl+";userdata="+userdata);
    	mCurPayInfo = new PayInfo();
    	mCurPayInfo.mProductId = productid;
        mCurPayInfo.mName = name;
        mCurPayInfo.mDesc = productDesc;
        mCurPayInfo.mCount = count;
        iPrice = Integer.parseInt(price);
        mCurPayInfo.mPrice = Integer.toString(iPrice);
        mCurPayInfo.mUID = uid;
        mCurPayInfo.mCBURL = cburl;
        mCurPayInfo.mUserData = userdata;
        mCurPayInfo.mChannelID = Constants.mChannelID;
        mHandler.sendEmptyMessage(kRequestOrderId);
    }

    private void doPay(){
    }

    
    /**
     * Calls the SDK on the caller's thread, unlike login and userCenter, which post to the UI
     * thread.
     */
    public void share(String title,String desc ,String contenturl,String imageurl) {
    	Log.d(TAG,"===share title:"+title+",desc:"+desc +",contenturl:"+ contenturl+",imageurl:"+imageurl);
    	KZSdkPlatform.getInstance().share(title, desc, contenturl, imageurl);
    }
    
    
    public void invite(String appLinkUrl,String previewImageUrl) {
    	Log.i(TAG,"===invite appLinkUrl:"+appLinkUrl+",previewImageUrl:"+previewImageUrl);
    	KZSdkPlatform.getInstance().invite(appLinkUrl, previewImageUrl);
    }
    
    /**
     * Converts the interval from seconds to milliseconds (5 becomes 5000), resets every stored
     * order's retry count to count, and rebuilds mNotifyList from orders whose status is not -1.
     * mNotifyList is cleared before the order table is locked.
     */
    public void startPurchase(final int interval, int count) {
        mRequestInterval = interval * 1000;
        mTryRequestCount = count;
        mNotifyList.clear();
        synchronized (mOrderList) {
            Enumeration<PayInfo> enumeration = mOrderList.elements();
            if (enumeration != null) {
                for (;enumeration.hasMoreElements();) {
                    PayInfo payinfo = enumeration.nextElement();
                    payinfo.mRequestCount = mTryRequestCount;
                    if (-1 != payinfo.mStatus) {
                        synchronized (mNotifyList) {
                            mNotifyList.add(payinfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the order and rewrites the history file; an unknown order ID changes nothing and
     * writes nothing.
     */
    public void finishPurchase(String orderid) {
        PayInfo payinfo = mOrderList.get(orderid);
        if (payinfo != null) {
            synchronized (mOrderList) {
                mOrderList.remove(orderid);
                save();
            }
        }
    }

    public void stopPurchase() {
    }

    /**
     * Delivers at most one login status each time the flag is set; if several callbacks land
     * between two calls, only the latest loginStatus is reported.
     */
    public void update() {
        if (mNeedNotifyLoginStatus) {
            mNeedNotifyLoginStatus = false;
            nativeOnLoginFinish(loginStatus);
        }
    }

    /**
     * Reads an int record count, then for each record two ints and five UTF strings, the same
     * order save writes. Any error, such as no file on first run or a truncated file, ends reading
     * quietly and keeps the records read so far. A later record with the same order ID replaces
     * the earlier one.
     */
    private void load() {
        try (DataInputStream dis = new DataInputStream(new FileInputStream(new File(mActivity.getFilesDir(), mHistoryFileName)))) {
            int n = dis.readInt();
            for(int i=0; i<n; i++) {
                PayInfo payinfo = new PayInfo();
                payinfo.mStatus = dis.readInt();
                payinfo.mServerStatus = dis.readInt();
                // A stored server status of -1 is loaded as 0.
                if (-1 == payinfo.mServerStatus) {
                    payinfo.mServerStatus = 0;
                }
                payinfo.mProductId = dis.readUTF();
                payinfo.mOrderID = dis.readUTF();
                payinfo.mCBURL = dis.readUTF();
                payinfo.mChannelID = dis.readUTF();
                payinfo.mUserData = dis.readUTF();
                mOrderList.put(payinfo.mOrderID, payinfo);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Rewrites the whole file from the current table in the layout load expects; write errors are
     * swallowed and leave the file as far as it got.
     */
    private void save() {
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(mActivity.getFilesDir(), mHistoryFileName)))) {
            dos.writeInt(mOrderList.size());
            Enumeration<PayInfo> enumeration = mOrderList.elements();
            if (enumeration != null) {
                for (;enumeration.hasMoreElements();) {
                    PayInfo payinfo = enumeration.nextElement();
                    dos.writeInt(payinfo.mStatus);
                    dos.writeInt(payinfo.mServerStatus);
                    dos.writeUTF(payinfo.mProductId);
                    dos.writeUTF(payinfo.mOrderID);
                    dos.writeUTF(payinfo.mCBURL);
                    dos.writeUTF(payinfo.mChannelID);
                    dos.writeUTF(payinfo.mUserData);
                }
            }
            dos.flush();
        } catch(Exception e) {
        }
    }

    /**
     * Shows at most one dialog at a time. When the user cancels it, the reference is cleared and
     * cancel() runs, saving the current purchase and dropping any pending order request.
     */
    private void showProgressDialog(){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage("loading...");
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    mProgressDialog = null;
                    cancel();
                }
            });
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses and forgets the dialog; calling it when none is showing does nothing.
     */
    private void hideProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void ShowToast(String message){
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a short toast, then stores the current purchase and drops the pending request through
     * cancel().
     */
    private void onError(){
        ShowToast("Network Error...");
        cancel();
    }

    /**
     * Writes the order table to disk.
     */
    public void free() {
         save();
    }

    /**
     * Stores the current purchase only once it has an order ID, then cancels and forgets any
     * in-flight order request. mCurPayInfo is not cleared, so a second call puts the same record
     * again.
     */
    private void cancel(){
        if(mCurPayInfo != null && !mCurPayInfo.mOrderID.equals("")){
            synchronized (mOrderList) {
                mOrderList.put(mCurPayInfo.mOrderID, mCurPayInfo);
                save();
            }
        }
        if(mRequestOrder != null){
            mJSONHttpRequest.cancel(mRequestOrder);
            mRequestOrder = null;
        }
    }

    /**
     * Each lifecycle method logs and forwards to the SDK, except onConfigurationChanged and
     * onSaveInstanceState, which only log.
     */
    public void onResume() {
    	Log.d(TAG,"===onResume");
    	KZSdkPlatform.getInstance().onResume();
    }
    public void onRestart() {
    	Log.d(TAG,"===onRestart");
    	KZSdkPlatform.getInstance().onRestart();
    }
    public void onPause() {
    	Log.d(TAG,"===onPause");
    	KZSdkPlatform.getInstance().onPause();
    }
    public void onStop() {
    	Log.d(TAG,"===onStop");
    	KZSdkPlatform.getInstance().onStop();
    }
    public void onStart() {
    	Log.d(TAG,"===onStart");
    	KZSdkPlatform.getInstance().onStart();
    }
    public void onDestroy() {
    	Log.d(TAG,"===onDestroy");
    	KZSdkPlatform.getInstance().onDestroy();
    	
    }   
    public void onConfigurationChanged(Configuration newConfig){
    	Log.d(TAG,"===onConfigurationChanged");
    }
    public void onSaveInstanceState(Bundle outState) {
    	Log.d(TAG,"===onSaveInstanceState");
    }
    public void onNewIntent(Intent newIntent) {
    	Log.d(TAG,"===onNewIntent");
        KZSdkPlatform.getInstance().onNewIntent(newIntent);
    }

    /**
     * Passes every result to the SDK without filtering by request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        KZSdkPlatform.getInstance().onActivityResult(requestCode,resultCode,data);
    }
}//end of JSMainPlatform
