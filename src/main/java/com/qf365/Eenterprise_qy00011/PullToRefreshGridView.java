package com.qf365.Eenterprise_qy00011;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid with a pull-down header that is not inside the grid: getView() hands it to the screen,
 * which places it above. A pull starts only while firstItemIndex, set by the screen, is 0.
 */
public class PullToRefreshGridView extends GridView {

	public int firstItemIndex = 0;
	private PullToRefreshHeader header;
	private OnRefreshListener refreshListener;

	public PullToRefreshGridView(Context context) {
		super(context);
		header = new PullToRefreshHeader(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullToRefreshHeader(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (header.onTouchEvent(event, firstItemIndex == 0) && refreshListener != null) {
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

	//头部不在网格里, 由界面自己放到网格上方
	public View getView() {
		return header.headView;
	}
}
