/*
 * Binds users to UserItemView rows and, on tap, opens the profile screen with the whole list,
 * starting at the tapped user. The locked flag set at construction is passed to every row when it
 * is bound. Profile launches put the user list in the activity's static pendingUsers field and
 * carry only the starting index and flags in the intent.
 */
package com.torsavex.addf.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.UserProfileActivity;
import com.torsavex.addf.view.UserItemView;

import java.util.ArrayList;

// A user list adapter
public class UserListAdapter
		extends BaseListAdapter<User>
		implements AdapterView.OnItemClickListener {

	private boolean locked;

	public UserListAdapter(Context context) {
		this(context, false);
	}

	public UserListAdapter(Context context, boolean locked) {
		super(context);
		this.locked = locked;
	}

	/**
	 * Creates a view for given user item position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is cast without a check, so only UserItemView rows may come back as
		// convertView.
		View view = convertView == null ? createItemView() : convertView;
		UserItemView userItemView = (UserItemView) view;

		User item = getItem(position);
		if (item != null) {
			userItemView.bindUser(item, locked);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The list launch always sets the lock extra to false, whatever the adapter's locked flag
		// is.
		openProfiles((ArrayList<User>)getItems(), position, false);
	}

	protected UserItemView createItemView() {
		return new UserItemView(context);
	}

	/**
	 * Starts user profile activity with given user details.
	 */
	protected void openProfile(User user) {

		ArrayList<User> users = new ArrayList<User>(1);
		users.add(user);

		Intent intent = new Intent(context, UserProfileActivity.class);
		UserProfileActivity.pendingUsers = users;
		intent.putExtra("user_position", 0);
		// Unlike the list launch, a single-user launch always sets lock to true and sets no
		// recommend extra.
		intent.putExtra("lock", true);

		context.startActivity(intent);
	}

	protected void openProfiles(ArrayList<User> users, int position, boolean lock) {
		openProfilesWithRecommend(users, position, lock, false);
	}

	protected void openProfilesWithRecommend(ArrayList<User> users, int position, boolean lock,
			boolean recommend) {
		// Store the list & the starting position to our static variables,
		// so that in the activity we can access them.
		Intent intent = new Intent(context, UserProfileActivity.class);
		UserProfileActivity.pendingUsers = users;
		// An index past the end is clamped to the last user, so position 7 with 5 users opens
		// index 4. An empty list gives -1.
		intent.putExtra("user_position", position >= users.size() ?
                users.size() - 1 : position);
		intent.putExtra("lock", lock);
		intent.putExtra("recommend", recommend);

		context.startActivity(intent);
	}
}
