package com.qf365.Eenterprise_qy00011;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qf365.Enterprise_qy00011.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class MenuTest extends AppTest {
	static final String EXPIRED = "您所使用的软件已经过期!";

	/**
	 * Resource id that the i-th gallery point's background was created from, so a test can tell
	 * the current point (feature_point_cur) from the others.
	 */
	static int pointResource(MenuActivity menu, int i) {
		LinearLayout points = (LinearLayout) menu.findViewById(R.id.gallery_point_linear);
		return shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void J3_menuHome() throws Exception {
		BaseActivity.settings.edit().putString("QDESP", "cached description").commit();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// A date 91 days back in yyyy-MM-dd form; the L keeps 86400000 × 91 = 7862400000 in long
		// range, which would overflow an int.
		String old = day.format(new Date(System.currentTimeMillis() - 86400000L * 91));
		// Row 1 is dated 91 days back and row 2 has no ADDTIME; once the menu has run, only row 2
		// is left.
		BaseActivity.dbwrite.execSQL("INSERT INTO QF_ZIXUNCONTENT(QTABLENAME,QID,ADDTIME) VALUES('qydt','1',?)", new Object[] { old });
		BaseActivity.dbwrite.execSQL("INSERT INTO QF_ZIXUNCONTENT(QTABLENAME,QID) VALUES('qydt','2')");

		final MenuActivity menu = start(MenuActivity.class, new Intent());
		assertEquals("cached description", ((TextView) menu.findViewById(R.id.text_enterpriseInfo)).getText().toString());
		assertEquals(3, ((LinearLayout) menu.findViewById(R.id.gallery_point_linear)).getChildCount());
		assertEquals(R.drawable.feature_point_cur, pointResource(menu, 0));

		waitFor(() -> BaseActivity.settings.getString("QSMS", null) != null);
		assertEquals("13800000000", BaseActivity.settings.getString("QMOBILE", ""));
		assertEquals("Try the Example Valve app: http://www.example.com/app", BaseActivity.settings.getString("QSMS", ""));
		Cursor left = BaseActivity.dbRead.rawQuery("SELECT QID FROM QF_ZIXUNCONTENT", null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("2", left.getString(0));

		// The gallery scrolls itself and its point follows.
		waitFor(() -> menu.images_ga.getSelectedItemPosition() >= 1);
		// Three points, so the point for gallery position p is p % 3 while the gallery keeps
		// advancing.
		waitFor(() -> pointResource(menu, menu.images_ga.getSelectedItemPosition() % 3) == R.drawable.feature_point_cur);
	}

	@Test
	public void J4_menuButtons() throws Exception {
		online(false);
		MenuActivity menu = start(MenuActivity.class, new Intent());
		int[] buttons = { R.id.menubtn1, R.id.menubtn2, R.id.menubtn3, R.id.menubtn4, R.id.menubtn5 };
		Class<?>[] screens = { EnterpriseProfileActivity.class, ZixunActivity.class, ZixunSupperActivity.class,
				TupianActivity.class, OneDocumentActivity.class };
		String[] modules = { null, "qydt", "cpzs", "qyry", "qyjs" };
		// Each button must start its screen with the module extra in modules; the first screen
		// gets no mokuai, hence null.
		for (int i = 0; i < buttons.length; i++) {
			click(menu.findViewById(buttons[i]));
			Intent started = shadowOf(menu).getNextStartedActivity();
			// The latest toast is the failure message, so a refused start shows why.
			assertNotNull(ShadowToast.getTextOfLatestToast(), started);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(modules[i], started.getStringExtra("mokuai"));
		}
		// Menu type "2" (hyzx) passes the thumbnail row layout; type "6" has no screen and yields
		// null.
		assertEquals(R.layout.zixun_list_item_addimg, menu.GetMenuIntent("2", "t", "hyzx").getIntExtra("list_item_layout_id", 0));
		assertNull(menu.GetMenuIntent("6", "t", "x"));
		// The search button opens the search box, which hands its query to SearchActivity (J5).
		click(menu.findViewById(R.id.img_searchbutton));
		// The search box finds the activity that takes its query from this manifest meta-data.
		Bundle meta = menu.getPackageManager().getActivityInfo(menu.getComponentName(), PackageManager.GET_META_DATA).metaData;
		assertEquals(SearchActivity.class.getName(), meta.getString("android.app.default_searchable"));

		// A second click too soon after the last is ignored.
		click(menu.findViewById(R.id.menubtn1));
		// Unlike click(), this leaves the clock where it was, so the second click comes 0 ms after
		// the first and falls inside the guard's window; only the first started an activity.
		menu.findViewById(R.id.menubtn1).performClick();
		assertNotNull(shadowOf(menu).getNextStartedActivity());
		assertNull(shadowOf(menu).getNextStartedActivity());

		// ISOK 0 marks the app as expired: the button shows the toast and starts nothing.
		BaseActivity.settings.edit().putInt("ISOK", 0).commit();
		click(menu.findViewById(R.id.menubtn2));
		assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void J6_exit() throws Exception {
		online(false);
		MoreToolActivity more = start(MoreToolActivity.class, new Intent());
		// Threads alive before the menu is set up, so the loop keeps only the menu's new ones: a
		// Timer thread and one whose class is nested in MenuActivity.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, new Intent()).setup();
		Set<Thread> menuThreads = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && (t.getName().startsWith("Timer-") || t.getClass().getName().startsWith(MenuActivity.class.getName())))
				menuThreads.add(t);
		assertEquals(2, menuThreads.size());
		MenuActivity menu = controller.get();
		// Back on the menu asks before quitting; the positive button finishes both the menu and
		// the MoreToolActivity started earlier.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗?", shadowOf(quit).getMessage().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(more.isFinishing());
		assertTrue(menu.isFinishing());

		// Once the finished menu is destroyed, its heartbeat and gallery timer threads end.
		controller.pause().stop().destroy();
		// join waits at most 3 s per thread; a thread still alive then fails the test with its
		// name.
		for (Thread t : menuThreads) {
			t.join(3000);
			assertFalse(t.getName(), t.isAlive());
		}
	}

	@Test
	public void J7_bottomBar() throws Exception {
		BaseActivity.settings.edit().putString("QMOBILE", "13800000000").putString("QSMS", "hello").commit();
		MoreToolActivity screen = start(MoreToolActivity.class, new Intent());
		int[] opens = { R.id.tool_shouye, R.id.tool_ewm, R.id.tool_more };
		Class<?>[] screens = { MenuActivity.class, QuickMarkActivity.class, MoreToolActivity.class };
		for (int i = 0; i < opens.length; i++) {
			// touch sends only ACTION_DOWN, which is enough for the bottom bar to start its
			// screen.
			touch(screen.findViewById(opens[i]));
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		// The call and SMS dialogs use the QMOBILE and QSMS stored at the top of this test.
		touch(screen.findViewById(R.id.tool_callout));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.img_ok).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		touch(screen.findViewById(R.id.tool_smsout));
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.img_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		touch(screen.findViewById(R.id.tool_smsout));
		ShadowDialog.getLatestDialog().findViewById(R.id.img_ok).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000000", sms.getDataString());
		assertEquals("hello", sms.getStringExtra("sms_body"));

		BaseActivity.settings.edit().putInt("ISOK", 0).commit();
		touch(screen.findViewById(R.id.tool_shouye));
		assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
