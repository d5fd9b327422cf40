/*
 * Binds a list of ApplicationActivity entries, each a comment or a vote, to comment_item rows.
 * Every row holds both a comment layout and a vote layout; getView shows the one matching the
 * entry's type and fills in its name, time-ago text and body. For votes, the stored text is mapped
 * to a label and a like or dislike icon. Rows are reused through a ViewHolder kept in the view's
 * tag.
 */
package com.dalmevik.recruiter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.ApplicationActivity;
import com.dalmevik.recruiter.extras.Commons;

import java.util.ArrayList;

public class AdapterApplicationActivity extends BaseAdapter {

	private LayoutInflater inflater = null;
    private ArrayList<ApplicationActivity> data;
	private Context context;
	
	public AdapterApplicationActivity(Context context, ArrayList<ApplicationActivity> data) {
        this.data = data;
		this.context = context;
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Without a view to reuse, one row is inflated and its views cached; otherwise the holder
		// comes from the tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			
			holder.commentLayout = convertView.findViewById(R.id.comment_layout);
			holder.commentName = convertView.findViewById(R.id.comment_name);
			holder.commentAt = convertView.findViewById(R.id.comment_ago);
			holder.commentText = convertView.findViewById(R.id.comment_text);
			holder.voteLayout = convertView.findViewById(R.id.vote_layout);
			holder.voteName = convertView.findViewById(R.id.vote_name);
			holder.voteValue = convertView.findViewById(R.id.vote_value);
			holder.voteAt = convertView.findViewById(R.id.vote_ago);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A type that is neither comment nor vote changes no view, so the row keeps what it last
		// showed.
		final ApplicationActivity activity = data.get(position);
		
		// type 1: comment
		if(activity.getType().intValue() == Commons.ACTIVITY_COMMENT ){
			// Only one sub-layout is visible at a time; both visibilities are set because the
			// reused row may have shown the other type.
			holder.commentLayout.setVisibility(View.VISIBLE);
			holder.voteLayout.setVisibility(View.GONE);
			
			holder.commentName.setText(activity.getName());
			holder.commentAt.setText(activity.getTimeAgo());
			holder.commentText.setText(activity.getText());
			
		}
		else{
			// type 2: vote
			if(activity.getType().intValue() == Commons.ACTIVITY_VOTE){
				holder.voteLayout.setVisibility(View.VISIBLE);
				holder.commentLayout.setVisibility(View.GONE);
				
				holder.voteName.setText(activity.getName());
				holder.voteAt.setText(activity.getTimeAgo());
				String text = activity.getText();
				
				// Matching is case-insensitive and on the whole string, so NOT RECOMMENDED reaches
				// only the second branch. Neutral gets a fixed English label and no icon; any
				// other text leaves voteValue as it was.
				if(text.equalsIgnoreCase("recommended")){
					holder.voteValue.setText(context
							.getString(R.string.comments_like));
					// The icon goes to the left of the label; the null arguments leave the other
					// sides empty.
					holder.voteValue.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.like),
							null, null, null);
				} else if (text.equalsIgnoreCase("not recommended")) {
					holder.voteValue.setText(context
							.getString(R.string.comments_dislike));
					holder.voteValue.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(
									R.drawable.dislike), null, null, null);
				} else if (text.equalsIgnoreCase("neutral")) {
					holder.voteValue.setText("Neutral");
					holder.voteValue.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
				}
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		LinearLayout commentLayout;
		TextView commentName;
		TextView commentAt;
		TextView commentText;
		LinearLayout voteLayout;
		TextView voteName;
		TextView voteValue;
		TextView voteAt;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getView sets no background, so this colour stays when the row is reused for another
		// entry.
		view.setBackgroundColor(context.getResources().getColor(R.color.branding_blue));
	}
}
