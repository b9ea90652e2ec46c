/*
 * Passes each selection change of this gallery to a MenuActivity as an index into
 * ImageAdapter.IMAGES, so the menu's points follow the endlessly repeated banner pictures. The
 * listener is installed only by setImageActivity, so until that call no selection reaches the
 * menu.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The menu's banner gallery: when its selection changes it moves the menu's points along.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {
	private MenuActivity imageActivity;

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(MenuActivity activity) {
		imageActivity = activity;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// With three pictures, position 7 gives point 1.
				imageActivity.changePointView(position % ImageAdapter.IMAGES.length);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
