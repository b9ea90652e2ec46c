package com.qf365.Eenterprise_qy00011;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qf365.Enterprise_qy00011.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list and detail screens (J14-J19) and search (J5), driven as the menu and lists start them.
 * These screens are not put in a window: their lists are laid out here, tall enough for every row.
 */
public class ListJobsTest extends AppTest {
	static final String NO_DETAIL = "暂时无法获取详细内容！";
	static final List<String> QYDT_PAGE1 = Arrays.asList("Year end product sale", "Customer service hotline extended",
			"Interview with the general manager", "Office relocation notice", "Charity day with local school",
			"Product quality inspection passed", "Trade fair participation", "Team wins regional award",
			"Company website redesigned", "New product line announced");

	@Before
	public void companyInfoKnown() {
		// The stand-in answers the company-info query with ISOK 0, which would block every row click:
		// count that query as done so the screens don't ask for it.
		BaseActivity.refreshcount = 1;
	}

	@Test
	public void J14_newsList() throws Exception {
		ZixunActivity a = open(ZixunActivity.class, "title", "Company news", "mokuai", "qydt");
		ListView list = a.findViewById(R.id.company_news_refresh_list);
		assertToldOfRows(list);
		assertEquals(QYDT_PAGE1, waitRows(list, R.id.title, 10));
		assertEquals("2024年01月12日  09:30", text(row(list, 1), R.id.info));
		assertEquals(1, list.getFooterViewsCount());
		click(a.findViewById(R.id.loadMoreButton));
		List<String> all = waitRows(list, R.id.title, 12);
		assertEquals("Company founded a new branch office", all.get(11));
		assertEquals(0, list.getFooterViewsCount());
		pull(list);
		assertEquals(QYDT_PAGE1, waitRows(list, R.id.title, 10));
		assertEquals(1, list.getFooterViewsCount());

		Intent detail = clickRow(a, list, 10); // 103, no URL
		assertEquals(ZixunItemsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("qid"));
		assertEquals("qydt", detail.getStringExtra("mokuai"));
		assertEquals("New product line announced", detail.getStringExtra("QTITLE"));
		Intent web = clickRow(a, list, 3); // 110
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/news/110.html", web.getDataString());
		assertNoBrowserToast(a, list, 3);

		// Type 2 (hyzx): the menu passes the thumbnail layout; each row gets its downloaded picture.
		Intent i = intent(ZixunActivity.class, "title", "Industry news", "mokuai", "hyzx");
		i.putExtra("list_item_layout_id", R.layout.zixun_list_item_addimg);
		ZixunActivity b = Robolectric.buildActivity(ZixunActivity.class, i).create().start().resume().get();
		final ListView thumbs = b.findViewById(R.id.company_news_refresh_list);
		waitRows(thumbs, R.id.title, 4);
		waitFor(() -> shows(row(thumbs, 1), R.id.zixunlist_img, "blue") && shows(row(thumbs, 2), R.id.zixunlist_img, "green")
				&& shows(row(thumbs, 3), R.id.zixunlist_img, "red"));
		assertEquals(0, thumbs.getFooterViewsCount());
		assertFalse(recycledShows(thumbs, 4, R.id.zixunlist_img, "blue")); // 200 has no picture
	}

	@Test
	public void J14_cacheWhenServerFails() throws Exception {
		ZixunActivity a = open(ZixunActivity.class, "title", "Company news", "mokuai", "qydt");
		waitRows(a.findViewById(R.id.company_news_refresh_list), R.id.title, 10);
		online(false);
		ZixunActivity b = open(ZixunActivity.class, "title", "Company news", "mokuai", "qydt");
		assertToldOfRows(b.findViewById(R.id.company_news_refresh_list));
		assertEquals(QYDT_PAGE1, waitRows(b.findViewById(R.id.company_news_refresh_list), R.id.title, 10));
	}

	@Test
	public void J15_newsDetail() throws Exception {
		String[] extras = { "title", "Company news", "mokuai", "qydt", "qid", "103", "QTITLE", "New product line announced",
				"ADDTIME", "20240103093000" }; // the list's extras but QCONTENT, so the text shown must come from the server
		ZixunItemsActivity a = open(ZixunItemsActivity.class, extras);
		assertEquals("2024年01月03日  09:30", text(a, R.id.text_qydt_item_time));
		String content = "The company announced a new product line of energy saving valves.";
		waitText(a, R.id.text_qydt_item_content, content);
		online(false);
		waitText(open(ZixunItemsActivity.class, extras), R.id.text_qydt_item_content, content);
		extras[5] = "999";
		open(ZixunItemsActivity.class, extras);
		waitForToast(NO_DETAIL);
	}

