/*
 * Adapts a list of movie entries to list rows, and can add one extra trailing row that shows a
 * loading view. When the progress flag is set, getCount reports one more than the backing list,
 * getItem returns null for that last position, and getItemViewType marks it as type 1. getView
 * uses that type to choose the loading layout instead of the movie layout. Movie rows get their
 * picture through the adapter's ImageLoader, and their price and rating are formatted from the
 * record.
 */
package com.garbetra.cgm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;

public class CGMDataListAdapter extends ArrayAdapter<CGMData> {

	Context mContext;
	int itemLayout;
	public ImageLoader mImageLoader;
	public boolean mHasProgressBar = false;
	ProgressBar mProgress = null;

	public CGMDataListAdapter(Activity ctx, int layoutRes,
			ArrayList<CGMData> objects, boolean progressbar) {
		super(ctx, layoutRes, objects);
		mContext = ctx;
		itemLayout = layoutRes;
		mImageLoader = new ImageLoader(mContext.getApplicationContext());
		mHasProgressBar = progressbar;

	}

	@Override
	public int getCount() {
		// With a progress row, a backing list of 10 items reports 11 positions, and the last one
		// is the loading row.
		return (mHasProgressBar) ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public CGMData getItem(int position) {
		// Position getCount()-1 is the loading row and has no data, so null is returned for it;
		// with 10 items, position 10 gives null.
		if (mHasProgressBar)
			return (position < getCount() - 1) ? super.getItem(position) : null;
		else
			return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle movie rows and the loading row separately, so
		// getView is handed a recycled view of the matching layout.
		return (mHasProgressBar) ? 2 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 marks the trailing progress row
		return ((mHasProgressBar) && (position >= getCount() - 1)) ? 1 : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (getItemViewType(position) == 0) {
				view = inflater.inflate(R.layout.movie_list_item, parent, false);
			} else {
				view = inflater.inflate(R.layout.movie_list_onload_item, parent,
						false);
			}
		}
		// The type is checked again because a recycled view skips the inflation branch but still
		// needs its fields filled.
		if (getItemViewType(position) == 0) {
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView category = (TextView) view.findViewById(R.id.category);
			TextView price = (TextView) view.findViewById(R.id.price);
			TextView rating = (TextView) view.findViewById(R.id.rating);
			RatingBar rb = (RatingBar) view.findViewById(R.id.ratingbar);
			CGMData data = getItem(position);
			mImageLoader.DisplayImage(data.imageURL, image);
			title.setText(data.title);
			category.setText(data.category);

			// Formats with the default locale's currency, so 3.99 shows as $3.99 in a US locale.
			String priceStr = NumberFormat.getCurrencyInstance().format(
					data.price);
			price.setText(priceStr);
			price.setTextColor(Color.BLUE);

			// The stored rating is divided by 20 for the bar and by 10 for the text; a stored 84
			// gives a bar value of 4.2 and the text (8.4).
			rb.setRating(data.rating / 20);
			String ratingStr = "(" + String.format("%.1f", data.rating / 10)
					+ ")";
			rating.setText(ratingStr);
		} else {
			// A clickable loading row consumes taps itself, so they do not reach the list as item
			// clicks.
			view.setClickable(true);
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
