/*
 * Shows a paged list of entries for one module, named by the launching intent, and keeps a
 * per-module copy in the local SQLite table QF_ZIXUNLIEBIAO for offline reading. Worker threads
 * fetch pages through loadMoreData and post the row count to handler2, which runs on the main
 * thread and updates the adapter, the footer button and the loading animation. The loads come from
 * the first display, pull-to-refresh and the load-more button, and the volatile EnableRefresh flag
 * lets only one of them run at a time. curr_page holds the next page to request and moves on only
 * after a non-empty page. A tap on a row opens either a detail screen or the row's URL in another
 * app.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qf365.Enterprise_qy00011.R;
import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZixunActivity extends BaseActivity {

	private TextView textview_mokuai_title;  //版块标题
	private String mokuai_title = "";
	/**
	 * Module key sent to the server and stored as QTABLENAME, so each module's cache rows are kept
	 * apart.
	 */
	private String Curr_mokuai = "";

	private 	AnimationDrawable anim;
	private PullToRefreshListView listview;
	private View loadMoreView;
	private Button loadMoreButton;
	private ImageView imageload;
	/**
	 * Next page to request; it starts at 1, goes back to 1 on pull-to-refresh and goes up by one
	 * after each non-empty page.
	 */
	private int curr_page = 1;  //当前页数
	private int pagesize = 10;  //每页读取多少记录
	/**
	 * Created with the activity, so its posts run on the main thread; displayAnimation and
	 * stopAnimation rely on this to touch the animation.
	 */
	public Handler mHandler = new Handler();
	//当前显示数据记录的变量
	private ArrayList<HashMap<String,String>> bodylist;
	/**
	 * Receives the result of each load in arg1: -1 means failure, 0 means no rows and a positive
	 * value is the number of rows loaded.
	 */
	private Handler handler2;

	private Handler handler3 = new Handler();
	private BaseAdapter mAdapter;
	/**
	 * Tracks whether loadMoreView is attached as a footer, so it is never added twice or removed
	 * when absent.
	 */
	private boolean MoreButtonAdded = false;
	/**
	 * Row layout taken from the intent; only zixun_list_item_addimg makes getView load thumbnails.
	 */
	private int list_item_layout_id; 

	/**
	 * Shared by the UI thread and the worker threads; it is false while a load is running, and
	 * each load path sets it back to true on success and on any exception.
	 */
	private volatile boolean EnableRefresh = true;

	/**
	 * Parses the compact ADDTIME form, and format rewrites it for display: "20130605155204"
	 * becomes "2013年06月05日  15:52".
	 */
	private SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyyMMddHHmmss");
	private SimpleDateFormat   format = new   SimpleDateFormat("yyyy年MM月dd日  HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun);

		context = this;
		res = getResources();

		MyApplication.getInstance().addActivity(this);
		SetBottomButton();

		final Intent intent = getIntent();
		mokuai_title = makestring(intent.getStringExtra("title"));
		Curr_mokuai = makestring(intent.getStringExtra("mokuai"));
		list_item_layout_id =intent.getIntExtra("list_item_layout_id",R.layout.zixun_list_item);


		textview_mokuai_title = (TextView) this.findViewById(R.id.mokuai_title);
		textview_mokuai_title.setText(mokuai_title);

		this.imageload = (ImageView) this.findViewById(R.id.img_load_5);
		imageload.setBackgroundResource(R.drawable.load);
		anim = (AnimationDrawable) imageload.getBackground();

		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = ((Button) loadMoreView.findViewById(R.id.loadMoreButton));
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				imageload.setVisibility(View.VISIBLE);
				displayAnimation();

				// Clicks made while another load is running still change the button text and
				// animation, but start no second thread.
				if(EnableRefresh){
					EnableRefresh = false;
					final Thread readdata = new Thread(new Runnable() {
						public void run() {
							try {
								Message message = handler2.obtainMessage();

								//重试
								int i = 0;
								while (true) {
									// Up to three attempts, with 700 ms between them; only a -1
									// (failure) result is retried, so an empty page stops the loop
									// at once.
									message.arg1 = loadMoreData();
									if (message.arg1 >= 0)
										break;
									i = i + 1;
									if (i == 3)
										break;
									Thread.sleep(700);
								}

								handler2.sendMessage(message);

								// loadMoreData has already moved curr_page on, so curr_page == 2
								// means the page just loaded was page 1; only then is the module's
								// cache replaced with the current rows.
								if ( (message.arg1 > 0) && ( curr_page == 2)) {
									////把当前新闻列表的数据保存到数据库中用于离线模式下读取

									//删除本地数据库中的缓存数据
									deleteLocalcacheData();
									//保存新数据
									for (i = 0; i < bodylist.size(); i++) {
										saveLocalcacheData(bodylist.get(i));
									}
								}

								EnableRefresh = true;
							} catch (Exception e) {
								EnableRefresh = true;
							}

						}
					});
					readdata.setDaemon(true);
					readdata.start();
				}
				return;
			}
		});

		bodylist = new ArrayList<HashMap<String,String>>();

		mAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
				{
					// The layout is inflated only when no recycled row is given, so a recycled row
					// keeps whatever the previous row showed until it is set again below.
					convertView  = LayoutInflater.from(getApplicationContext()).inflate(list_item_layout_id, null);
				}

				//基于item中的布局获取对应的TextView对象
				TextView title  = (TextView) convertView.findViewById(R.id.title);
				TextView info   = (TextView) convertView.findViewById(R.id.info);
				Map<String, String> curr_record =  bodylist.get(position);
				title.setText(makestring(curr_record.get("QTITLE")));

				String  d1 = null;
				try {
					// If ADDTIME does not parse, the ParseException is swallowed and the info text
					// keeps its previous content.
					d1   =   format.format(sdf.parse(   curr_record.get("ADDTIME")  )  );
					info.setText(makestring(d1));
				} catch (ParseException e) {
				}

				if (list_item_layout_id==R.layout.zixun_list_item_addimg) {
					//咨询内容列表，显示缩略图
					final ImageView img_content = (ImageView)convertView.findViewById(R.id.zixunlist_img);
					// The placeholder is set first so a recycled row does not show the previous
					// row's picture while the new one downloads. A download task starts on every
					// getView call, and the view's tag names the picture that it waits for.
					img_content.setImageDrawable(getResources().getDrawable(R.drawable.mrt));

					final String picurl = curr_record.get("QPICURL"); //记录中图片的URL
					img_content.setTag(picurl);
					AsyncTask<String, Void, Bitmap> dTask = new AsyncTask<String, Void, Bitmap>(){
						@Override
						protected Bitmap doInBackground(String... params) {
							Bitmap bitmap = null;
							try {
								bitmap = imageCacheManager.downlaodImage(new URL(params[0]));
							} catch (MalformedURLException e) {
							}
							return bitmap;
						}
						@Override
						protected void onCancelled() {
							super.onCancelled();
						}

						@Override
						protected void onPostExecute(Bitmap result) {
							// The tag check stops a late download from overwriting a row that has
							// since been recycled for another picture URL; a null bitmap, from a
							// download failure or a bad URL, leaves the placeholder in place.
							if (result != null && picurl.equals(img_content.getTag())) {
								img_content.setImageBitmap(result);
							}
							super.onPostExecute(result);
						}
					};
					dTask.execute(picurl);

				}


				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return bodylist.get(position);
			}

			@Override
			public int getCount() {
				return bodylist.size();
			}
		};

		listview = (PullToRefreshListView) this.findViewById(R.id.company_news_refresh_list);
		listview.setAdapter(mAdapter);

		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				stopAnimation();
				imageload.setVisibility(View.GONE);
				// A failure keeps the current rows and footer and only shows a toast.
				if (msg.arg1==-1) {
					//刷新数据失败
					listview.hideview();
					loadMoreButton.setText("查看更多...");
					Toast.makeText(context, "暂时无法获取内容！", Toast.LENGTH_SHORT).show();
				}else if (msg.arg1 == 0) {
					listview.hideview();
					loadMoreButton.setText("查看更多...");
					if (MoreButtonAdded) {
						listview.removeFooterView(loadMoreView);
						MoreButtonAdded = false;
					}
				} else {
					mAdapter.notifyDataSetChanged();
					listview.onRefreshComplete();
					loadMoreButton.setText("查看更多...");
					// A full page (arg1 equal to pagesize, 10) suggests more rows exist, so the
					// footer is shown; a short page such as 7 rows removes it.
					if (msg.arg1 == pagesize) {
						if (!MoreButtonAdded) {
							listview.addFooterView(loadMoreView);
							MoreButtonAdded = true;
						}
					} else {
						if (MoreButtonAdded) {
							listview.removeFooterView(loadMoreView);
							MoreButtonAdded = false;
						}
					}
				}
			}
		};


		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				if(EnableRefresh){
					EnableRefresh = false;
					// The page goes back to 1 before the thread starts, so loadMoreData asks for
					// page 1 and passes true to putRowsOnUiThread, the same flag it gives for any
					// first page.
					curr_page = 1;
					final Thread readdata = new Thread(new Runnable() {
						public void run() {
							try {
								Message message = handler2.obtainMessage();



								//重试
								int i = 0;
								while (true) {
									message.arg1 = loadMoreData();
									if (message.arg1 >= 0)
										break;
									i = i + 1;
									if (i == 3)
										break;
									Thread.sleep(700);
								}

								handler2.sendMessage(message);

								// Each successful refresh rewrites the module's cache from
								// bodylist, deleting the old rows first so entries are not
								// duplicated.
								if (message.arg1 > 0) {
									////把当前新闻列表的数据保存到数据库中用于离线模式下读取

									//删除本地数据库中的缓存数据
									deleteLocalcacheData();
									//保存新数据
									for (i = 0; i < bodylist.size(); i++) {
										saveLocalcacheData(bodylist.get(i));
									}
								}

								EnableRefresh = true;
							} catch (Exception e) {
								EnableRefresh = true;
							}

						}
					});
					readdata.setDaemon(true);
					readdata.start();
				}
			}
		});

		//事件处理
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//检查时间是否过期
				int ISOK = settings.getInt("ISOK", 1);
				if (ISOK != 1) {
					Toast.makeText(context, "您所使用的软件已经过期!", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> curr_data = null;
					try {
						curr_data = bodylist.get(position - 1);  //如果列表中在位置0 有一项数据，则用户点击列表时获取的position应该比实际的值后一个数字，
						if (curr_data == null) {
							return;
						}
					} catch (Exception e) {
						return;
					}

					// A row with an empty or absent URL opens ZixunItemsActivity with the row's
					// fields; any other value is handed to the system as an ACTION_VIEW intent.
					String url = curr_data.get("URL");
					if ((url==null) || (url.equals("")) ) { //URL为空则打开详情页
						//启动查看详细的activity
						Intent intent = new Intent();
						intent.putExtra("title", mokuai_title);
						intent.putExtra("qid",makestring(curr_data.get("QID")));
						intent.putExtra("mokuai",Curr_mokuai);
						intent.putExtra("QTITLE",makestring(curr_data.get("QTITLE")));
						intent.putExtra("ADDTIME",makestring(curr_data.get("ADDTIME")));
						intent.putExtra("QCONTENT",makestring(curr_data.get("QCONTENT")));
						intent.setClass(context, ZixunItemsActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent();
						Uri uri = Uri.parse(url);
						intent.setAction( Intent.ACTION_VIEW );
						intent.setData( uri );
						try {
							// When no installed app handles the URI, the exception is caught and a
							// toast is shown instead.
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, "暂时无法获取内容！", Toast.LENGTH_SHORT).show();
						}
					}

				}
			}
		});


		//首次显示数据
		imageload.setVisibility(View.VISIBLE);
		displayAnimation();
		// The flag is cleared before the first load starts, so pull-to-refresh and the load-more
		// button do nothing until it ends.
		EnableRefresh = false;
		final Thread readdata = new Thread(new Runnable() {
			public void run() {
				try {
					Message message = handler2.obtainMessage();

					//重试
					int i = 0;
					while (true) {
						message.arg1 = loadMoreData();
						if (message.arg1 >= 0)
							break;
						i = i + 1;
						if (i == 3)
							break;
						Thread.sleep(700);
					}

					// When the network gives no rows (failure or empty), the rows come from the
					// local cache, and handler2 gets the cached count in place of the network
					// result.
					if (message.arg1<=0) {
						message.arg1 = loadLocalcacheData();  //刷新数据失败，通过本地缓存读取数据
						handler2.sendMessage(message);
					} else {
						handler2.sendMessage(message);
						////把当前新闻列表的数据保存到数据库中用于离线模式下读取

						//删除本地数据库中的缓存数据
						deleteLocalcacheData();
						//保存新数据
						for (i = 0; i < bodylist.size(); i++) {
							saveLocalcacheData(bodylist.get(i));
						}
					}

					EnableRefresh = true;
				} catch (Exception e) {
					EnableRefresh = true;
				}

			}
		});
		readdata.setDaemon(true);
		readdata.start();

		final Thread readqiyeinfo = new Thread(new Runnable() {
			public void run() {
				try {
					//刷新企业信息
					if (refreshcount <= 0) {
						int i = 0;
						while (true) {
							if (QUERY_QIYEXINXI())
								break;
							i = i + 1;
							if (i == 3)
								break;
							Thread.sleep(700);
						}
					}
				} catch (InterruptedException e) {

				} catch (Exception e) {

				}
			}
		});
		readqiyeinfo.setDaemon(true);
		readqiyeinfo.start();

	}

	/**
	 * Reads the current module's cached rows, turns null columns into defaults and hands them to
	 * putRowsOnUiThread with true. It returns 0 without reading when dbRead is null, and otherwise
	 * returns bodylist.size().
	 */
	public int loadLocalcacheData() {
		int back=0;
		if (dbRead==null) {
			return 0;
		}

		ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();

		//从本地数据库SQLite中获取
		String sqltxt = "SELECT QID,QTITLE,QCONTENT,QPICURL,QMOBILE,ADDTIME,URL FROM QF_ZIXUNLIEBIAO WHERE QTABLENAME=?";
		Cursor result = dbRead.rawQuery(sqltxt,new String[]{Curr_mokuai});

		while (result.moveToNext()) {
			HashMap<String, String> tempdata = new HashMap<String,String>();
			if (result.getString(result.getColumnIndex("QID")) != null) {
				tempdata.put("QID",result.getString(result.getColumnIndex("QID")));
			} else {
				tempdata.put("QID","");
			}
			if (result.getString(result.getColumnIndex("QTITLE")) != null) {
				tempdata.put("QTITLE",result.getString(result.getColumnIndex("QTITLE")));
			} else {
				tempdata.put("QTITLE","");
			}
			if (result.getString(result.getColumnIndex("QCONTENT")) != null) {
				tempdata.put("QCONTENT",result.getString(result.getColumnIndex("QCONTENT")));
			} else {
				tempdata.put("QCONTENT","");
			}
			if (result.getString(result.getColumnIndex("QPICURL")) != null) {
				tempdata.put("QPICURL",result.getString(result.getColumnIndex("QPICURL")));
			} else {
				tempdata.put("QPICURL","");
			}
			if (result.getString(result.getColumnIndex("QMOBILE")) != null) {
				tempdata.put("QMOBILE",result.getString(result.getColumnIndex("QMOBILE")));
			} else {
				tempdata.put("QMOBILE","");
			}
			if (result.getString(result.getColumnIndex("ADDTIME")) != null) {
				tempdata.put("ADDTIME",result.getString(result.getColumnIndex("ADDTIME")));
			} else {
				// A null ADDTIME gets a fixed compact timestamp, so getView still has a string in
				// the sdf format to parse.
				tempdata.put("ADDTIME","20130605155204");
			}
			if (result.getString(result.getColumnIndex("URL")) != null) {
				tempdata.put("URL",result.getString(result.getColumnIndex("URL")));
			} else {
				tempdata.put("URL","");
			}

			rows.add(tempdata);

		}
		result.close();
		putRowsOnUiThread(bodylist, true, rows, mAdapter);

		back  = bodylist.size();

		return back;
	}
	/**
	 * Removes only the rows tagged with Curr_mokuai; a database error is ignored, and the cache
	 * then keeps its old rows.
	 */
	public void deleteLocalcacheData() {
		try {
			//删除本地数据库中的缓存数据
			String sqltxt = "delete from QF_ZIXUNLIEBIAO where QTABLENAME=?";
			dbwrite.execSQL(sqltxt, new Object[]{Curr_mokuai});
		} catch (Exception ex){
		}
	}
	/**
	 * Inserts one row into the module's cache. Nothing is written when the row is null, either
	 * database handle is null or QID is empty, and an insert error is ignored.
	 */
	public void saveLocalcacheData(HashMap<String,String> tempdata) {
		if (tempdata==null) {
			return;
		}
		if (dbRead==null) {
			return;
		}
		if (dbwrite==null) {
			return;
		}

		String QID = tempdata.get("QID");
		if (QID == null) {
			QID = "";
		}
		if ("".equals(QID))  //QID为空，则不保存缓存
			return;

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
			// Gets the same fixed default timestamp as loadLocalcacheData, so cached rows always
			// have a parsable ADDTIME.
			ADDTIME = "20130605155204";
		}
		String URL = tempdata.get("URL");
		if (URL == null) {
			URL = "";
		}

		//增加
		try {
			String sqltxt = "insert into QF_ZIXUNLIEBIAO(QTABLENAME,QID,QTITLE,QCONTENT,QPICURL,QMOBILE,ADDTIME,URL) ";
			sqltxt = sqltxt
					+ "values(?,?,?,?,?,?,?,?)";
			dbwrite.execSQL(sqltxt, new Object[]{Curr_mokuai, QID, QTITLE, QCONTENT, QPICURL, QMOBILE, ADDTIME, URL});

		} catch (Exception ex) {
		}
	}
	/**
	 * Asks the server for page curr_page. It returns -1 on failure, 0 for an empty page, or the
	 * row count after passing the rows on and moving curr_page on by one.
	 */
	public int loadMoreData() {
		int back=0;
		ArrayList<HashMap<String,String>> curr_page_list = QUERY_MOKUAI_LIST(curr_page, pagesize);
		if (curr_page_list==null) {
			back=-1;
		} else {
			if (curr_page_list.size()==0) {
				back=0;
			} else {
				// Rows from page 1 go in with true and later pages with false, so a refresh and a
				// load-more treat bodylist differently.
				putRowsOnUiThread(bodylist, curr_page==1, curr_page_list, mAdapter);

				back = curr_page_list.size();
				curr_page++;
			}
		}
		return back;
	}
	/**
	 * Turns the server reply into a result for loadMoreData. Return code 0 gives the body list, or
	 * an empty list when it has no rows; code 3 gives an empty list, which counts as "no more
	 * data". Any other code or exception gives null, which counts as failure.
	 */
	public ArrayList<HashMap<String,String>>  QUERY_MOKUAI_LIST(int page,int pagesize) {
		ArrayList<HashMap<String,String>> result = null;
		try {
			JsonResponse jsonResponse = InterFaceTools.QUERY_MOKUAI_LIST(app_clientid,Curr_mokuai,page,pagesize);
			if (Integer.parseInt( jsonResponse.getRet_code()) != 0) {
				if (Integer.parseInt( jsonResponse.getRet_code()) == 3) {
					result = new ArrayList<HashMap<String,String>>();
				}
			} else {
				if ( jsonResponse.getBodylist().size() == 0) {
					result = new ArrayList<HashMap<String,String>>();
				} else {
					result = jsonResponse.getBodylist();
				}
			}
		} catch (Exception ex) {

		}
		return result;
	}
	/**
	 * 在主线程中启动加载动画
	 */
	private void displayAnimation() {
		// The thread does no work itself; it only posts to mHandler, so the animation is restarted
		// on the main thread, and a running one is stopped first so it starts over from its first
		// frame.
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (anim.isRunning()) {
							anim.stop();
						}
						anim.start();
					}
				});
			};
		}.start();
	}

	/**
	 * Posts to the main thread as displayAnimation does; the image is cleared only when the
	 * animation is running, so a second call does nothing.
	 */
	private  void stopAnimation() {
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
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
