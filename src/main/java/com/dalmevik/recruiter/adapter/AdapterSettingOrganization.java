/*
 * Builds a sectioned settings list in which each organization is a disabled header row followed by
 * its teams, and marks the team that matches the current user's team id. Sections live in a
 * LinkedHashMap, and getItem, getItemViewType and getView each walk it in insertion order,
 * subtracting each section's size (teams plus one header) until the position lands in a section.
 * The user is given at construction and can be reloaded from preferences with updateUser; getView
 * reads it each time a team row is drawn.
 */
package com.dalmevik.recruiter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;
import com.dalmevik.recruiter.beans.User;
import com.dalmevik.recruiter.manager.PreferenceManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdapterSettingOrganization extends BaseAdapter {
  private final Map<Organization, Adapter> organizationSections = new LinkedHashMap<>();
  private final ArrayAdapter<Organization> organizations;
  private static final int TYPE_SECTION_HEADER = 0;
  private LayoutInflater inflater = null;
  private Context context;
  private User user;

  public AdapterSettingOrganization(Context context, User user) {
    this.organizations = new ArrayAdapter<>(context, R.layout.organization_list_item, R.id.organization_item_count);
    this.context = context;
    this.user = user;
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * Adding a section does not notify the list; the caller must call notifyDataSetChanged if the
   * list is already showing.
   */
  public void addOrganizationSection(Organization organization, Adapter adapter) {
    this.organizations.add(organization);
    this.organizationSections.put(organization, adapter);
  }

  /**
   * Replaces the user with the one stored in preferences. Rows already drawn keep their old check
   * mark until the list is redrawn, for example after notifyDataSetChanged.
   */
  public void updateUser() {
    this.user = PreferenceManager.getUserPreference(context);
  }

  /**
   * Take sections of 1 and 2 teams, with sizes 2 and 3. Position 2 steps past the first section,
   * becomes 0 and yields the second organization. Position 4 becomes 2 and yields that section's
   * team at index 1. A position past the end gives null.
   */
  public Object getItem(int position) {
    for (Object section : this.organizationSections.keySet()) {
      Adapter adapter = organizationSections.get(section);
      int size = adapter.getCount() + 1;

      if (position == 0)
        return (section);

      if (position < size)
        return (adapter.getItem(position - 1));

      position -= size;
    }
    return null;
  }

  public int getCount() {
    int total = 0;
    for (Adapter adapter : organizationSections.values())
      total += adapter.getCount() + 1;
    return (total);
  }

  @Override
  public int getViewTypeCount() {
    int total = 1;
    for (Adapter adapter : organizationSections.values())
        total += adapter.getViewTypeCount();
    return (total);
  }

  /**
   * Header rows are type 0. Team rows take their adapter's type plus firstTypeId, which moves past
   * each earlier section's types, so two sections never share a type. A position past the end
   * gives -1.
   */
  @Override
  public int getItemViewType(int positionArg) {
    int firstTypeId = 1;
    for (Object section : this.organizationSections.keySet()) {
      Adapter adapter = organizationSections.get(section);
      int size = adapter.getCount() + 1;

      if (positionArg == 0)
        return (TYPE_SECTION_HEADER);

      if (positionArg < size)
        return (firstTypeId + adapter.getItemViewType(positionArg - 1));

      positionArg -= size;
      firstTypeId += adapter.getViewTypeCount();
    }
    return (-1);
  }

  /**
   * Header rows are disabled so only team rows can be picked.
   */
  @Override
  public boolean isEnabled(int position) {
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    for (Object section : this.organizationSections.keySet()) {
      Adapter adapter = organizationSections.get(section);
      int size = adapter.getCount() + 1;

      if (position == 0) {
        Organization organization = organizations.getItem(position);

        convertView = this.inflater.inflate(R.layout.organization_list_item, null);

        // NAME
        TextView name = convertView.findViewById(R.id.organization_item_name);

        // TOTAL TEAM
        TextView count = convertView.findViewById(R.id.organization_item_count);

        Organization sectionOrg = (Organization) section;
        name.setText(sectionOrg.getName());

        String totalTeams;
        if (sectionOrg.getTeams().size() == 1) {
          totalTeams = this.context.getResources().getString(R.string.team_count_single);
        } else {
          totalTeams = this.context.getResources().getString(R.string.team_count_plural);
        }
        count.setText(sectionOrg.getTeams().size() + " " + totalTeams);

        return convertView;
      }

      if (position < size) {
        Team team = (Team) adapter.getItem(position - 1);

        // Every row is inflated new, so each visibility set below starts from the layout's
        // defaults.
        convertView = this.inflater.inflate(R.layout.team_list_item, null);

        // Needs a non-null team id and user; the check mark shows only on the team whose id equals
        // the user's stored team id.
        if (team.getId().equals(this.user.getTeamId())) {
          convertView.findViewById(R.id.iv_team_item_selected).setVisibility(View.VISIBLE);
        } else {
          convertView.findViewById(R.id.iv_team_item_selected).setVisibility(View.GONE);
        }

        // NAME
        TextView name = convertView.findViewById(R.id.team_item_name);
        name.setText(team.getName());

        // TEAM ROLE
        TextView role = convertView.findViewById(R.id.team_item_role);
        switch (team.getRole()) {
          case ADMIN:
            role.setText(this.context.getString(R.string.organization_admin));
            break;
          case INTERVIEWER:
            role.setText(this.context.getString(R.string.organization_interviewer));
            break;
          case OBSERVER:
            role.setText(this.context.getString(R.string.organization_observer));
            break;
          case REVIEWER:
            role.setText(this.context.getString(R.string.organization_reviewer));
            break;
          case OWNER:
            role.setText(this.context.getString(R.string.organization_owner));
            break;
        }
        // IF TEAM ROLE IS THE LAST ADD DIVIDER
        if (position == size - 1) {
          // With 2 teams the section size is 3, so local position 2, the last team, shows the
          // divider.
          convertView.findViewById(R.id.divider_organization_list).setVisibility(View.VISIBLE);
        }

        // Add the tag with the object
        convertView.setTag(team);

        return (convertView);
      } else {
        position -= size;
      }
    }
    return (null);
  }
}
