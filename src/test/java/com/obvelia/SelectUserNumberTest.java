/*
 * Feeds the number picker from a stub contacts provider and checks the number and result code it
 * returns for a chosen row, with and without filter text. Each pick registers the provider and
 * builds a fresh activity, then clicks one row of a list that always holds ten rows.
 */
package com.obvelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picking a number from the contacts list, unfiltered and filtered. */
@RunWith(RobolectricTestRunner.class)
public class SelectUserNumberTest {

	/** Two contacts with one number each. */
	public static class Contacts extends ContentProvider {
		/**
		 * Returning true marks the provider ready for queries.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
			MatrixCursor c;
			// Queries on contact paths get the two names; every other query is taken as a
			// phone-number lookup.
			if (uri.getPath().startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { "_id", "display_name" });
				c.addRow(new Object[] { 1, "Ann" });
				c.addRow(new Object[] { 2, "Bob" });
			} else {
				c = new MatrixCursor(new String[] { "data1" });
				// The selection's trailing id picks the number: a selection ending in "=1" gets
				// 13800000001, anything else 13900000002.
				c.addRow(new Object[] { sel.endsWith("=1") ? "13800000001" : "13900000002" });
			}
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private SelectUserNumberActivity pick(String filter, int row) {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SelectUserNumberActivity a = Robolectric.buildActivity(SelectUserNumberActivity.class).setup().get();
		((EditText) a.findViewById(R.id.filter_number)).setText(filter);
		ListView list = (ListView) a.findViewById(R.id.userContatcsListView);
		// Ten rows whatever the filter, so rows past the real matches are padding.
		assertEquals(10, list.getAdapter().getCount());
		list.performItemClick(null, row, row);
		return a;
	}

	@Test
	public void picksAndFiltersNumbers() {
		SelectUserNumberActivity a = pick("", 1);
		// The picker returns this result code, with the number in the user_number extra.
		assertEquals(109988, shadowOf(a).getResultCode());
		assertEquals("13900000002", shadowOf(a).getResultIntent().getStringExtra("user_number"));
		// The filter keeps the number ending in 0001, which then sits at row 0.
		a = pick("0001", 0);
		assertEquals("13800000001", shadowOf(a).getResultIntent().getStringExtra("user_number"));
		assertFalse(pick("0001", 1).isFinishing()); // padding row: nothing picked
	}
}
