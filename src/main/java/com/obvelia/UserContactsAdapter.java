/*
 * Feeds a list view one row per People entry, filling the user_contacts_item layout's name and
 * number fields from the list it was given. setUserList only swaps the reference and does not call
 * notifyDataSetChanged, so rows refresh only when the caller does that.
 */
package com.obvelia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of SelectUserNumberActivity's contact list: name and number of each People.
 */
public class UserContactsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<People> userList;

	public UserContactsAdapter(Context context, List<People> list) {
		inflater = LayoutInflater.from(context);
		userList = list;
	}

	public void setUserList(List<People> list) {
		userList = list;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id is not tied to a People entry once the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, but both text fields are set on every call, so no
		// name or number stays from the row's earlier position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_contacts_item, parent, false);
		}
		People p = userList.get(position);
		((TextView) convertView.findViewById(R.id.displayName)).setText(p.getName());
		((TextView) convertView.findViewById(R.id.userNumber)).setText(p.getPhone());
		return convertView;
	}
}
