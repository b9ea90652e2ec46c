/*
 * Supplies the banner views for the gallery. It reports Integer.MAX_VALUE items and maps each
 * position onto IMAGES by its remainder, so any position yields one of the three pictures. A view
 * the gallery hands back is reused rather than inflated again.
 */
package com.qf365.Eenterprise_qy00011;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qf365.Enterprise_qy00011.R;

/**
 * The banner pictures of the menu's gallery, repeated without end so that selecting the next
 * position always goes round them.
 */
public class ImageAdapter extends BaseAdapter {
	public static final int[] IMAGES = { R.drawable.sylb_1, R.drawable.sylb_2, R.drawable.sylb_3 };
	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// A count this large lets the gallery scroll on practically without end; position 7 maps
		// to IMAGES[1].
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return IMAGES[position % IMAGES.length];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.gallery_image);
		image.setImageResource(IMAGES[position % IMAGES.length]);
		return convertView;
	}
}
