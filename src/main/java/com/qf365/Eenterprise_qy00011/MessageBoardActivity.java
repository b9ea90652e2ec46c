/*
 * Collects user feedback. After trimming, the text must be at least 10 characters long. A progress
 * dialog is then shown while a worker thread sends the text with the client id through
 * InterFaceTools.USER_FEEDBACK. handler2, created on the UI thread, dismisses the dialog and shows
 * success only for return code 0. Any other code, or any exception, including a code that is not
 * numeric, is reported as failure with -1.
 */
package com.qf365.Eenterprise_qy00011;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qf365.Enterprise_qy00011.R;
import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;

/**
 * 发布留言板页面（意见反馈）
 * 
 */
public class MessageBoardActivity extends BaseActivity {
	private EditText edit_text_user_updata_message;
	private Button button_updata_message;
	private ProgressDialog pd;
	private Handler handler2;
	private String user_msg_content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
		context = this;
		res = getResources();
		MyApplication.getInstance().addActivity(this);
		SetBottomButton();
		// 控件初始化
		this.edit_text_user_updata_message = (EditText) this
				.findViewById(R.id.edit_text_user_updata_message);
		this.button_updata_message = (Button) this
				.findViewById(R.id.button_updata_message);
		// pd is assigned before the worker starts, so it is set by the time this handler dismisses
		// it.
		this.handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.arg1 == 0) {
					Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
				}
			}
		};

		this.button_updata_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取得编辑框的内容
				user_msg_content = edit_text_user_updata_message.getText()
						.toString();
				user_msg_content = user_msg_content.trim();
				// The length is counted after trimming. For example, "  hello  " becomes 5
				// characters and is rejected without any network call.
				if(user_msg_content.length()<10){
					Toast.makeText(context,"内容太少了，请多输入点试试",Toast.LENGTH_LONG).show();
				}else{
					pd = ProgressDialog.show(context, null, "正在提交反馈信息 …");
					new Thread(new Runnable() {
						public void run() {
							Message message = handler2.obtainMessage();
							try {
								JsonResponse jsonResponse = InterFaceTools
										.USER_FEEDBACK(app_clientid,
												user_msg_content);
								message.arg1 = Integer.parseInt(jsonResponse
										.getRet_code());
							} catch (Exception ex) {
								message.arg1 = -1;
							}
							handler2.sendMessage(message);
						}
					}).start();
				}
			}
		});
	};
}
