/*
 * Contract a wheel view uses to fetch item views by index or an empty filler view, learn the item
 * count, and register observers for data changes.
 */
package com.daltero.j4u.ui.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */

public interface WheelViewAdapter {
	
	View getEmptyItem(View convertView, ViewGroup parent);	
	
	View getItem(int index, View convertView, ViewGroup parent);
	
	int getItemsCount();
	
	void registerDataSetObserver(DataSetObserver observer);
	
	void unregisterDataSetObserver(DataSetObserver observer);
}
