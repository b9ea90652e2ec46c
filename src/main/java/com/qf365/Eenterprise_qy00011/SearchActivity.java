/*
 * Shows search results for the query carried by an ACTION_SEARCH intent, as a paged list. The
 * first load, a pull-to-refresh and the load-more button all follow one path: a worker thread
 * calls loadMoreData, which fetches the page numbered curr_page through SEARCH_MOKUAI_LIST and
 * adds its rows to bodylist, then sends the row count to handler2. handler2 runs on the main
 * thread; it refreshes the list, hides the loading image and shows the load-more footer only after
 * a full page. Tapping a row opens a detail screen chosen by the row's QTYPE.
 */
package com.qf365.Eenterprise_qy00011;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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

import com.qf365.Enterprise_qy00011.R;
import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity {
	/**
	 * Next page to request, starting at 1. Only a refresh, which sets it back to 1, and a
	 * successful loadMoreData, which moves it past the loaded page, change it.
	 */
	private int curr_page = 1;
	/**
	 * Also the full-page test in handler2: only a page of exactly this many rows leaves the
	 * load-more footer shown.
	 */
	private int pagesize = 10;
	private ArrayList<HashMap<String,String>> bodylist;
	private PullToRefreshListView listview; 
	private BaseAdapter mAdapter;
	private ImageView imageload;
	private View loadMoreView;
	private Button loadMoreButton;
	private AnimationDrawable anim;
	public Handler mHandler = new Handler();
	private TextView textview_mokuai_title;
	private Handler handler2;
	private Handler handler3 = new Handler();
	/**
	 * Tracks whether loadMoreView is attached, so the footer is added or removed at most once per
	 * change.
	 */
	private boolean MoreButtonAdded = false;
	
	private String searchstr = "";
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		
		
		SetBottomButton();
		
		Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchstr = intent.getStringExtra(SearchManager.QUERY);
		}
 
		// getStringExtra can give null. With a null or empty query none of the views are wired and
		// nothing is requested.
		if(searchstr != null && !searchstr.equals(""))
		{
			imageload = ((ImageView) findViewById(R.id.img_load_search));
			imageload.setBackgroundResource(R.drawable.load);
			anim = (AnimationDrawable) imageload.getBackground();
			
			loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
			loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMoreButton.setText("正在加载中...");   					
					imageload.setVisibility(View.VISIBLE);
					displayAnimation();
					new Thread(new Runnable() 
					{
						@Override
						public void run() {
							// handler2 is assigned later in onCreate, but this only runs on a
							// click, after onCreate has returned.
							Message message = handler2.obtainMessage();
							message.arg1 = loadMoreData();															
							handler2.sendMessage(message);
						}
					}).start();
				}
			});
			
			bodylist = new ArrayList<HashMap<String,String>>();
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
					// Inflates a fresh row on every call rather than reusing convertView.
					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.zixun_list_item, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView info = (TextView) view.findViewById(R.id.info);
       
					Map<String, String> curr_record = bodylist.get(position);
					
					title.setText(curr_record.get("QTITLE"));
					info.setText(curr_record.get("QCONTENT"));
					return view;
				}
			};
			listview = ((PullToRefreshListView) findViewById(R.id.search_result_list));
			listview.setAdapter(mAdapter);
			
			// Created on the main thread in onCreate, so handleMessage runs there. arg1 is the row
			// count from loadMoreData. With pagesize 10, a count of 10 adds the footer if it is
			// absent; 4 or 0 removes it.
			handler2 = new Handler() {
			    public void handleMessage(Message msg) {   					 
			    	mAdapter.notifyDataSetChanged();
			    	listview.onRefreshComplete();	
			    	imageload.setVisibility(View.GONE);
			    	stopAnimation();
			    	loadMoreButton.setText("查看更多...");
			    	if(msg.arg1 == pagesize){
			    		if(!MoreButtonAdded){						
			    			listview.addFooterView(loadMoreView);
			    			MoreButtonAdded = true;
			    		}
			    	}else{
			    		if(MoreButtonAdded){
			    			listview.removeFooterView(loadMoreView);
			    			MoreButtonAdded = false;
			    		}
			    	}
			    }
			};
			
			//pull to refresh listview
			listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Page 1 makes loadMoreData clear bodylist before adding rows. If the refresh
					// fetches nothing, the old rows stay but handler2 gets 0 and drops the footer.
					curr_page = 1;
					new Thread(new Runnable() {
				        public void run() {						        	
				        	Message message = handler2.obtainMessage();
							message.arg1 = loadMoreData();	
							handler2.sendMessage(message);
				        }
					}).start();
				}
			});
			
		  	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		@Override
	    		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {   			
	    			Map<String,String> curr_data;
	    			try{
	    				//position counts the pull-to-refresh header row
	    				curr_data = bodylist.get(position - 1);
	    			    if( (curr_data == null))
	    			    	return;
	    			}catch(Exception e){
	    				return;
	    			}
	    			
					Intent intent = new Intent();
					intent.putExtra("title", "搜索结果");
					intent.putExtra("qid", curr_data.get("QID"));
					intent.putExtra("mokuai",curr_data.get("QMOKUAI"));
					
					int qtype = Integer.parseInt(curr_data.get("QTYPE"));			    
					// QTYPE 3 opens TupianItemsActivity with an empty tel extra. 1, 2 and any
					// other number open ZixunItemsActivity.
					switch(qtype)
					{
						case 1:
							 intent.setClass(context,ZixunItemsActivity.class);
							break;
						case 2:
							intent.setClass(context,ZixunItemsActivity.class);
							break;
						case 3:
							intent.putExtra("tel","");
							intent.setClass(context,TupianItemsActivity.class);
							break;
						default:
							 intent.setClass(context,ZixunItemsActivity.class);
							break;
					}		
					context.startActivity(intent);
	    		}  		
	    	});
		  	
		  	
  
			// Starts the loading image for the first load. handler2 hides it when the count
			// arrives.
			imageload.setVisibility(View.VISIBLE);
			displayAnimation();
			
			//加载数据
			new Thread(new Runnable()
			{
				public void run() {								
					Message message = handler2.obtainMessage();
					message.arg1 = loadMoreData();
					handler2.sendMessage(message);
				}
			}).start();
		
		}
	}
	
	/**
	 * Returns the number of rows fetched for curr_page. On failure or an empty page it returns 0
	 * and leaves both the list and curr_page untouched, so the same page is asked for again next
	 * time. The rows change on the main thread, together with the list's notification; a later
	 * page that a refresh or another load has passed by in the meantime is dropped.
	 */
	public int loadMoreData(){
		int count = 0;
		final int page = curr_page;
		final ArrayList<HashMap<String,String>> curr_page_list = SEARCH_MOKUAI_LIST(page,pagesize);
		if( curr_page_list == null || curr_page_list.size() == 0)
			return count;
		
		runOnUiThreadAndWait(new Runnable() {
			public void run() {
				// For example, page 3 is in flight when a refresh sets curr_page to 1, and the
				// refresh lands first, so curr_page becomes 2. Page 3 no longer matches and is
				// skipped.
				if(page == 1){
					bodylist.clear();
				}else if(page != curr_page){
					return;
				}
				
				for(int index=0;index<curr_page_list.size();index++){
					bodylist.add(curr_page_list.get(index));			
				}
				
				// Set from the captured page, not incremented, so the next request follows the
				// page just added.
				curr_page = page + 1;
				mAdapter.notifyDataSetChanged();
			}
		});

		return curr_page_list.size();
	}
	
	
	/**
	 * Returns null for a nonzero ret_code, an empty body or any exception, such as a null response
	 * or an unparsable code. loadMoreData treats all of these as zero rows.
	 */
	public ArrayList<HashMap<String,String>> SEARCH_MOKUAI_LIST(int page,int pagesize){		
		ArrayList<HashMap<String,String>> bodylist = null;
		try{

			JsonResponse jsonret = InterFaceTools.SEARCH_MOKUAI_LIST(app_clientid,this.searchstr,page,pagesize);
			if( (Integer.parseInt(jsonret.getRet_code()) == 0) && ( jsonret.getBodylist().size() != 0) ){
				bodylist = jsonret.getBodylist();
			}
		}catch(Exception e){
			
		}		
		return bodylist;
	}

	
	/**
	 * The extra thread only posts to mHandler, so the start itself runs on the main thread. A
	 * running animation is stopped first, so it restarts from its first frame.
	 */
	private void displayAnimation() {
		new Thread(){
			@Override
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
			}
		}.start();
	}
	
	/**
	 * Acts only while the animation runs, so calling it when stopped does nothing.
	 */
	private void stopAnimation() {
		new Thread(){
			@Override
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
			}
		}.start();
	}
	
	
}
