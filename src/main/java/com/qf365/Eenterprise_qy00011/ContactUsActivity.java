/*
 * Contact screen. It first shows the company fields already cached in settings, then refreshes
 * them from the server on a worker thread. When the company fetch ends, the worker messages
 * handler2, which stops and hides the loading animation on the main thread and redraws the text
 * from settings. The same worker then retries QUERY_SMS, so the toolbar SMS dialog has current
 * text.
 */
package com.qf365.Eenterprise_qy00011;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qf365.Enterprise_qy00011.R;

/**
 * @Description 
 * <p>
 *  联系我们
 * </p>
 * */
public class ContactUsActivity extends BaseActivity{

	private ImageView imageload;
	private AnimationDrawable anim;
	private TextView text_content;
	private Handler handler2;
	/**
	 * Created while the activity is built on the main thread, so its posted runnables run there.
	 */
	public Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);

		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();
		
		//加载动画
		imageload = (ImageView) findViewById(R.id.img_load_2);
		imageload.setBackgroundResource(R.drawable.load);
		anim = (AnimationDrawable) imageload.getBackground();
		
		text_content = (TextView) findViewById(R.id.text_contact_us_content);
		
		String str = "";
		str += "企业名称："+settings.getString("QNAME", "");
		str += "\n固定电话："+settings.getString("QPHONE", "");
		str += "\n移动电话："+settings.getString("QMOBILE", "");
		str += "\n地址："+settings.getString("QADDRESS", "");
		str += "\n邮箱："+settings.getString("QEMAIL", "");
		str += "\n传真："+settings.getString("QFAX", "");
		str += "\n邮编："+settings.getString("QPOST", "");
		text_content.setText(str);
		
		imageload.setVisibility(View.VISIBLE);
		displayAnimation();
		
		// Created in onCreate on the main thread, so handleMessage can touch views; arg1 is never
		// read.
		handler2 = new Handler()
		{
			public void handleMessage(Message msg) {
				stopAnimation();
				imageload.setVisibility(View.GONE);
				String str = "";
				str += "企业名称："+settings.getString("QNAME", "");
				str += "\n固定电话："+settings.getString("QPHONE", "");
				str += "\n移动电话："+settings.getString("QMOBILE", "");
				str += "\n地址："+settings.getString("QADDRESS", "");
				str += "\n邮箱："+settings.getString("QEMAIL", "");
				str += "\n传真："+settings.getString("QFAX", "");
				str += "\n邮编："+settings.getString("QPOST", "");
				// The text is reset only when the rebuilt string differs from what is shown.
				if(!str.equals(text_content.getText().toString()))
					text_content.setText(str);

			};
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				try {
					// Up to 6 calls with 5 sleeps of 500 ms. If another screen fetched
					// successfully within 3 s, every call hits the throttle (2.5 s < 3 s) and the
					// already stored values stay.
					while (!QUERY_QIYEXINXI() && ++count<=5) {
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {

				}
				// Sent whether or not the fetch succeeded, so the animation always stops.
				Message msg = handler2.obtainMessage();
				msg.arg1 = 1;
				handler2.sendMessage(msg);
				
				count=0;
				try {
					while (!QUERY_SMS() && ++count<=5) {
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {

				}
			}
		}).start();
	}

	/**
	 * 开始播放动画
	 * **/
	private void displayAnimation() {
		// The thread only posts to mHandler; the animation restarts from its first frame if it is
		// already running.
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					@Override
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
	 * 停止播放动画
	 * **/
	private void stopAnimation() {
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Stops only a running animation, so a repeated call has no effect.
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
