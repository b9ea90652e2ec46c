/*
 * Shows a QR code built from the "QTDCODE" setting. The bitmap and its source text are static, so
 * a code built on one visit is shown on the next without re-encoding. A worker thread encodes the
 * stored text only if no bitmap exists yet, then posts arg1 0 to show it while the animation keeps
 * running. It then retries the company-info and message queries. Last, makeewmpic re-encodes if
 * the setting changed and posts 1 or -1, which stops the animation.
 */
package com.qf365.Eenterprise_qy00011;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.qf365.Enterprise_qy00011.R;

public class QuickMarkActivity extends BaseActivity {

	private ImageView image_myewm_content;
	/**
	 * Static, so both outlive the activity. curr_ewm_str holds the text the bitmap was built from,
	 * and makeewmpic compares it with the setting to decide whether to rebuild.
	 */
	public static String curr_ewm_str = "";
	public static Bitmap bitmap=null;
	private Handler handler2;
	private ImageView imageload;
	private AnimationDrawable anim;
	public Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quick_mark);

		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();
		imageload = (ImageView) findViewById(R.id.img_load_3);
		imageload.setBackgroundResource(R.drawable.load);
		anim = (AnimationDrawable) imageload.getBackground();

		image_myewm_content = (ImageView) findViewById(R.id.image_myewm_content);

		// 初始化界面显示，
		imageload.setVisibility(View.VISIBLE);
		displayAnimation();

		// arg1: 0 = 初始显示, 1 = 二维码已更新, -1 = 二维码未变化
		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				// arg1 0 leaves the animation running because makeewmpic's message always follows.
				// A negative arg1 stops the animation but keeps the current image.
				if (msg.arg1 != 0) {
					stopAnimation();
					imageload.setVisibility(View.GONE);
				}
				if (msg.arg1>=0) {
					if (bitmap != null) {
						image_myewm_content.setImageBitmap(bitmap);
					}
				}
			}
		};

		new Thread(new Runnable() {

			public void run() {

				try {
					// Encodes only on the first visit in the process. Later visits show the static
					// bitmap at once.
					if (bitmap == null) {
						if (!settings.getString("QTDCODE", "")
								.equals("")) {
							bitmap = Utils.Create2DCode(settings.getString(
									"QTDCODE", ""));
							curr_ewm_str = settings.getString("QTDCODE", "");
						}
					}
				} catch (WriterException e) {
				}
				Message message = handler2.obtainMessage();
				message.arg1 = 0;
				handler2.sendMessage(message);

				/** 读取企业信息 */
				int i = 0;
				try {
					// Trace: call 1 fails, i becomes 1 and the thread sleeps 500 ms. Call 2 fails,
					// i becomes 2 > 1 and the loop breaks, so there are at most two calls.
					while (!QUERY_QIYEXINXI()) {
						if (++i > 1) {
							break;
						} else {
							Thread.sleep(500);
						}
					}
				} catch (InterruptedException e) {
				}
				// 读取消息
				i = 0;
				try {
					while (!QUERY_SMS()) {
						if (++i > 1) {
							break;
						} else {
							Thread.sleep(500);
						}
					}
				} catch (InterruptedException e) {
				}
				// Runs last and compares with the setting as it stands after both queries.
				makeewmpic();
			}
		}).start();
	}

	/**
	 * Sends one message: 1 after rebuilding the bitmap, -1 when the text is unchanged or the
	 * encoder rejects it. A rejected text is not stored, so a later visit tries it again.
	 */
	private void makeewmpic(){
		try {
			// 二维码内容变化时重新生成
			if (!curr_ewm_str.equals(
					settings.getString("QTDCODE", ""))) {
				bitmap = Utils.Create2DCode(settings
						.getString("QTDCODE", ""));
				curr_ewm_str = settings.getString("QTDCODE", "");
				Message message = handler2.obtainMessage();
				message.arg1 = 1;
				handler2.sendMessage(message);
			} else {
				Message message = handler2.obtainMessage();
				message.arg1 = -1;
				handler2.sendMessage(message);
			}
		} catch (WriterException e) {
			Message message = handler2.obtainMessage();
			message.arg1 = -1;
			handler2.sendMessage(message);
		}
	}
	
	/** 以下为Animation类的封装 */
	/** 显示动画，在运行 */
	private void displayAnimation() {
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
}
