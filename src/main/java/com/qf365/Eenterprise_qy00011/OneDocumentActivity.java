/*
 * Shows one module's newest record, first from values stored in settings and then from the server.
 * onCreate reads the module key from the intent and draws any stored record. It then starts the
 * loading animation and a worker that fetches the first list entry, takes its QID and retries
 * QUERY_MOKUAI. The worker posts to handler2 on success and on failure. handler2 stops the
 * animation, stores a fetched record and redraws only what changed. Picture downloads run on their
 * own threads and come back through handler_downpic. A separate daemon thread refreshes company
 * info when refreshcount is at most zero.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qf365.Enterprise_qy00011.R;
import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the newest document of one module. It uses the title, content and picture views, or the
 * WebView when the record has a URL. The module's last record is kept in settings under
 * "onedoc_MODULE_*" keys so it can be drawn before the server answers.
 */
public class OneDocumentActivity extends BaseActivity {
	/**
	 * Stays -1 until the worker parses the first list entry's QID.
	 */
	private long qid = -1;
	private String mokuai = "";
	private String mokuai_title = "";
	/**
	 * Written by the fetch worker and read by handler2 on the main thread. Null means no record
	 * arrived, which sends handler2 down its toast branch instead of its caching branch.
	 */
	private Map<String, String> curr_data = null;
	private Handler handler2, handler_downpic;
	private TextView text_industry_item_tel, textview_title, textview_content,
			textview_mokuai_title;
	private ImageView img_industry_item;
	private Button btn_back;
	private WebView wv;
	private AnimationDrawable anim;
	private ImageView imageload;

	public Handler mHandler = new Handler();
	/**
	 * URL last loaded into the WebView. handler2 compares against it so an unchanged stored URL is
	 * not loaded twice.
	 */
	private String curr_url = "";
	/**
	 * Picture URL last requested. The download threads read this field, so it must be set before
	 * each thread starts.
	 */
	private String picurl = "";
	// The settings key prefix of this module's cached record.
	private String onedoc = "onedoc_";

