/*
 * Shows the users after the first three in the list as ranked rows starting at rank 4, and opens a
 * one-user profile screen when a row is tapped. getCount sets the onlyHeader flag that getView and
 * onItemClick read, so the list must ask for the count before it draws rows or dispatches clicks.
 * When the list holds one to three users, a one-pixel transparent placeholder row stands in for
 * the missing rows.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torsavex.addf.R;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.util.EventTracker;
import com.torsavex.addf.view.ChartItemView;
import com.tool.common.utils.Logger;

import java.util.ArrayList;

public class ChartListAdapter extends BaseListAdapter<User>
    implements AdapterView.OnItemClickListener {

  private int chartType;
  private View headerView;
  private boolean onlyHeader;

  public ChartListAdapter(Context context, int chartType) {
    super(context);

    this.chartType = chartType;
    // Placeholder returned by getView while onlyHeader is set. It is one pixel high, so the list
    // keeps a row without visible content.
    headerView = new View(context);
    headerView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 1));
    headerView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
  }

  @Override
  public int getCount() {
    int count =  super.getCount();
    // With 1 to 3 users there is nothing past the top three, so a single placeholder row is shown.
    // With 0 users there are no rows; above 3, one row per user past the top three is returned.
    if (count < 1 || count > 3) {
      onlyHeader = false;
      return count > 3 ? count - 3 : 0;
    } else {
      onlyHeader = true;
      return 1;
    }
  }

  /**
   * Creates a view for given user item position.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Logger.debug("chart", "position = " + position + " onlyHeader = " + onlyHeader);
    View view = null;
    if (onlyHeader && position == 0) {
      view = headerView;
    } else {
      view = convertView != null && convertView instanceof ChartItemView ?
          convertView : createItemView();
      ChartItemView chartItemView = (ChartItemView) view;

      // The list starts after the first three users.
      User item = getItem(position + 3);
      // Rank counts from 1 and skips the top three, so position 0 gets rank 4 and position 2 gets
      // rank 6.
      int rank = position + 1 + 3;
      if (item != null) {
        chartItemView.bindUser(item, chartType, rank);
      }
    }

    return view;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    if (!onlyHeader) {
      // The clicked position is shifted down by 2 before indexing, so positions 0 and 1 are
      // ignored. For example, position 5 becomes realPosition 3 and opens the user at index 6.
      int realPosition = position-2;

      if (realPosition >= 0) {
        // chartType 0 logs the today event, and any other value logs the yesterday event.
        if (chartType==0) {
          EventTracker.logEvent(context, "topcharts_today_click_v26");
        } else {
          EventTracker.logEvent(context, "topcharts_yesterday_click_v26");
        }

        ArrayList<User> users = (ArrayList<User>) getItems();
        // Only opens a profile when the shifted index lands on an existing user, so a click past
        // the last user does nothing.
        if (realPosition + 3 < users.size())
          openProfile(users.get(realPosition+3));
      }
    }
  }

  protected ChartItemView createItemView() {
    return new ChartItemView(context);
  }

  /**
   * Starts user profile activity with given user details.
   */
  protected void openProfile(User user) {

    ArrayList<User> users = new ArrayList<User>(1);
    users.add(user);

    Intent intent = new Intent(context, UserProfileActivity.class);
    // The user list travels through the activity's static pendingUsers field rather than the
    // intent, so it is set before startActivity. The profile opens at index 0 of that one-item
    // list.
    UserProfileActivity.pendingUsers = users;
    intent.putExtra("user_position", 0);
    intent.putExtra("lock", false);
    intent.putExtra("recommend", true);

    context.startActivity(intent);
  }
}
