/*
 * Shows a paged list of records for one module, whose title and key arrive as intent extras, and
 * lets a pull-down refresh or a footer button fetch further pages. Each fetch runs on a daemon
 * thread that calls loadMoreData up to three times, then posts the row count to handler2, which
 * updates the adapter, the loading animation and the footer on the UI thread. The volatile
 * EnableRefresh flag keeps a second fetch from starting while one runs, and curr_page records
 * which page comes next. After a fetch of page one, the rows are copied into a local table keyed
 * by the module, and the first load reads that table back when the network gives nothing.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZixunSupperActivity extends BaseActivity {
	private PullToRefreshListView listview;
	private BaseAdapter mAdapter;
	private Handler handler2;
	private Button loadMoreButton;
	private View loadMoreView;
	private String mokuai_title="";
	private String Curr_mokuai="";
	/**
	 * One-based number of the next page to request; loadMoreData advances it only after a
	 * non-empty page, and a pull-down refresh resets it to 1.
	 */
	private int curr_page=1;
	/**
	 * Page size sent to the service; handler2 shows the load-more footer only when a page comes
	 * back with exactly this many rows.
	 */
	private int pagesize=10;
	private AnimationDrawable anim;
	private ImageView imageload;		
	public Handler mHandler = new Handler();
	private Handler handler_downpic,handler3 = new Handler();	
	private TextView textview_mokuai_title;
	/**
	 * Rows backing the adapter, each a map from column names such as QID, QTITLE, QMOBILE,
	 * QPICURL, QCONTENT and URL to their text.
	 */
	private ArrayList<HashMap<String,String>> bodylist ;
	/**
	 * Tracks whether loadMoreView is attached as a footer, so it is never added twice nor removed
	 * when absent.
	 */
	private boolean MoreButtonAdded=false;
	/**
	 * Cleared on the UI thread before a loader thread starts and set again by that thread on both
	 * its normal and its exception path, so at most one of these loads runs at a time; volatile
	 * because the loader threads write it.
	 */
	private volatile boolean EnableRefresh = true;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_zixun);
		context=this;
		res = getResources();
		
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();
		
		//从上级activity获取传过来的模块名称
		Intent intent = getIntent();
		mokuai_title = intent.getStringExtra("title");
		Curr_mokuai = intent.getStringExtra("mokuai");
		
		textview_mokuai_title = (TextView)this.findViewById(R.id.mokuai_title);
		textview_mokuai_title.setText(mokuai_title);
		
		imageload=(ImageView)findViewById(R.id.img_load_5);
		imageload.setBackgroundResource(R.drawable.load);
		anim = (AnimationDrawable) this.imageload.getBackground();
		
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text and animation change on every tap, even when a load is already
				// running and no new thread is started.
				loadMoreButton.setText("正在加载中...");
				imageload.setVisibility(View.VISIBLE);
				displayAnimation();  
				
				if(EnableRefresh)
				{
					EnableRefresh = false;					
					Thread readdata = new Thread(new Runnable() {
						public void run() {
							try {
								Message message = handler2.obtainMessage();
								int tryCount = 0;
								// -1 means failure, so this makes up to three attempts with 700 ms
								// pauses between them and none after the last; a result of 0 or
								// more ends the loop at once. Example: results -1, -1, 4 give arg1
								// 4 after two pauses.
								do {
									message.arg1 = loadMoreData();
									if(message.arg1 >= 0) break;
									tryCount++;
									if(tryCount != 3)Thread.sleep(700);
								}while(tryCount != 3);
								
								handler2.sendMessage(message);
								
								// loadMoreData moves curr_page from 1 to 2 only when the page it
								// just fetched was page one, so this rewrites the cache only after
								// a first page; later pages leave it alone.
								if(message.arg1 > 0 && curr_page==2)
								{
									deleteLocalcacheData();
									for(int i=0;i<bodylist.size();i++)
									{
										saveLocalcacheData(bodylist.get(i));
									}	
								}					
								
								EnableRefresh = true;
							}
							catch(Exception ex)
							{
								EnableRefresh = true;
							}
						}
					});  
					readdata.setDaemon(true);
					readdata.start();
				}
			}
		});
		
		bodylist =new ArrayList<HashMap<String,String>>();
		// The adapter reads bodylist directly, so each change to that list needs a
		// notifyDataSetChanged on the UI thread, which handler2 issues for loads that return rows.
		mAdapter = new BaseAdapter() {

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
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated only when the list offers no recycled view; a recycled view
				// keeps its old texts until they are overwritten below.
				if (convertView == null) {
					convertView = LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.zixun_supper_list_item, null);
				}
				
				TextView title = (TextView) convertView.findViewById(R.id.supper_title);
				TextView info = (TextView) convertView.findViewById(R.id.supper_info);
				TextView tel = (TextView)convertView.findViewById(R.id.supper_tel);
				
				final ImageView img_content = (ImageView)convertView.findViewById(R.id.supper_img);
				
				Map<String, String> curr_record = bodylist.get(position);				
				
				title.setText(curr_record.get("QTITLE"));
				// The info line is fixed text for every row and is not read from the record.
				info.setText("价格面议");
				tel.setText("联系电话："+curr_record.get("QMOBILE"));
				
				final String picurl = curr_record.get("QPICURL");
				// The placeholder is set before the download starts so a recycled row never keeps
				// the previous item's picture. A bad URL or a null bitmap leaves the placeholder
				// in place, and the view's tag names the picture that it waits for.
				img_content.setImageDrawable(getResources().getDrawable(R.drawable.mrt));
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
						// Example: a row first bound to picture A and then recycled for picture B
						// carries B's URL as its tag, so when A's download finishes late its
						// bitmap is dropped.
						if(result != null && picurl.equals(img_content.getTag())) img_content.setImageBitmap(result);
						super.onPostExecute(result);
					}
				};
				// One download task starts per getView call, so scrolling back to a row requests
				// its picture again from imageCacheManager.
				dTask.execute(picurl);
				
				return convertView;
			}

		};	
		
	    // Sets a bitmap carried in msg.obj onto the view whose id is msg.arg1; a message without a
	    // bitmap, or any failure such as no view with that id, is ignored.
	    handler_downpic = new Handler(){
           public void handleMessage(Message msg){  
           try
			{
           	if(msg.obj != null)
           	{	
           		 // 得到Imageview控件  
           		 ImageView imageview =(ImageView) findViewById(msg.arg1);  
           	 	        		   			   		
           		 //设置图片
           		 imageview.setImageBitmap((Bitmap) msg.obj);	           	
           	}
           }
           catch(Exception e)
           {
           	
           }
                            	                   	
          };  
	     };
									
		listview = (PullToRefreshListView) this.findViewById(R.id.company_news_refresh_list);
		listview.setAdapter(mAdapter);
		
		// Runs on the UI thread with the count a loader thread put in arg1: -1 reports that
		// nothing could be fetched, 0 means no more rows and drops the footer, and a positive
		// count refreshes the list. Example: with pagesize 10, a page of 10 rows keeps or adds the
		// load-more footer, while 7 rows remove it.
		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				stopAnimation();
				imageload.setVisibility(View.GONE);
				if(msg.arg1 == -1)
				{
					listview.hideview();						
					loadMoreButton.setText("查看更多...");
					Toast.makeText(context, "暂时无法获取内容！", Toast.LENGTH_SHORT).show();
				}
				else if(msg.arg1 == 0)
				{
					listview.hideview();						
					loadMoreButton.setText("查看更多...");					
					if(MoreButtonAdded)
					{
						listview.removeFooterView(loadMoreView);
						MoreButtonAdded = false;
					}
				}
				else
				{
					mAdapter.notifyDataSetChanged();
					listview.onRefreshComplete();
					loadMoreButton.setText("查看更多...");
					
					if(msg.arg1==pagesize)
					{
						if(!MoreButtonAdded)
						{
							listview.addFooterView(loadMoreView); 
							MoreButtonAdded = true;
						}
					}
					else
					{
						if(MoreButtonAdded)
						{
							listview.removeFooterView(loadMoreView);
							MoreButtonAdded = false;
						}
					}
				}
			}
		};
		
		// A pull-down refresh starts again from page one; if a load is already running the pull is
		// ignored.
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				if(EnableRefresh)
				{
					EnableRefresh = false;
					//在全局禁止刷新列表
					curr_page = 1;
					Thread readdata = new Thread(new Runnable() {
						public void run() {
							try {
								Message message = handler2.obtainMessage();
								int tryCount = 0;
								do {
									message.arg1 = loadMoreData();
									if(message.arg1 >= 0) break;
									tryCount++;
									if(tryCount != 3)Thread.sleep(700);
								}while(tryCount != 3);
								
								handler2.sendMessage(message);
								
								// Unlike the load-more path, the cache is rewritten after any
								// refresh that returns rows, since a refresh always fetches page
								// one.
								if(message.arg1 > 0)
								{
									deleteLocalcacheData();
									for(int i=0;i<bodylist.size();i++)
									{
										saveLocalcacheData(bodylist.get(i));
									}	
								}					
								
								EnableRefresh = true;
							}
							catch(Exception ex)
							{
								EnableRefresh = true;
							}
						}
					});  
					readdata.setDaemon(true);
					readdata.start();
				}
			}
		});	
		
				
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A missing ISOK setting counts as 1, so taps are blocked only when some other
				// value has been stored.
				int ISOK = settings.getInt("ISOK", 1);
				if(ISOK != 1)
				{
						Toast.makeText(context, "您所使用的软件已经过期!",Toast.LENGTH_SHORT).show();
				}
				else
				{
					Map<String, String> curr_data = null;
					try
					{
						// Positions are shifted down by one before indexing bodylist; a position
						// with no matching row, such as 0, throws and the tap is ignored.
						curr_data = bodylist.get(position-1);
						
						if(curr_data == null) return;
					}
					catch(Exception e)
					{
						return;
					}
	
					String url=curr_data.get("URL");
					// A record with a non-empty URL opens it in whatever app handles ACTION_VIEW;
					// if none exists, the toast is shown instead.
					if(url != null && !url.equals("")){
						//存在URL则直接打开url
						Intent intent = new Intent();
				        Uri uri = Uri.parse(url);
				        intent.setAction(Intent.ACTION_VIEW);
				        intent.setData(uri);
				        try {
				        	startActivity(intent);
				        } catch (ActivityNotFoundException e) {
				        	Toast.makeText(context, "暂时无法获取内容！", Toast.LENGTH_SHORT).show();
				        }
					}else{
						//点击后跳转到全部内容的图片显示
						Intent intent=new Intent();
						intent.putExtra("title", mokuai_title);
						intent.putExtra("mokuai", Curr_mokuai);					
						intent.putExtra("qid", curr_data.get("QID"));
						intent.putExtra("tel", curr_data.get("QMOBILE"));	
						intent.putExtra("QTITLE", curr_data.get("QTITLE"));	
						intent.putExtra("QPICURL", curr_data.get("QPICURL"));	
						intent.putExtra("QCONTENT", curr_data.get("QCONTENT"));	
						intent.setClass(context, TupianItemsActivity.class);
						context.startActivity(intent);
					}
				}				
			}});
		
		imageload.setVisibility(View.VISIBLE);
		displayAnimation();
		
		// Set before the thread starts, so a refresh or load-more waits for the first load.
		EnableRefresh = false;
		Thread readdata = new Thread(new Runnable() {
			public void run() {
				try {
					Message message = handler2.obtainMessage();
					int tryCount = 0;
					do {
						message.arg1 = loadMoreData();
						if(message.arg1 >= 0) break;
						tryCount++;
						if(tryCount != 3)Thread.sleep(700);
					}while(tryCount != 3);
					
					// On the first load a failure or an empty page falls back to the cached rows
					// for this module, and the count sent is then the cache's row count.
					if(message.arg1 <= 0)
					{
						message.arg1 = loadLocalcacheData();
						handler2.sendMessage(message);						
					}
					else
					{
						// The message is sent before the cache is rewritten, so the UI updates
						// without waiting for the database writes.
						handler2.sendMessage(message);						
						deleteLocalcacheData();
						for(int i=0;i<bodylist.size();i++)
						{
							saveLocalcacheData(bodylist.get(i));
						}
					}
					
					EnableRefresh = true;
				}
				catch(Exception ex)
				{
					EnableRefresh = true;
				}
			}
		});
		readdata.setDaemon(true);
		readdata.start();
		
		// A second daemon thread calls QUERY_QIYEXINXI, only while refreshcount is zero or less,
		// with up to three attempts spaced 700 ms apart, stopping at the first true result;
		// exceptions end it silently.
		Thread readqiyeinfo = new Thread(new Runnable() {
			public void run() {
				try {
					if(refreshcount<=0)
					{
						int tryCount = 0;
						do {
							if(QUERY_QIYEXINXI())break;
							tryCount++;
							if(tryCount != 3)Thread.sleep(700);						
						}while(tryCount != 3);				
					}
				
			}catch(Exception ex){}}
		});        
		readqiyeinfo.setDaemon(true);
		readqiyeinfo.start();
	}

	/**
	 * Reads every cached row for the current module, replacing null columns with an empty string
	 * and a null ADDTIME with a fixed default, and hands them to putRowsOnUiThread with true as
	 * its second argument. Returns the size of bodylist read right after that call, or 0 when
	 * dbRead is null.
	 */
	public int loadLocalcacheData()
	{
		int nret;
		if(dbRead!=null)
		{
			 ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			 HashMap<String, String> tempdata;
			 String sqltxt = "SELECT QID,QTITLE,QCONTENT,QPICURL,QMOBILE,ADDTIME,URL FROM QF_ZIXUNLIEBIAO WHERE QTABLENAME=?";
			 Cursor result = dbRead.rawQuery(sqltxt, new String[]{String.valueOf(Curr_mokuai)});					
			 
			 while (result.moveToNext()) 
			 {
				 tempdata = new HashMap<String, String>();  
				 
				 if (result.getString(result.getColumnIndex("QID"))!=null)
				 tempdata.put("QID",result.getString(result.getColumnIndex("QID"))); 
				 else
					tempdata.put("QID","");	 
					  
				 if (result.getString(result.getColumnIndex("QTITLE"))!=null)
				 tempdata.put("QTITLE",result.getString(result.getColumnIndex("QTITLE"))); 
				 else
					tempdata.put("QTITLE","");
				 
				 if (result.getString(result.getColumnIndex("QCONTENT"))!=null)
				 tempdata.put("QCONTENT",result.getString(result.getColumnIndex("QCONTENT"))); 
				 else
					tempdata.put("QCONTENT","");  
					  
				 if (result.getString(result.getColumnIndex("QPICURL"))!=null)
				 tempdata.put("QPICURL",result.getString(result.getColumnIndex("QPICURL"))); 
				 else
					tempdata.put("QPICURL","");  
					  
				 if (result.getString(result.getColumnIndex("QMOBILE"))!=null)
				 tempdata.put("QMOBILE",result.getString(result.getColumnIndex("QMOBILE"))); 
				 else
					tempdata.put("QMOBILE","");  
					  
				 if (result.getString(result.getColumnIndex("ADDTIME"))!=null)
				 tempdata.put("ADDTIME",result.getString(result.getColumnIndex("ADDTIME"))); 
				 else
					tempdata.put("ADDTIME","20130605155204");
				 
				 if (result.getString(result.getColumnIndex("URL"))!=null)
				 tempdata.put("URL",result.getString(result.getColumnIndex("URL"))); 
				 else
					tempdata.put("URL","");  
					  
				 rows.add(tempdata);	
			 }	
			 result.close();
			 putRowsOnUiThread(bodylist, true, rows, mAdapter);
			 
			 nret = bodylist.size();
		}
		else
		{
			nret = 0;
		}
		
		return nret;
	}
	
	/**
	 * Removes all cached rows for the current module; errors are swallowed, so a failed delete
	 * leaves the old rows in place and the following inserts add to them.
	 */
	public void deleteLocalcacheData()
	{
		try
		{
			String sqltxt = "delete from QF_ZIXUNLIEBIAO where QTABLENAME=?";
			dbwrite.execSQL(sqltxt, new Object[]{String.valueOf(Curr_mokuai)});	
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Inserts one row under the current module key; rows whose QID is null or empty are skipped,
	 * missing fields become empty strings with ADDTIME given a fixed default, and insert errors
	 * are swallowed. Nothing is written unless both database handles exist.
	 */
	public void saveLocalcacheData(HashMap<String, String> tempdata)
	{
		if(tempdata != null)
		{
			if(dbRead!=null && dbwrite!=null)
			{
				String QID = tempdata.get("QID");
				if(QID == null)QID="";
				if(!"".equals(QID))
				{
					String QTITLE = tempdata.get("QTITLE");
					String QCONTENT = tempdata.get("QCONTENT");
					String QPICURL = tempdata.get("QPICURL");
					String QMOBILE = tempdata.get("QMOBILE");
					String ADDTIME = tempdata.get("ADDTIME");
					String URL = tempdata.get("URL");
					
					if(QTITLE == null) QTITLE="";
					if(QCONTENT == null) QCONTENT="";
					if(QPICURL == null) QPICURL="";
					if(QMOBILE == null) QMOBILE="";
					if(ADDTIME == null) ADDTIME="20130605155204";
					if(URL == null) URL="";
					
					try
					{
						String sqltxt = "insert into QF_ZIXUNLIEBIAO(QTABLENAME,QID,QTITLE,QCONTENT,QPICURL,QMOBILE,ADDTIME,URL) values(?,?,?,?,?,?,?,?)";
						dbwrite.execSQL(sqltxt, new Object[]{String.valueOf(Curr_mokuai), QID, QTITLE, QCONTENT, QPICURL, QMOBILE, ADDTIME, URL});						
					}
								
					catch (Exception ex)
					{
						
					}
				}
			}
		}		
	}
	
	/**
	 * Fetches page curr_page and returns -1 when the query failed, 0 when the page was empty, or
	 * the number of rows otherwise. Only a non-empty page goes to putRowsOnUiThread, with true as
	 * the second argument when it is page one, and only then is curr_page advanced. Example: on
	 * page 3, 10 rows return 10 and leave curr_page at 4.
	 */
	public int loadMoreData()
	{
		int nret;
		ArrayList<HashMap<String, String>>curr_page_list=QUERY_MOKUAI_LIST(curr_page, pagesize);
		if(curr_page_list == null)nret = -1;
		else
		{
			if(curr_page_list.size() == 0)nret = 0;
			else
			{
				putRowsOnUiThread(bodylist, curr_page == 1, curr_page_list, mAdapter);
				
				curr_page++;
				
				nret = curr_page_list.size();
				
			}
		}
		
		return nret;
	}
		
	/**
	 * Code 0 with rows yields those rows, code 0 with no rows or code 3 yields a new empty list,
	 * and any other code leaves the result null. Any exception, including a non-numeric return
	 * code, also returns null, which loadMoreData reads as failure.
	 */
	public ArrayList<HashMap<String,String>> QUERY_MOKUAI_LIST(int curr_page,int pagesize) {
		try {
			ArrayList<HashMap<String,String>> Body = null;	
			JsonResponse jsonResponse = InterFaceTools.QUERY_MOKUAI_LIST(app_clientid,Curr_mokuai,curr_page,pagesize);

			if(Integer.parseInt(jsonResponse.getRet_code()) == 0) {
				if (jsonResponse.getBodylist().size()==0)
				{
					Body=new ArrayList<HashMap<String,String>>();	
				}
				else
				{
					Body=jsonResponse.getBodylist();
				}	
			}
			else if(Integer.parseInt(jsonResponse.getRet_code()) == 3)
			{
				Body=new ArrayList<HashMap<String,String>>();
			}
				
			return Body;
			
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * The start is posted through mHandler from a short-lived thread, so it runs on the thread
	 * that created mHandler, the UI thread. An animation that is already running is stopped first
	 * and then started again.
	 */
	private void displayAnimation() {   
		Thread startthread = new Thread() {   
			public void run() {   
				super.run();   
				mHandler.post(new Runnable() {   
					public void run() {   
						if(anim.isRunning()) anim.stop();   
						anim.start();   
					}   
				});   
			}   
		};   
		startthread.start();   
	} 	
	
	/**
	 * Stops the animation through the same posting path, and only when it is running; a call while
	 * it is idle does nothing.
	 */
	private void stopAnimation() {   
		Thread stopthread = new Thread() {   
			public void run() {   
				super.run();   
				mHandler.post(new Runnable() {   
					public void run() {   
						if(anim.isRunning()) 
						{
							anim.stop(); 
							imageload.clearAnimation();
							imageload.destroyDrawingCache();							
						}
					}   
				});   
			}   
		};   
		stopthread.start();   
	} 
}