	/**
	 * Back first steps through the WebView's history and closes the activity only when there is
	 * none. Every other key returns false, leaving the event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				this.finish();
			}
		}

		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onedocument);
		context = this;
		res = getResources();

		MyApplication.getInstance().addActivity(this);
		SetBottomButton();//  添加底部菜单

		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new chromeClient());
		// Hidden until a record with a URL selects web mode.
		wv.setVisibility(View.GONE);

		text_industry_item_tel = (TextView) findViewById(R.id.text_industry_item_tel);
		text_industry_item_tel.setVisibility(View.GONE);

		textview_title = (TextView) findViewById(R.id.text_industry_item_title);
		img_industry_item = (ImageView) findViewById(R.id.img_industry_item);
		textview_content = (TextView) findViewById(R.id.text_industry_item_content);

		btn_back = (Button) findViewById(R.id.btn_back);

		imageload = (ImageView) findViewById(R.id.img_load_8);
		imageload.setBackgroundResource(R.drawable.load);
		// The load drawable must be an AnimationDrawable or this cast throws.
		anim = (AnimationDrawable) imageload.getBackground();

		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					OneDocumentActivity.this.finish();
				}
			}
		});

		// Runs on the main thread once the fetch worker ends. With no fetched record it toasts
		// only when both the stored title and content are empty. Otherwise it stores the four
		// fields, then lets the stored URL choose between the text views and the WebView.
		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				imageload.setVisibility(View.GONE);
				stopAnimation();
				if (curr_data == null) {
					if ("".equals(settings.getString(onedoc + "QTITLE", ""))) {
						if ("".equals(settings.getString(onedoc + "QCONTENT", ""))) {
							Toast.makeText(context, "暂时无法获取内容！", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					SharedPreferences.Editor preEditor = settings.edit();
					preEditor.putString(onedoc + "QTITLE", curr_data.get("QTITLE"));
					preEditor.putString(onedoc + "QCONTENT", curr_data.get("QCONTENT"));
					preEditor.putString(onedoc + "QPICURL", curr_data.get("QPICURL"));
					preEditor.putString(onedoc + "URL", curr_data.get("URL"));
					// The URL check below reads back through settings, so the new values must be
					// committed first.
					preEditor.commit();
					if ("".equals(settings.getString(onedoc + "URL", ""))) {
						textview_title.setVisibility(View.VISIBLE);
						textview_content.setVisibility(View.VISIBLE);
						img_industry_item.setVisibility(View.VISIBLE);

						wv.setVisibility(View.GONE);

						// Comparing with the text already shown skips resetting a value that the
						// stored copy drew in onCreate.
						if (!curr_data.get("QTITLE")
								.equals(textview_title.getText().toString())) {
							textview_title.setText(curr_data.get("QTITLE"));
						}
						if (!curr_data.get("QCONTENT").equals(
								textview_content.getText().toString())) {
							textview_content.setText(curr_data.get("QCONTENT"));
						}
						// Downloads only when the URL differs from the one already requested at
						// startup from the stored copy.
						if (!curr_data.get("QPICURL").equals(picurl)) {
							picurl = curr_data.get("QPICURL");
							new Thread(new Runnable() {
								public void run() {
									Bitmap bitmap = null;
									try {
										// A malformed URL leaves bitmap null, and handler_downpic
										// then keeps the current image.
										bitmap = imageCacheManager
												.downlaodImage(new URL(picurl));
									} catch (MalformedURLException e) {
										e.printStackTrace();
									}
									Message message = handler_downpic
											.obtainMessage();
									message.obj = bitmap;
									handler_downpic.sendMessage(message);
								}
							}).start();
						}
					} else {

						textview_title.setVisibility(View.GONE);
						textview_content.setVisibility(View.GONE);
						img_industry_item.setVisibility(View.GONE);

						wv.setVisibility(View.VISIBLE);
						// Loads only on a URL change, so a page already loaded from the stored
						// copy in onCreate is not reloaded.
						if (!curr_url.equals(settings.getString(onedoc + "URL", ""))) {
							curr_url = settings.getString(onedoc + "URL", "");
							wv.loadUrl(curr_url);
						}
					}
				}
			}
		};

		// Receives bitmaps from the download threads on the main thread. A null bitmap is skipped.
		handler_downpic = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					img_industry_item.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};

		Intent intent = this.getIntent();
		mokuai_title = intent.getStringExtra("title");
		mokuai = intent.getStringExtra("mokuai");
		// Per-module key prefix: module "A" reads and writes keys such as "onedoc_A_URL" and
		// "onedoc_A_QTITLE".
		onedoc = "onedoc_" + mokuai + "_";
		// An empty module key ends setup here, before the title, stored record, animation and
		// fetch thread are set up.
		if (mokuai.equals("")) {
			return;
		}

		textview_mokuai_title = (TextView) findViewById(R.id.mokuai_title);
		textview_mokuai_title.setText(mokuai_title);

		// Draws the stored record before the fetch. An empty stored URL selects text mode.
		if ("".equals(settings.getString(onedoc + "URL", ""))) {
			if ("".equals(settings.getString(onedoc + "QTITLE", ""))
					&& "".equals(settings.getString(onedoc + "QCONTENT", ""))) {
				// With neither title nor content stored, the title shows a placeholder and the
				// content view keeps its layout text.
				textview_title.setText("暂无内容");
			} else {
				textview_title.setText(settings.getString(onedoc + "QTITLE", ""));
				textview_content
						.setText(settings.getString(onedoc + "QCONTENT", ""));
			}

			picurl = settings.getString(onedoc + "QPICURL", "");
			if (!"".equals(picurl)) {
				new Thread(new Runnable() {
					public void run() {
						Bitmap bitmap = null;
						try {
							bitmap = imageCacheManager
									.downlaodImage(new URL(picurl));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						Message message = handler_downpic.obtainMessage();
						message.obj = bitmap;
						handler_downpic.sendMessage(message);
					}
				}).start();
			}
		} else {

			textview_title.setVisibility(View.GONE);
			textview_content.setVisibility(View.GONE);
			img_industry_item.setVisibility(View.GONE);

			curr_url = settings.getString(onedoc + "URL", "");
			wv.setVisibility(View.VISIBLE);
			// Loading here also restarts the animation through MyWebViewClient.onPageStarted.
			wv.loadUrl(curr_url);
		}

		imageload.setVisibility(View.VISIBLE);
		displayAnimation();

		new Thread(new Runnable() {

			public void run() {
				try {
					// Page 1 with page size 1 requests only the first entry of the module list.
					ArrayList<HashMap<String, String>> tmp_list = QUERY_MOKUAI_LIST(
							1, 1);
					if (tmp_list != null) {
						if (tmp_list.size() == 0) {
						} else {
							HashMap<String, String> tmp_map = tmp_list.get(0);
							// A non-numeric QID throws here. The catch below still posts to
							// handler2, so the animation stops.
							qid = Integer.parseInt(tmp_map.get("QID"));
							int i = 0;
							// Trace: call 1 returns null, i becomes 1 and the thread sleeps; calls
							// 2 and 3 likewise. After call 4, i becomes 4 > 3 and the loop breaks.
							// That makes at most four calls with three 700 ms pauses.
							while ((curr_data = QUERY_MOKUAI(mokuai, qid)) == null) {
								if (++i > 3) {
									break;
								} else {

									Thread.sleep(700);

								}
							}
						}
					}
					Message message = handler2.obtainMessage();
					handler2.sendMessage(message);
				} catch (Exception e) {
					// A failed fetch still ends the loading animation.
					handler2.sendMessage(handler2.obtainMessage());
				}
			}
		}).start();

		// 读取企业信息线程
		Thread readqiyeinfo = new Thread(new Runnable() {
			public void run() {
				try {
					// The first QUERY_QIYEXINXI result is ignored. The loop then calls it up to
					// six more times, with a 500 ms pause after each of the first five failures,
					// breaking once i reaches 6.
					if (refreshcount<=0) {
						QUERY_QIYEXINXI();
						int i = 0;
						try {
							while (!QUERY_QIYEXINXI()) {
								if (++i > 5) {
									break;
								} else {
									Thread.sleep(500);
								}
							}
						} catch (InterruptedException e) {
						}
					}
				} catch (Exception e) {
				}
			}
		});

		// Marked as a daemon so the VM does not wait for this thread when shutting down.
		readqiyeinfo.setDaemon(true);
		readqiyeinfo.start();
	}

	/** 服务器查询过程==========begin============ */
	public ArrayList<HashMap<String, String>> QUERY_MOKUAI_LIST(int page,
			int pagesize) {
		// Returns the body list only when the return code parses to 0 and the list is non-empty.
		// It returns null in every other case, including any exception thrown by the request or
		// parsing.
		ArrayList<HashMap<String, String>> tmplist = null;
		try {
			JsonResponse tmpresp = InterFaceTools.QUERY_MOKUAI_LIST(app_clientid,
					mokuai, page, pagesize);

			if (Integer.parseInt(tmpresp.getRet_code()) == 0) {
				if (tmpresp.getBodylist().size() == 0) {
				} else {
					tmplist = tmpresp.getBodylist();
				}
			}
		} catch (Exception e) {

		}
		return tmplist;
	}

