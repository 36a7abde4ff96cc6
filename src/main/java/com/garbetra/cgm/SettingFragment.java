/*
 * Lists the price_ops ceilings as currency ranges in a single-choice list and checks the saved
 * index. A tap only records the position. The apply button then saves it through PriceFilter,
 * clears DataManager's lists, moves the pager to page 0 and shows a toast. The adapter and pager
 * are static, set by the two-argument constructor, so every instance uses the last pair passed in.
 */
package com.garbetra.cgm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SettingFragment extends Fragment implements UIUpdater {
	private ListView mListView;
	/**
	 * Shared across instances, so a fragment built with the empty constructor still reaches the
	 * pager.
	 */
	static MainActivity.SectionsPagerAdapter mAdapter = null;
	static ViewPager mViewPager = null;
	UIUpdater mUpdater = null;
	int mSelectedIndex = 0;

	public SettingFragment() {
	}

	public SettingFragment(MainActivity.SectionsPagerAdapter adapter, ViewPager viewPager) {
		mAdapter = adapter;
		mViewPager = viewPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.setting_fragment, container,
				false);

		mListView = (ListView) rootView.findViewById(R.id.listView1);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		String[] tmpStr = getActivity().getResources().getStringArray(R.array.price_ops);

		// the last entry stands for "no limit"
		List<CharSequence> priceStr = new ArrayList<CharSequence>();
		// The list positions match the price_ops indexes, which PriceFilter uses too.
		for (int i = 0; i < tmpStr.length; i++) {
			String priceString;
			String price = tmpStr[i];
			if (i == tmpStr.length - 1)
				priceString = "All";
			else
				priceString = NumberFormat.getCurrencyInstance().format(0.0) + " ~ " + NumberFormat.getCurrencyInstance().format(Float.parseFloat(price));
			priceStr.add(priceString);
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				getActivity(), android.R.layout.simple_list_item_single_choice,
				priceStr);

		// Passed to DataManager on apply as its updater; update() here does nothing.
		mUpdater = this;
		System.out.println(Currency.getInstance(Locale.getDefault()).getSymbol());

		mListView.setAdapter(adapter);
		// Restores the saved choice so the checked row matches the active filter.
		mListView.setItemChecked(PriceFilter.getFilterIndex(), true);
		mSelectedIndex = PriceFilter.getFilterIndex();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Nothing changes until apply is pressed.
				mSelectedIndex = position;
			}
		});

		Button button = (Button) rootView.findViewById(R.id.apply_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Waiter waiter = new Waiter();
				// The wait indicator opens and closes within this one click handler on the UI
				// thread.
				waiter.wait(getActivity(), null);
				PriceFilter.setPrice(getActivity(), mSelectedIndex);
				// Clearing the lists makes them reload under the new ceiling.
				DataManager.getDataManager(getActivity(), mUpdater).clearDataList();
				// Sends the user back to the first page to see the filtered list.
				mViewPager.setCurrentItem(0);
				Toast message = Toast.makeText(getActivity(), R.string.complete_message, Toast.LENGTH_SHORT);
				message.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				message.show();
				waiter.close();
			}
		});

		return rootView;
	}

	public void update() {
	}
}
