/*
 * Base fragment for the side menus: it inflates one layout resource and keeps the root in result,
 * where subclasses look up their views. The resource id comes from the constructor or setLayout
 * and is saved in the instance state, so a fragment recreated through the no-arg constructor can
 * restore it. Subclasses may report clicks through mListener.
 */
package com.net.two.nine.three.tel.telink.activity.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
	protected FragmentClickListener mListener = null;
	protected int layout;
	protected View result;
	
	public interface FragmentClickListener {
		void onFragmentClickListener(int id);
	}
	
	public BaseFragment() {
		super();
	}
	
	public BaseFragment(int layout) {
		this.layout = layout;
	}
	
	public void setOnFragmentClickListener(FragmentClickListener mListener) {
		this.mListener = mListener;
	}
	
	public void setLayout(int layout) {
		this.layout = layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when no id is set yet. A fragment rebuilt by the framework through the
		// no-arg constructor has layout 0, while an id given to a constructor takes priority.
		if (layout == 0 && savedInstanceState != null) {
			layout = savedInstanceState.getInt("base_fragment_layout", 0);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("base_fragment_layout", layout);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflated with no parent, so the root's layout params are not resolved against the
		// container. The root is kept in result for the subclasses' findViewById calls.
		result = inflater.inflate(layout, null);
		
		return result;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
}
