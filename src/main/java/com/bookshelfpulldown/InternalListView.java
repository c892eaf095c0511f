/*
 * Plain ListView with a package-visible editing flag; setEdit writes it, and the enclosing
 * pull-down layout reads it directly in both of its touch handlers.
 */
package com.bookshelfpulldown;

import android.content.Context;
import android.widget.ListView;

/**
 * The bookshelf's list inside PullToChangeStyleListView; in edit mode the style bar cannot be
 * pulled down.
 */
public class InternalListView extends ListView {
	boolean editing = false;

	public InternalListView(Context context) {
		super(context);
	}

	public void setEdit(boolean editing) {
		this.editing = editing;
	}
}
