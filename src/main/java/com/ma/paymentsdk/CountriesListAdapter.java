package com.ma.paymentsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The countries of SelectCountry, entries "Name,CODE": a row shows the name. It filters, so it
 * serves the search box's suggestions as well as the list.
 */
public class CountriesListAdapter extends ArrayAdapter<String> {

	public CountriesListAdapter(Activity activity, ArrayList<String> countries) {
		super(activity, android.R.layout.simple_list_item_1, countries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).split(",")[0]);
		return row;
	}
}