	/** 服务器查询过程==========end============ */

	/** 以下为Animation类的封装 */
	/** 显示动画，在运行 */
	private void displayAnimation() {
		// The helper thread only posts to mHandler, so the AnimationDrawable calls run on the main
		// thread. A running animation is stopped first so start restarts it.
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {

					public void run() {
						if (anim.isRunning()) {
							anim.stop();
						}
						anim.start();
					}
				});
			}
		}.start();
	}

	/** 停止动画 */
	private void stopAnimation() {
		// Posts through mHandler like displayAnimation. It acts only while the animation is
		// running, so repeated calls are harmless.
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {

					public void run() {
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

	/**
	 * Ties the loading indicator to page loads: shown on start, hidden on finish.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			imageload.setVisibility(View.GONE);
			stopAnimation();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			imageload.setVisibility(View.VISIBLE);
			displayAnimation();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Any URL containing "tel:" is not loaded. Returning true keeps every other link
			// inside this WebView instead of handing it to another app.
			if (url.indexOf("tel:") < 0) {
				view.loadUrl(url);
			}

			return true;
		}
	}

	private class chromeClient extends WebChromeClient {

		public void onReceivedTitle(WebView view, String title) {

			String strTitle = title;

			// A title longer than 10 characters keeps its first 9 plus "...". For example, 12
			// characters become 9 + 3 = 12. It writes to the item title view, which is hidden in
			// web mode.
			if (strTitle.length() > 10) {
				strTitle = strTitle.substring(0, 9) + "...";
			}

			textview_title.setText(strTitle);
			super.onReceivedTitle(view, title);

		}

	}

}
