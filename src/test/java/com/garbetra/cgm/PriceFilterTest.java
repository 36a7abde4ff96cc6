/*
 * Tests of the price page: choose a range, press apply, land back on page 0 with the completion
 * toast, and see the popular list reload under the new limit. The choice must also survive a fresh
 * start. apply runs that whole sequence and then waits until the reload has finished.
 */
package com.garbetra.cgm;

import static com.garbetra.cgm.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PriceFilterTest {
	@Before
	public void setUp() throws Exception {
		freshProcess();
	}

	private static void apply(MainActivity activity, int choice) {
		showPage(activity, 3);
		shadowOf(list(activity, 3)).performItemClick(choice);
		activity.findViewById(R.id.apply_button).performClick();
		settle(activity);
		assertEquals(0, activity.mViewPager.getCurrentItem());
		assertEquals(activity.getString(R.string.complete_message), ShadowToast.getTextOfLatestToast());
		// Waits until the popular list has loaded to its last page under the new price.
		waitFor(() -> loaded(POPULAR));
	}

	@Test
	public void aPriceAppliedFiltersTheListsAndOutlivesARestart() throws Exception {
		MainActivity activity = start();
		showPage(activity, 3);
		ListView choices = list(activity, 3);
		assertEquals("$0.00 ~ $5.00", choices.getAdapter().getItem(0));
		assertEquals("All", choices.getAdapter().getItem(3));
		assertEquals(0, choices.getCheckedItemPosition());
		int all = site.listing(POPULAR).size();

		// Choice 3 is All, so every movie in the listing shows.
		apply(activity, 3);
		assertEquals(all, titles(list(activity, 0)).size());

		freshProcess();
		activity = start();
		assertEquals(all, titles(list(activity, 0)).size());
		showPage(activity, 3);
		// The stored choice is read back on a fresh start, so All is still the checked row.
		assertEquals(3, list(activity, 3).getCheckedItemPosition());

		apply(activity, 1);
		// Choice 1 limits prices to 10, which drops some of the movies.
		assertEquals(10f, PriceFilter.getFilterPrice(), 0);
		assertEquals(expected(POPULAR), titles(list(activity, 0)));
		assertTrue(expected(POPULAR).size() < all);
	}
}
