/*
 * Helpers shared by the Robolectric tests. They point DataManager at one local StoreSite, reset
 * the app's static state, launch or rotate MainActivity, move the ViewPager and poll until
 * background loads end. freshProcess comes first in each test. loaded reads
 * DataManager.mDataManager directly, so it is only used once start or a direct getDataManager call
 * has made a manager. list, titles and expected read what a page shows and what it should show, so
 * the tests can compare the two.
 */
package com.garbetra.cgm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import store.StoreSite;

/**
 * Starts the app as its users do, against the store stand-in, and waits for its loads.
 */
class Harness {
	static final String POPULAR = "collection/topselling_paid";
	static final String NEW = "category/MOVIE/collection/movers_shakers";
	/**
	 * Built on first use and shared by every test, so its pageRequests counter keeps growing;
	 * tests compare the counts before and after, never absolute values.
	 */
	static StoreSite site = null;
	static ActivityController<MainActivity> started = null;

	/** As after a fresh process start: no DataManager yet, the category page on its list. */
	static void freshProcess() throws IOException {
		if (site == null)
			site = new StoreSite();
		site.repeatPastEnd = false;
		// StoreSite binds port 0, so the port is picked by the system when the site is built, and
		// the URL must be read from it.
		DataManager.BASE_URL = site.baseUrl();
		// Cleared so that no loaders or lists carry over from the previous test.
		DataManager.mDataManager = null;
		ViewForCategoryList.mCurrentMode = ViewForCategoryList.Modes.CategoryList;
	}

	static MainActivity start() {
		started = Robolectric.buildActivity(MainActivity.class).setup();
		// Both movie lists load on launch; waiting for both keeps later assertions from racing
		// pages still on their way.
		waitFor(() -> loaded(POPULAR) && loaded(NEW));
		return started.get();
	}

	/** As after a rotation: the activity and its pages are rebuilt from their saved state. */
	static MainActivity recreate() {
		// The activity and its fragments are destroyed and rebuilt, while static fields such as
		// ViewForCategoryList's mode keep their values.
		MainActivity activity = started.recreate().get();
		settle(activity);
		return activity;
	}

	/** Loaded from the store to its last page, or from the DB cache. */
	static boolean loaded(String key) {
		MarketDataLoader loader = DataManager.mDataManager.mLoaders.get(key);
		// Done means the loader reports no further page and its AsyncTask is not running; a key
		// never asked for has no loader, so waitFor keeps polling until it times out.
		return loader != null && !loader.mIsAvailableNext && loader.getStatus() != AsyncTask.Status.RUNNING;
	}

	static void waitFor(BooleanSupplier done) {
		// A real-time limit of 20 s: loads run on real threads against the local server, so the
		// looper is idled in 20 ms steps and this thread sleeps between checks to let them
		// progress.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return;
			// Fails the test once the limit has passed, rather than looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void showPage(MainActivity activity, int page) {
		activity.mViewPager.setCurrentItem(page);
		settle(activity);
	}

	/** Lets the pager scroll to its page through 800 ms of frames (it settles within 600 ms). */
	static void settle(MainActivity activity) {
		// 40 steps of 20 ms make the 800 ms above; each computeScroll moves the pager's scroller
		// on by one frame.
		for (int i = 0; i < 40; i++) {
			activity.mViewPager.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static ListView list(MainActivity activity, int page) {
		// FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>. The page
		// must already have been created, for example by start or showPage.
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.listView1);
	}

	/** The titles of the movies or categories that a list shows, the loading row left out. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CGMData)
				titles.add(((CGMData) item).title);
			else if (item instanceof CategoryData)
				titles.add(((CategoryData) item).title);
		}
		return titles;
	}

	/** The titles that the store lists under a key at or below the price filter, in rank order. */
	static List<String> expected(String key) {
		List<String> titles = new ArrayList<String>();
		// A price equal to the filter passes, so with a filter of 10 a movie at 10.00 is expected.
		for (String[] m : site.listing(key))
			if (Float.parseFloat(m[StoreSite.PRICE]) <= PriceFilter.getFilterPrice())
				titles.add(m[StoreSite.TITLE]);
		return titles;
	}
}
