/*
 * Shows the detail page of one news item whose title, content and time arrive as Intent extras,
 * filling the views at once. With an empty module name, the page only sets up statistics,
 * preferences and the image cache, and its back button opens MenuActivity. Otherwise a daemon
 * thread asks QUERY_MOKUAI for the item up to three times. On success it refreshes the SQLite
 * cache; on failure it falls back to that cache. It then messages handler2, which stops the
 * loading animation and shows the result or a toast. The worker thread and the main thread share
 * curr_data.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.qf365.Enterprise_qy00011.R;
import com.superbearman6.imagecachetatics.ImageCacheManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ZixunItemsActivity extends BaseActivity {

	private TextView textview_title;
	private TextView textview_time;
	private TextView textview_content;
	private Button btn_back;
	private ImageView imageload;
	private AnimationDrawable anim;
	/**
	 * Keeps -1 only until onCreate parses the qid extra.
	 */
	private long qid = -1; // qid
	private String mokuai = ""; // 模块名
	private String mokuai_title = ""; // 模块标题
	private TextView textview_mokuai_title;
	/**
	 * Written by the worker thread and read in handler2 after its message arrives, so it holds
	 * whatever the last fetch or cache lookup returned, null included.
	 */
	private Map<String, String> curr_data = null;
	private Handler handler2;
	public Handler mHandler = new Handler();
	/**
	 * Parses the compact ADDTIME extra; the second format turns it into the displayed text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_items);
		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();
		textview_title = (TextView) findViewById(R.id.text_qydt_item_title);
		textview_time = (TextView) findViewById(R.id.text_qydt_item_time);
		textview_content = (TextView) findViewById(R.id.text_qydt_item_content);
		btn_back = (Button) findViewById(R.id.btn_back);
		imageload = (ImageView) findViewById(R.id.img_load_6);
		// 加载进度条动画
		imageload.setBackgroundResource(R.drawable.load);
		anim = (AnimationDrawable) imageload.getBackground();

		// Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
		// touch the views.
		handler2 = new Handler() {

			public void handleMessage(Message msg) {

				stopAnimation();
				imageload.setVisibility(View.GONE);
				if (curr_data == null) {
					// 获取数据失败
					Toast.makeText(context, "暂时无法获取详细内容！", Toast.LENGTH_SHORT).show();
				} else {
					textview_title.setText(curr_data.get("QTITLE"));
					textview_content.setText(curr_data.get("QCONTENT"));
				}
			}
		};

		Intent intent = getIntent();
		mokuai_title = makestring(intent.getStringExtra("title"));
		// The qid extra must be a decimal integer string; Integer.parseInt throws
		// NumberFormatException otherwise and nothing here catches it.
		qid = Integer.parseInt(makestring(intent.getStringExtra("qid")));
		mokuai = makestring(intent.getStringExtra("mokuai"));
		// 页标题
		textview_mokuai_title = (TextView) findViewById(R.id.mokuai_title);
		textview_mokuai_title.setText(mokuai_title);
		// These extras fill the views immediately; in the module branch handler2 later overwrites
		// them with fetched or cached data.
		textview_title.setText(makestring(intent.getStringExtra("QTITLE")));
		textview_content.setText(makestring(intent.getStringExtra("QCONTENT")));
		try {
			// ADDTIME is parsed as yyyyMMddHHmmss. When it is missing or unparsable the time text is
			// left unchanged.
			String date = format.format(sdf.parse(makestring(intent.getStringExtra("ADDTIME"))));
			textview_time.setText(makestring(date));
		} catch (ParseException e) {
		}
		if (mokuai.equals("")) {
			// 如果模块名为空则表示是从菜单页进入的企业动态栏目新闻详细信息，此时需要开启页面通路统计

			// 如果获取到的cnzzid不为空就启动统计，否则不启动统计
			String CNZZID = getString(R.string.cnzzid).trim();
			if (!CNZZID.equals("")) {
				MobileProbe.startStatistic(this, getString(R.string.cnzzid),
						"cnzz");
			}
			
			// 获取本地存储
			settings = this.getSharedPreferences(
					context.getString(R.string.app_name), MODE_PRIVATE);

			// 获取clientid
			app_clientid = context.getString(R.string.app_clientid);

			// Sets the memory cache limit to 3 * 1024 * 1024 = 3145728 bytes.
			imageCacheManager = ImageCacheManager.getImageCacheService(this,
					2, "memory");
			imageCacheManager.setMax_Memory(3 * 1024 * 1024); // 动态设置
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mainIntent = new Intent(context, MenuActivity.class);
					startActivity(mainIntent);
					finish();
				}

			});

			imageload.setVisibility(View.GONE);
		} else {
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The loader stays visible until handler2 hides it.
			imageload.setVisibility(View.VISIBLE);
			displayAnimation();
			// 开子线程读取数据
			Thread readdata = new Thread(new Runnable() {
				public void run() {
					try {

						// 最多尝试3次从服务器获取数据
						int trytime = 0;
						// Trace with no data: try 1 fails, sleep 700 ms; try 2 fails, sleep; try 3
						// fails and trytime == 3 breaks. That is at most three requests and 1400
						// ms of sleeping.
						while (true) {
							curr_data = QUERY_MOKUAI(mokuai, qid);
							trytime += 1;

							if (curr_data != null || trytime == 3)
								break;
							else
								Thread.sleep(700);

						}

						if (curr_data != null) {
							// 维护一个本地存储，以备网络中断时从本地获取数据
							updateLocalcacheData(curr_data.get("QID"),
									curr_data.get("QTITLE"),
									curr_data.get("QCONTENT"));
						} else {
							// 获取不到数据，则从本地缓冲读取一次
							curr_data = getLocalcacheData("" + qid);
						}

						// Sent on both success and fallback, so the handler decides between the
						// toast and filling the views.
						Message message = handler2.obtainMessage();
						handler2.sendMessage(message);

					} catch (Exception ex) {
					}
				}
			});
			// As a daemon, the thread does not keep the process alive.
			readdata.setDaemon(true);
			readdata.start();
		}
	}

	/**
	 * 从本地数据库缓存获取数据(获取服务器数据失败时使用)
	 */
	public Map<String, String> getLocalcacheData(String QID) {
		// Returns null when dbRead is null, when no row matches, or when the query throws.
		// Otherwise it returns a map holding only QTITLE and QCONTENT, taken from the first
		// matching row.
		Map<String, String> tempdata = new HashMap<String, String>();

		if (dbRead == null) {
			// 没有获取到数据库
			tempdata = null;
		} else {
			// 存在SQLite数据库
			String sqltxt = "SELECT QTITLE,QCONTENT FROM QF_ZIXUNCONTENT WHERE QTABLENAME=? AND QID=?";

			try {
				Cursor result = dbRead.rawQuery(sqltxt, new String[] { mokuai, QID });
				if (result.getCount() == 0) {
					// 获取数据为空
					tempdata = null;
				} else { // 提取数据
					// Moves the cursor from before the first row onto the first row; without it
					// getString would fail.
					result.moveToNext();
					tempdata.put("QTITLE", result.getString(result
							.getColumnIndex("QTITLE")));
					tempdata.put("QCONTENT", result.getString(result
							.getColumnIndex("QCONTENT")));
				}
				result.close();
			} catch (Exception ex) {
				// 获取数据失败
				tempdata = null;
			}
		}

		return tempdata;
	}

	/**
	 * 更新本地存储
	 */
	public void updateLocalcacheData(String QID, String QTITLE, String QCONTENT) {
		try {
			// 先删除
			String sqltxt = "delete from QF_ZIXUNCONTENT where QTABLENAME=? AND QID=?";
			dbwrite.execSQL(sqltxt, new Object[] { mokuai, QID });

			// 再添加
			sqltxt = "INSERT INTO QF_ZIXUNCONTENT(QTABLENAME,QID,QTITLE,QCONTENT) VALUES(?,?,?,?)";
			dbwrite.execSQL(sqltxt, new Object[] { mokuai, QID, QTITLE, QCONTENT });

		} catch (Exception ex) {
		}
	}

	/**
	 * 显示动画
	 */
	private void displayAnimation() {
		// The thread only posts to mHandler, so the animation calls themselves run on the thread
		// that created mHandler.
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Stopping a running animation before start makes it restart from its
						// first frame.
						if (anim.isRunning()) {
							anim.stop();
						}
						anim.start();
					}
				});
			}
		}.start();
	}

	/**
	 * 停止动画
	 */
	private void stopAnimation() {
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Does nothing when the animation is not running.
						if (anim.isRunning()) {
							anim.stop();
							imageload.clearAnimation();
							imageload.destroyDrawingCache();
						}
					}
				});
			}
		}.start();
	}

}
