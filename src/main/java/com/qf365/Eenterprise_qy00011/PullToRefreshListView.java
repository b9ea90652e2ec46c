package com.qf365.Eenterprise_qy00011;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list with a pull-down header as its first row (so rows count from position 1): pulling it
 * down far enough and releasing calls OnRefreshListener.onRefresh().
 */
public class PullToRefreshListView extends ListView {

	private PullToRefreshHeader header;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new PullToRefreshHeader(context);
		addHeaderView(header.headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (header.onTouchEvent(event, getFirstVisiblePosition() == 0) && refreshListener != null) {
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(event);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void onRefreshComplete() {
		header.setState(PullToRefreshHeader.DONE);
		header.setLastUpdated();
	}

	/** Back to normal after a failed or empty load. */
	public void hideview() {
		header.setState(PullToRefreshHeader.DONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		header.setLastUpdated();
		super.setAdapter(adapter);
	}
}
