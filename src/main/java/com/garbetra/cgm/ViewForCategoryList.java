/*
 * Shows a two-level list: first the categories from DataManager, then, after a category is
 * clicked, the data items loaded under that category's target URL, where a further click opens a
 * MovieInfoBox. The mode and key are static, and updateListViews rebuilds the list adapter for
 * whichever mode is current. onCreateView must run before clicks or updates reach the list, since
 * it sets mListView and mTextView. update, called through UIUpdater, repeats the rebuild while the
 * fragment has an activity.
 */
package com.garbetra.cgm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewForCategoryList extends Fragment implements UIUpdater {
	private ListView mListView;
	private ArrayList<CategoryData> mCategoryList=null;
	private ArrayAdapter<CategoryData> mCategoryAdapter=null;
	private ArrayList<CGMData> mDataList=null;
	private ArrayAdapter<CGMData> mDataAdapter=null;
	/**
	 * Set by each constructor, so getObject returns the most recently created instance until it is
	 * destroyed, and null after.
	 */
	static ViewForCategoryList mThis=null;
	/**
	 * Static, so the mode and the key of the category shown are shared by all instances and
	 * outlive recreation of the fragment.
	 */
	static Modes mCurrentMode=Modes.CategoryList;
	/**
	 * Target URL of the clicked category, used as the key for both getDataList and mLoaders; it
	 * stays null until the first category click.
	 */
	private static String mKey=null;
	Modes mCurrentSection=Modes.CategoryList;
	TextView mTextView=null;
	/**
	 * Written by the scroll listener and reset to 0 when a category is opened, so a rebuild in
	 * data mode returns to the last seen row.
	 */
	int mCurrentFirstVisibleItem=0;
	int mVisibleItemCount=0;
	boolean isUpdateRunning=false;
	enum Modes {
		CategoryList,
		CategoryDataList
	}

	public ViewForCategoryList() {
		mThis=this;
	}
	static ViewForCategoryList getObject() {
		return mThis;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category, container, false);
		mTextView = (TextView) rootView.findViewById(R.id.section_label);
		mListView = (ListView) rootView.findViewById(R.id.listView1);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
				processOnListViewItemClick(parent,v,position,id);
			}

		});
		
		
		updateListViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// A destroyed fragment is released, so the static field keeps no old view or activity.
		if (mThis==this)
			mThis=null;
		super.onDestroy();
	}
	
	/**
	 * Synchronized on the fragment. In category mode, position indexes the category adapter: the
	 * mode flips to CategoryDataList, that category's list is fetched and shown with its loader's
	 * mIsAvailableNext flag, and the header shows its title. In data mode, position indexes the
	 * data adapter and the item opens in an info box.
	 */
	synchronized protected void processOnListViewItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (mCurrentMode==Modes.CategoryList) {
			mCurrentMode=Modes.CategoryDataList;
			mKey=mCategoryAdapter.getItem(position).targetURL;
			mDataList = DataManager.getDataManager(this.getActivity(),mThis).getDataList(mKey);
			mCurrentFirstVisibleItem=0;
			mVisibleItemCount=0;
			
			if (mDataList!=null && mDataList.size()>-1) {
				mDataAdapter= new CGMDataListAdapter(getActivity(),R.layout.movie_list_item,mDataList,
						DataManager.getDataManager(this.getActivity(),mThis).mLoaders.get(mKey).mIsAvailableNext);
				mListView.setAdapter(mDataAdapter);
			}
			mTextView.setText("\u25B6"+mCategoryAdapter.getItem(position).title);
		} else {
			if (mDataAdapter!=null) {
				CGMData data=mDataAdapter.getItem(position);
				MovieInfoBox movieInfo = new MovieInfoBox(getActivity(), data,null);
				movieInfo.show();
			}
		}
		
	}	
	

	private void updateListViews() {
		if (mCurrentMode==Modes.CategoryList) {
			// mTextView is null until onCreateView has run, so an earlier update leaves category
			// mode untouched.
			if ( (mTextView!=null)) {
				mTextView.setText("");
				mCategoryList=DataManager.getDataManager(getActivity(),this).getCategoryList();
				if (mCategoryList!=null) {
					mCategoryAdapter = new CategoryDataListAdapter(getActivity(),R.layout.category_list_item,mCategoryList);
					mListView.setAdapter(mCategoryAdapter);
				}
			}
			
		} else {
			mDataList = DataManager.getDataManager(getActivity(),this).getDataList(mKey);
			mDataAdapter= new CGMDataListAdapter(getActivity(),R.layout.movie_list_item,mDataList,
					DataManager.getDataManager(getActivity(),this).mLoaders.get(mKey).mIsAvailableNext);
			mListView.setAdapter(mDataAdapter);
			/*
			 * Scroll listView back to the first visible item recorded 
			 * by the scroll listener.
			 */
			mListView.setSelection(mCurrentFirstVisibleItem);
			// A new listener replaces the old one on each rebuild; it only records the position
			// for the next setSelection.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mCurrentFirstVisibleItem = firstVisibleItem;
				    mVisibleItemCount = visibleItemCount;
				}});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the mode goes into the bundle; mKey lives on in its static field.
		outState.putSerializable("CurrentMode", mCurrentMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void update() {
		// update can come while the fragment has no activity, and the rebuild needs one for
		// DataManager and the adapters.
		if (getActivity()!=null) {
			updateListViews();
		}
	}	
}
