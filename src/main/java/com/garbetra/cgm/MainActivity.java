/*
 * Sets up the app's one screen, a ViewPager whose FragmentPagerAdapter creates four page fragments
 * by position when the pager first needs them. onCreate loads the price filter before the layout
 * and adapter exist, so every page fragment is created after it. Back goes through
 * ViewForCategoryList's static mode. When that page shows one category's movies, back flips the
 * mode to the list and redraws the live page object; otherwise it leaves the activity as usual.
 */
package com.garbetra.cgm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Holds the four pages: popular movies, new movies, categories and the price filter.
 */
public class MainActivity extends FragmentActivity {
	SectionsPagerAdapter mSectionsPagerAdapter = null;
	ViewPager mViewPager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done before the adapter is attached, so no page fragment exists yet at this point.
		PriceFilter.initPriceFilter(this);
		setContentView(R.layout.activity_main);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	@Override
	public void onBackPressed() {
		// While the category page shows one category's movies, back returns to the category list.
		if (ViewForCategoryList.mCurrentMode == ViewForCategoryList.Modes.CategoryDataList
				&& ViewForCategoryList.getObject() != null) {
			ViewForCategoryList.mCurrentMode = ViewForCategoryList.Modes.CategoryList;
			// When getObject() is null the else branch runs instead, the activity handles back as
			// usual and the mode stays on CategoryDataList.
			ViewForCategoryList.getObject().update();
		} else {
			super.onBackPressed();
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		/**
		 * getCount is the length of this array, so a fifth title also needs its own case in
		 * getItem; otherwise position 4 falls to the default and gets a second SettingFragment.
		 */
		private final int[] mTitles = { R.string.title_popular, R.string.title_new,
				R.string.title_category, R.string.title_setting };

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet,
			// and it reuses the ones it has already made.
			switch (position) {
			case 0:
				return new ViewForPopularMovies();
			case 1:
				return new ViewForNewMovies();
			case 2:
				return new ViewForCategoryList();
			default:
				return new SettingFragment(this, mViewPager);
			}
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(mTitles[position]);
		}
	}
}
