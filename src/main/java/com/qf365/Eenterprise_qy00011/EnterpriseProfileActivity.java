/*
 * Company-profile screen. It shows the stored QDESP text at once, or a placeholder if none is
 * stored. A worker thread retries the company fetch and then signals handler2, which stops the
 * loading animation and updates the text on the main thread. The worker then refreshes the SMS
 * text used by the toolbar.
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
 * 企业简介
 * </p>
 * */
public class EnterpriseProfileActivity extends BaseActivity {

	private ImageView imageLoad;
	private AnimationDrawable anim;
	
	private TextView text_content;
	public Handler mHandler = new Handler();
	private Handler handler2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_profile);
		
		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();
		
		imageLoad = (ImageView) findViewById(R.id.img_load_1);
		imageLoad.setBackgroundResource(R.drawable.load);
		anim = (AnimationDrawable) imageLoad.getBackground();

		text_content = (TextView)findViewById(R.id.text_company_profile_content);
		// The placeholder stays until a fetch stores QDESP.
		text_content.setText(settings.getString("QDESP","暂无数据"));
		imageLoad.setVisibility(View.VISIBLE);
		startAnimation();
		handler2 = new Handler()
		{
			public void handleMessage(Message msg) {
				stopAnimation();
				imageLoad.setVisibility(View.GONE);
				// Re-read after the fetch; the view is updated only when the text changed.
				String Desp = settings.getString("QDESP", "暂无数据");
				if(!Desp.equals(text_content.getText().toString()))
					text_content.setText(Desp);
			};
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				try {
					// At most 6 attempts, 500 ms apart; a throttled attempt returns false and is
					// counted like a failure.
					while (!QUERY_QIYEXINXI() && ++count<=5) {
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {

				}
				// Sent after success or after the retries run out, so the loading image is always
				// hidden.
				Message msg = handler2.obtainMessage();
				msg.arg1 = 1;
				handler2.sendMessage(msg);
				
				count = 0;
				try {
					// Runs after the message is sent, so the profile text never waits for the SMS
					// fetch.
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
	public void startAnimation() {
		// Posts to the main-thread handler and restarts the animation if it is already running.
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
	public void stopAnimation() {
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Stops only a running animation.
						if (anim.isRunning()) {
							anim.stop();
							imageLoad.clearAnimation();
							imageLoad.destroyDrawingCache();
						}
					}
				});
			}
		}.start();
	}
}
