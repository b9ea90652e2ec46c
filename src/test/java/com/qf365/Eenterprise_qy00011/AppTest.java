package com.qf365.Eenterprise_qy00011;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qf365.Enterprise_qy00011.R;
import com.superbearman6.imagecachetatics.ImageCacheManager;
import com.zalrafen.server.InterfaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** Starts the server stand-in once and resets the app's shared state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static InterfaceServer server;
	static int tests;

	@Before
	public void resetApp() throws Exception {
		if (server == null)
			server = InterfaceServer.start(0);
		online(true);
		// The menu's double-click guard reads this clock: move past the clicks of earlier tests.
		ShadowSystemClock.advanceBy(Duration.ofHours(++tests));
		BaseActivity.QUERY_QIYEXINXI_LASTTIME = 0;
		BaseActivity.QUERY_SMS_LASTTIME = 0;
		BaseActivity.refreshcount = 0;
		BaseActivity.settings = RuntimeEnvironment.getApplication().getSharedPreferences(
				RuntimeEnvironment.getApplication().getString(R.string.app_name), 0);
		BaseActivity.settings.edit().clear().commit();
		BaseActivity.app_clientid = RuntimeEnvironment.getApplication().getString(R.string.app_clientid);
		BaseActivity.imageCacheManager = ImageCacheManager.getImageCacheService(RuntimeEnvironment.getApplication(), 2, "memory");
		BaseActivity.dbHelper = new MyDataBase(RuntimeEnvironment.getApplication(), "qf_cache_db", null, 1);
		BaseActivity.dbRead = BaseActivity.dbHelper.getReadableDatabase();
		BaseActivity.dbwrite = BaseActivity.dbHelper.getWritableDatabase();
		QuickMarkActivity.bitmap = null;
		QuickMarkActivity.curr_ewm_str = "";
	}

	/** Waits for the app's worker threads of this test, so that none of them writes into the next. */
	@After
	public void settle() throws Exception {
		long end = System.nanoTime() + 20000000000L;
		while ((appBusy() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		BaseActivity.dbHelper.close();
	}

	static boolean appBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			// A thread that the app has just started shows no frames yet.
			if (stack.length == 0 && thread.getKey().getName().startsWith("Thread-"))
				return true;
			// The menu's heartbeat thread lasts as long as its menu: it is the one that the app's code starts from.
			if (thread.getKey() == Thread.currentThread() || stack.length == 0
					|| stack[stack.length - 1].getClassName().startsWith("com.qf365"))
				continue;
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith("com.qf365")) {
					// A worker in runOnUiThreadAndWait waits for the main looper while that has work queued.
					if (!frame.getMethodName().equals("runOnUiThreadAndWait") || shadowOf(Looper.getMainLooper()).isIdle())
						return true;
					break;
				}
		}
		return false;
	}

	/** Points the app at the stand-in, or at a port where nothing listens. */
	static void online(boolean up) {
		System.setProperty("zalrafen.server", up ? server.url() : "http://127.0.0.1:9/");
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent intent(Class<?> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/**
	 * Runs the main looper until the app's worker threads have brought about cond. It runs only
	 * while none of them is busy, so that it sees each of their steps whole.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.nanoTime() + 15000000000L;
		while (true) {
			while (appBusy() && System.nanoTime() < end)
				Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (cond.call())
				return;
			if (System.nanoTime() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The text of the TextView id in an activity or a view. */
	static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void click(View view) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		view.performClick();
	}

	static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
