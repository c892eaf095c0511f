/*
 * Lets the user pick one phone number from the device contacts and returns it to the calling
 * screen. readUserContacts builds one row per number, pads the list with blank rows and creates
 * the adapter, so it must run before the list view's setAdapter. Typing in the filter box rebuilds
 * the shown rows from the full list. Tapping a row that has a number puts it in the result intent
 * under SELECT_USER_NUMBER_KEY and finishes the activity.
 */
package com.obvelia;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectUserNumberActivity extends ObveLiaBaseActivity {

	private SelectUserNumberActivity context = this;

	private List<People> peopleList = new ArrayList<People>();
	/**
	 * Column names are read by position: 0 and 1 from the contacts cursor, 2 as the phone number,
	 * and 3 to build the per-contact phone query.
	 */
	private String[] columns = new String[] {
			"_id", // 0
			"display_name", // 1
			"data1", // 2

			"contact_id"

	};

	private UserContactsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		LayoutInflater inflater = LayoutInflater.from(this);// Inflate Layout
															// file.
		View contentView = inflater.inflate(
				R.layout.select_user_contacts, null);
		setContentView(contentView);

		EditText eidtText = (EditText) contentView
				.findViewById(R.id.filter_number);
		eidtText.addTextChangedListener(new Watcher());

		readUserContacts();

		ListView userContatcsListView = (ListView) contentView
				.findViewById(R.id.userContatcsListView);
		userContatcsListView.setAdapter(adapter);
		userContatcsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				if (position < adapter.getCount()) {
					// 有效的位置条目
					People user = (People) adapter.getItem(position);
					// Blank padding rows have an empty phone, so tapping them does nothing.
					if (user.getPhone().equalsIgnoreCase("") == false) {

						Intent data = new Intent();
						data.putExtra(ObveLiaGlobal.SELECT_USER_NUMBER_KEY, user.getPhone());
						setResult(ObveLiaGlobal.SELECT_USER_NUMBER_CODE, data);
						context.finish();
					}
				}
			}
		});
	}

	/**
	 * The list is padded up to this row count; e.g. 3 numbers get 7 blank rows, and 12 numbers get
	 * none.
	 */
	private static final int MIN_ICONS = 10;// 最小条目数

	private void readUserContacts() {
		if (this.peopleList != null) {
			this.peopleList.clear();
		}
		ContentResolver contentResolver = getContentResolver();

		// 取得联系人cursor
		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, 
				null, null, null, null);

		// 读取每个联系人信息
		while (cursor.moveToNext()) {
			// 取得联系人id
			int idFieldColumnIndex = cursor.getColumnIndex(columns[0]);
			int nameFieldColumnIndex = cursor.getColumnIndex(columns[1]);

			// Each contact triggers its own phone query, filtered by contact_id equal to this id.
			int nid = cursor.getInt(idFieldColumnIndex);
			String name = cursor.getString(nameFieldColumnIndex);

			// 根据ID号查询电话号码,可能有多个电话，一人一条记录
			Cursor cur_phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null,
					columns[3] + "=" + nid,
					null, null);

			// Adds one row per phone number, each with the contact's name; a contact without
			// numbers adds no row.
			while (cur_phone.moveToNext()) {
				// 取得电话
				int phoneNumberColumnIndex = cur_phone.getColumnIndex(columns[2]);
				String number = cur_phone.getString(phoneNumberColumnIndex);

				People record = new People(name, number);
				peopleList.add(record);

			}
			cur_phone.close();

		}

		if (peopleList.size() < MIN_ICONS) {
			int lessNum = MIN_ICONS - peopleList.size();

			for (int i = 0; i < lessNum; i++) {
				People record = new People("", "");
				peopleList.add(record);
			}
		}
		adapter = new UserContactsAdapter(context, peopleList);

		cursor.close();
	}

	@Override
	public void onResume() {
		notify_conn();

		super.onResume();
	}

	class Watcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			System.out.println("afterTextChanged----");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			System.out.println("beforeTextChanged----");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String filterText = s.toString();// 获取编辑框中的文本内容
			// Quoting makes the typed text match literally, so characters such as '.' or '+' are
			// not regex operators; matching is case-sensitive.
			Pattern p = Pattern.compile(Pattern.quote(filterText));

			List<People> matches = new ArrayList<People>();

			for (int i = 0; i < peopleList.size(); i++) {
				People person = peopleList.get(i);
				// Name and phone are searched joined, so a match can span both: name Ann with
				// phone 123 matches the filter n1. Scanning the full list each time lets deleted
				// characters bring rows back, and an empty filter matches every row.
				Matcher matcher = p.matcher(person.getName() + person.getPhone());
				if (matcher.find()) {
					matches.add(person);
				}
			}
			// Matches are padded again because the padding rows in peopleList only match an empty
			// filter.
			if (matches.size() < MIN_ICONS) {
				int lessNum = MIN_ICONS - matches.size();

				for (int i = 0; i < lessNum; i++) {
					People record = new People("", "");
					matches.add(record);
				}
			}
			adapter.setUserList(matches);
			adapter.notifyDataSetChanged();
		}

	}
}
