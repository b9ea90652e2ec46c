/*
 * Holds the pull-down header's views and a four-state machine that the list and the grid drive
 * from their touch events. onTouchEvent records a start point only while the owner reports it is
 * at the top. It turns the vertical drag into a top padding that slides the header in, and reports
 * a release past the header's height. setState alone maps a state onto the arrow, the progress
 * bar, the tip text and the padding, and the owner sets DONE again when its refresh ends.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qf365.Enterprise_qy00011.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The pull-down header of PullToRefreshListView and PullToRefreshGridView: its views, its state
 * and the pull gesture.
 */
class PullToRefreshHeader {

	static final int RELEASE_TO_REFRESH = 0;
	static final int PULL_TO_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int DONE = 3;
	/**
	 * The drag is divided by this, so the finger moves three pixels for each pixel the header
	 * shows.
	 */
	private static final int RATIO = 3;

	final View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int startY;
	private boolean isRecorded = false;
	private int state = DONE;

	PullToRefreshHeader(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured once without constraints because the header is not laid out yet. Its height
		// both hides it, as a negative top padding, and sets how far a pull must go.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(spec, spec);
		headContentHeight = headView.getMeasuredHeight();
		setState(DONE);
	}

	/** Follows the touch; true when it releases a pull far enough to refresh now. */
	boolean onTouchEvent(MotionEvent event, boolean atTop) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (atTop) {
				isRecorded = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			if (!isRecorded && atTop) {
				isRecorded = true;
				startY = y;
			}
			if (isRecorded && state != REFRESHING) {
				// With a measured height of 60, a drag of 180 px gives d = 60 and
				// RELEASE_TO_REFRESH, while 150 px gives 50 and PULL_TO_REFRESH. The floor of 10
				// keeps a header measured at zero height from triggering on the slightest pull.
				int d = (y - startY) / RATIO;
				if (d > 0) {
					setState(d >= Math.max(headContentHeight, 10) ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, d - headContentHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				return true;
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		return false;
	}

	//把状态反映到头部的各个控件上
	void setState(int s) {
		state = s;
		arrowImageView.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		if (s == RELEASE_TO_REFRESH) {
			tipsTextView.setText("松开刷新");
		} else if (s == REFRESHING) {
			tipsTextView.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
		} else {
			tipsTextView.setText("下拉刷新");
			if (s == DONE) {
				headView.setPadding(0, -headContentHeight, 0, 0);
			}
		}
	}

	void setLastUpdated() {
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}
}
