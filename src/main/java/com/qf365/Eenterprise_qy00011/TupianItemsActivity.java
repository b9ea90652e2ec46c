/*
 * Shows one content item from a module: the title and text passed in the Intent appear at once,
 * while two background threads load the picture and fetch fresh data. The picture thread hands its
 * Bitmap to handler_downpic. The data thread tries QUERY_MOKUAI up to three times and then either
 * refreshes the QF_ZIXUNCONTENT cache row or falls back to reading it. It then signals handler2,
 * which stops the loading animation and replaces the title and text. All of this loading runs only
 * when the mokuai extra is non-empty.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qf365.Enterprise_qy00011.R;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TupianItemsActivity extends BaseActivity {
	private Button btn_back; // 返回
	private ImageView imageload; // 加载动画图片
	private TextView textview_mokuai_title; // 模块标题
	private TextView textview_title; // 内容标题
	private TextView textview_content; // 内容主体
	private long qid = -1; // id
	private String mokuai = ""; // 模块信息
	private String mokuai_title = ""; // 模块标题信息
	private String tel = ""; // 联系电话
	private Map<String, String> curr_data = null; // 具体信息
	public Handler mHandler = new Handler(); // 动画句柄
	private AnimationDrawable anim; // 动画
	private Thread readdata = null; // 读取数据
	private Thread readpic = null; // 读取图片线程
	private Handler handler2, handler_downpic; // 主线程句柄：显示数据、显示图片
	private ImageView img_industry_item; // 行业介绍图片
	private TextView text_industry_item_tel; // 行业介绍联系电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tupian_items);
		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		// 创建底栏按钮
		SetBottomButton();
		// 联系电话
		text_industry_item_tel = (TextView) findViewById(R.id.text_industry_item_tel);
		// 内容标题
		textview_title = (TextView) findViewById(R.id.text_industry_item_title);
		// 内容图片
		img_industry_item = (ImageView) findViewById(R.id.img_industry_item);
		// 内容主体
		textview_content = (TextView) findViewById(R.id.text_industry_item_content);
		// 返回按钮
		btn_back = (Button) findViewById(R.id.btn_back);
		// 动画
		imageload = (ImageView) findViewById(R.id.img_load_8);
		imageload.setBackgroundResource(R.drawable.load);
		// The cast requires R.drawable.load to be an animation-list drawable; any other type
		// throws ClassCastException here.
		anim = (AnimationDrawable) imageload.getBackground();
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created on the main thread, so handleMessage runs on the UI thread. The message carries
		// no data; it reads curr_data, which the data thread set before sending.
		handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 停止加载动画
				stopAnimation();
				imageload.setVisibility(View.GONE);
				if (curr_data == null) {
					Toast.makeText(context, "暂时无法获取详细内容！",
							Toast.LENGTH_SHORT).show();
				} else {
					// 设置标题
					textview_title.setText(curr_data.get("QTITLE"));
					// 设置内容
					textview_content.setText(curr_data.get("QCONTENT"));
				}
			}
		};
		handler_downpic = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A failed download never sends a message, and a null Bitmap is ignored, so the
				// layout's image stays as it was.
				if (msg.obj != null) {
					img_industry_item.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};
		Intent intent = getIntent();
		mokuai_title = intent.getStringExtra("title");
		// Integer.parseInt throws if the qid extra is absent or not numeric, which ends onCreate.
		qid = Integer.parseInt(intent.getStringExtra("qid"));
		mokuai = intent.getStringExtra("mokuai");
		tel = intent.getStringExtra("tel");
		if (tel == null) {
			tel = "";
		} else {
			tel = tel.trim();
		}
		if (!mokuai.equals("")) {
			// A literal "null" text, in any case, is treated like an empty number and hides the
			// phone line.
			if (tel.equals("") || tel.toLowerCase().equals("null")) {
				text_industry_item_tel.setVisibility(View.GONE);
			} else {
				text_industry_item_tel.setText("联系电话：" + tel);
			}
			textview_mokuai_title = (TextView) findViewById(R.id.mokuai_title);
			textview_mokuai_title.setText(mokuai_title);
			// 设置标题
			textview_title.setText(intent.getStringExtra("QTITLE"));
			// 设置内容
			textview_content.setText(intent.getStringExtra("QCONTENT"));
			// 加载和显示照片
			final String picurl = intent.getStringExtra("QPICURL");
			readpic = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap bmp = imageCacheManager.downlaodImage(new URL(
								picurl));
						Message msg = handler_downpic.obtainMessage();
						msg.obj = bmp;
						handler_downpic.sendMessage(msg);
					} catch (Exception ex) {
					}
				}
			});
			// Daemon threads do not keep the process alive. Their exceptions are swallowed, so a
			// failure only means no message is sent.
			readpic.setDaemon(true);
			readpic.start();
			imageload.setVisibility(View.VISIBLE);
			displayAnimation();
			// 加载数据
			readdata = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int count = 0;
						// Trace with every query failing: after attempt 1, count becomes 1 and the
						// thread sleeps. After attempt 2, count becomes 2 and it sleeps again.
						// After attempt 3, count reaches 3 and the loop breaks. That is at most
						// three queries and 1400 ms of sleep.
						do {
							// 获取数据
							curr_data = QUERY_MOKUAI(mokuai, qid);
							// 如果获取到数据，返回
							if (curr_data != null)
								break;
							// 累积次数
							count++;
							// 如果达到3次，返回
							if (count == 3)
								break;
							// 停顿
							Thread.sleep(700);
						} while (true);
						// 如果获取数据成功，更新本地缓存
						if (curr_data != null) {
							// 更新本地缓存
							updateLocalcacheData(curr_data.get("QID"),
									curr_data.get("QTITLE"),
									curr_data.get("QCONTENT"));
						} else {
							// 从本地缓存中读取
							curr_data = getLocalcacheData("" + qid);
						}
						Message msg = handler2.obtainMessage();
						handler2.sendMessage(msg);
					} catch (Exception ex) {
					}
				}
			});
			readdata.setDaemon(true);
			readdata.start();
		}
	}

	// 0、获取本地数据缓存
	public Map<String, String> getLocalcacheData(String QID) {
		// Returns null when dbRead is null, when no row matches, or on any exception. Otherwise it
		// returns only QTITLE and QCONTENT from the first matching row.
		HashMap<String, String> tempdata = new HashMap<String, String>();
		if (dbRead == null) {
			tempdata = null;
		} else {
			String sqltxt = "SELECT QTITLE,QCONTENT FROM QF_ZIXUNCONTENT WHERE QTABLENAME=? AND QID=?";
			try {
				// The current mokuai value is used as QTABLENAME, so cached rows are kept apart
				// per module.
				Cursor result = dbRead.rawQuery(sqltxt, new String[] { mokuai, QID });
				if (result.getCount() == 0) {
					tempdata = null;
				} else {
					result.moveToNext();
					tempdata.put("QTITLE", result.getString(result
							.getColumnIndex("QTITLE")));
					tempdata.put("QCONTENT", result.getString(result
							.getColumnIndex("QCONTENT")));
				}
				result.close();
			} catch (Exception ex) {
				tempdata = null;
			}
		}
		return tempdata;
	}

	// 1、更新本地数据缓存
	public void updateLocalcacheData(String QID, String QTITLE, String QCONTENT) {
		// Deleting before inserting leaves at most one row per (mokuai, QID) pair. Any SQL error
		// is ignored.
		try {
			// 删除目标记录
			String sqltxt = "delete from QF_ZIXUNCONTENT where QTABLENAME=? AND QID=?";
			dbwrite.execSQL(sqltxt, new Object[] { mokuai, QID });
			// 添加目标记录
			sqltxt = "INSERT INTO QF_ZIXUNCONTENT(QTABLENAME,QID,QTITLE,QCONTENT) VALUES(?,?,?,?)";
			dbwrite.execSQL(sqltxt, new Object[] { mokuai, QID, QTITLE, QCONTENT });
		} catch (Exception ex) {

		}
	}

	// 显示动画
	private void displayAnimation() {
		// 动画
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					public void run() {
						// Stopping a running animation before start makes it replay from its first
						// frame rather than continue.
						if (anim.isRunning()) {
							anim.stop();
						}
						anim.start();
					}
				});
			};
		}.start();
	}

	// 关闭动画
	private void stopAnimation() {
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					public void run() {
						// If the animation is not running, this does nothing; the image view
						// itself is hidden separately by handler2.
						if (anim.isRunning()) {
							anim.stop();
							imageload.clearAnimation();
							imageload.destroyDrawingCache();
						}
					}
				});
			};
		}.start();
	}

}
