/*
 * Launches the app against the local store and prints the rows of all four pages to standard
 * output, to look at rather than to assert. It shows the category page first and waits until its
 * list has rows. Then it walks pages 0 to 3, building each row view through the page's adapter.
 */
package com.garbetra.cgm;

import static com.garbetra.cgm.Harness.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity launched in Robolectric against the store stand-in (stubs/store), printing
 * what each page shows. Not part of the test run: mvn -q test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
	@Test
	public void launch() throws Exception {
		freshProcess();
		MainActivity activity = start();
		showPage(activity, 2);
		waitFor(() -> list(activity, 2).getAdapter().getCount() > 0);
		for (int page = 0; page < 4; page++) {
			showPage(activity, page);
			ListView list = list(activity, page);
			ListAdapter adapter = list.getAdapter();
			System.out.println("== " + adapter.getCount() + " rows on page " + page + ": "
					+ activity.mViewPager.getAdapter().getPageTitle(page));
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				// Pages 0 and 1 hold movie rows with title, category, price and rating fields.
				// Rows on the category and price pages are printed as the single TextView they are
				// cast to.
				System.out.println("  " + (page < 2 ? text(row, R.id.title) + " | " + text(row, R.id.category) + " | "
						+ text(row, R.id.price) + " | " + text(row, R.id.rating) : ((TextView) row).getText()));
			}
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
