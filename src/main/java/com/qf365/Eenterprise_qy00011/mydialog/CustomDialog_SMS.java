package com.qf365.Eenterprise_qy00011.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.qf365.Enterprise_qy00011.R;

/**
 * Asks whether to 发送短信: its layout holds img_ok and img_cancel, which the caller wires.
 */
public class CustomDialog_SMS extends Dialog {

	public CustomDialog_SMS(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_sms);
	}
}
