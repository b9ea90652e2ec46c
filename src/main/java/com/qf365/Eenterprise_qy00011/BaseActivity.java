/*
 * Shared base for the app's screens. It holds process-wide static state (preferences, database
 * handles, image cache, client id and fetch timestamps) and the bottom toolbar that every screen
 * uses. Subclasses call SetBottomButton after setContentView, and the touch listener then opens a
 * screen or a call or SMS dialog, unless the stored ISOK flag blocks it. QUERY_QIYEXINXI and
 * QUERY_SMS fetch data through InterFaceTools and copy the first row into settings, which the
 * toolbar dialogs and subclass screens read back. settings is read but never assigned here, so it
 * must be set before any of these run.
 */
package com.qf365.Eenterprise_qy00011;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.qf365.Eenterprise_qy00011.mydialog.CustomDialog_SMS;
import com.qf365.Eenterprise_qy00011.mydialog.CustomDialog_TEL;
import com.qf365.Enterprise_qy00011.R;
import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;
import com.superbearman6.imagecachetatics.ImageCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * @Description
 * <p>
 * 基类，放置共用的变量和函数
 * </p>
 * */
public class BaseActivity extends Activity {
	public static final boolean DEBUG = false;
	public static final String TAG = "SRP版";

	public static String app_clientid = "";

	/**
	 * Minimum gap in milliseconds (3000) between two successful fetches of the same kind;
	 * QUERY_QIYEXINXI and QUERY_SMS each apply it against their own timestamp.
	 */
	public static long maxrefreshtime = 3 * 1000;

	public static ImageCacheManager imageCacheManager;

	/**
	 * Counts successful company-info fetches; only QUERY_QIYEXINXI increments it.
	 */
	public static long refreshcount = 0;

	/**
	 * Times of the last successful fetch; 0 means never, so the first call always passes the
	 * throttle because currentTimeMillis minus 0 far exceeds 3000.
	 */
	public static long QUERY_QIYEXINXI_LASTTIME = 0;
	public static long QUERY_SMS_LASTTIME = 0;

	public static MyDataBase dbHelper = null;
	public static SQLiteDatabase dbRead = null;
	public static SQLiteDatabase dbwrite = null;

	public Context context;

	public static SharedPreferences settings;
	public Resources res;

