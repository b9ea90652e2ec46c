/*
 * Starts the splash screen as the launcher would and checks what follows from it: the menu is
 * started and the splash finishes, the shared image cache is set up, and the push message from the
 * server becomes a notification. The push test counts notifications over three launches. It shows
 * that the stored qid keeps a message already seen from being posted again, and that a newer
 * message adds a notification of its own.
 */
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
import com.zalrafen.server.InterfaceServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
		// The push arrives from a worker thread, so the test waits for the single notification
		// rather than checking at once.
		waitFor(() -> notifications.size() == 1);
		// The QID of the posted message, 5 in the server's TUISONG data, is stored under qid.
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
		// Takes the first splash's start of the menu off its queue before the next launch.
		waitForStart(splash);

		// An already seen QID posts nothing.
		waitForStart(start(SplashActivity.class, new Intent()));
		assertEquals(1, notifications.size());

		// A newer message gets a notification that opens it, while the first one still opens its own.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data", "server.json")), "UTF-8"));
		data.put("TUISONG", new JSONArray().put(new JSONObject().put("QID", "6").put("QTITLE", "Summer catalogue online")
				.put("QCONTENT", "The summer catalogue is online.").put("ADDTIME", "20240620120000")));
		Path dir = Files.createTempDirectory("push");
		Files.write(dir.resolve("server.json"), data.toString().getBytes("UTF-8"));
		InterfaceServer newer = InterfaceServer.start(0, dir);
		System.setProperty("zalrafen.server", newer.url());
		waitForStart(start(SplashActivity.class, new Intent()));
		// Stopped right after that launch; resetApp points later tests back at the shared server.
		newer.stop();
		Set<String> opened = new HashSet<>();
		// Each notification's saved intent carries its own QTITLE, so the set shows that the two
		// notifications open two different messages.
		for (Notification n : notifications.getAllNotifications())
			opened.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("QTITLE"));
		assertEquals(new HashSet<>(Arrays.asList("Spring catalogue online", "Summer catalogue online")), opened);
	}
}
