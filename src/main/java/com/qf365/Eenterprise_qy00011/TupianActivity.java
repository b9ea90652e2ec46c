/*
 * Shows a paged grid of records for the module named in the launching intent, each with a title
 * and a picture downloaded on its own thread. Background threads call loadMoreData, which asks the
 * server for page curr_page of pagesize rows, retrying up to three times 700 ms apart, then post
 * the row count to handler2, which updates the grid, the load-more button and the loading
 * animation on the UI thread. The volatile EnableRefresh flag is cleared before a load starts and
 * set again when it ends, so a new load is ignored while one is running. A successful first page
 * replaces this module's rows in the local table QF_ZIXUNLIEBIAO, and the first load falls back to
 * those rows when the server gives none. Tapping a record opens a detail screen, or a viewer for
 * the record's URL when it has one.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TupianActivity extends BaseActivity {

	private PullToRefreshGridView gridView;
	private BaseAdapter mAdapter;
	public static LinearLayout head;// 头部
	private String mokuai_title = "";
	private String Curr_mokuai = "";
	/**
	 * Next page to request, counted from 1; loadMoreData advances it only after a non-empty page,
	 * and a pull-to-refresh resets it to 1.
	 */
	private int curr_page = 1;
	/**
	 * A page that returns exactly this many rows is taken to mean more may follow, which makes
	 * MoreButtonAdded true.
	 */
	private int pagesize = 10;
	public Handler mHandler = new Handler();
	private Button loadMoreButton;
	/**
	 * Rows shown by the grid, keyed by QID, QTITLE, QCONTENT, QPICURL, QMOBILE, ADDTIME and URL;
	 * background loads fill it through putRowsOnUiThread.
	 */
	private ArrayList<HashMap<String, String>> bodylist;
	private View loadMoreView;
	/**
	 * Mirrors whether loadMoreButton is currently visible, so the scroll listener only changes
	 * visibility when it actually flips.
	 */
	private boolean loadMoreButton_status = true;
	private AnimationDrawable anim;
	private ImageView imageload;
	/**
	 * Receives a load result in arg1: -1 when the server could not be reached, 0 when no rows came
	 * back, otherwise the number of rows loaded.
	 */
	private Handler handler2;
	/**
	 * Receives one downloaded picture: arg1 is the id given to the target ImageView, obj the
	 * Bitmap, or null when nothing was downloaded.
	 */
	private Handler handler_downpic;
	private Handler handler3 = new Handler();
	/**
	 * True only after the last page came back full, so only then may the scroll listener reveal
	 * the load-more button.
	 */
	private boolean MoreButtonAdded = false;
	private TextView textview_mokuai_title;
	private volatile boolean EnableRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tupian);
		// context and res are inherited fields; later toasts and intents use context.
		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();

		Intent intent = this.getIntent();
		mokuai_title = intent.getStringExtra("title");
		Curr_mokuai = intent.getStringExtra("mokuai");
		textview_mokuai_title = (TextView) findViewById(R.id.product_mokuai_title);
		textview_mokuai_title.setText(mokuai_title);

		imageload = (ImageView) findViewById(R.id.img_load_8);
		imageload.setBackgroundResource(R.drawable.load);
		// The drawable must be set as the background first, or getBackground would not return the
		// AnimationDrawable this cast expects.
		anim = (AnimationDrawable) imageload.getBackground();

		loadMoreButton = (Button) findViewById(R.id.loadMoreproductButton);

		// 这里使用的方法是加载网上的数据先，失败则加载本地缓存。

		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				imageload.setVisibility(View.VISIBLE);
				loadMoreButton_status = true;
				displayAnimation();
				// The text and animation are shown before this check, so a tap during a running
				// load changes only what is displayed and starts no second load.
				if (!EnableRefresh) {
					return;
				} else {
					EnableRefresh = false;
				}
				Thread readdata = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// One Message is reused across attempts, so arg1 holds the last
							// attempt's result; for example -1, -1, 0 over three tries sends 0.
							Message message = handler2.obtainMessage();
							int iCounter = 0;
							while (true) {
								message.arg1 = loadMoreData();
								if (message.arg1 > 0) {
									break;
								}
								iCounter++;
								// At most three attempts with two 700 ms pauses between them; a
								// positive count stops the loop at once.
								if (iCounter == 3) {
									break;
								}
								Thread.sleep(700L);
							}
							// After a successful load curr_page has already been incremented, so 2
							// means page 1 was just fetched. Only then is this module's cache
							// replaced with the fresh list. The handler, which lets the next load
							// start, hears of the load once the cache is written.
							if ((message.arg1 > 0) && (curr_page == 2)) {
								deleteLocalcacheData();
								for (int i = 0; i < bodylist.size(); i++) {
									saveLocalcacheData(bodylist.get(i));
								}
							}
							handler2.sendMessage(message);
							return;
						} catch (Exception e) {
							// No message is sent on this path, so handler2 does not run for this
							// load; only the flag is reset so another load can start.
							EnableRefresh = true;
						}
					}
				});
				readdata.setDaemon(true);
				readdata.start();
			}
		});

		gridView = (PullToRefreshGridView) findViewById(R.id.product_grid);

		head = (LinearLayout) findViewById(R.id.head);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		head.addView(gridView.getView(), p);

		bodylist = new ArrayList<HashMap<String, String>>();

		mAdapter = new BaseAdapter() {
			public long getItemId(int position) {
				return position;
			}

			public Object getItem(int position) {
				return bodylist.get(position);
			}

			public int getCount() {
				return bodylist.size();
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated for every call without reusing convertView, so each
				// call also starts a new download thread for its picture.
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.tupian_list_item, null);
				TextView title = (TextView) convertView
						.findViewById(R.id.title);
				ImageView img_content = (ImageView) convertView
						.findViewById(R.id.img_content);

				Map<String, String> curr_record = bodylist.get(position);
				final String picurl = curr_record.get("QPICURL");
				title.setText(curr_record.get("QTITLE"));
				// give the image view a unique id so the download handler can find it
				final int id = position + 100000;
				// Position 3, for example, gets id 100003; handler_downpic later looks the view up
				// by this id with the activity's findViewById.
				img_content.setId(id);
				new Thread(new Runnable() {
					public void run() {
						Bitmap bitmap = null;
						try {
							// A malformed QPICURL leaves bitmap null, and the handler then ignores
							// the message.
							bitmap = imageCacheManager.downlaodImage(new URL(
									picurl));
						} catch (MalformedURLException e) {

						}
						Message message = handler_downpic.obtainMessage();
						message.obj = bitmap;
						message.arg1 = id;
						handler_downpic.sendMessage(message);
					}
				}).start();

				return convertView;
			}
		};

		handler_downpic = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (msg.obj == null) {
						return;
					}
					// If no view with this id is found, the null result throws inside the try and
					// the picture is dropped silently.
					ImageView img_content = (ImageView) findViewById(msg.arg1);
					img_content.setImageBitmap((Bitmap) msg.obj);
				} catch (Exception e) {
				}
			}
		};

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				gridView.firstItemIndex = firstVisibleItem;
				// The button shows only at the end of the grid and only when the last page was
				// full. loadMoreButton_status tracks its current visibility so it is not set on
				// every scroll event.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!MoreButtonAdded)
						return;
					if (!loadMoreButton_status) {
						loadMoreButton.setVisibility(View.VISIBLE);
						loadMoreButton_status = true;
					}
				} else {
					if (!loadMoreButton_status)
						return;
					loadMoreButton.setVisibility(View.GONE);
					loadMoreButton_status = false;
				}
			}

		});

		gridView.setAdapter(mAdapter);

		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				// This handler is created on the UI thread in onCreate, so its code may touch
				// views; the button is hidden after every result and only the scroll listener
				// shows it again.
				stopAnimation();
				imageload.setVisibility(View.GONE);
				loadMoreButton.setVisibility(View.GONE);
				loadMoreButton_status = false;
				// -1 and 0 leave the grid as it is; only a positive count refreshes the adapter
				// and ends the pull-to-refresh state.
				if (msg.arg1 == -1) {
					loadMoreButton.setText("查看更多...");
					Toast.makeText(context, "网络链接错误！，无法获取内容！",
							Toast.LENGTH_LONG).show();
					EnableRefresh = true;
				} else if (msg.arg1 == 0) {
					loadMoreButton.setText("查看更多...");
					MoreButtonAdded = false;
					EnableRefresh = true;
				} else {
					mAdapter.notifyDataSetChanged();
					gridView.onRefreshComplete();
					loadMoreButton.setText("查看更多...");
					// With pagesize 10, a page of 10 rows keeps the button available, while 7 rows
					// marks the last page.
					if (msg.arg1 == pagesize)
						MoreButtonAdded = true;
					else {
						MoreButtonAdded = false;
					}
					EnableRefresh = true;
				}
			}
		};

		gridView.setonRefreshListener(new PullToRefreshGridView.OnRefreshListener() {
			public void onRefresh() {
				if (!EnableRefresh) {
					return;
				}

				EnableRefresh = false;
				// Restarting at page 1 makes loadMoreData replace bodylist instead of appending to
				// it.
				curr_page = 1;

				Thread readdata = new Thread(new Runnable() {
					public void run() {
						try {
							Message message = handler2.obtainMessage();
							int iCounter = 0;
							while (true) {
								message.arg1 = loadMoreData();
								if (message.arg1 > 0) {
									break;
								}
								iCounter++;
								if (iCounter == 3) {
									break;
								}
								Thread.sleep(700L);
							}
							// A refresh always fetches page 1, so any successful refresh rewrites
							// this module's cache without checking curr_page.
							if (message.arg1 > 0) {
								deleteLocalcacheData();
								for (int i = 0; i < bodylist.size(); i++) {
									saveLocalcacheData(bodylist.get(i));
								}
							}
							handler2.sendMessage(message);
							return;
						} catch (Exception e) {
							EnableRefresh = true;
						}
					}
				});
				readdata.setDaemon(true);
				readdata.start();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> curr_data;
				String url;
				// settings is inherited; a missing ISOK key counts as 1, and any other stored
				// value shows a toast and opens nothing.
				int ISOK = settings.getInt("ISOK", 1);
				if (ISOK != 1) {
					Toast.makeText(context, "您所使用的软件已经过期!",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// A position outside bodylist throws here, which is caught and ends the
						// click with nothing opened.
						curr_data = bodylist.get(position);
						if (curr_data == null) {
							return;
						}
					} catch (Exception e) {
						return;
					}
					url = curr_data.get("URL");
					Intent intent;
					Uri uri;
					// A null URL and an empty URL both open TupianItemsActivity with the same
					// extras taken from the row.
					if (url == null) {
						// 正常查看信息
						intent = new Intent();
						intent.putExtra("title", mokuai_title);
						intent.putExtra("mokuai", Curr_mokuai);
						intent.putExtra("qid", curr_data.get("QID"));
						intent.putExtra("QTITLE",
								curr_data.get("QTITLE"));
						intent.putExtra("QPICURL",
								curr_data.get("QPICURL"));
						intent.putExtra("QCONTENT",
								curr_data.get("QCONTENT"));
						intent.putExtra("tel", curr_data.get("QMOBILE"));
						intent.setClass(context,
								TupianItemsActivity.class);
						context.startActivity(intent);
						return;
					} else if (url.equals("")) {
						// 正常查看信息
						intent = new Intent();
						intent.putExtra("title", mokuai_title);
						intent.putExtra("mokuai", Curr_mokuai);
						intent.putExtra("qid", curr_data.get("QID"));
						intent.putExtra("QTITLE",
								curr_data.get("QTITLE"));
						intent.putExtra("QPICURL",
								curr_data.get("QPICURL"));
						intent.putExtra("QCONTENT",
								curr_data.get("QCONTENT"));
						intent.putExtra("tel", curr_data.get("QMOBILE"));
						intent.setClass(context,
								TupianItemsActivity.class);
						context.startActivity(intent);
						return;
					} else {
						// 加载网页内容
						intent = new Intent();
						// Any other URL is handed to whichever app can view it; if none can,
						// ActivityNotFoundException is caught and a toast is shown instead.
						uri = Uri.parse(url);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, "暂时无法获取内容！",
									Toast.LENGTH_SHORT).show();
						}
						return;
					}
				}
			}
		});

		// Initial state before the first load: the button is hidden, its status flag agrees, and
		// the loading image is shown and animated.
		loadMoreButton.setVisibility(View.GONE);
		loadMoreButton_status = false;
		imageload.setVisibility(View.VISIBLE);
		displayAnimation();

		// Cleared before the first load starts, so a pull-to-refresh or button tap during it is
		// ignored.
		EnableRefresh = false;
		Thread readdata = new Thread(new Runnable() {
			public void run() {
				try {
					Message message = handler2.obtainMessage();
					int iCounter = 0;
					while (true) {
						message.arg1 = loadMoreData();
						if (message.arg1 > 0) {
							break;
						}
						iCounter++;
						if (iCounter == 3) {
							break;
						}
						Thread.sleep(700L);
					}
					// When every attempt returned -1 or 0, the cached rows are shown instead and
					// arg1 becomes what loadLocalcacheData returns, 0 when dbRead is null.
					if (message.arg1 <= 0) {
						message.arg1 = loadLocalcacheData();
						handler2.sendMessage(message);
					} else {
						deleteLocalcacheData();
						for (int i = 0; i < bodylist.size(); i++) {
							saveLocalcacheData(bodylist.get(i));
						}
						handler2.sendMessage(message);
					}
					// Reset here as well as in handler2, so the flag is set again even before the
					// message is handled.
					EnableRefresh = true;
					return;
				} catch (Exception e) {
					EnableRefresh = true;
				}
			}
		});
		readdata.setDaemon(true);
		readdata.start();

		Thread readqiyeinfo = new Thread(new Runnable() {
			public void run() {
				try {
					// refreshcount is inherited; only when it is not positive is QUERY_QIYEXINXI
					// called, until it returns true or three attempts have been made.
					if (refreshcount > 0L) {

					} else {
						int iCounter = 0;
						try {
							while (true) {
								if (QUERY_QIYEXINXI()) {
									break;
								}
								iCounter++;
								if (iCounter == 3) {
									break;
								}
								Thread.sleep(700L);
							}
						} catch (InterruptedException e) {
						}
					}
				} catch (Exception e) {
				}
			}
		});
		readqiyeinfo.setDaemon(true);
		readqiyeinfo.start();
	}

	/**
	 * Reads every cached row whose QTABLENAME equals Curr_mokuai, replacing null columns with ""
	 * (ADDTIME with a fixed default string), then passes them to putRowsOnUiThread with true so
	 * they replace bodylist; returns bodylist's size after that call, or 0 when dbRead is null.
	 */
	public int loadLocalcacheData() {
		if (dbRead == null) {
			return 0;
		} else {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			String sqltxt = "SELECT QID,QTITLE,QCONTENT,QPICURL,QMOBILE,ADDTIME,URL FROM QF_ZIXUNLIEBIAO WHERE QTABLENAME=?";
			Cursor result = dbRead.rawQuery(sqltxt,
					new String[] { String.valueOf(Curr_mokuai) });
			while (result.moveToNext()) {
				HashMap<String, String> tempdata = new HashMap<String, String>();
				if (result.getString(result.getColumnIndex("QID")) != null)
					tempdata.put("QID",
							result.getString(result.getColumnIndex("QID")));
				else {
					tempdata.put("QID", "");
				}
				if (result.getString(result.getColumnIndex("QTITLE")) != null)
					tempdata.put("QTITLE",
							result.getString(result.getColumnIndex("QTITLE")));
				else {
					tempdata.put("QTITLE", "");
				}
				if (result.getString(result.getColumnIndex("QCONTENT")) != null)
					tempdata.put("QCONTENT",
							result.getString(result.getColumnIndex("QCONTENT")));
				else {
					tempdata.put("QCONTENT", "");
				}
				if (result.getString(result.getColumnIndex("QPICURL")) != null)
					tempdata.put("QPICURL",
							result.getString(result.getColumnIndex("QPICURL")));
				else {
					tempdata.put("QPICURL", "");
				}
				if (result.getString(result.getColumnIndex("QMOBILE")) != null)
					tempdata.put("QMOBILE",
							result.getString(result.getColumnIndex("QMOBILE")));
				else {
					tempdata.put("QMOBILE", "");
				}
				if (result.getString(result.getColumnIndex("ADDTIME")) != null)
					tempdata.put("ADDTIME",
							result.getString(result.getColumnIndex("ADDTIME")));
				else {
					// Same default string that saveLocalcacheData stores when a row has no
					// ADDTIME.
					tempdata.put("ADDTIME", "20130605155204");
				}

				if (result.getString(result.getColumnIndex("URL")) != null)
					tempdata.put("URL",
							result.getString(result.getColumnIndex("URL")));
				else {
					tempdata.put("URL", "");
				}

				rows.add(tempdata);
			}
			result.close();
			putRowsOnUiThread(bodylist, true, rows, mAdapter);
			return bodylist.size();
		}
	}

	/**
	 * Removes all cached rows for the current module before a fresh list is saved; any database
	 * error is swallowed, so the inserts that follow still run.
	 */
	public void deleteLocalcacheData() {
		try {
			String sqltxt = "delete from QF_ZIXUNLIEBIAO where QTABLENAME=?";
			dbwrite.execSQL(sqltxt, new Object[] { String.valueOf(Curr_mokuai) });
		} catch (Exception e) {

		}
	}

	/**
	 * Inserts one row under the current module; it does nothing for a null map, a missing database
	 * handle or a row whose QID is null or empty, stores other null fields as "" (ADDTIME as a
	 * fixed default), and swallows insert errors.
	 */
	public void saveLocalcacheData(HashMap<String, String> tempdata) {
		if (tempdata == null)
			return;
		if (dbRead == null) {
			return;
		}
		if (dbwrite == null) {
			return;
		}
		String QID = tempdata.get("QID");
		if (QID == null) {
			QID = "";
		}
		if ("".equals(QID)) {
			return;
		}
		String QTITLE = tempdata.get("QTITLE");
		if (QTITLE == null) {
			QTITLE = "";
		}
		String QCONTENT = tempdata.get("QCONTENT");
		if (QCONTENT == null) {
			QCONTENT = "";
		}
		String QPICURL = tempdata.get("QPICURL");
		if (QPICURL == null) {
			QPICURL = "";
		}
		String QMOBILE = tempdata.get("QMOBILE");
		if (QMOBILE == null) {
			QMOBILE = "";
		}

		String ADDTIME = tempdata.get("ADDTIME");
		if (ADDTIME == null) {
			ADDTIME = "20130605155204";
		}

		String URL = tempdata.get("URL");
		if (URL == null) {
			URL = "";
		}
		try {
			String sqltxt = "insert into QF_ZIXUNLIEBIAO(" + "QTABLENAME,"
					+ "QID," + "QTITLE," + "QCONTENT," + "QPICURL,"
					+ "QMOBILE," + "ADDTIME," + "URL)" + " values(?,?,?,?,?,?,?,?)";

			dbwrite.execSQL(sqltxt, new Object[] { String.valueOf(Curr_mokuai),
					QID, QTITLE, QCONTENT, QPICURL, QMOBILE, ADDTIME, URL });

		} catch (Exception e) {

		}

	}

	/**
	 * Maps QUERY_MOKUAI_LIST's result to a count: null gives -1, an empty list gives 0, and
	 * otherwise the rows go to putRowsOnUiThread, replacing bodylist on page 1 and appending after
	 * it. For example, with curr_page 1 and 10 rows returned, bodylist is replaced, curr_page
	 * becomes 2 and 10 is returned.
	 */
	public int loadMoreData() {
		ArrayList<HashMap<String, String>> curr_page_list = QUERY_MOKUAI_LIST(
				curr_page, pagesize);
		if (curr_page_list == null) {
			return -1;
		} else {
			if (curr_page_list.size() == 0)
				return 0;
			putRowsOnUiThread(bodylist, curr_page == 1, curr_page_list, mAdapter);
			curr_page++;
			return curr_page_list.size();
		}
	}

	/**
	 * ret_code 0 yields the body list, or a new empty list when it has no rows; ret_code 3 also
	 * yields an empty list, read by callers as no more rows. Any other code, or any exception such
	 * as a non-numeric ret_code, yields null, which loadMoreData turns into -1.
	 */
	public ArrayList<HashMap<String, String>> QUERY_MOKUAI_LIST(int page,
			int pagesize) {
		JsonResponse jsonResponse;

		ArrayList<HashMap<String, String>> result = null;
		try {
			jsonResponse = InterFaceTools.QUERY_MOKUAI_LIST(app_clientid,
					Curr_mokuai, page, pagesize);
			if (Integer.parseInt(jsonResponse.getRet_code()) == 0) {
				if (jsonResponse.getBodylist().size() == 0) {
					result = new ArrayList<HashMap<String, String>>();
					return result;
				} else {
					result = jsonResponse.getBodylist();
					return result;
				}
			} else {
				if (Integer.parseInt(jsonResponse.getRet_code()) == 3) {
					result = new ArrayList<HashMap<String, String>>();
				}
				return result;
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * The new thread only posts to mHandler, which was created on the UI thread, so the animation
	 * is restarted there; stopping a running animation first makes it start again from its first
	 * frame.
	 */
	private void displayAnimation() {
		new Thread() {

			public void run() {
				super.run();
				mHandler.post(new Runnable() {

					public void run() {
						if (anim.isRunning())
							anim.stop();
						anim.start();
					}
				});
			}
		}.start();
	}

	/**
	 * Posts the stop to the UI thread like displayAnimation; if the animation is not running, the
	 * posted task does nothing.
	 */
	private void stopAnimation() {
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
						return;
					}
				});
			}
		}.start();
	}
}
