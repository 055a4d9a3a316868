/*
 * Reads the whole province and city list once, in the constructor, into two parallel lists, then
 * fills the province spinner and the first province's cities. Choosing a province swaps the city
 * spinner's adapter for that province's list and resets the city to its first entry. The two index
 * fields track the current choice, which getCity_string joins, and each real change tells the
 * listener.
 */
package com.oblania.widget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Province and city picker: two spinners filled from assets/city.json, an array of
 * {"name": province, "city": [city, ...]} whose first entry is the "no limit" choice.
 * The chosen place reads as province + city.
 */
public class CityPicker extends LinearLayout {

	/** Told each time the chosen province or city changes. */
	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	private final List<String> provinces = new ArrayList<String>();
	private final List<List<String>> cities = new ArrayList<List<String>>();
	private final Spinner provinceSpinner;
	private final Spinner citySpinner;
	/**
	 * Index of the chosen province in provinces; city below indexes cities.get(province), and both
	 * start at 0 like the spinners.
	 */
	private int province;
	private int city;
	private OnSelectingListener onSelectingListener;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Must run before the adapters are made: cities.get(0) needs at least one province, and an
		// empty array makes it throw IndexOutOfBoundsException.
		load(context);
		provinceSpinner = new Spinner(context);
		citySpinner = new Spinner(context);
		addView(provinceSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(citySpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		provinceSpinner.setAdapter(adapter(provinces));
		citySpinner.setAdapter(adapter(cities.get(0)));
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also reports its first selection, 0, after layout; this comparison
				// ignores that and any reselection, so the city isn't reset and the listener isn't
				// told without a real change.
				if (position != province) {
					province = position;
					// Reset before the new adapter goes in, so if the city spinner then reports
					// position 0, it equals city and does not call changed a second time.
					city = 0;
					citySpinner.setAdapter(adapter(cities.get(position)));
					changed();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != city) {
					city = position;
					changed();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	/** @return the chosen province and city, e.g. "广东省广州市"; "不限城市县" for no limit */
	public String getCity_string() {
		return provinces.get(province) + cities.get(province).get(city);
	}

	private void changed() {
		if (onSelectingListener != null) {
			// Always true: the listener only learns that something changed and reads the place
			// through getCity_string.
			onSelectingListener.selected(true);
		}
	}

	private ArrayAdapter<String> adapter(List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void load(Context context) {
		try {
			InputStream in = context.getAssets().open("city.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				provinces.add(item.getString("name"));
				JSONArray names = item.getJSONArray("city");
				List<String> list = new ArrayList<String>();
				for (int j = 0; j < names.length(); j++) {
					list.add(names.getString(j));
				}
				cities.add(list);
			}
		} catch (IOException e) {
			// A read or parse failure makes the constructor throw, so the view can't be built
			// instead of showing empty spinners.
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
