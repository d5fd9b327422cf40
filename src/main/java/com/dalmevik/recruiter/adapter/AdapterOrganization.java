/*
 * Builds a sectioned list in which each organization is a disabled header row followed by the rows
 * of its own team adapter. Sections sit in a LinkedHashMap, so rows follow insertion order.
 * getItem, getItemViewType and getView each walk that map the same way, subtracting each section's
 * size (team count plus one header) until the position falls inside a section. Type 0 is reserved
 * for headers, and each section's team types are shifted past those of earlier sections.
 */
package com.dalmevik.recruiter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevik.recruiter.R;
import com.dalmevik.recruiter.beans.Organization;
import com.dalmevik.recruiter.beans.Team;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdapterOrganization extends BaseAdapter {
  private final Map<Organization, Adapter> organizationSections = new LinkedHashMap<>();
  private final ArrayAdapter<Organization> organizations;
  private static final int TYPE_SECTION_HEADER = 0;
  private LayoutInflater inflater = null;
  private Context context;

  public AdapterOrganization(Context context) {
    this.organizations = new ArrayAdapter<>(context, R.layout.organization_list_item, R.id.organization_item_count);
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * Does not notify the list, so a list already on screen redraws only when the caller calls
   * notifyDataSetChanged.
   */
  public void addOrganizationSection(Organization organization, Adapter adapter) {
    this.organizations.add(organization);
    this.organizationSections.put(organization, adapter);
  }

  /**
   * Take sections of 2 and 1 teams, with sizes 3 and 2. Position 3 steps past the first section,
   * becomes 0 and returns the second organization. Position 4 becomes 1 and returns that section's
   * team at index 0. A position past the end returns null.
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

  /**
   * Each section adds one header row, so an organization with an empty team adapter still shows as
   * one row.
   */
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
   * With two single-type team adapters, the first section's teams get type 1 and the second's get
   * type 2, matching the 3 types from getViewTypeCount. A position past the end gives -1.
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

  public boolean areAllItemsSelectable() {
    return (false);
  }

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

  /**
   * Inflates a new row on every call rather than reusing convertView. Each row therefore starts
   * from the layout's own visibility, and the divider below only ever needs to be turned on.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    for (Object section : this.organizationSections.keySet()) {
      Adapter adapter = organizationSections.get(section);
      int size = adapter.getCount() + 1;

      if (position == 0) {
        convertView = this.inflater.inflate(R.layout.organization_list_item, null);

        // NAME
        TextView name = convertView.findViewById(R.id.organization_item_name);

        // TOTAL TEAM
        TextView count = convertView.findViewById(R.id.organization_item_count);

        Organization sectionOrg = (Organization) section;
        name.setText(sectionOrg.getName());

        // The number comes from the organization's own team list, not from the section adapter.
        // Any size other than 1, including 0, uses the plural string.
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
        // The minus one skips the header; items of the section adapter must be Team objects.
        Team team = (Team) adapter.getItem(position - 1);

        convertView = this.inflater.inflate(R.layout.team_list_item, null);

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
          // With 2 teams the section size is 3, so local position 2, the last team, gets the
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

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    view.setBackgroundColor(context.getResources().getColor(R.color.branding_blue));
  }
}
