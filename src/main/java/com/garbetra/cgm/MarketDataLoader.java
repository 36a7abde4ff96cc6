package com.garbetra.cgm;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Attribute;
import net.htmlparser.jericho.Attributes;
import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

/**
 * Loads one page of listing HTML per run, parses it into mDataBuff and, back on the UI thread,
 * copies the entries at or below the price filter into mDataList. An AsyncTask runs only once, so
 * each further page runs on a fresh loader created in onPostExecute.
 */
public class MarketDataLoader extends AsyncTask<String, Void, Boolean> {
	public static int LOAD_STEP = 20;
	public static int MIN_LOAD_STEP = 10;
	public static int MAX_DATA = 1000;
	private ArrayList<CGMData> mDataList = new ArrayList<CGMData>();
	private ArrayList<CGMData> mDataBuff = new ArrayList<CGMData>();
	// the page's entries for mDataList, which a screen may hold, so only the UI thread adds them
	private ArrayList<CGMData> mNewData = new ArrayList<CGMData>();
	String mBaseUrl = null;
	String mMenu = null;
	CGMDataDB mDB = null;
	DataManager mDataManager = null;

	public int mStart = 0;
	Waiter mWaiter = null;
	boolean mIsAvailableNext = true;
	boolean isLoadAll = false;

	public MarketDataLoader(DataManager manager, String menu, Waiter waiter,
	        CGMDataDB db) {
		mBaseUrl = DataManager.BASE_URL + menu;
		// Adds "start" with ? or &, depending on whether the menu already has a query. For
		// example, "x" becomes "x?start=" and "x?a=1" becomes "x?a=1&start=".
		mBaseUrl += mBaseUrl.indexOf("?") < 0 ? "?start=" : "&start=";
		mMenu = menu;
		mWaiter = waiter;
		mDB = db;
		mDataManager = manager;
	}

	/**
	 * Appends rather than replaces, so the next loader carries everything gathered so far.
	 */
	public void dataCopy(MarketDataLoader dataLoader) {
		mDataBuff.addAll(dataLoader.mDataBuff);
		mDataList.addAll(dataLoader.mDataList);
	}

	public void clear() {
		// a cancelled task may still be working on mDataBuff
		synchronized (mDataBuff) {
			mDataBuff.clear();
		}
		mDataList.clear();
	}

	/**
	 * Seeds the loader from a list already held. mStart moves past it, only entries within the
	 * price filter become visible, and no further page is offered.
	 */
	public void setDataList(ArrayList<CGMData> list) {
		mDataBuff.addAll(list);
		mStart += list.size();
		for (CGMData data : list) {
			if (data.price <= PriceFilter.getFilterPrice())
				mDataList.add(data);
		}
		mIsAvailableNext = false;
	}

	/**
	 * execute may be called only once per instance; a second call throws IllegalStateException.
	 */
	public void getNextList(int currentListSize) {
		mStart = currentListSize;
		this.execute(String.valueOf(mStart), String.valueOf(LOAD_STEP));
	}

	/**
	 * A count of 0 makes doInBackground load everything, one page per task.
	 */
	public void getAllList(int currentListSize) {
		mStart = currentListSize;
		this.execute(String.valueOf(mStart), String.valueOf(0));
	}

	public ArrayList<CGMData> getDataList() {
		return mDataList;
	}

