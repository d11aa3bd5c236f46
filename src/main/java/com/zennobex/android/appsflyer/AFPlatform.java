/*
 * Wraps AppsFlyer event tracking and native-library callbacks for a game activity. Each public af*
 * method stores any arguments in fields and posts a message code to a Handler, whose handleMessage
 * runs the matching AppsFlyerLib call on the Handler's thread, in posting order. The constructor
 * reads device ids and the AppsFlyer key from assets/config.xml, then queues init before the
 * open-game event so tracking starts before the first event. update() is polled to pass a pending
 * login status and queued purchase results to native code, but purchase results only pass between
 * startPurchase and stopPurchase.
 */
package com.zennobex.android.appsflyer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.zennobex.android.jgxcore.JSONHttpRequest;
import com.zennobex.android.jgxcore.JSONHttpRequestStub;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AFPlatform {

	private String TAG = "Platform";
	/**
	 * Filled by initMessage with the telephony device id or, when that is empty, the Wi-Fi MAC
	 * address; it is separate from imei, which is what AppsFlyer receives.
	 */
	private String mIMEI = "";
	private String mPackageName = "";
	private String mGVersion = "";
	private Activity mActivity = null;
	/**
	 * One-shot flag: when true, the next update() clears it and passes loginStatus to the native
	 * side.
	 */
	private boolean mNeedNotifyLoginStatus = false;
	private boolean isLogined = false;

	private int loginStatus = 0;

	private ProgressDialog mProgressDialog = null;
	private JSONHttpRequestStub mRequestOrder = null;
	private Timer mRequestScheduleTimer = null;
	private JSONHttpRequest mJSONHttpRequest = null;
	private int mRequestInterval = 20000;
	private int mTryRequestCount = 10;
	/**
	 * Set by startPurchase and cleared by stopPurchase; while false, update() leaves mNotifyList
	 * untouched so results wait for the next start.
	 */
	private boolean mStarted = false;
	/**
	 * Purchase results waiting for native delivery; both update() and startPurchase lock on this
	 * list before touching it.
	 */
	private Vector<PayInfo> mNotifyList = new Vector<PayInfo>();
	private Hashtable<String,PayInfo> mRequestStatusList = new Hashtable<String,PayInfo>();
	/**
	 * Orders keyed by order id; cancel() puts the current order back here, and startPurchase moves
	 * every order whose status is not -1 into mNotifyList.
	 */
	private Hashtable<String,PayInfo> mOrderList = new Hashtable<String,PayInfo>();
	private PayInfo mCurPayInfo = null;
	//===后台参数===========================================================
	private String afkey="";
	/**
	 * Filled by getDeviceId during construction and passed to AppsFlyer in doafinit, which reads
	 * them later on the Handler's thread.
	 */
	private String imei="";
	private String ANDROID_ID="";
	private int sum=0;
	public Map<String, String> configInfo = null;
	//=============游戏参数===============================
	private String afprice;
	private String afpid;
	private String afpname;
	private String afeventname;
	private String afrole;
	private String aforder;
	private String afrolelevel;
	//==================sdk变量====================================
	static
	{
		// Loading the library in a static initialiser binds the native methods before any instance
		// can call setJavaObject or receive callbacks.
		System.loadLibrary("jgxappflyer");
	}

	//===============消息互调=======================================
	private final int AFINIT = 0;	
	private final int AFOPENGAME = 1;
	private final int AFSTARTCREATEROLE =2;
	private final int AFENDCREATEROLE =3;
	private final int AFNEWTASK =4;
	private final int AFSTARTPAY= 5;
	private final int AFPAY = 6;
	private final int AFENDPAY= 7;
	private final int AFNEWREGIST= 8;
	//=============================================================================
	SharedPreferences pref;

	/**
	 * Built during field initialisation with no Looper argument, so it binds to the Looper of the
	 * thread that constructs AFPlatform; that thread must have one, and every tracking call runs
	 * there.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case AFINIT:
				Log.v(TAG, "doafinit");
				doafinit();
				break;

			case AFOPENGAME:
				Log.v(TAG, "doOpenGame");
				doOpenGame();
				break;

			case AFSTARTCREATEROLE:
				Log.v(TAG, "doStartCreateRole");
				doStartCreateRole();
				break;

			case AFENDCREATEROLE:
				Log.v(TAG, "doEndCreateRole");
				doEndCreateRole();
				break;

			case AFNEWTASK:
				Log.v(TAG, "donewtask");
				donewtask();
				break;

			case AFSTARTPAY:
				Log.v(TAG, "doStartPay");
				doStartPay();
				break;

			case AFPAY:
				Log.v(TAG, "doafpay");
				doafpay();
				break;

			case AFENDPAY:
				Log.v(TAG, "doEndPay");
				doEndPay();
				break;

			case AFNEWREGIST:
				Log.v(TAG, "dosdknewregist");
				dosdknewregist();
				break;

			default:
				break;
			}
		}
		// Like the other simple events, uses the event name both as the event and as its single
		// key and value.
		private  void donewtask()
		{
			Log.v(TAG, "donewtask=======");			
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("new_task", "new_task");
			AppsFlyerLib.getInstance().trackEvent(mActivity, "new_task",eventValue);

		}


		// Sets the IMEI and Android id before startTracking so they are already in place when
		// tracking begins; afkey comes from config.xml or the latest afinit call.
		private void doafinit()
		{
			Log.v(TAG, "doafinit=======;key="+afkey+";imei=="+imei+";ANDROID_ID=="+ANDROID_ID);

			AppsFlyerLib.getInstance().setImeiData(imei);
			AppsFlyerLib.getInstance().setAndroidIdData(ANDROID_ID);
			AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(),afkey);
		}


		private void doOpenGame()
		{
			Log.v(TAG, "=======doopengame");
			Map<String, Object> eventValue = new HashMap<String, Object>();

			eventValue.put("OpenGame", "OpenGame");
			AppsFlyerLib.getInstance().trackEvent(mActivity, "OpenGame",eventValue);
		}

		private  void dosdknewregist()
		{
			Log.v(TAG, "=======dosdknewregist");
			Map<String, Object> eventValue = new HashMap<String, Object>();

			eventValue.put("sdknewregist", "sdknewregist");
			AppsFlyerLib.getInstance().trackEvent(mActivity, "sdknewregist",eventValue);

		}


		private  void doStartCreateRole()
		{
			Log.v(TAG, "=======doStartCreateRole");			
			Map<String, Object> eventValue = new HashMap<String, Object>();

			eventValue.put("StartCreateRole", "StartCreateRole");
			AppsFlyerLib.getInstance().trackEvent(mActivity, "StartCreateRole",eventValue);
		}

		private  void doEndCreateRole()
		{			Log.v(TAG, "=======doEndCreateRole");
		Map<String, Object> eventValue = new HashMap<String, Object>();

		eventValue.put("EndCreateRole", "EndCreateRole");
		AppsFlyerLib.getInstance().trackEvent(mActivity, "EndCreateRole",eventValue);
		}



		private  void doStartPay()
		{			Log.v(TAG, "=======doStartPay");

		Map<String, Object> eventValue = new HashMap<String, Object>();

		eventValue.put("StartPay", "StartPay");
		AppsFlyerLib.getInstance().trackEvent(mActivity, "StartPay",eventValue);

		}

		// Revenue is passed as the price string from afPay, and the currency is always USD.
		private  void doafpay()
		{
			Log.v(TAG, "doafpay=======;afprice="+afprice+"afpid="+afpid+"afpname="+afpname);
			Map<String, Object> eventValue = new HashMap<String, Object>();

			eventValue.put("af_revenue", afprice);
			eventValue.put("af_content_id", afpid);
			eventValue.put("af_content_type", afpname);
			eventValue.put("af_currency", "USD");
			AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase",eventValue);
		}

	};

	/**
	 * Stores the telephony id in imei and the Android id in ANDROID_ID as a side effect. Any
	 * exception, such as a SecurityException without phone-state permission, is logged and leaves
	 * earlier values in place. Returns null when the id is null or empty, so a missing id gives
	 * null here while doafinit still passes imei as it is.
	 */
	public String getDeviceId(Context context) {
		try {


			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE ); 
			imei = tm.getDeviceId();  	
			ANDROID_ID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			Log.v(TAG, "deviceId==="+imei);
			Log.v(TAG, "ANDROID_ID==="+ANDROID_ID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if(imei == null || imei.equals("")){
			return null;
		}else{
			return imei;
		}			
	}

	/**
	 * Device ids are read first because the AFINIT message queued below reads imei and ANDROID_ID
	 * when it is handled. initMessage runs before setJavaObject registers this object with native
	 * code.
	 */
	public AFPlatform(Activity activity)
	{
        Log.v(TAG, "AFPlatform");
		mActivity = activity;
        try {
			getDeviceId(mActivity);

			// The asset is parsed by KZUtils.getConfigInfo into a map, whose "AFKey" entry becomes
			// the AppsFlyer key.
			InputStream fis = mActivity.getResources().getAssets().open("config.xml");

			configInfo = KZUtils.getConfigInfo(fis);

		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
        }

        afkey=configInfo.get("AFKey");

		//---------------------SDK公共接口--------------------------------------------
        afinit(afkey);
        afOpenGame();
        //---------------------------------------------------------------------------

		//=========================================================================
		initMessage();

		setJavaObject();
	}
	/**
	 * Belongs to the outer class, so the Handler reaches it through the enclosing instance.
	 */
	private void doEndPay()
	{		Log.v(TAG, "=======doEndPay");
	Map<String, Object> eventValue = new HashMap<String, Object>();
	eventValue.put("EndPay", "EndPay");
	AppsFlyerLib.getInstance().trackEvent(mActivity, "EndPay",eventValue);

	}
	/**
	 * Fills mIMEI, mPackageName and mGVersion; a missing telephony service or a SecurityException
	 * leaves mIMEI empty so the Wi-Fi fallback runs.
	 */
	private void initMessage()
	{
		TelephonyManager tel = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if(tel != null)
		{
			try
			{
				mIMEI = tel.getDeviceId();
			}
			catch (SecurityException e)
			{
			}
		}

		// Uses the Wi-Fi MAC address when there is no telephony device id or no permission to read it.
		if(TextUtils.isEmpty(mIMEI))
		{
			WifiManager wm = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
			if(wm != null)
			{
				mIMEI = wm.getConnectionInfo().getMacAddress();
			}
		}

		mPackageName = mActivity.getPackageName();
		// Any failure to read package info sets the version to "0".
		try
		{
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mPackageName, 0);
			mGVersion = pi.versionName;
		}
		catch (Exception e)
		{
			mGVersion = "0";
		}		
	}

	//android SDK 公共接口
	public void afinit(String key)
	{
		// The key is stored before posting so doafinit reads this value when the message is
		// handled.
		this.afkey=key;
		mHandler.sendEmptyMessage(AFINIT);
	}

	public void afOpenGame()
	{
		mHandler.sendEmptyMessage(AFOPENGAME);
	}
	public void afSdkNewRegist()
	{	Log.v(TAG, "afSdkNewRegist");
	mHandler.sendEmptyMessage(AFNEWREGIST);
	}

	public void afStartCreateRole()
	{
		mHandler.sendEmptyMessage(AFSTARTCREATEROLE);
	}
	public void afEndCreateRole()
	{
		mHandler.sendEmptyMessage(AFENDCREATEROLE);
	}
	public void afNewTask()
	{
		mHandler.sendEmptyMessage(AFNEWTASK);
	}
	public void afStartPay()
	{
		mHandler.sendEmptyMessage(AFSTARTPAY);
	}
	/**
	 * Stores the arguments for doafpay to read later and posts AFPAY.
	 */
	public void afPay(String price,String productid,String pname)
	{
		Log.v(TAG, "msgafpay=======;price="+price+";productid="+productid+";pname="+pname);
		this.afprice=price;
		this.afpid=productid;
		this.afpname=pname;
		mHandler.sendEmptyMessage(AFPAY);	
	}
	public void afEndPay()
	{
		mHandler.sendEmptyMessage(AFENDPAY);
	}

	/**
	 * Runs on the caller's thread. The login flag is cleared before the native call, so a status
	 * is delivered once per set. Purchase results are delivered in list order and then cleared,
	 * all while holding the list's lock.
	 */
	public void update()
	{				
		if(mNeedNotifyLoginStatus)
		{
			mNeedNotifyLoginStatus = false;
			nativeOnLoginDone(loginStatus);
		}

		if (mStarted){
		       synchronized (mNotifyList) {
		              for (int i = 0; i < mNotifyList.size(); i++) {
		                            PayInfo payinfo = mNotifyList.elementAt(i);
		                            Log.v(TAG, "update循环内: " + payinfo.mOrderID);
		                            nativeOnPurchaseDone(payinfo.mStatus, payinfo.mProductId,
		                                   payinfo.mOrderID, payinfo.mUserData);
									Log.v(TAG, "nativeOnPayDone end");
		                  }
		              mNotifyList.clear();
		       		}
		}

	}

	public void start(){}

	/**
	 * Starts delivery and rebuilds mNotifyList from mOrderList. For example, stored orders with
	 * status -1, 0 and 1 give a list of two, since -1 means the server was never asked.
	 */
	public void startPurchase()
	{
		Log.v(TAG, "startPurchase-----------------------");
		this.mStarted = true;
		this.mNotifyList.clear();
		//重载所有订单，有等待notify的推入list
		synchronized (mOrderList)
		{
			Enumeration<PayInfo> enumeration = mOrderList.elements();
			if (enumeration != null)
			{
				while (enumeration.hasMoreElements())
				{
					PayInfo payinfo = enumeration.nextElement();
					// Every stored order gets a fresh retry budget, including ones not queued for
					// delivery.
					payinfo.mRequestCount = mTryRequestCount;
					if (-1 != payinfo.mStatus)
					{
						synchronized (mNotifyList)
						{
							mNotifyList.add(payinfo);
						}
					}
				}
			}
		}
	}

	public void stopPurchase()
	{
		Log.v(TAG, "stopPurchase ");
		this.mStarted = false;
	}

	/**
	 * At most one dialog exists at a time; when the user cancels it, the field is cleared and the
	 * current order and request are cancelled.
	 */
	private void showProgressDialog()
	{
		if(mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					mProgressDialog = null;
					AFPlatform.this.cancel();
				}
			});
			mProgressDialog.show();
		}
	}

	/**
	 * Clearing the field lets the next showProgressDialog create a new dialog.
	 */
	private void hideProgressDialog()
	{
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void ShowToast(String message)
	{
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The current order is returned to mOrderList only when it has a non-empty id, so
	 * startPurchase can find it again. Any outstanding request is then cancelled and dropped.
	 */
	private void cancel()
	{
		//放回订单到list里
		if(mCurPayInfo != null && !mCurPayInfo.mOrderID.equals(""))
		{
			synchronized (mOrderList)
			{
				mOrderList.put(mCurPayInfo.mOrderID, mCurPayInfo);
			}
		}

		if(mRequestOrder != null)
		{
			mJSONHttpRequest.cancel(mRequestOrder);
			mRequestOrder = null;
		}
	}

	/**
	 * Shows a short toast, then does the same rollback as a user cancel.
	 */
	private void onError()
	{
		ShowToast("Network error, please try again.");
		cancel();
	}

	/**
	 * Cancels any earlier timer first, so at most one scheduled timer exists; time is the delay in
	 * milliseconds.
	 */
	private void scheduleNextRequest(int time)
	{
		if(mRequestScheduleTimer != null)
		{
			mRequestScheduleTimer.cancel();
		}

		mRequestScheduleTimer = new Timer();
		mRequestScheduleTimer.schedule(new TimerTask()
		{
			@Override
			public void run() {}
		}, time);
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
	}

	public void initFailed()
	{
	}


	//-----------------------------------------注册-----------------------------------------------------------
	private native void nativeOnRegistDone(int status);
	/**
	 * Holds server and role fields as strings that default to empty; toString leaves out Balance,
	 * PartyName and VipLevel.
	 */
	class MInfo{
		public String ServerId= "";                        //区服ID
		public String ServerName= "";                 //区服名字
		public String RoleId= "";                            //玩家角色ID
		public String RoleName= "";                     //玩家角色名字
		public String RoleLevel= "";                //角色等级
		public String Balance= "";                    //金额
		public String PartyName="";//仙盟
		public String VipLevel="";//Vip等级
		public String DataType= ""  ;                  //数据类型
		public String ExtendData= "" ;          //扩展数据

		@Override
		public String toString() {
			return "Info [ServerId=" + ServerId + ", ServerName="
					+ ServerName + ", RoleId=" + RoleId + ", RoleName="
					+ RoleName + ", RoleLevel=" + RoleLevel + ", DataType="
					+ DataType + ", ExtendData=" + ExtendData + "]";
		}
	}
	//-----------------------------------------注册-----------------------------------------------------------




	//-----------------------------------------登陆-----------------------------------------------------------
	public native void nativeOnLoginDone(int status);
	//-----------------------------------------登陆-----------------------------------------------------------

	private native void nativeOnModfiyDone(int status);

	//-----------------------------------------内购-----------------------------------------------------------
	private native void nativeOnPurchaseDone(int status, String productid, String orderid, String userdata);

	/**
	 * Native registration of this object; the constructor calls it last, after init and open-game
	 * are queued.
	 */
	public native void setJavaObject();

	/**
	 * One purchase order and its result; mStatus moves from -1 to STATUS_FAILED or
	 * STATUS_SUCCESSFUL.
	 */
	private class PayInfo
	{
		public static final int STATUS_FAILED = 0;
		public static final int STATUS_SUCCESSFUL = 1;

		//请求的状态 -1：还没请求服务器 0：订单失败 1：订单成功
		public int mStatus;
		//服务器返回的状态
		public int mServerStatus;
		public String mOrderID;
		public String mProductId;
		public String mPrice;
		public String mUID;
		public String mCBURL;
		public String mChannelID;
		public String mUserData;
		public String mName;
		public String mDesc;
		//请求次数
		public int mRequestCount;

		/**
		 * Every string starts empty rather than null, so checks like mOrderID.equals("") in
		 * cancel() need no null test; mRequestCount stays -1 until startPurchase sets it.
		 */
		public PayInfo()
		{
			mStatus = -1;
			mServerStatus = -1;
			mOrderID = "";
			mProductId = "";
			mPrice = "";
			mUID = "";
			mCBURL = "";
			mChannelID = "";
			mUserData = "";
			mName = "";
			mDesc = "";
			mRequestCount = -1;
		}

		@Override
		public String toString() {
			return "PayInfo [mStatus=" + mStatus + ", mServerStatus="
					+ mServerStatus + ", mOrderID=" + mOrderID
					+ ", mProductId=" + mProductId + ", mPrice=" + mPrice
					+ ", mUID=" + mUID + ", mCBURL=" + mCBURL + ", mChannelID="
					+ mChannelID + ", mUserData=" + mUserData + ", mName="
					+ mName + ", mDesc=" + mDesc + ", mRequestCount="
					+ mRequestCount + "]";
		}
	}
	//-----------------------------------------内购-----------------------------------------------------------

}
