/*
 * Binds a list of Application items to application_item rows for a list view. getView reuses rows
 * through a ViewHolder stored in the row's tag and fills in name, completion time and interview
 * title. It loads the thumbnail with Glide, then picks a status icon and label from the hiring
 * status, the seen flag and the user's team role. The role is read once in the constructor from
 * the current organization's active team, so a later team change needs a new adapter. setData
 * swaps the list without notifying, so notifyDataSetChanged must follow it for the list to redraw.
 */
package com.dalmevik.recruiter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Application;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.manager.OrganizationManager;

import java.util.ArrayList;

public class AdapterApplication extends BaseAdapter {

	private LayoutInflater inflater = null;
    private ArrayList<Application> data;
	private Context context;
	/**
	 * Team role of the current user; OBSERVER hides the seen marker on pending applications.
	 */
	private Team.Role role;
	
	public AdapterApplication(Context context, ArrayList<Application> data) {
        this.data = data;
		this.context = context;
        inflater = LayoutInflater.from(context);
        role =  OrganizationManager.getInstance(context).getCurrentOrganization().getActiveTeam().getRole();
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
		// Ids are positions, so an item's id changes whenever the list changes.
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
		// A null convertView means there is no row to reuse: one is inflated and its views cached
		// in a ViewHolder; otherwise the holder comes from the tag. Each bound value below is set
		// on every call because a reused row still shows the previous item.
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.application_item, null);
			holder = new ViewHolder();
			
			holder.applicationLayout = convertView.findViewById(R.id.application_item_layout);
			holder.applicationDetail = convertView.findViewById(R.id.application_item_frame);
			holder.candidateName = convertView.findViewById(R.id.application_candidate_name);
			holder.applicationThumbnail = convertView.findViewById(R.id.application_thumbnail);
			holder.interviewName = convertView.findViewById(R.id.application_interview_name);
			holder.ago = convertView.findViewById(R.id.application_candidate_ago);
			holder.hiringStatusImage   = convertView.findViewById(R.id.iv_application_hiring_status_image);
			holder.hiringStatusText  = convertView.findViewById(R.id.tv_application_hiring_status_text);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Application application = data.get(position);
        holder.candidateName.setText(application.getCandidate().getName());
		// Substitutes the completed-at value into the localized template.
		holder.ago.setText(String.format(context.getResources().getString(R.string.feed_application_completed_ago), application.getCompletedAt()));
        holder.interviewName.setText(application.getCandidate().getInterviewTitle());
        
        final ViewHolder listenerHolder = holder;
		// The image is loaded only when the layout provides the thumbnail view; the default avatar
		// shows until the image arrives.
		if(holder.applicationThumbnail !=null){
			Glide.with(context)
			.load(application.getThumbnailRef())
			.centerCrop()
			.placeholder(R.drawable.default_avatar).addListener((new RequestListener<Drawable>() {
	
				// Returning false in either callback lets Glide go on and update the target
				// itself.
				@Override
				public boolean onLoadFailed(GlideException e, Object model,
						Target<Drawable> target, boolean isFirstResource) {
					return false;
				}
	
				@Override
				public boolean onResourceReady(Drawable resource,
						Object model, Target<Drawable> target,
						DataSource dataSource, boolean isFirstResource) {
					onLoadReady(listenerHolder, application);
					return false;
				}
			})).into(holder.applicationThumbnail);
		}
		
        String hiringStatus = application.getHiringStatus();

		// No hiring status: an unseen application is marked new, and a seen one gets a transparent
		// image and an empty label.
		if(hiringStatus == null){
			if(!application.isSeen()){
				holder.hiringStatusImage.setImageResource(R.drawable.ic_pending_new);
				holder.hiringStatusText.setText(context.getResources().getString(R.string.feed_application_status_new));
			}
			else{
				holder.hiringStatusImage.setImageResource(android.R.color.transparent);
				holder.hiringStatusText.setText("");
			}
		}
		else{
			// A status other than these four sets nothing, so the image and label keep what the
			// reused row last displayed.
			switch(hiringStatus){
				case "pending":
					// Pending: unseen shows new; seen shows the seen marker except for observers,
					// who get an empty status.
					if(application.isSeen()){
						if(role != Team.Role.OBSERVER){
							holder.hiringStatusImage.setImageResource(R.drawable.ic_pending_seen);
							holder.hiringStatusText.setText(context.getResources().getString(R.string.feed_application_status_seen));
						}
						else{
							holder.hiringStatusImage.setImageResource(android.R.color.transparent);
							holder.hiringStatusText.setText("");
						}
					}
					else{
						holder.hiringStatusImage.setImageResource(R.drawable.ic_pending_new);
						holder.hiringStatusText.setText(context.getResources().getString(R.string.feed_application_status_new));
					}
					break;
				case "approved":
					holder.hiringStatusImage.setImageResource(R.drawable.ic_approved);
					holder.hiringStatusText.setText(context.getResources().getString(R.string.feed_application_status_approved));
					break;	
				case "dismissed":
					holder.hiringStatusImage.setImageResource(R.drawable.ic_dismissed);
					holder.hiringStatusText.setText(context.getResources().getString(R.string.feed_application_status_dismissed));
					break;
				case "hired":
					holder.hiringStatusImage.setImageResource(R.drawable.ic_hired);
					holder.hiringStatusText.setText(context.getResources().getString(R.string.feed_application_status_hired));
					break;
			}
		}

		// Unseen rows get the highlighted background; it is set on every bind so a reused row
		// drops the previous item's background.
		setBackground(convertView, application.isSeen());
        
		return convertView;
	}
	
	static class ViewHolder {
		FrameLayout applicationLayout;
		LinearLayout applicationDetail;
		TextView candidateName;
		ImageView applicationThumbnail;
		TextView interviewName;
		TextView ago;
		ImageView hiringStatusImage;
		TextView hiringStatusText;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The colour lasts until getView binds this row again, since setBackground replaces it.
		view.setBackgroundColor(context.getResources().getColor(R.color.branding_blue));
	}
	
	public void setData(ArrayList<Application> data){
		this.data =data;
	}

    private void setBackground(View convertView, boolean isSeen) {
        if (!isSeen) {
            convertView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_list_items_new));
        } else {
            convertView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_list_items));
        }
    }
	
	// Called once the thumbnail has loaded; currently does nothing
	private  void onLoadReady(final ViewHolder holder, final Application application){
	}
}
