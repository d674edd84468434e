package com.BelviLor.ui;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.List;

/**
 * Each activity that uses the inflated list view should implements this class
 * which is the data model that link a list data to be displayed by android ui
 * components
 * 
 */

public interface IListViewActivity {




	/**
	 * Layout resource for the whole activity.
	 */
	public int getActivityLayoutXML();

	/**
	 * Layout resource used for each row of the list.
	 */
	public int getListViewLayoutXML();
	
	
	/**
	 * the id is the index view which will show the position number
	 */
	public int getIdInActivityLayoutXML();

	/**
	 * return the array list which use to display in list view
	 */
	public List<HashMap<String, Object>> getData();
	

	/**
	 * 
	 * return the array which contains name of key(s) of the data list
	 */
	public String[] getListElementKey();

	/**
	 * 
	 * return the id for element in the list view layout
	 */
	public int[] getListElementLayoutId();
	
	/**
	 * Return the element type regarding the item from getListElementLayoutId and showing on the screen
	 * @return the array of the type regarding each item in the linear layout
	 */
	public int[] getListElementType();
	
	
	/**
	 * Set the view in the list view
	 * @param index
	 * @param viewToSet
	 * @param currentData
	 */
	public void setListItemView(int index, View viewToSet, HashMap<String,Object> currentData);

	/**
	 * the function is called when item is clicked on the list view
	 */
	public void onItemClick(View parent, Activity activity, int position,
			HashMap<String, Object> item);
}
