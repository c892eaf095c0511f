package com.bookshelfpulldown;

import android.content.Context;
import android.util.AttributeSet;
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

	public InternalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEdit(boolean editing) {
		this.editing = editing;
	}
}