	@Test
	public void J16_supplyList() throws Exception {
		ZixunSupperActivity a = open(ZixunSupperActivity.class, "title", "Products", "mokuai", "cpzs");
		final ListView list = a.findViewById(R.id.company_news_refresh_list);
		assertToldOfRows(list);
		assertEquals("Solenoid valve", waitRows(list, R.id.supper_title, 10).get(0));
		assertEquals("联系电话：13900000312", text(row(list, 1), R.id.supper_tel));
		assertEquals("价格面议", text(row(list, 1), R.id.supper_info));
		waitFor(() -> shows(row(list, 1), R.id.supper_img, "orange") && shows(row(list, 2), R.id.supper_img, "blue"));
		assertFalse(recycledShows(list, 10, R.id.supper_img, "orange")); // 303 has no picture

		Intent detail = clickRow(a, list, 2); // 311
		assertEquals(TupianItemsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("13900000311", detail.getStringExtra("tel"));
		assertEquals(server.url() + "pics/blue.png", detail.getStringExtra("QPICURL"));
		assertEquals("311", detail.getStringExtra("qid"));
		assertEquals("http://www.example.com/products/308.html", clickRow(a, list, 5).getDataString());
		assertNoBrowserToast(a, list, 5);
	}

	@Test
	public void J17_pictureGrid() throws Exception {
		TupianActivity a = open(TupianActivity.class, "title", "Honours", "mokuai", "qyry");
		final PullToRefreshGridView grid = a.findViewById(R.id.product_grid);
		View more = a.findViewById(R.id.loadMoreproductButton);
		assertEquals("Ten year anniversary", waitRows(grid, R.id.title, 10).get(0));
		final String[] pics = { "green", "red", "orange", "blue" }; // 412, 411, 410, 409, 408, ...
		waitFor(() -> {
			for (int p = 0; p < 10; p++) // the screen gives cell p's picture the id 100000 + p
				if (!shows(grid.getChildAt(p), 100000 + p, pics[p % 4]))
					return false;
			return true;
		});
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		assertEquals("ISO 9001 certificate", waitRows(grid, R.id.title, 12).get(11));
		assertEquals(View.GONE, more.getVisibility());
		pull(grid);
		assertToldOfRows(grid);
		waitRows(grid, R.id.title, 10);

		Intent detail = clickRow(a, grid, 0); // 412
		assertEquals(TupianItemsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("412", detail.getStringExtra("qid"));
		assertEquals("qyry", detail.getStringExtra("mokuai"));
		Intent web = clickRow(a, grid, 6); // 406
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/honors/406.html", web.getDataString());
		assertNoBrowserToast(a, grid, 6);
	}

	@Test
	public void J18_pictureDetail() throws Exception {
		final TupianItemsActivity a = open(TupianItemsActivity.class, "title", "Products", "mokuai", "cpzs", "qid", "302",
				"tel", "13900000302", "QTITLE", "Cast iron gate valve", "QPICURL", server.url() + "pics/green.png");
		assertEquals("联系电话：13900000302", text(a, R.id.text_industry_item_tel));
		waitText(a, R.id.text_industry_item_content, "Supply of cast iron gate valves for water works.");
		waitFor(() -> shows(a.getWindow().getDecorView(), R.id.img_industry_item, "green"));
		TupianItemsActivity b = open(TupianItemsActivity.class, "title", "Products", "mokuai", "cpzs", "qid", "305",
				"tel", "", "QTITLE", "PVC pipe fittings", "QPICURL", server.url() + "pics/red.png");
		assertEquals(View.GONE, b.findViewById(R.id.text_industry_item_tel).getVisibility());
	}

	@Test
	public void J19_singleDocument() throws Exception {
		OneDocumentActivity a = open(OneDocumentActivity.class, "title", "About us", "mokuai", "qyjs");
		waitText(a, R.id.text_industry_item_title, "About us");
		String text = text(a, R.id.text_industry_item_content);
		assertTrue(text, text.startsWith("Example Valve Co. makes and sells valves"));
		final View root = a.getWindow().getDecorView();
		waitFor(() -> shows(root, R.id.img_industry_item, "orange"));
		assertEquals("About us", BaseActivity.settings.getString("onedoc_qyjs_QTITLE", ""));
		assertEquals(server.url() + "pics/orange.png", BaseActivity.settings.getString("onedoc_qyjs_QPICURL", ""));

		online(false);
		final OneDocumentActivity b = open(OneDocumentActivity.class, "title", "About us", "mokuai", "qyjs");
		assertEquals("About us", text(b, R.id.text_industry_item_title));
		assertEquals(text, text(b, R.id.text_industry_item_content));
		waitFor(() -> shows(b.getWindow().getDecorView(), R.id.img_industry_item, "orange"));
		// Another single-document module has its own cache, still empty.
		assertEquals("暂无内容", text(open(OneDocumentActivity.class, "title", "History", "mokuai", "lsyg"), R.id.text_industry_item_title));

		BaseActivity.settings.edit().putString("onedoc_qyjs_URL", "http://www.example.com/about.html").commit();
		OneDocumentActivity c = open(OneDocumentActivity.class, "title", "About us", "mokuai", "qyjs");
		WebView wv = c.findViewById(R.id.wv);
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.text_industry_item_title).getVisibility());
		assertEquals("http://www.example.com/about.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void J5_search() throws Exception {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class,
				intent(SearchActivity.class, SearchManager.QUERY, "product").setAction(Intent.ACTION_SEARCH)).create().start().resume().get();
		ListView list = a.findViewById(R.id.search_result_list);
		assertToldOfRows(list);
		List<String> titles = waitRows(list, R.id.title, 10);
		assertEquals(Arrays.asList("About us", "Innovation prize", "Best product of the year"), titles.subList(0, 3));
		assertEquals(1, list.getFooterViewsCount());
		click(a.findViewById(R.id.loadMoreButton));
		assertEquals("New product line announced", waitRows(list, R.id.title, 11).get(10));
		assertEquals(0, list.getFooterViewsCount());

		Intent pic = clickRow(a, list, 2); // 410, qyry
		assertEquals(TupianItemsActivity.class.getName(), pic.getComponent().getClassName());
		assertEquals("410", pic.getStringExtra("qid"));
		assertEquals("qyry", pic.getStringExtra("mokuai"));
		Intent news = clickRow(a, list, 9); // 112, qydt
		assertEquals(ZixunItemsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("112", news.getStringExtra("qid"));
		assertEquals("qydt", news.getStringExtra("mokuai"));
		waitText(start(ZixunItemsActivity.class, news), R.id.text_qydt_item_content,
				"Discounts on the whole catalogue until the end of December.");
	}

	@Test
	public void isokZeroBlocksRowClicks() throws Exception {
		ZixunSupperActivity a = open(ZixunSupperActivity.class, "title", "Products", "mokuai", "cpzs");
		ListView list = a.findViewById(R.id.company_news_refresh_list);
		waitRows(list, R.id.supper_title, 10);
		BaseActivity.settings.edit().putInt("ISOK", 0).commit();
		assertNull(clickRow(a, list, 1));
		assertEquals("您所使用的软件已经过期!", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	static <T extends Activity> T open(Class<T> cls, String... extras) {
		return Robolectric.buildActivity(cls, intent(cls, extras)).create().start().resume().get();
	}

	/** Waits until the list shows n rows, and returns the texts of their id views in order. */
	static List<String> waitRows(final AbsListView list, final int id, final int n) throws Exception {
		final List<String> shown = new ArrayList<>();
		waitFor(() -> {
			layout(list);
			shown.clear();
			for (int c = 0; c < list.getChildCount(); c++) {
				TextView t = list.getChildAt(c).findViewById(id);
				if (t != null)
					shown.add(t.getText().toString());
			}
			return shown.size() == n;
		});
		waitFor(() -> true); // the worker goes on after the rows change: let it end, then lay out what it changed
		layout(list);
		return shown;
	}

	/**
	 * Lets the screen's workers load while the main looper stands still: the list must still count
	 * the rows that its adapter has told it of. (A ListView that lays out rows that it was not told
	 * of throws.)
	 */
	static void assertToldOfRows(AbsListView list) throws Exception {
		while (appBusy())
			Thread.sleep(10);
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/**
	 * Binds the first row's view again, to the row at position, before its picture download ends
	 * (as scrolling does); whether the view then shows the first row's picture pic.
	 */
	static boolean recycledShows(AbsListView list, int position, int id, String pic) throws Exception {
		View v = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(position, v, list);
		waitFor(() -> true);
		return shows(v, id, pic);
	}

	/** With no app to open web pages, a click on the URL row at position shows the failure toast. */
	static void assertNoBrowserToast(Activity a, AbsListView list, int position) {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickRow(a, list, position);
		assertEquals("暂时无法获取内容！", ShadowToast.getTextOfLatestToast());
	}

	static void layout(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	static View row(AbsListView list, int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void waitText(final Activity a, final int id, final String want) throws Exception {
		waitFor(() -> want.equals(text(a, id)));
	}

	/** Clicks the row at position as the list counts it; the activity then started, or null. */
	static Intent clickRow(Activity a, AbsListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Whether the image view with id under v shows the stand-in's picture pic, as downloaded (not the mrt placeholder). */
	static boolean shows(View v, int id, String pic) throws Exception {
		ImageView iv = v == null ? null : (ImageView) v.findViewById(id);
		Drawable d = iv == null ? null : iv.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap()
				== BaseActivity.imageCacheManager.downlaodImage(new URL(server.url() + "pics/" + pic + ".png"));
	}

	/** A pull far enough down from the top, then release: the list's refresh gesture. */
	static void pull(View list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 600, 0));
	}
}