	public void getPreList() {
		this.execute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Boolean result = true;
		int num = LOAD_STEP;
		// With no params, loading restarts from 0 only while fewer than LOAD_STEP items are held.
		// Otherwise mStart keeps its value.
		if (params.length == 0 && mDataList.size() < LOAD_STEP) {
			System.out.println("PreLoading~~~~~~~~~~~~~~~~~~~~~~~~~~");
			mStart = 0;
		} else if (params.length == 2) {
			System.out.println("NextLoading~~~~~~~~~~~~~~~~~~~~~~~~~~");
			mStart = Integer.parseInt(params[0]);
			num = Integer.parseInt(params[1]);
			// a requested count of 0 means "load everything", step by step
			if(num == 0) {
				num = LOAD_STEP;
				isLoadAll = true;
			}
		}
		int start = mDataList.size();
		if (result) {
			result = loadAndParse(mBaseUrl + mStart + "&num=" + num);
			// The loop below ranks entries from the previous start onward. For example, mStart 20
			// becomes 40 and ranking begins at index 20.
			mStart += LOAD_STEP;
			synchronized (mDataBuff) {
				for (int i = mStart - LOAD_STEP; i < mDataBuff.size(); i++) {
					CGMData data = mDataBuff.get(i);
					// rank is the position in mDataBuff. Entries above the price are dropped, so
					// ranks in mDataList can have gaps.
					data.rank = i;
					if (data.price <= PriceFilter.getFilterPrice())
						mNewData.add(data);
				}
			}
		}
		// The buffer is stored only once paging ends: on a repeated first item, an empty page or a
		// load error.
		if (!result) {
			synchronized (mDataBuff) {
				mDB.insertCGMData(mDataBuff, mMenu);
				mDB.updateDataInfo(mMenu);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mDataList.addAll(mNewData);
		if (mWaiter != null)
			mWaiter.close();
		// Runs on the UI thread. The new loader replaces this one in DataManager under the same
		// menu, so later lookups find it.
		if (result) {
			// continue loading the next page with a fresh task
			MarketDataLoader newLoader = new MarketDataLoader(mDataManager,
			        mMenu, mWaiter, mDB);
			newLoader.dataCopy(this);
			newLoader.getAllList(mStart);
			mWaiter.wait(null, mDataManager.mUpdater, 500);
			mDataManager.mLoaders.remove(mMenu);
			mDataManager.mLoaders.put(mMenu, newLoader);
		}

		// false means paging has ended, and the list adapter is told no next page exists.
		mIsAvailableNext = result;
		if (!mIsAvailableNext) {
			if (mWaiter != null)
				mWaiter.close();
		}
		super.onPostExecute(result);
	}

	/**
	 * Returns true only when the page added new entries to mDataBuff.
	 */
	private Boolean loadAndParse(String url) {
		ArrayList<CGMData> tmpList = new ArrayList<CGMData>();
		Source source = null;
		try {
			URL target = new URL(url);
			System.out.println(">>> " + url.toString());
			URLConnection con = target.openConnection();
			con.setRequestProperty("User-Agent",
			        "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.1");
			con.setRequestProperty("Accept",
			        "image/png,image/*;q=0.8,*/*;q=0.5");
			source = new Source(con);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		List<Element> cList;
		Attribute at;

		for (Element e : source.getAllElements("div")) {
			Attributes attr = e.getAttributes();
			at = attr.get("class");
			if (at != null) {
				if (at.getValue()
				        .equals("card-content id-track-click id-track-impression")) {
					CGMData data = new CGMData();
					// Expects data-docid to be present and at least six characters long; the first
					// six are dropped.
					data.id = attr.get("data-docid").getValue().substring(6);
					data.detailUrl = "https://play.google.com/store/movies/details?id=" + data.id;
					cList = e.getChildElements();
					System.out.println("count = " + cList.size());
					for (Element ce : cList) {
						for (Element element : ce.getAllElements("a")) {
							Attributes tmpa = element.getAttributes();
							if (tmpa != null) {
								Attribute item = tmpa.get("class");
								if (item != null) {
									if (item.getValue().equals("title")) {
										data.title = tmpa.get("title")
										        .getValue();
									} else if (item.getValue()
									        .equals("subtitle")) {
										String tmpStr = tmpa.get("title")
										        .getValue();
										if (tmpStr == null)
											tmpStr = "";
										data.category = tmpStr;
									}
								}
							}
						}
						for (Element ae : ce.getAllElements("div")) {
							Attributes tmpa = ae.getAttributes();
							if (tmpa != null) {
								Attribute item = tmpa.get("class");
								if (item != null) {
									if (item.getValue().equals("current-rating")) {
										// For example, "width: 84.0%;" has length 13, so
										// substring(6, 11) gives " 84.0" and trim gives "84.0".
										String tmpStr = tmpa.get("style")
										        .getValue();
										// style looks like "width: NN%;"
										data.rating = Float.parseFloat(tmpStr
										        .substring(6, tmpStr.length() - 2)
										        .trim());
									} else if (item.getValue()
									        .equals("description")) {
										data.desc = ae.getContent()
										        .getTextExtractor().toString();
									}
								}
							}
						}
						for (Element ae : ce.getAllElements("img")) {
							Attributes tmpa = ae.getAttributes();
							if (tmpa != null) {
								Attribute item = tmpa.get("src");
								if (item != null) {
									data.imageURL = item.getValue();
								}
							}
						}
						// the first span that parses as a currency amount is the price
						for (Element ae : ce.getAllElements("span")) {
							if (ae.getAttributes() != null) {
								try {
									String priceStr = ae.getContent()
									        .getTextExtractor().toString();
									// Parses with the default locale's currency format. Spans in
									// any other form throw and are skipped. The cents stay, so
									// "$2.99" in a US locale gives 2.99. If no span parses, price
									// keeps its default.
									data.price = NumberFormat
									        .getCurrencyInstance()
									        .parse(priceStr).floatValue();
									break;
								} catch (ParseException parseException) {
								}
							}
						}
					}
					tmpList.add(data);
				}
			}
		}

		// a page starting with the same item as the first page means no more data
		Boolean b;
		// The first page is always accepted, and only the first item of the buffer is compared.
		synchronized (mDataBuff) {
			if (tmpList.size() > 0) {
				if (mDataBuff.size() == 0) {
					mDataBuff.addAll(tmpList);
					b = true;
				} else if (mDataBuff.get(0).id.equals(tmpList.get(0).id)) {
					b = false;
				} else {
					mDataBuff.addAll(tmpList);
					b = true;
				}
			} else
				b = false;
		}
		return b;
	}
}
