/*
 * Backs a list of status filter options. Each row shows the option name, a tick when the option is
 * selected, and an optional count badge. setFilterOptionCounts pushes counts in and
 * clearFilterCounts hides them again. Both change the shared FilterOption objects, so the caller
 * must call notifyDataSetChanged before rows redraw. getView reuses rows through a ViewHolder
 * stored in each view's tag.
 */
package com.dalmevik.recruiter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.FilterOption;

import java.util.ArrayList;

/**
 * Filter adapter class
 *
 */
public class StatusFilterAdapter extends BaseAdapter {

	private ArrayList<FilterOption> 	filterOptionList;
	private LayoutInflater 		inflater;

	public StatusFilterAdapter(ArrayList<FilterOption> filterOptionList, Context context) {
			this.filterOptionList = filterOptionList;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Counts are matched to options by index, so applicationCounts needs at least as many entries
	 * as the list or an ArrayIndexOutOfBoundsException is thrown; extra entries are ignored. E.g.
	 * counts {4, 0, 2} on three options give badges 4, 0 and 2.
	 */
	public void setFilterOptionCounts(int[] applicationCounts) {
		for (int i=0 ; i < filterOptionList.size(); i++) {
			filterOptionList.get(i).setItemCount(applicationCounts[i]);
			filterOptionList.get(i).setIsItemCountSet(true);
		}
	}
	
	/**
	 * Only the set flag is lowered; the stored counts stay, and getView then hides the badge
	 * instead of showing the old number.
	 */
	public void clearFilterCounts() {
		for (int i=0 ; i < filterOptionList.size(); i++) {
			filterOptionList.get(i).setIsItemCountSet(false);
		}
	}
	
	@Override
	public int getCount() {
		return filterOptionList.size();
	}

	@Override
	public Object getItem(int position) {
		return filterOptionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilterOption filterOption = filterOptionList.get(position);

		ViewHolder holder;

		// A fresh row is inflated and its child views are looked up once and cached in the tag; a
		// recycled row reuses that holder.
		if (convertView == null) {

			convertView 						= inflater.inflate(R.layout.feed_filter_item, null);
			holder = new ViewHolder();
			holder.itemCount 					= convertView.findViewById(R.id.tv_feed_filter_item_application_count);
			// The count container is found by tag, not id, so the layout must carry this exact tag
			// string on that container.
			holder.itemCountContainer			= convertView.findViewWithTag("rl_feed_application_count_container");
			holder.filterName 					= convertView.findViewById(R.id.tv_feed_filter_item_name);
			holder.selectedIcon 				= convertView.findViewById(R.id.iv_filter_item_selected);
			convertView.setTag(holder);

		} else {
			holder 								= (ViewHolder) convertView.getTag();
		}

		// Both branches set visibility explicitly because a recycled row may still show the
		// previous option's badge or tick.
		if (filterOption.isItemCountSet()) {
			holder.itemCount.setText(Integer.toString(filterOption.getItemCount()));
			holder.itemCountContainer.setVisibility(View.VISIBLE);
		} else {
			holder.itemCountContainer.setVisibility(View.INVISIBLE);
		}
		
		holder.filterName.setText(filterOption.getName());
		if(filterOption.isSelected()){
			holder.selectedIcon.setVisibility(ImageView.VISIBLE);
		}else {
			holder.selectedIcon.setVisibility(ImageView.INVISIBLE);
		}
		
		return convertView;

	}

	static class ViewHolder {
		TextView 					itemCount;
		RelativeLayout 				itemCountContainer;
		TextView 					filterName;
		ImageView 					selectedIcon;
	}
}
