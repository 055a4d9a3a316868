/*
 * Builds a vertical stack of sections from a LinkedHashMap, one titled section per key, with one
 * tappable item per WeddingCarBean in that key's list, labeled with its car year. Items across all
 * sections share one selection. Tapping an item checks it and unchecks the previously checked one,
 * and tapping the checked item again clears the choice. getSelected returns the car behind the
 * current check, or null.
 */
package com.oblania.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.bean.WeddingCarBean;
import com.oblania.xishibao.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SkillCarMarkView extends LinearLayout {
	private LayoutInflater inflater;
	private View rootView;
	private ViewGroup marksContainer;
	/**
	 * The map's iteration order sets the order of the sections on screen.
	 */
	private LinkedHashMap<String, List<WeddingCarBean>> marks;
	private List<WeddingCarBean> list = new ArrayList<>();
	private List<View> views = new ArrayList<>();
	private String title;
	/**
	 * selectedView and selectedCar are set and cleared together, so both name the current choice
	 * or both are null.
	 */
	private CheckBox selectedView = null;
	private WeddingCarBean selectedCar = null;

	private Context context;

	public SkillCarMarkView(Context context, LinkedHashMap<String, List<WeddingCarBean>> marks) {
		super(context);
		this.context = context;
		this.marks = marks;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		inflater = LayoutInflater.from(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		Set<String> keys = marks.keySet();
		for (String key : keys) {
			// Inflated against this view only for its layout params, then added explicitly by
			// addView.
			rootView = inflater.inflate(R.layout.skill_marks_view_layout, this, false);
			// Setting a listener makes the section clickable, so taps that miss an item are
			// consumed here and do nothing.
			rootView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			((TextView) rootView.findViewById(R.id.title)).setText(key);
			// marksContainer is overwritten for each section, so initItem must run right after to
			// fill this section's container.
			marksContainer = (ViewGroup) rootView.findViewById(R.id.marks_container);
			addView(rootView);

			initItem(marks.get(key));
		}
	}

	private void initItem(List<WeddingCarBean> data) {
		for (int i = 0; i < data.size(); i++) {
			final WeddingCarBean car = data.get(i);
			final View markItem = inflater.inflate(R.layout.skill_marks_view_item, marksContainer, false);
			marksContainer.addView(markItem);
			((TextView) markItem.findViewById(R.id.mark_name)).setText(car.getCar_year());
			list.add(car);
			markItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks up this item's own CheckBox at click time and passes the car captured
					// for this item.
					setSelected((CheckBox) markItem.findViewById(R.id.mark_checkbox), car);
				}
			});
		}
	}

	public void setSelected(CheckBox view, WeddingCarBean data) {
		// Tapping the checked box again toggles it off and clears both fields. Tapping A then B
		// checks B and unchecks A.
		if (view == selectedView) {
			view.setChecked(!selectedView.isChecked());
			if (!view.isChecked()) {
				selectedCar = null;
				selectedView = null;
			} else {
				selectedCar = data;
				selectedView = view;
			}
		} else {
			view.setChecked(true);
			if (selectedView != null) {
				selectedView.setChecked(false);
			}
			selectedCar = data;
			selectedView = view;
		}
	}

	public WeddingCarBean getSelected() {
		return selectedCar;
	}

}
