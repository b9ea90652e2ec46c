/*
 * Splash screen that sets up shared state and then runs two daemon threads side by side. settings
 * and app_clientid are assigned before either thread starts, because the push query and
 * notifyHandler read them. initApp builds the image cache, waits 1.5 seconds, then signals
 * mHandler, which opens MenuActivity and finishes the splash. The other thread polls the push
 * endpoint and hands the first row to notifyHandler. notifyHandler posts a system notification
 * only when that row's QID is higher than the last one stored.
 */
package com.qf365.Eenterprise_qy00011;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.qf365.Enterprise_qy00011.R;
import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;
import com.superbearman6.imagecachetatics.ImageCacheManager;

import java.util.Map;

public class SplashActivity extends BaseActivity{
	private Handler mHandler;	
	private Handler notifyHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		context = this;
		res = getResources();
		
		//cnzz数据统计
		if(!(getString(R.string.cnzzid).trim()).equals("") )		
			MobileProbe.startStatistic(this,getString(R.string.cnzzid),"cnzz"); 
		
		// Preferences file named after the app. It holds the last notified qid.
		settings = getSharedPreferences(context.getString(R.string.app_name), MODE_PRIVATE);
		app_clientid = context.getString(R.string.app_clientid);
		
		// Built on the main thread, so the screen switch runs there. Calling finish() after
		// startActivity takes the splash off the back stack.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Intent mainIntent = new Intent(context,MenuActivity.class);
				startActivity(mainIntent);
				finish();
			}
		};
		
		Thread initdata = new Thread(new Runnable() {  
            public void run() {
                initApp();
            } 
        }); 
		// As daemon threads, neither keeps the process alive.
		initdata.setDaemon(true);
		initdata.start();
		
		//通知栏处理	
		notifyHandler = new Handler() {
		    @SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
		    	//使用id进行信息加载		    	
				int qid = settings.getInt("qid", -1);
					Map<String,String> result = (Map<String, String>)msg.obj;
					// Starting from -1, the first message with any QID of 0 or more notifies. With
					// 41 stored, QID 42 notifies and stores 42; a second 42 is ignored.
					if( Integer.parseInt(result.get("QID")) > qid ){
						qid = Integer.parseInt(result.get("QID"));
						SharedPreferences.Editor preEditor = settings.edit();
						preEditor.putInt("qid", qid);
						// The QID is saved before the content check, so a message with empty
						// content still counts as seen and is never notified.
						preEditor.commit();
						//添加通知
						String notifytitle = result.get("QTITLE").trim();
						String notifycontent = result.get("QCONTENT").trim();
						if(notifycontent.equals(""))
							return;				       	
				       	if(notifytitle.equals("")){
				       		 notifytitle = context.getString(R.string.app_name);//没有标题设置为应用名
				       	}
				       	
				       	// 创建一个通知
				       	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
				       	Notification notification = new Notification(R.drawable.ic_launcher,   
				                "您有新消息了", System.currentTimeMillis());
				       	
				       	Intent intent = new Intent();
						intent.putExtra("title", "最新消息");
						intent.putExtra("qid", result.get("QID"));
						intent.putExtra("mokuai","");
						
						intent.putExtra( "QTITLE",result.get("QTITLE"));
						intent.putExtra( "ADDTIME",result.get("ADDTIME"));
						intent.putExtra( "QCONTENT",result.get("QCONTENT"));
				        intent.setClass(context,ZixunItemsActivity.class);	
				        // The QID as request code gives each message its own pending intent, with
				        // its own extras.
				        PendingIntent contentIntent = PendingIntent.getActivity(context, qid,   
				        		intent, 0); 
				       	
				        notification.setLatestEventInfo(context, notifytitle, notifycontent,   
				                contentIntent); 
				        // A time-based id, cast to int, gives each notification its own id, so a
				        // new one does not replace an earlier one.
				        notificationManager.notify( (int)System.currentTimeMillis() , notification);
					}
		    }
		};
		
		Thread shownotify = new Thread(new Runnable() {
            public void run() {
            	try{
		            JsonResponse jsonret;
		            int trycount = 0;
		            
		            // At most 5 attempts, 500 ms apart. After the fifth failure it leaves without
		            // sleeping, so about 2 seconds of waiting in total.
		            while(true){
		            	jsonret = InterFaceTools.QUERY_TUISONG(app_clientid);
						if( jsonret != null ){
							break;
						}		            	
		            	trycount++;
		            	if( trycount == 5 )
		            		break;
		            	
		            	Thread.sleep(500);
		            }
					
					// Only the first row of the body is used.
					if( ( jsonret != null ) && (Integer.parseInt(jsonret.getRet_code()) == 0) && ( jsonret.getBodylist().size() != 0) ){        	  
		        	  Map<String,String> result = jsonret.getBodylist().get(0);
		        	  Message msg = notifyHandler.obtainMessage();
		        	  msg.obj = result;
		        	  notifyHandler.sendMessage(msg);	            	  
		            }
            	}catch(Exception e ){
            		
            	}
				
            }
		 });
		shownotify.setDaemon(true);
		shownotify.start();
		
	}
	
	private void initApp(){
		try {   
			// The cache limit is 3145728 bytes, that is 3 × 1024 × 1024.
			imageCacheManager = ImageCacheManager.getImageCacheService(this,2,"memory");
			imageCacheManager.setMax_Memory( 3145728L );
			// The menu opens only after this sleep completes. An interrupt lands in the catch, and
			// no message is sent.
			Thread.sleep(1500);
			mHandler.sendMessage(mHandler.obtainMessage());				
		} catch (InterruptedException e) {   
			e.printStackTrace();   
		}
	}

}
