/*
 * Robolectric tests of the category page and the movie info box, built on Harness. The first test
 * loads the category list from the store's top page and opens one age range. It checks the
 * filtered movies, the info box, a rotation that keeps the movies, and back to the list. It then
 * restarts fresh and checks that the list comes from the cache with no new page requests. The
 * second test opens a popular row's dialog, waits for both images and follows the detail button to
 * a VIEW intent.
 */
package com.garbetra.cgm;

import static com.garbetra.cgm.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAndInfoBoxTest {
	/**
	 * StoreSite's top page links this range as ?age=AGE_RANGE2; the test expects the app to keep
	 * it as ?age=2 for the sixth row (Action 0, Comedy 1, Drama 2, Family 3, age range 1 at 4, age
	 * range 2 at 5).
	 */
	static final String FAMILY_2 = "category/FAMILY/collection/topselling_paid?age=2";

	@Before
	public void setUp() throws Exception {
		// Resets the static DataManager and the category mode so that each test starts as a new
		// process would.
		freshProcess();
	}

	@Test
	public void categoriesShowTheirMoviesUntilBackAndComeFromTheCacheOnAFreshStart() throws Exception {
		MainActivity activity = start();
		showPage(activity, 2);
		ListView categories = list(activity, 2);
		waitFor(() -> categories.getAdapter().getCount() > 0);
		// MOVIE and TV skipped, titles after TV marked, age ranges 1 to 3 kept as ?age=N, 4 dropped
		assertEquals(Arrays.asList("Action", "Comedy", "Drama", "Family", "Family, age range 1", "Family, age range 2",
				"Family, age range 3", "Drama(TV)", "Comedy(TV)"), titles(categories));
		assertEquals(FAMILY_2, ((CategoryData) categories.getAdapter().getItem(5)).targetURL);

		shadowOf(categories).performItemClick(5);
		waitFor(() -> loaded(FAMILY_2));
		TextView label = (TextView) activity.findViewById(R.id.section_label);
		// The label shows the chosen category's title after a ▶ mark while its movies are listed.
		assertEquals("\u25B6Family, age range 2", label.getText().toString());
		assertEquals(expected(FAMILY_2), titles(categories));
		assertFalse(titles(categories).isEmpty());

		shadowOf(categories).performItemClick(0);
		AlertDialog box = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(expected(FAMILY_2).get(0), shadowOf(box).getTitle().toString());
		box.dismiss();

		// a rotation rebuilds the page, which still shows the category's movies until back
		activity = recreate();
		ListView rebuilt = list(activity, 2);
		assertEquals(expected(FAMILY_2), titles(rebuilt));

		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// Back clears the label and redraws the same rebuilt list with the nine categories, and
		// the activity stays open.
		assertEquals("", ((TextView) activity.findViewById(R.id.section_label)).getText().toString());
		assertEquals(9, titles(rebuilt).size());

		// The store's page count so far; the fresh start below must add none, so the nine
		// categories can only come from the DB cache.
		int asked = site.pageRequests.get();
		freshProcess();
		activity = start();
		showPage(activity, 2);
		assertEquals(9, titles(list(activity, 2)).size());
		assertEquals(asked, site.pageRequests.get());
	}

	@Test
	public void aRowOpensItsInfoBoxWithImageAndDetailLink() {
		MainActivity activity = start();
		ListView popular = list(activity, 0);
		// Taken before the click so the dialog can be compared against the same row's data.
		CGMData first = (CGMData) popular.getAdapter().getItem(0);
		shadowOf(popular).performItemClick(0);

		AlertDialog box = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.title, shadowOf(box).getTitle().toString());
		assertEquals(first.desc, ((TextView) box.findViewById(R.id.description)).getText().toString());
		ImageView image = (ImageView) box.findViewById(R.id.titleImage);
		// Images load off the UI thread and are set later, so the dialog's image and the row's
		// image are both polled.
		waitFor(() -> image.getDrawable() != null);
		ImageView rowImage = (ImageView) popular.getChildAt(0).findViewById(R.id.image);
		waitFor(() -> rowImage.getDrawable() != null);

		// The negative button is the detail link; the main looper is idled so anything the click
		// posted has run before the started intent is read.
		box.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The details link is built from the movie's id alone.
		assertEquals("https://play.google.com/store/movies/details?id=" + first.id, intent.getDataString());
	}
}