	public ImageView bottombtn1;
	public ImageView bottombtn2;
	public ImageView bottombtn3;
	public ImageView bottombtn4;
	public ImageView bottombtn5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass calls super.onCreate, so every screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
	}

	/**
	 * Runs change on the main thread and waits for it. The list screens' workers change the rows
	 * through this, together with the adapter's notification, so a list never lays out rows that it
	 * has not been told of.
	 */
	public void runOnUiThreadAndWait(Runnable change) {
		// The FutureTask lets get() block the caller until the runnable has finished on the main
		// thread. Called from the main thread itself, runOnUiThread runs it at once, so get()
		// returns without deadlock.
		FutureTask<Void> task = new FutureTask<Void>(change, null);
		runOnUiThread(task);
		try {
			task.get();
		} catch (Exception e) {
			// An interruption or an exception thrown by change both reach the caller as a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/** Adds rows to list, in place of its rows when replace is set, and tells adapter: on the main thread. */
	public void putRowsOnUiThread(final ArrayList<HashMap<String, String>> list, final boolean replace,
			final ArrayList<HashMap<String, String>> rows, final BaseAdapter adapter) {
		runOnUiThreadAndWait(new Runnable() {
			public void run() {
				// Clearing, adding and notifying happen in one main-thread step, so the adapter
				// never sees the list between states.
				if (replace)
					list.clear();
				list.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Must run after setContentView with a layout holding all five ids, or findViewById returns
	 * null and setOnTouchListener throws.
	 */
	public void SetBottomButton() {
		bottombtn1 = (ImageView) findViewById(R.id.tool_shouye);
		bottombtn2 = (ImageView) findViewById(R.id.tool_ewm);
		bottombtn3 = (ImageView) findViewById(R.id.tool_callout);
		bottombtn4 = (ImageView) findViewById(R.id.tool_smsout);
		bottombtn5 = (ImageView) findViewById(R.id.tool_more);

		bottombtn1.setOnTouchListener(bottombuttonOnTouch);
		bottombtn2.setOnTouchListener(bottombuttonOnTouch);
		bottombtn3.setOnTouchListener(bottombuttonOnTouch);
		bottombtn4.setOnTouchListener(bottombuttonOnTouch);
		bottombtn5.setOnTouchListener(bottombuttonOnTouch);
	}

	/**
	 * Acts only on ACTION_DOWN but returns true for every event, so the toolbar consumes the whole
	 * touch.
	 */
	private OnTouchListener bottombuttonOnTouch = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			int action = motionEvent.getAction();
			if (action == MotionEvent.ACTION_DOWN) {

				// ISOK defaults to 1 when nothing is stored, so the buttons work before the first
				// company-info fetch; any other stored value blocks all five with the toast.
				if (settings.getInt("ISOK", 1) != 1) {
					Toast.makeText(context, "您所使用的软件已经过期!", Toast.LENGTH_SHORT)
							.show();
					return true;
				}

				Intent jump = new Intent();

				switch (view.getId()) {
				case R.id.tool_shouye:
					jump.setClass(context, MenuActivity.class);
					startActivity(jump);
					break;
				case R.id.tool_ewm:
					jump.setClass(context, QuickMarkActivity.class);
					startActivity(jump);
					break;
				case R.id.tool_callout:
					// The dialog's ok and cancel images are looked up through its window after
					// show(), when its content exists.
					final Dialog dialogtel = new CustomDialog_TEL(context,
							R.style.CustomDialog);
					dialogtel.show();
					Window windowtel = dialogtel.getWindow();
					ImageView img_cancel_tel = (ImageView) windowtel
							.findViewById(R.id.img_cancel);
					img_cancel_tel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogtel.cancel();
						}
					});
					ImageView img_ok_tel = (ImageView) windowtel
							.findViewById(R.id.img_ok);
					img_ok_tel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogtel.cancel();
							// QMOBILE is read at click time, so it reflects the latest
							// QUERY_QIYEXINXI result; ACTION_DIAL only opens the dialer with the
							// number and places no call.
							String QMOBILE = settings.getString(
									"QMOBILE", "");
							Uri uri = Uri.parse("tel:" + QMOBILE);
							Intent jump = new Intent();
							jump.setAction(Intent.ACTION_DIAL);
							jump.setData(uri);
							startActivity(jump);
						}
					});
					break;
				case R.id.tool_smsout:
					final Dialog dialogsms = new CustomDialog_SMS(context,
							R.style.CustomDialog);
					dialogsms.show();
					Window windowsms = dialogsms.getWindow();
					ImageView img_cancel = (ImageView) windowsms
							.findViewById(R.id.img_cancel);
					img_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogsms.cancel();
						}
					});
					ImageView img_ok = (ImageView) windowsms
							.findViewById(R.id.img_ok);
					img_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogsms.cancel();
							String QMOBILE = settings.getString(
									"QMOBILE", "");
							// This default text is sent until QUERY_SMS has stored a QSMS value.
							String QSMS = settings
									.getString("QSMS",
											"我想购买您公司的产品，请尽快与我联系！");
							// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to
							// QMOBILE, and the sms_body extra prefills the text.
							Uri uri = Uri.parse("smsto:" + QMOBILE);
							Intent jump = new Intent();
							jump.setAction(Intent.ACTION_SENDTO);
							jump.setData(uri);
							jump.putExtra("sms_body", QSMS);
							startActivity(jump);
						}
					});
					break;
				case R.id.tool_more:
					jump.setClass(context, MoreToolActivity.class);
					startActivity(jump);
					break;
				}
			}
			return true;
		}
	};

	/**
	 * 查询企业信息
	 * */
	public boolean QUERY_QIYEXINXI() {
		boolean result = false;
		long lastrefreshtime = System.currentTimeMillis();

		// Throttle example: with a last success at 10000 ms and a call at 12000 ms, 2000 < 3000,
		// so it returns false without a network call. Failed fetches leave the timestamp
		// unchanged, so they are not throttled.
		if (lastrefreshtime - QUERY_QIYEXINXI_LASTTIME < maxrefreshtime)
			return result;
		try {
			JsonResponse jsonResponse = InterFaceTools
					.QUERY_QIYEXINXI(app_clientid);
			// ret_code 0 means success. The timestamp is set before the body is checked, so an
			// empty body still starts the 3-second window.
			if (Integer.parseInt(jsonResponse.getRet_code()) != 0)
				return result;
			else
				QUERY_QIYEXINXI_LASTTIME = lastrefreshtime;
			if (jsonResponse.getBodylist().size() == 0)
				return result;
			// Only the first row is used; any others are ignored.
			Map<String, String> listitem = jsonResponse.getBodylist().get(0);
			SharedPreferences.Editor preEditor = settings.edit();

			preEditor.putString("QNAME", listitem.get("QNAME"));
			preEditor.putString("QPHONE", listitem.get("QPHONE"));
			preEditor.putString("QMOBILE", listitem.get("QMOBILE"));
			preEditor.putString("QADDRESS", listitem.get("QADDRESS"));
			preEditor.putString("QEMAIL", listitem.get("QEMAIL"));
			preEditor.putString("QFAX", listitem.get("QFAX"));
			preEditor.putString("QPOST", listitem.get("QPOST"));
			preEditor.putString("QDESP", listitem.get("QDESP"));
			preEditor.putString("QTDCODE", listitem.get("QTDCODE"));
			// ISOK is stored as an int and gates the toolbar buttons.
			preEditor.putInt("ISOK",
					Integer.parseInt(listitem.get("ISOK")));
			// commit writes synchronously, so the values can be read back as soon as this returns
			// true.
			preEditor.commit();
			refreshcount++;
			result = true;
		} catch (Exception e) {
		}

		// The result is false on throttle, a non-zero code, an empty body or any exception, and
		// true only after the commit.
		return result;
	}

	/**
	 * 查询企业特色短信
	 * */
	public boolean QUERY_SMS() {
		boolean result = false;
		long lastrefreshtime = System.currentTimeMillis();

		// Same throttle as QUERY_QIYEXINXI, but with its own timestamp, so the two fetches do not
		// block each other.
		if (lastrefreshtime - QUERY_SMS_LASTTIME < maxrefreshtime)
			return result;
		try {
			JsonResponse jsonResponse = InterFaceTools.QUERY_SMS(app_clientid);
			if (Integer.parseInt(jsonResponse.getRet_code()) != 0)
				return result;
			else
				QUERY_SMS_LASTTIME = lastrefreshtime;
			if (jsonResponse.getBodylist().size() == 0)
				return result;
			Map<String, String> listitem = jsonResponse.getBodylist().get(0);

			SharedPreferences.Editor preEditor = settings.edit();
			preEditor.putString("QSMS", listitem.get("QSMS"));
			preEditor.commit();

			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 其他工具请以下这个函数
	 * */
	public Map<String, String> QUERY_MOKUAI(String MOKUAI, long QID) {
		// Not throttled. Returns the first row on success and an empty map when ret_code is 3. It
		// returns null for other codes, for success with no rows and for any exception.
		Map<String, String> result = null;
		try {
			JsonResponse jsonResponse = InterFaceTools.QUERY_MOKUAI(app_clientid, MOKUAI, QID);
			if (Integer.parseInt(jsonResponse.getRet_code()) != 0) {	
				if (Integer.parseInt(jsonResponse.getRet_code()) == 3) 
				{
					result = new HashMap<String, String>();
				}
				
			} else {
				if (jsonResponse.getBodylist().size() == 0)
				{
					if (Integer.parseInt(jsonResponse.getRet_code()) == 3) 
					{
						result = new HashMap<String, String>();
					}
					
				}
				else
				{
					result = jsonResponse.getBodylist().get(0);
				}
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	public String makestring(String str) {
		if (str == null)
			return "";
		else
			return str;
	}
}
