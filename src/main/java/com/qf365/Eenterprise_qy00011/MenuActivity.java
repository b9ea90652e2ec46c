/*
 * Runs the main menu screen: it opens other screens from five image buttons and a search button,
 * scrolls an image gallery on its own, and prunes cached news at startup. A Timer runs
 * ImageTimerTask every two seconds, and each run posts the next gallery position to
 * autoGalleryHandler, which selects it on the UI thread. onPause makes the task block in wait().
 * onResume clears timeFlag, and a heartbeat thread that checks once a second wakes the task again.
 * onDestroy stops the heartbeat, cancels the Timer and wakes a task that is still waiting. Button
 * clicks go through GetMenuIntent, which maps a numeric type string taken from resources to a
 * target activity.
 */
package com.qf365.Eenterprise_qy00011;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qf365.Enterprise_qy00011.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MenuActivity extends BaseActivity {
	public ImageView menubtn1;
	public ImageView menubtn2;
	public ImageView menubtn3;
	public ImageView menubtn4;
	public ImageView menubtn5;
	public ImageView searchbutton;
	Intent intent;
	public List<String> urls;
	// 当前导航点位置
	private int positon = 0;
	private Thread timeThread = null;

	/**
	 * Set to false by onResume to ask for scrolling to resume. The heartbeat sets it back to true
	 * after it wakes the task, so each resume leads to one wake-up.
	 */
	public boolean timeFlag = true;
	/**
	 * Volatile so that the heartbeat loop, on its own thread, sees the write made by onDestroy and
	 * ends.
	 */
	private volatile boolean isExit = false;
	public ImageTimerTask timeTaks = null;
	public GuideGallery images_ga;
	Uri uri;
	/**
	 * Written on the Timer thread as the selected position plus one, just before it is posted to
	 * the UI handler.
	 */
	int gallerypisition = 0;

	public TextView textEnterpriseInfo;
	// 点击事件监听器
	private View.OnClickListener menubtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.isFastDoubleClick()) {
				return;
			} else {
				// A missing key counts as 1, which allows use. Any other stored value blocks every
				// button, including search, and shows the expiry toast.
				int ISOK = settings.getInt("ISOK", 1);
				if (ISOK != 1) {
					Toast.makeText(context, "您所使用的软件已经过期!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				switch (v.getId()) {
				case R.id.menubtn1: {
					Intent toEnterProfile = new Intent();
					toEnterProfile.setClass(MenuActivity.this, EnterpriseProfileActivity.class);
					if (toEnterProfile != null) {
						startActivity(toEnterProfile);
					}
				}
					break;
				case R.id.menubtn2: {
					// Type, title and module code come from string resources. A null result means
					// the type is not 1 to 5, and no screen opens.
					Intent jump2 = GetMenuIntent(
							context.getString(R.string.menubutton2_type),
							context.getString(R.string.menubutton2_title),
							context.getString(R.string.menubutton2_mokuai));
					if (jump2 != null)
						startActivity(jump2);
				}
					break;
				case R.id.menubtn3: {
					Intent jump3 = GetMenuIntent(
							context.getString(R.string.menubutton3_type),
							context.getString(R.string.menubutton3_title),
							context.getString(R.string.menubutton3_mokuai));
					if (jump3 != null)
						startActivity(jump3);
				}
					break;
				case R.id.menubtn4: {
					Intent jump4 = GetMenuIntent(
							context.getString(R.string.menubutton4_type),
							context.getString(R.string.menubutton4_title),
							context.getString(R.string.menubutton4_mokuai));
					if (jump4 != null)
						startActivity(jump4);
				}
					break;
				case R.id.menubtn5: {
					Intent jump5 = GetMenuIntent(
							context.getString(R.string.menubutton5_type),
							context.getString(R.string.menubutton5_title),
							context.getString(R.string.menubutton5_mokuai));
					if (jump5 != null)
						startActivity(jump5);
				}
					break;
				case R.id.img_searchbutton:
					// 调用搜索框
					onSearchRequested();
					break;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();

		// 初始化数据库
		try {
			// Exceptions here are swallowed, so dbwrite can stay null. The cleanup thread below
			// catches the failure this causes when it runs its DELETE.
			if (dbHelper == null) {
				dbHelper = new MyDataBase(context, "qf_cache_db", null,
						1);
			}
			if (dbHelper != null) {
				if (dbRead == null)
					dbRead = dbHelper.getReadableDatabase();
				if (dbwrite == null)
					dbwrite = dbHelper.getWritableDatabase();
			}
		} catch (Exception ex) {
		}

		init();
		// 轮播任务，由心跳线程判断是否恢复
		timeTaks = new ImageTimerTask();
		// The first run comes after 2000 ms and later runs every 2000 ms at a fixed rate.
		autoGallery.scheduleAtFixedRate(timeTaks, 2000, 2000);
		timeThread = new Thread() {
			@Override
			public void run() {
				// Heartbeat: once per second, if onResume has cleared timeFlag, it sets
				// timeCondition and wakes the blocked gallery task. Scrolling therefore resumes
				// within about a second of returning. It ends when the activity is destroyed.
				while (!isExit) {
					try {
						// 设置时间
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 向任务当中发送相应的信息
					synchronized (timeTaks) {
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
							timeFlag = true;
						}
					}
				}
			}
		};
		timeThread.start();
		// 控件初始化
		searchbutton = (ImageView) findViewById(R.id.img_searchbutton);
		menubtn1 = (ImageView) findViewById(R.id.menubtn1);
		menubtn2 = (ImageView) findViewById(R.id.menubtn2);
		menubtn3 = (ImageView) findViewById(R.id.menubtn3);
		menubtn4 = (ImageView) findViewById(R.id.menubtn4);
		menubtn5 = (ImageView) findViewById(R.id.menubtn5);
		this.textEnterpriseInfo = (TextView) findViewById(R.id.text_enterpriseInfo);
		
		final String strInfo = settings.getString("QDESP", "");
		this.textEnterpriseInfo.setText(strInfo);
		
		// 设置点击监听
		menubtn1.setOnClickListener(menubtnclick);
		menubtn2.setOnClickListener(menubtnclick);
		menubtn3.setOnClickListener(menubtnclick);
		menubtn4.setOnClickListener(menubtnclick);
		menubtn5.setOnClickListener(menubtnclick);
		searchbutton.setOnClickListener(menubtnclick);

		// 清除过期数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				int iCount = 0;
				try {
					Date d = new Date();
					// The cutoff is now minus 90 days. 86400000L is the number of ms in a day, and
					// the long literal is needed because 86400000*90 = 7,776,000,000 does not fit
					// in an int. ADDTIME is compared as text, so with yyyy-MM-dd the text order
					// matches the date order.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// 删除90天前的资讯
					String sqltxt = "DELETE FROM QF_ZIXUNCONTENT"
							+ " WHERE ADDTIME<'"
							+ df.format(new Date(d.getTime() - 86400000L * 90))+ "'";
					dbwrite.execSQL(sqltxt);
				} catch (Exception e) {
				}
				iCount = 0;
				// At most six calls are made, with 500 ms between them. The sixth failure raises
				// iCount to 6, which is more than 5, so the loop breaks without a further sleep.
				try {
					// 获取手机记录的企业信息
					while (!QUERY_QIYEXINXI()) {
						iCount++;
						if (iCount > 5)
							break;
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					// 等待中出现异常
				}
				iCount = 0;
				// Same retry pattern as above: up to six calls of QUERY_SMS, then it gives up
				// silently.
				try {
					// 获取验证码
					while (!QUERY_SMS()) {
						iCount++;
						if (iCount > 5) {
							break;
						}
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					// 等待中出现异常
				}
			}
		}).start();
	}

	private void init() {
		BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		// 获取图集相关
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(this);

		ImageAdapter imageAdapter = new ImageAdapter(this);
		images_ga.setAdapter(imageAdapter);

		// 初始化导航
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		// Alpha 128 of 255 gives a half-transparent black strip behind the points.
		pointLinear.setBackgroundColor(Color.argb(128, 0, 0, 0));
		// Three navigation points are made, and the first is marked current. changePointView
		// indexes these children, so only positions 0 to 2 can be highlighted.
		for (int i = 0; i < 3; i++) {
			ImageView pointView = new ImageView(this);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}

		// Gallery点击响应
		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A click only logs the position and does nothing else.
				System.out.println(arg2 + "arg2");
			}
		});
	}

	/**
	 * 导航点变化方法
	 * 
	 * @param cur
	 */
	public void changePointView(int cur) {
		// Moves the highlight from positon to cur, for example from child 0 to child 2. If either
		// child is missing, for example cur 5, nothing changes and positon keeps its old value.
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The heartbeat sees this within about a second and lets the gallery task run again.
		timeFlag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The task's next run blocks in wait() until the heartbeat or onDestroy sets this back to
		// true.
		timeTaks.timeCondition = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the heartbeat and the gallery timer, waking the task if a pause left it waiting.
		isExit = true;
		autoGallery.cancel();
		synchronized (timeTaks) {
			timeTaks.timeCondition = true;
			timeTaks.notifyAll();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitdialog();
		}
		// Back is consumed, and only the first, non-repeated press opens the exit dialog. Other
		// keys, such as volume, keep their usual actions.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回键弹出确认退出提示框
	 */
	protected void exitdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定要退出程序吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closes the activities registered with the application, then finishes
						// this one.
						MyApplication.getInstance().exit();// 关闭所有的Activity

						MenuActivity.this.finish();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 按钮跳转功能方法
	 * 
	 * @param menu_type
	 *            分类
	 * @param title
	 *            标题名
	 * @param mokuai
	 *            模块代码
	 * @return 跳转意图
	 */
	public Intent GetMenuIntent(String menu_type, String title, String mokuai) {
		// A non-numeric resource string throws NumberFormatException, which is not caught here or
		// by the click listener.
		int menu_type_id = Integer.parseInt(menu_type);
		Intent jump = new Intent();
		jump.putExtra("title", title);
		jump.putExtra("mokuai", mokuai);
		// Types 1 and 2 both open ZixunActivity, and type 2 also passes a list item layout with
		// images. Any other value returns null.
		switch (menu_type_id) {
		case 1:
			jump.setClass(context, ZixunActivity.class);
			break;
		case 2:
			jump.putExtra("list_item_layout_id",
					R.layout.zixun_list_item_addimg);
			jump.setClass(context, ZixunActivity.class);
			break;
		case 3:
			jump.setClass(context, ZixunSupperActivity.class);
			break;
		case 4:
			jump.setClass(context, TupianActivity.class);
			break;
		case 5:
			jump.setClass(context, OneDocumentActivity.class);
			break;
		default:
			jump = null;
			break;
		}
		return jump;
	}

	/**
	 * 定时滚动图集
	 * 
	 */
	class ImageTimerTask extends TimerTask {
		/**
		 * True means the task may scroll. It is volatile because it is written from the UI thread
		 * and read on the Timer thread.
		 */
		public volatile boolean timeCondition = true;

		@Override
		public void run() {
			// Holds the lock while it waits. Each wake-up sleeps 100 ms and then waits again if
			// the flag is still false.
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException iex) {
						// Clears the interrupt flag, so the loop goes back to checking the
						// condition instead of leaving.
						Thread.interrupted();
					}
				}
			}
			try {
				// Example: with item 2 selected, position 3 is posted.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				System.out.println(gallerypisition + "");
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", gallerypisition);
				msg.setData(data);
				msg.what = 1;
				// The handler is built during construction on the main thread, so setSelection
				// runs on the UI thread and not on the Timer thread.
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception ex) {
			}
		}
	};

	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 1:
				images_ga.setSelection(message.getData().getInt("pos"));
				break;
			default:
				break;
			}
		}
	};

	// 滚动广告的定时器
	Timer autoGallery = new Timer();
}
