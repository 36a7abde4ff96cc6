/*
 * Process-wide singleton that serves movie lists per menu key and the category list, reading the
 * SQLite cache first and starting background loaders when the cache is empty. It keeps one
 * MarketDataLoader per menu in mLoaders. getDataList either reuses cached rows, starts that
 * loader, or replaces a finished loader with a copy that continues from its saved start position.
 * Each load is paired with a Waiter that gets the current context and UI updater.
 */
package com.garbetra.cgm;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataManager {
	public static int TOP_SELLING_PAID = 1;
	public static String BASE_URL = "https://play.google.com/store/movies/";
	
	static DataManager mDataManager = null;
	Hashtable<String, MarketDataLoader> mLoaders = null;
	ArrayList<CategoryData> mCategoryList = null;
	Context mContext = null;
	UIUpdater mUpdater = null;
	
	CGMDataDB mDB = null;
	
	private DataManager(Context context, UIUpdater updater){
		mContext = context;
		mUpdater = updater;
		mLoaders = new Hashtable<String, MarketDataLoader>();
		mCategoryList = new ArrayList<CategoryData>();
		mDB = new CGMDataDB(mContext);
	}
	
	/**
	 * Later calls keep the existing instance but swap in the new context and updater, so the
	 * latest caller receives UI updates; the database helper stays bound to the first context.
	 */
	public static DataManager getDataManager(Context context, UIUpdater updater){
		if(mDataManager == null){
			mDataManager = new DataManager(context, updater);
		}else{	
			mDataManager.mUpdater = updater;
			mDataManager.mContext = context;
		}
		return mDataManager;
	}
	
	/**
	 * Cancels and clears every loader and forgets it, so the next getDataList for any menu begins
	 * with a new loader.
	 */
	public void clearDataList(){
		
		for(Enumeration<MarketDataLoader> e = mLoaders.elements(); e.hasMoreElements();){
			MarketDataLoader loader = e.nextElement();
			loader.cancel(true);
			loader.clear();
		}
		mLoaders.clear();
	}
	
	
	public synchronized ArrayList<CGMData> getDataList(String menu){
		MarketDataLoader dataLoader = mLoaders.get(menu);
		Waiter waiter = new Waiter();
		if(dataLoader == null){
			dataLoader = new MarketDataLoader(this, menu, waiter, mDB);
			mLoaders.put(menu, dataLoader);
		}
		int size = dataLoader.getDataList().size();
		// The cache is read only while the loader holds no rows; up to MarketDataLoader.MAX_DATA
		// rows from rank 0 are used directly, and only an empty read starts a network load.
		if(size < 1){
			ArrayList<CGMData> list = mDB.getList(menu, 0, MarketDataLoader.MAX_DATA);
			if(list.size() < 1 ) {
				loadDataPartiallyAsync(dataLoader, menu, waiter);
			}
			else
				dataLoader.setDataList(list);
		}
		else if(dataLoader.mIsAvailableNext){
			loadDataPartiallyAsync(dataLoader, menu, waiter);
		}
		return dataLoader.getDataList();
		
	}
	
	private void loadDataPartiallyAsync(MarketDataLoader dataLoader, String menu, Waiter waiter){
		// A pending loader is started once; a running one matches neither branch, so no second
		// load starts for the same menu.
		if(dataLoader.getStatus() == AsyncTask.Status.PENDING){
			if(dataLoader.mIsAvailableNext){
				dataLoader.getAllList(dataLoader.mStart);
				waiter.wait(mContext, mUpdater);
			}
		}else if(dataLoader.getStatus() == AsyncTask.Status.FINISHED){
			if(dataLoader.mIsAvailableNext == false) return;
			// a finished task cannot be re-run, so continue with a fresh loader
			MarketDataLoader newLoader = new MarketDataLoader(this, menu, waiter, mDB);
			// The new loader takes the old loader's data through dataCopy, resumes at the old
			// mStart and then takes its place in mLoaders.
			newLoader.dataCopy(dataLoader);
			newLoader.getAllList(dataLoader.mStart);
			waiter.wait(mContext, mUpdater, 50000);
			mLoaders.remove(menu);
			mLoaders.put(menu, newLoader);
		}
	}
	
	public ArrayList<CategoryData> getCategoryList(){
		// Categories are fetched only while the in-memory list is empty. The database table is
		// tried first; the helper clears it once its stamp is over a day old. Otherwise
		// CategoryLoader fetches them, and its onPostExecute assigns a new list object, so the
		// list returned here does not receive those rows.
		if(mCategoryList.size() <  1){
			ArrayList<CategoryData> list = mDB.getCategory();
			if(list.size() > 0){
				mCategoryList.addAll(list);
			}
			else{
				Waiter waiter = new Waiter();
				CategoryLoader cloader = new CategoryLoader(this, waiter, mDB);
				cloader.execute();
				waiter.wait(mContext, mUpdater);
			}
		}
		return mCategoryList;
	}

}
