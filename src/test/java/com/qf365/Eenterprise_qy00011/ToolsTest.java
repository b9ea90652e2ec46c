package com.qf365.Eenterprise_qy00011;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qf365.Enterprise_qy00011.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ToolsTest extends AppTest {

	@Test
	public void J8_companyProfile() throws Exception {
		BaseActivity.settings.edit().putString("QDESP", "old").commit();
		final EnterpriseProfileActivity profile = start(EnterpriseProfileActivity.class, new Intent());
		waitFor(() -> text(profile, R.id.text_company_profile_content).startsWith("Example Valve Co., Ltd. makes"));
	}

	@Test
	public void J9_contactUs() throws Exception {
		final ContactUsActivity contact = start(ContactUsActivity.class, new Intent());
		waitFor(() -> text(contact, R.id.text_contact_us_content).contains("Example Valve"));
		assertEquals("企业名称：Example Valve Co., Ltd.\n固定电话：010-88886666\n移动电话：13800000000"
				+ "\n地址：No. 8 Example Road, Haidian District, Beijing\n邮箱：service@example.com"
				+ "\n传真：010-88886667\n邮编：100080", text(contact, R.id.text_contact_us_content));
	}

	@Test
	public void J10_moreTools() throws Exception {
		MoreToolActivity more = start(MoreToolActivity.class, new Intent());
		int[] buttons = { R.id.tool_contactus, R.id.tool_message_board, R.id.tool_quick_mark };
		Class<?>[] screens = { ContactUsActivity.class, MessageBoardActivity.class, QuickMarkActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(more.findViewById(buttons[i]));
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Answers 0 (a newer version), 4 (the latest) and no answer at all. */
	@Test
	public void J11_versionCheck() throws Exception {
		MoreToolActivity more = start(MoreToolActivity.class, new Intent());
		click(more.findViewById(R.id.tool_version_updating));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("查询到新版本软件，是否打开升级页面?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://localhost:8080/download/app.apk", open.getDataString());

		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = "1.2";
		click(more.findViewById(R.id.tool_version_updating));
		waitForToast("当前为最新版本，无需更新");

		online(false);
		click(more.findViewById(R.id.tool_version_updating));
		waitForToast("暂时无法查询到版本更新信息");
	}

	@Test
	public void J12_feedback() throws Exception {
		MessageBoardActivity board = start(MessageBoardActivity.class, new Intent());
		EditText edit = (EditText) board.findViewById(R.id.edit_text_user_updata_message);
		edit.setText("  too short  ");
		click(board.findViewById(R.id.button_updata_message));
		waitForToast("内容太少了，请多输入点试试");

		edit.setText("Please add a price list to the products.");
		click(board.findViewById(R.id.button_updata_message));
		waitForToast("提交成功");
		assertTrue(server.feedback().contains("Please add a price list to the products."));

		online(false);
		click(board.findViewById(R.id.button_updata_message));
		waitForToast("提交失败");
	}

	/** The text of the QR code that image shows. */
	static String decode(ImageView image) {
		if (!(image.getDrawable() instanceof BitmapDrawable))
			return null;
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void J13_qrCode() throws Exception {
		BaseActivity.settings.edit().putString("QTDCODE", "old code").commit();
		final QuickMarkActivity quick = start(QuickMarkActivity.class, new Intent());
		final ImageView image = (ImageView) quick.findViewById(R.id.image_myewm_content);
		waitFor(() -> "http://www.example.com/app".equals(decode(image)));
	}
}
