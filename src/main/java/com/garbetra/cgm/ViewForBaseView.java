/*
 * Abstract base for fragments that each show one list of CGMData, picked from DataManager by
 * getKey(). Each rebuild makes a fresh adapter from that list and from the matching loader's
 * mIsAvailableNext. It then restores the scroll position saved by the scroll listener. Tapping a
 * row opens a MovieInfoBox for that entry, and update() runs the same rebuild.
 */
package com.garbetra.cgm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class ViewForBaseView extends Fragment implements UIUpdater {

	private static final int PLUS_ONE_REQUEST_CODE = 0;
	/**
	 * Holds the most recently created view, until it is destroyed, and is passed to MovieInfoBox.
	 */
	static ViewForBaseView mThis = null;
	/**
	 * Advanced in onActivityResult, only for results with request code 1.
	 */
	static int mCount = 0;
	private ArrayList<CGMData> mDataList = null;
	private CGMDataListAdapter mDataAdapter = null;
	private ListView mListView = null;

	int mCurrentFirstVisibleItem = 0;
	int mVisibleItemCount = 0;
	boolean isUpdateRunning = false;

	public abstract String getKey();

	/**
	 * Uses request code 1, the code onActivityResult checks for.
	 */
	public static void callBack_GooglePlay(String detailUrl,
			ViewForBaseView object) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(detailUrl));
		object.startActivityForResult(intent, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set on every view creation, so the newest fragment wins.
		mThis = this;
		View rootView = inflater.inflate(R.layout.fragment_main_dummy,
				container, false);
		mListView = (ListView) rootView.findViewById(R.id.listView1);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Uses the adapter's item at the tapped position, which matches the list given to
				// it.
				final CGMData data = mDataAdapter.getItem(position);
				MovieInfoBox box = new MovieInfoBox(getActivity(), data, mThis);
				box.show();
			}
		});

		updateListViews();
		return rootView;
	}

	public void updateListViews() {
		if (getActivity() != null) {
			// Both lookups register this fragment as the updater DataManager is handed.
			mDataList = DataManager.getDataManager(getActivity(), this)
					.getDataList(getKey());
			// A loader must already be stored under getKey(); its mIsAvailableNext tells the
			// adapter whether more pages may follow.
			MarketDataLoader loader = DataManager
					.getDataManager(getActivity(), this).mLoaders.get(getKey());
			mDataAdapter = new CGMDataListAdapter(getActivity(),
					R.layout.movie_list_item, mDataList,
					loader.mIsAvailableNext);
			mListView.setAdapter(mDataAdapter);
			// The adapter is replaced, so the first visible row saved by onScroll is reapplied to
			// keep the user's place.
			mListView.setSelection(mCurrentFirstVisibleItem);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mCurrentFirstVisibleItem = firstVisibleItem;
					mVisibleItemCount = visibleItemCount;
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}
			});
		}
	}

	private void DialogSimple() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
		alt_bld.setMessage("Do you want to close this window ?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Action for 'NO' Button
						dialog.cancel();
					}
				});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle("Title");
		// Icon for AlertDialog
		alert.setIcon(R.drawable.icon);
		alert.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The && short-circuits, so mCount increases only when requestCode is 1.
		if (requestCode == 1 && mCount++ % 10 == 0) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void update() {
		updateListViews();
	}

	@Override
	public void onDestroy() {
		// Cleared only if no newer fragment has replaced it, so a live view keeps its reference.
		if (mThis == this)
			mThis = null;
		super.onDestroy();
	}
}
