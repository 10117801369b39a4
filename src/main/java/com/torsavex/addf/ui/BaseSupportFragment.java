/*
 * Builds the fragment's root view once through the abstract createView and returns that same view
 * on later onCreateView calls. It keeps the hosting activity as a Context from onCreate. When the
 * fragment is destroyed it cancels the refresh and load-more requests stored in its fields.
 */
package com.torsavex.addf.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.volley.toolbox.StringRequest;
import com.tool.common.ui.CommonSupportFragment;

public abstract class BaseSupportFragment extends CommonSupportFragment {
	protected Context activity;

	protected View rootView = null;
	protected StringRequest refreshRequest;
	protected StringRequest loadMoreRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse the root view, detaching it from its previous parent.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		} else {
			ViewParent parent = rootView.getParent();
			// A view can have only one parent, so adding the cached view to a new container would
			// throw unless it is first removed from the old one.
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(rootView);
			}
		}
		return rootView;
	}

	public abstract View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (refreshRequest != null) {
			refreshRequest.cancel();
		}

		if (loadMoreRequest != null) {
			loadMoreRequest.cancel();
		}
	}
}
