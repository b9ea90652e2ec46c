package com.qf365.Eenterprise_qy00011;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.qf365.Enterprise_qy00011.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class LaunchTest extends AppTest {

	@Test
	public void J1_launch() throws Exception {
		SplashActivity splash = start(SplashActivity.class, new Intent());
		assertNotNull(splash.findViewById(android.R.id.content));
		Intent menu = waitForStart(splash);
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNotNull(BaseActivity.imageCacheManager);
		assertEquals(splash.getString(R.string.cnzzid), MobileProbe.lastId);
	}

	@Test
	public void J2_pushMessage() throws Exception {
		SplashActivity splash = start(SplashActivity.class, new Intent());
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) splash
				.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> notifications.size() == 1);
		assertEquals(5, BaseActivity.settings.getInt("qid", -1));
		Notification notification = notifications.getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ZixunItemsActivity.class.getName(), open.getComponent().getClassName());

		// The message opens without a fetch; back goes to the menu.
		ZixunItemsActivity item = start(ZixunItemsActivity.class, open);
		assertEquals("Spring catalogue online",
				((TextView) item.findViewById(R.id.text_qydt_item_title)).getText().toString());
		assertEquals("The spring catalogue with all new valves is now online.",
				((TextView) item.findViewById(R.id.text_qydt_item_content)).getText().toString());
		click(item.findViewById(R.id.btn_back));
		assertEquals(MenuActivity.class.getName(), waitForStart(item).getComponent().getClassName());
		waitForStart(splash);

		// An already seen QID posts nothing.
		waitForStart(start(SplashActivity.class, new Intent()));
		assertEquals(1, notifications.size());
	}
}
