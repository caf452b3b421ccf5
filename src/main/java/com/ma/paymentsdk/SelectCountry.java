/*
 * Shows a dialog listing the entries of R.array.CountryFlags, with a search box that filters the
 * same adapter. Picking an entry in either view splits it on commas, passes field 1 then field 0
 * to the host activity through MobileArts_CountrySelect, and dismisses the dialog.
 */
package com.ma.paymentsdk;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.ma.paymentsdk.interfaces.MobileArts_CountrySelect;
import com.ma.paymentsdk.objects.MobileArts_Billing;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectCountry extends DialogFragment {
	
	/**
	 * A static list that is replaced each time the view is created, so it holds the entries of the
	 * most recent dialog.
	 */
	public static ArrayList<String> rList;

	/**
	 * num is kept in the fragment arguments, which are retained when the fragment is recreated.
	 */
	static SelectCountry newInstance(int num) {
		SelectCountry f = new SelectCountry();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_country, container, false);
		TextView CountrySelectTitle=(TextView)v.findViewById(R.id.countryselecttitle);
		CountrySelectTitle.setText(MobileArts_Billing.getInstance(getActivity()).getSdkTexts().getmSelectCountry());
		// Throws ClassCastException if the host activity does not implement
		// MobileArts_CountrySelect.
		final MobileArts_CountrySelect selectCountry = (MobileArts_CountrySelect) getActivity();

		/** reading the list of country flag entries */

		String[] resourceList = getResources().getStringArray(R.array.CountryFlags);

		rList = new ArrayList<String>(Arrays.asList(resourceList));
		ListView listview = (ListView) v.findViewById(R.id.listView_flags);
		CountriesListAdapter adapter = new CountriesListAdapter(getActivity(),rList);
		listview.setAdapter(adapter);
		AutoCompleteTextView textView = (AutoCompleteTextView) v.findViewById(R.id.country_search);
		// The same adapter feeds both views. AutoCompleteTextView needs an adapter that is also
		// Filterable, so CountriesListAdapter must keep that to be used here.
		textView.setAdapter(adapter);
		
		textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the filtered suggestions. An entry "X,Y" calls
				// onCountrySelected("Y", "X"), and an entry with no comma throws
				// ArrayIndexOutOfBoundsException.
				String[] country = ((String) parent.getItemAtPosition(position)).split(",");
				selectCountry.onCountrySelected(country[1], country[0]);
				dismiss();
			}
		});
				
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same parsing as the search box, applied to the full list.
				String[] country = ((String) parent.getItemAtPosition(position)).split(",");
				selectCountry.onCountrySelected(country[1], country[0]);
				dismiss();
			}
		});

		
		return v;
	}
	
}
