/*
 * Keeps the current price ceiling in static state: an index into R.array.price_ops and the float
 * parsed from that entry. The index is saved as a string in private SharedPreferences.
 * initPriceFilter must run before getFilterPrice reflects the saved choice; until then the index
 * is 0 and the price is 1000.
 */
package com.garbetra.cgm;

import android.content.Context;
import android.content.SharedPreferences;

public class PriceFilter {
	private static int mFilterIndex = 0;
	private static float mFilterPrice = 1000;
	private static String SAVE_KEY = "PRICE_FILTER_INDEX";
	private static String SAVE_FILE = "CGM_PROPERTIES";

	public static void initPriceFilter(Context ctx) {
		String[] priceStr = ctx.getResources().getStringArray(R.array.price_ops);
		String priceIndexStr = getPriceIndexFromPreference(ctx);

		// The stored value is a decimal string; with nothing saved it is "0", which selects the
		// first entry.
		int priceIndex = Integer.parseInt(priceIndexStr);
		mFilterIndex = priceIndex;
		// The saved index must lie inside price_ops, or the array access throws.
		mFilterPrice = Float.parseFloat(priceStr[mFilterIndex]);
	}

	public static int getFilterIndex() {
		return mFilterIndex;
	}

	public static float getFilterPrice() {
		return mFilterPrice;
	}

	/**
	 * Updates both static fields, persists the index and returns the new ceiling; the index must
	 * be valid for price_ops.
	 */
	public static float setPrice(Context ctx, int priceIndex) {
		String[] priceStr = ctx.getResources().getStringArray(R.array.price_ops);
		float price = Float.parseFloat(priceStr[priceIndex]);

		mFilterPrice = price;
		mFilterIndex = priceIndex;

		PriceFilter.savePriceIndexToPreferences(ctx, Integer.toString(mFilterIndex));

		return mFilterPrice;
	}

	private static String getPriceIndexFromPreference(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE);
		return pref.getString(SAVE_KEY, "0");
	}

	private static void savePriceIndexToPreferences(Context ctx, String value) {
		SharedPreferences pref = ctx.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(SAVE_KEY, value);
		// commit writes synchronously, so the value is on disk when setPrice returns.
		editor.commit();
	}
}
