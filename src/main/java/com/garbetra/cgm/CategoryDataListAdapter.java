/*
 * Adapts a list of category records to list rows that show only each category's title, inflating
 * the layout resource given at construction when no recycled view is supplied.
 */
package com.garbetra.cgm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryDataListAdapter extends ArrayAdapter<CategoryData> {
	
	Context mContext;
	int itemLayout;
	static int  num = 0;
	public CategoryDataListAdapter(Activity ctx, int layoutRes,
			ArrayList<CategoryData> objects){
		super(ctx, layoutRes, objects);
		mContext = ctx;
		itemLayout = layoutRes;

	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public CategoryData getItem(int position) {
			return super.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position itself is the row id, so ids shift whenever the list contents change.
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(itemLayout, parent, false);
		}
		// The layout given at construction must contain a view with id title; otherwise
		// findViewById returns null and setText throws.
		TextView title = (TextView) view
				.findViewById(R.id.title);
		CategoryData data = getItem(position);
		title.setText(data.title);
		return view;
	}
	
	@Override
	public void notifyDataSetChanged(){
    	super.notifyDataSetChanged();
    }

}
