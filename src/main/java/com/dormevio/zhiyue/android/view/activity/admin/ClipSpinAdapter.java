/*
 * Spinner adapter whose dropdown rows use the platform single-choice layout with black text. The
 * closed spinner uses the row layout passed to the constructor.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;

/**
 * 下拉选择栏目（或银行）的适配器；checkSelected 时下拉列表里勾出当前选中的一项
 */
public class ClipSpinAdapter extends ArrayAdapter<String> {

	final LayoutInflater inflater;
	final Resources resources;
	final Spinner spinner;
	final boolean checkSelected;

	public ClipSpinAdapter(Context context, int textViewResourceId, String[] objects, LayoutInflater inflater,
			Resources resources, Spinner spinner, boolean checkSelected) {
		super(context, textViewResourceId, objects);
		this.inflater = inflater;
		this.resources = resources;
		this.spinner = spinner;
		this.checkSelected = checkSelected;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is a CheckedTextView; otherwise a fresh row is
		// inflated.
		CheckedTextView view = (CheckedTextView) (convertView instanceof CheckedTextView ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
		view.setText(getItem(position));
		// The checkmark reads the spinner's current selection on each bind, so it follows
		// selection changes without extra state. It stays off whenever checkSelected is false.
		view.setChecked(checkSelected && spinner.getSelectedItemPosition() == position);
		view.setTextColor(resources.getColor(android.R.color.black));
		return view;
	}
}
