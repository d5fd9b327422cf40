/*
 * Shows applications as thumbnail rows with the candidate's name, an image loaded by Glide, and
 * seen and hiring-status marks. getView sets the name at once and starts the image load. The seen
 * tint, play icon, hiring badge and the hiding of the progress bar come later from onLoadReady,
 * which both the success and the failure callback call with the row's holder and application. Rows
 * are recycled through a ViewHolder kept as the view's tag.
 */
package com.dalmevik.recruiter.adapter;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Application;

import java.util.ArrayList;

class AdapterThumbnail extends BaseAdapter {
  private ArrayList<Application> data;
  private LayoutInflater inflater = null;
  private Context context;


  public AdapterThumbnail(Context context, ArrayList<Application> data) {
    this.data = data;
    this.context = context;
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

  public int getCount() {
    return data.size();
  }

  public Object getItem(int position) {
    return data.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;

    // Looks up the child views once per inflated row and stores them in the tag; later calls for a
    // recycled row read them back instead of searching again.
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.thumbnail_item, null);

      holder = new ViewHolder();

      holder.candidateName = convertView.findViewById(R.id.thumbnail_thumbName);

      holder.progressBar = convertView.findViewById(R.id.thumbnail_progressBar);

      holder.applicationThumbnail = convertView.findViewById(R.id.thumbnail_thumbImage);

      holder.applicationHiringStatus = convertView.findViewById(R.id.thumbnail_hiring);

      holder.applicationPlay = convertView.findViewById(R.id.thumbnail_thumbPlay);

      convertView.setTag(holder);

    } else {
      // get holder back...much faster than inflate
      holder = (ViewHolder) convertView.getTag();
    }

    // Declared final so the listener can capture it; each callback applies the marks of the
    // application bound when that load started.
    final Application application = data.get(position);
    holder.candidateName.setText(application.getCandidate().getName());

    // When the layout has no thumbnail view, no load starts, so onLoadReady never runs and the
    // progress bar stays as the layout shows it.
    if (holder.applicationThumbnail != null) {
      // Glide would restart a recycled row's finished request for the same thumbnail, listener
      // and previous application included.
      Glide.with(context).clear(holder.applicationThumbnail);
      Glide.with(context)
         .load(application.getThumbnailRef())
          .centerCrop()
         .placeholder(R.drawable.default_avatar)
         .addListener(new RequestListener<Drawable>() {
           @Override
           public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
             // The row still gets this application's seen state and badge, and the progress bar
             // goes. Returning false lets Glide handle the failure on the target.
             onLoadReady(holder, application);
             return false;
           }

           @Override
           public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
             // The seen state and the badge are applied only once the image is ready or has failed.
             // Until then a recycled row shows whatever it last displayed.
             onLoadReady(holder, application);
             return false;
           }
         })
         .into(holder.applicationThumbnail);
    }

    return convertView;
  }

  /**
   * Colors the clicked row's background with the branding color. getView never sets the
   * background, so the color remains on that view when it is reused for another position.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    view.setBackgroundColor(context.getResources().getColor(R.color.branding_blue));
  }

  // Initialize ViewHolder views.
  static class ViewHolder {
    TextView candidateName;
    ProgressBar progressBar;
    ImageView applicationThumbnail;
    ImageView applicationHiringStatus;
    ImageView applicationPlay;
  }

  /**
   * Hides the progress bar, then sets every mark in both branches so a recycled row does not keep
   * the previous application's tint, play icon or badge.
   */
  private void onLoadReady(ViewHolder holder, Application application) {

    holder.progressBar.setVisibility(View.GONE);

    if (application.isSeen()) {

      // Each of the red, green and blue outputs becomes 0.33 times the sum of the input red, green
      // and blue, and alpha is unchanged, which grays the image. A pixel of (90, 30, 0) becomes
      // about (40, 40, 40).
      float matrix[] = {
          0.33f, 0.33f, 0.33f, 0, 0,
          0.33f, 0.33f, 0.33f, 0, 0,
          0.33f, 0.33f, 0.33f, 0, 0,
          0, 0,        0,      1, 0,};

      ColorMatrixColorFilter cm = new ColorMatrixColorFilter(matrix);

      holder.applicationThumbnail.setColorFilter(cm);
      holder.applicationPlay.setVisibility(View.GONE);
    } else {
      // Clearing the filter matters because a recycled row may still carry the gray filter of a
      // seen application.
      holder.applicationThumbnail.setColorFilter(null);
      holder.applicationPlay.setVisibility(View.VISIBLE);
    }

    // The status is compared ignoring case, so "Approved" also matches. Any other value, or null,
    // hides the badge with INVISIBLE, which keeps its space in the layout.
    if (holder.applicationHiringStatus != null) {
      if (application.getHiringStatus() != null) {
        if (application.getHiringStatus().equalsIgnoreCase("approved")) {
          holder.applicationHiringStatus.setImageResource(R.drawable.approved_hiring_status);
          holder.applicationHiringStatus.setVisibility(View.VISIBLE);
        } else if (application.getHiringStatus().equalsIgnoreCase("dismissed")) {
          holder.applicationHiringStatus.setImageResource(R.drawable.dismissed_hiring_status);
          holder.applicationHiringStatus.setVisibility(View.VISIBLE);
        } else {
          holder.applicationHiringStatus.setVisibility(View.INVISIBLE);
        }
      } else {
        holder.applicationHiringStatus.setVisibility(View.INVISIBLE);
      }
    }
  }

}
