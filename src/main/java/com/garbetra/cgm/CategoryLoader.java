/*
 * Fetches the store's top movies page on a background thread, parses it with the Jericho HTML
 * parser and collects movie category links into a list. doInBackground downloads the page from
 * DataManager.BASE_URL plus top and hands it to loadCategory. On success, onPostExecute runs on
 * the UI thread: it publishes the list to the DataManager, replaces the category table through the
 * database helper, stamps the category refresh time and closes the waiter. After a download
 * failure nothing is stored and the waiter is not closed.
 */
package com.garbetra.cgm;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class CategoryLoader extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Filled by the parsing methods during doInBackground and handed to the DataManager and the
	 * database in onPostExecute.
	 */
	ArrayList<CategoryData> mCategoryList = null;
	DataManager mDataManager = null;
	Waiter mWaiter = null;
	CGMDataDB mDB = null;

	public CategoryLoader(DataManager manager, Waiter waiter, CGMDataDB db) {
		mCategoryList = new ArrayList<CategoryData>();
		mDataManager = manager;
		mWaiter = waiter;
		mDB = db;
	}

	protected Context getContext() {
		return mDB.m_context;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Only a successful download yields true, because both parse methods return true in every
		// case.
		if (result) {
			mDataManager.mCategoryList = mCategoryList;
			// Storing the list and then calling updateDataInfo makes the database helper treat the
			// cached categories as current for the next 24 hours; an empty list leaves the old
			// table rows in place.
			mDB.insertCategoryData(mCategoryList);
			mDB.updateDataInfo(CGMDataDB.CATEGORY);
			if (mWaiter != null)
				mWaiter.close();
		}

		super.onPostExecute(result);
	}

	/**
	 * Scans divs whose class is exactly action-bar-container and keeps each leaf-submenu-link
	 * anchor whose href starts with /store/movies, building the same kind of target path as
	 * loadCategory but without TV or age handling.
	 */
	protected Boolean loadCategory_kr(Source _source) {

		List<Element> divList = _source.getAllElements("div");
		for (Element e : divList) {
			Attribute at = e.getAttributes().get("class");
			if (at != null && at.getValue().equals("action-bar-container")) {
				List<Element> cList = e.getAllElements("a");
				for (Element ce : cList) {
					Attributes cattr = ce.getAttributes();
					Attribute cat = cattr.get("class");
					if (cat != null
							&& cat.getValue().equals("leaf-submenu-link")
							&& cattr.get("href").getValue().toString()
									.startsWith("/store/movies")) {
						CategoryData cdata = new CategoryData();
						cdata.id = cattr.get("href").getValue().toString();
						cdata.title = cattr.get("title").getValue().toString();

						String tmpid = cdata.id.replace("/store/movies/", "");
						cdata.targetURL = tmpid
								+ "/collection/topselling_paid";
						mCategoryList.add(cdata);
						System.out.println("ccc " + cdata.id + " : " + cdata.title + " : " + cdata.targetURL);
					}
				}

			}
		}

		return true;
	}

	protected Boolean loadCategory(Source _source) {

		List<Element> divList = _source.getAllElements("div");
		for (Element e : divList) {
			Attribute at = e.getAttributes().get("class");
			// Only a div whose class attribute equals action-bar movies exactly is scanned; a div
			// with extra classes is skipped.
			if (at != null && at.getValue().equals("action-bar movies")) {
				List<Element> cList = e.getAllElements("a");
				// Once the TV menu link has been seen, every later link in the same div gets a
				// (TV) suffix on its title, so link order decides which categories count as TV.
				boolean tvFlag = false;
				for (Element ce : cList) {
					Attributes cattr = ce.getAttributes();
					Attribute cat = cattr.get("class");
					if (cat != null && cat.getValue().endsWith("-submenu-link")) {

						String categoryID = cattr.get("href").getValue()
								.toString();
						// The top-level movie category is left out, and the TV link itself only
						// sets the flag and is not listed.
						if (categoryID.startsWith("/store/movies")
								&& !categoryID
										.equals("/store/movies/category/MOVIE")) {
							System.out.println("aaaaa : " + categoryID);
							if(categoryID.equals("/store/movies/category/TV")){
								tvFlag = true;
								continue;
							}
							CategoryData cdata = new CategoryData();
							cdata.id = cattr.get("href").getValue().toString();
							cdata.title = (tvFlag)?cattr.get("title").getValue().toString() + "(TV)" : cattr.get("title").getValue()
									.toString();
							// Href /store/movies/category/DRAMA becomes targetURL
							// category/DRAMA/collection/topselling_paid.
							String tmpid = cdata.id.replace("/store/movies/", "");
							cdata.targetURL = tmpid
									+ "/collection/topselling_paid";
							// Because the suffix is appended after the href, an age marker ends up
							// in the middle of targetURL, so it is moved to the end:
							// category/X?age=AGE_RANGE2/collection/topselling_paid becomes
							// category/X/collection/topselling_paid?age=2. If none of the three
							// markers is found, the link is skipped.
							if(cdata.targetURL.indexOf("?age=AGE_RANGE") > -1){
								if(cdata.targetURL.indexOf("?age=AGE_RANGE1") > -1){
									cdata.targetURL += "?age=1";
									cdata.targetURL = cdata.targetURL.replace("?age=AGE_RANGE1", "");
								}
								else if(cdata.targetURL.indexOf("age=AGE_RANGE2") > -1){
									cdata.targetURL += "?age=2";
									cdata.targetURL = cdata.targetURL.replace("?age=AGE_RANGE2", "");
								}
								else if(cdata.targetURL.indexOf("age=AGE_RANGE3") > -1){
									cdata.targetURL += "?age=3";
									cdata.targetURL = cdata.targetURL.replace("?age=AGE_RANGE3", "");
								}
								else
									continue;
							}
							mCategoryList.add(cdata);
							System.out.println("bbbb " + cdata.id + " :  " + cdata.title);
						}
					}
				}

			}
		}

		return true;
	}

	/**
	 * Adds the category only if no listed category has the same title, and reports whether it was
	 * added; duplicates are judged by title, not by href.
	 */
	protected boolean checkAndAdd(CategoryData data) {
		boolean result = true;
		for (CategoryData e : mCategoryList) {
			if (e.title.equals(data.title)) {
				result = false;
				break;
			}
		}
		if (result) {
			mCategoryList.add(data);
		}

		return result;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Source source;
		try {
			// The page URL is the movies base URL with top appended; a malformed URL and a network
			// error both end the task with false.
			source = new Source(new URL(DataManager.BASE_URL + "top"));
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}

		return loadCategory(source);		
	}
}
