/*
 * Robolectric tests of the movie lists: the four pages and their titles, paging of the popular and
 * new lists under the price filter, the SQLite cache and its one-day lifetime, and when a loader
 * stops paging. Each test starts from freshProcess. All but the last launch MainActivity; the last
 * drives DataManager directly with an empty callback. The cache test opens the app's cgm.sqlite
 * itself to read the rows the app wrote and to age their date stamps.
 */
package com.garbetra.cgm;

import static com.garbetra.cgm.Harness.*;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreSite;

@RunWith(RobolectricTestRunner.class)
public class MovieListsTest {
	@Before
	public void setUp() throws Exception {
		freshProcess();
	}

	@Test
	public void startsWithItsFourPages() {
		MainActivity activity = start();
		PagerAdapter pages = activity.mViewPager.getAdapter();
		String[] titles = { "Popular", "New", "Categories", "Price" };
		assertEquals(titles.length, pages.getCount());
		for (int i = 0; i < titles.length; i++) {
			showPage(activity, i);
			assertEquals(titles[i], pages.getPageTitle(i));
			assertNotNull(list(activity, i));
		}
	}

	@Test
	public void popularAndNewListsLoadEveryPageWithinThePrice() {
		MainActivity activity = start();
		List<String[]> store = site.listing(POPULAR);
		// The listing must be longer than one load step so paging is exercised, and the default
		// filter must drop some movies.
		assertTrue(store.size() > MarketDataLoader.LOAD_STEP);
		assertTrue(expected(POPULAR).size() < store.size());
		ListView popular = list(activity, 0);
		assertEquals(expected(POPULAR), titles(popular));
		assertEquals(expected(NEW), titles(list(activity, 1)));

		// each row keeps its rank in the store's listing, gaps where the price filter drops one
		for (int i = 0; i < popular.getAdapter().getCount(); i++) {
			CGMData data = (CGMData) popular.getAdapter().getItem(i);
			// rank is the index in the store's full listing, so it is looked up there rather than
			// compared with the row's position.
			assertEquals(data.title, store.get(data.rank)[StoreSite.TITLE]);
		}

		View row = popular.getAdapter().getView(0, null, popular);
		String[] first = store.get(0);
		assertEquals(first[StoreSite.TITLE], ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(first[StoreSite.GENRE_TITLE], ((TextView) row.findViewById(R.id.category)).getText().toString());
		// StoreSite formats prices with the JVM's default currency, so this expects a locale that
		// prints dollars; the rating text and the bar both come from the card's width percentage.
		assertEquals("$2.99", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals("(8.4)", ((TextView) row.findViewById(R.id.rating)).getText().toString());
		assertEquals(4.2f, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0.05f);
	}

	@Test
	public void aFreshStartReadsTheCacheForADayThenReloads() throws Exception {
		start();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("cgm.sqlite").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// The cache holds every row of the listing, ranked 0 to n-1, not only the rows under the
		// price filter.
		Cursor rows = db.rawQuery("select rank from cgmdata where categorykey=? order by rank", new String[] { POPULAR });
		assertEquals(site.listing(POPULAR).size(), rows.getCount());
		rows.moveToLast();
		assertEquals(rows.getCount() - 1, rows.getInt(0));
		rows.close();
		Cursor stamp = db.rawQuery("select cgmdate from cgmdatainfo where category=?", new String[] { NEW });
		assertTrue(stamp.moveToFirst());
		// The stamp is in milliseconds and is written by this run's load, so it is less than a
		// minute old.
		assertTrue(System.currentTimeMillis() - stamp.getLong(0) < 60000);
		stamp.close();

		// A fresh start within the day makes no page requests and still shows the same filtered
		// list.
		int asked = site.pageRequests.get();
		freshProcess();
		MainActivity activity = start();
		assertEquals(asked, site.pageRequests.get());
		assertEquals(expected(POPULAR), titles(list(activity, 0)));

		// Ageing every stamp by 25 hours, just past a day, makes the next start fetch from the
		// store again.
		db.execSQL("update cgmdatainfo set cgmdate=?", new Object[] { System.currentTimeMillis() - 25 * 3600 * 1000L });
		freshProcess();
		activity = start();
		assertTrue(site.pageRequests.get() > asked);
		assertEquals(expected(POPULAR), titles(list(activity, 0)));
		db.close();
	}

	@Test
	public void pagingEndsOnARepeatedFirstItemOrALoadError() throws Exception {
		// The site now repeats its first page past the end. The loader must stop when a page
		// begins with a movie it already has, ending with exactly the filtered count.
		site.repeatPastEnd = true;
		DataManager manager = DataManager.getDataManager(RuntimeEnvironment.getApplication(), () -> {
		});
		manager.getDataList(POPULAR);
		waitFor(() -> loaded(POPULAR));
		assertEquals(expected(POPULAR).size(), manager.mLoaders.get(POPULAR).getDataList().size());

		// A port freed this way has nothing listening right afterwards, so the load below is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		DataManager.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/store/movies/";
		manager.getDataList(NEW);
		waitFor(() -> loaded(NEW));
		// A failed first load ends the loader with an empty list.
		assertTrue(manager.mLoaders.get(NEW).getDataList().isEmpty());
	}
}
