/*
 * Lists interview positions as filter rows with a title, an application count and a check mark for
 * the selected one. Selection is stored on the Interview objects themselves, so it is shared with
 * anything else holding the same list. setItemSelected clears every flag before setting one, which
 * keeps at most one row marked through this adapter.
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
import com.dalmevik.recruiter.beans.Interview;

import java.util.ArrayList;

public final class PositionFilterAdapter extends BaseAdapter {

    private ArrayList<Interview> positions;
    private LayoutInflater inflater = null;

    public PositionFilterAdapter(Context context, ArrayList<Interview> data) {
        this.positions = data;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the backing list without notifying; call notifyDataSetChanged afterwards so the list
     * redraws from the new data.
     */
    public void setPositions(ArrayList<Interview> positions) {
        this.positions = positions;
    }

    /**
     * position must be a valid index or get throws. The list is notified twice, once by the clear
     * and once here.
     */
    public void setItemSelected(int position) {
        clearSelectedPositions();
        positions.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    public void clearSelectedPositions() {
        for (Interview position : positions) {
            position.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feed_filter_item, null);

            holder = new ViewHolder();
            holder.positionName = convertView.findViewById(R.id.tv_feed_filter_item_name);
            // The count container is found by its tag string rather than by id, so the layout must
            // set that exact tag.
            holder.positionQuantityContainer = convertView.findViewWithTag("rl_feed_application_count_container");
            holder.positionQuantity = convertView.findViewById(R.id.tv_feed_filter_item_application_count);
            holder.itemSelectedImage = convertView.findViewById(R.id.iv_filter_item_selected);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Interview interview = positions.get(position);
        holder.positionName.setText(interview.getTitle());
        holder.positionQuantity.setText(String.valueOf(interview.getTotalApplications()));

        holder.positionQuantityContainer.setVisibility(View.VISIBLE);

        if (interview.isSelected()){
            holder.itemSelectedImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space in the layout whether or not
            // the row is selected.
            holder.itemSelectedImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView positionName;
        TextView positionQuantity;
        RelativeLayout positionQuantityContainer;
        ImageView itemSelectedImage;
    }
}
