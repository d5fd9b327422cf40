/*
 * Shows reviewers as rows of email and full name, narrowed by a prefix filter. The full list stays
 * in data while filteredData holds what is shown; both begin as the same list, and the filter's
 * results replace filteredData before the list is told to redraw. getCount, getItem and getView
 * all read filteredData, so positions refer to the filtered rows.
 */
package com.dalmevik.recruiter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Reviewer;

import java.util.ArrayList;

public class AdapterReviewer extends BaseAdapter {
  private ArrayList<Reviewer> data;
  private LayoutInflater inflater = null;
  private ArrayList<Reviewer> filteredData;

  public AdapterReviewer(Context context, ArrayList<Reviewer> data) {
    this.data = data;
    this.filteredData = data;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        if (constraint != null && constraint.length() != 0) {
          ArrayList<Reviewer> filterList = new ArrayList<>();
          for(int i=0; i<data.size(); i++) {
            Reviewer reviewer = data.get(i);
            if (reviewer.getEmail().toUpperCase().startsWith(constraint.toString().toUpperCase())
                || (reviewer.getFirstName() != null
                    && reviewer.getFirstName().toUpperCase().startsWith(constraint.toString().toUpperCase()))) {
              filterList.add(reviewer);
            }
          }
          filterResults.values = filterList;
          filterResults.count = filterList.size();
        } else {
          filterResults.values = data;
          filterResults.count = data.size();
        }
        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        filteredData = (ArrayList<Reviewer>) filterResults.values;
        notifyDataSetChanged();
      }
    };
  }

  @Override
  public int getCount() {
    return filteredData.size();
  }

  @Override
  public Object getItem(int position) {
    return filteredData.get(position);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.reviewer_item, null);
      holder = new ViewHolder();
      holder.shareEmail = convertView.findViewById(R.id.reviewer_email);
      holder.shareName = convertView.findViewById(R.id.reviewer_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    Reviewer reviewer = filteredData.get(position);

    // HOLD THE EMAIL INFO
    holder.shareEmail.setText(reviewer.getEmail());

    // BUILD THE STRING FOR THE NAME
    String name = "";
    // The space is added only after a first name, and trim drops it when the last name is missing.
    // So "Ana" with no last name shows as "Ana", and a reviewer with neither name shows an empty
    // string.
    if (reviewer.getFirstName() != null) {
      name = name + reviewer.getFirstName() + " ";
    }
    if (reviewer.getLastName() != null) {
      name = name + reviewer.getLastName();
    }
    holder.shareName.setText(name.trim());
    return convertView;
  }

  static class ViewHolder {
    TextView shareName;
    TextView shareEmail;
  }
}
