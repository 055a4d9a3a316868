/*
 * Shows one titled group of specification options from a SpecificationsBean, with one tappable
 * item per child, and tracks at most one chosen item by its index. Items whose isIschoose flag is
 * set are checked while the view is built. If several are flagged, the selection rule leaves only
 * the last one checked. A tap checks a new item and unchecks the old one, while tapping the
 * checked item again unchecks it and resets the index to -1.
 */
package com.oblania.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.app.JobnewApplication;
import com.oblania.bean.SpecificationsBean;
import com.oblania.bean.SpecificationsTypeBean;
import com.oblania.xishibao.R;

import java.util.List;

public class SkillMarkView extends LinearLayout {
	private LayoutInflater inflater;
	private View rootView;
	private ViewGroup marksContainer;
	private SpecificationsBean data;
	/**
	 * -1 means nothing is selected; otherwise it indexes both getChildrenlist() and
	 * marksContainer's children.
	 */
	private int selected = -1;
	private Context context;

	public SkillMarkView(Context context, SpecificationsBean data) {
		super(context);
		this.context = context;
		this.data = data;
		init();
	}

	private void init() {
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.skill_marks_view_layout, this, false);
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		((TextView) rootView.findViewById(R.id.title)).setText(data.getProduce_type_name());
		marksContainer = (ViewGroup) rootView.findViewById(R.id.marks_container);
		addView(rootView);

		initItem();
	}

	private void initItem() {
		for (int i = 0; i < data.getChildrenlist().size(); i++) {
			final int index = i;
			final View markItem = inflater.inflate(R.layout.skill_marks_view_item, marksContainer, false);
			// Added before the setSelected call below so that getChildAt(i) finds this item.
			marksContainer.addView(markItem);
			((TextView) markItem.findViewById(R.id.mark_name))
					.setText(data.getChildrenlist().get(i).getProduce_type_children_name());
			// When the user's status is 4 the checkbox is hidden, but taps still change its
			// checked state and the selection.
			if(JobnewApplication.user.status ==4){
				((CheckBox) marksContainer.getChildAt(index).findViewById(R.id.mark_checkbox)).setVisibility(View.GONE);
			}
			if (data.getChildrenlist().get(i).isIschoose()) {
				setSelected(i);
			}
			markItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelected(index);
				}
			});
		}
	}

	private void setSelected(int index) {
		// Out-of-range indexes such as -1 or size() are ignored.
		if (index < 0 | index >= data.getChildrenlist().size()) {
			return;
		}
		if (index == selected) {
			boolean wasChecked = ((CheckBox) marksContainer.getChildAt(index).findViewById(R.id.mark_checkbox)).isChecked();
			((CheckBox) marksContainer.getChildAt(index).findViewById(R.id.mark_checkbox)).setChecked(!wasChecked);
			// wasChecked holds the state before the toggle. Re-checking keeps selected at index;
			// unchecking resets it to -1.
			if (wasChecked) {
				selected = -1;
			}
		} else {
			((CheckBox) marksContainer.getChildAt(index).findViewById(R.id.mark_checkbox)).setChecked(true);
			// An earlier item is unchecked only if one was selected.
			if (selected != -1) {
				((CheckBox) marksContainer.getChildAt(selected).findViewById(R.id.mark_checkbox)).setChecked(false);
			}
			selected = index;
		}
	}

	/**
	 * -1 when nothing is selected.
	 */
	public int getSelectedIndex() {
		return selected;
	}

	public SpecificationsTypeBean getSelectedMark() {
		// Returns null when nothing is selected, otherwise the bean at that index.
		return selected == -1 ? null : data.getChildrenlist().get(selected);
	}

	/**
	 * Taps in this view never change the beans' isIschoose flags, so the selection must be read
	 * through the getters above.
	 */
	public List<SpecificationsTypeBean> getAllMark() {
		return data.getChildrenlist();
	}

}
