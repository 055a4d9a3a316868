/*
 * onCreateView fills ctx, act and preferenceUitl before the subclass hooks run, so the hooks can
 * use them.
 */
package com.bryant.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bryant.utils.PreferenceUitl;

/**
 * Base fragment: inflates initLayout(), then runs initViews(view), setEvent() and process().
 */
public abstract class BaseFragment extends Fragment {

	protected Context ctx;
	protected Activity act;
	protected PreferenceUitl preferenceUitl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		act = getActivity();
		ctx = act;
		preferenceUitl = new PreferenceUitl(act);
		// attachToRoot is false because the fragment system adds the returned view to the
		// container itself.
		View view = inflater.inflate(initLayout(), container, false);
		// Views are found before events are bound to them, and only then does process run.
		initViews(view);
		setEvent();
		process();
		return view;
	}

	protected abstract int initLayout();

	protected abstract void initViews(View view);

	protected abstract void setEvent();

	protected abstract void process();
}
