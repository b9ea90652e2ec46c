/*
 * Runs a tools menu with four image buttons. Three of them open other screens and one checks for a
 * newer app version. The check shows a spinning load image, reads versionName on a worker thread
 * and calls InterFaceTools.UPDATE_VERSION. The outcome returns to updateHandler in arg1: 0 means
 * an update exists and its URL is in obj, 4 means the app is already the latest, and -1 covers
 * everything else. On the UI thread, updateHandler stops the animation, hides the image and shows
 * either a toast or a dialog that opens the URL through ACTION_VIEW.
 */
package com.qf365.Eenterprise_qy00011;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.qf365.Enterprise_qy00011.R;
import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;

/**
 * 更多工具页面
 * 
 */
public class MoreToolActivity extends BaseActivity {
	public ImageView menubtn1;
	public ImageView menubtn2;
	public ImageView menubtn3;
	public ImageView menubtn4;
	private ImageView imageload;
	private AnimationDrawable anim;
	public Handler mHandler = new Handler();
	/**
	 * This is replaced in onCreate by the handler that processes results. update_version relies on
	 * that replacement, since it only runs from a click after onCreate.
	 */
	public Handler updateHandler = new Handler();
	/**
	 * Kept in a field so the dialog's confirm listener can read the URL when it is clicked later.
	 */
	private String updateurl = "";

	private View.OnClickListener menubtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Utils.isFastDoubleClick()) {
				return;
			} else {
				// A single Intent is shared by the branches that start activities. The
				// version-check branch does not use it.
				Intent jump = new Intent();
				switch (v.getId()) {
				case R.id.tool_contactus:
					jump.setClass(context, ContactUsActivity.class);
					startActivity(jump);
					break;
				case R.id.tool_version_updating:
					update_version();
					break;
				case R.id.tool_message_board:
					jump.setClass(context, MessageBoardActivity.class);
					startActivity(jump);
					break;
				case R.id.tool_quick_mark:
					jump.setClass(context, QuickMarkActivity.class);
					startActivity(jump);
					break;
				}
			}
		}
	};

	private void update_version() {
		imageload.setVisibility(View.VISIBLE);
		displayAnimation();
		Thread readdata = new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取手机的软件版本
				PackageManager manager = context.getPackageManager();
				String appVersion = "";
				try {
					PackageInfo info = manager.getPackageInfo(
							context.getPackageName(), 0);
					appVersion = info.versionName;
				} catch (Exception ex) {
					Toast.makeText(context, "获取app版本信息失败！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				Message message = updateHandler.obtainMessage();
				try {
					JsonResponse jsonResponse = InterFaceTools.UPDATE_VERSION(
							app_clientid, appVersion, "A");
					message.arg1 = Integer
							.parseInt(jsonResponse.getRet_code());
					// Folds every code except 0 and 4 into -1. For example, return code 2 is
					// handled as "no information".
					if (message.arg1 != 0 && message.arg1 != 4)
						message.arg1 = -1;
					if (message.arg1 == 0) {
						// Takes QURL from the first body row. An empty body list throws, and the
						// catch below turns that into -1.
						message.obj = jsonResponse.getBodylist().get(0).get("QURL");
						if (message.obj == null) {
							message.arg1 = -1;
						}
					} else {
						message.obj = null;
					}
				} catch (Exception ex) {
					message.arg1 = -1;
					message.obj = null;
				}
				updateHandler.sendMessage(message);
			}
		});
		readdata.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_tool);
		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();
		imageload = (ImageView) findViewById(R.id.img_load_9);
		// The cast below works only because this drawable is an AnimationDrawable. The image stays
		// hidden until a check starts.
		this.imageload.setBackgroundResource(R.drawable.load);
		// 通过ImageView对象拿到背景显示的AnimationDrawable
		anim = (AnimationDrawable) imageload.getBackground();
		this.imageload.setVisibility(View.GONE);
		// 控件初始化
		menubtn1 = (ImageView) findViewById(R.id.tool_contactus);
		menubtn2 = (ImageView) findViewById(R.id.tool_version_updating);
		menubtn3 = (ImageView) findViewById(R.id.tool_message_board);
		menubtn4 = (ImageView) findViewById(R.id.tool_quick_mark);
		// 添加监听
		menubtn1.setOnClickListener(menubtnclick);
		menubtn2.setOnClickListener(menubtnclick);
		menubtn3.setOnClickListener(menubtnclick);
		menubtn4.setOnClickListener(menubtnclick);

		// 处理版本更新查询结果
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopAnimation();
				imageload.setVisibility(View.GONE);
				if (msg.arg1 == -1) {
					Toast.makeText(context, "暂时无法查询到版本更新信息",
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 4) {
					Toast.makeText(context, "当前为最新版本，无需更新",
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 0) {
					updateurl = (String) msg.obj;
					if (updateurl == null) {
						Toast.makeText(context, "暂时无法查询到版本更新信息",
								Toast.LENGTH_SHORT).show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setMessage("查询到新版本软件，是否打开升级页面?");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// An empty URL skips the viewer, so no Uri is parsed from
										// it.
										if (updateurl != null
												&& !updateurl.equals("")) {
											// 打开升级页面
											Intent intent = new Intent();
											Uri uri = Uri.parse(updateurl);
											intent.setAction(Intent.ACTION_VIEW);
											intent.setData(uri);
											startActivity(intent);
										}
									}
								});

						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}
			}
		};
	}

	/**
	 * 动画显示
	 */
	private void displayAnimation() {
		// The extra thread only posts to mHandler, so the animation still starts on the UI thread.
		// Stopping a running animation first makes it restart from the first frame.
		Thread thread = new Thread() {
			@Override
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
		};
		thread.start();
	}

	private void stopAnimation() {// 停止动画实现方法
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					public void run() {
						// Only a running animation is stopped and its cache cleared. Otherwise
						// nothing happens.
						if (anim.isRunning()) {
							anim.stop();
							imageload.clearAnimation();
							imageload.destroyDrawingCache();
						}
					}
				});
			}
		};
		thread.start();
	};
}
