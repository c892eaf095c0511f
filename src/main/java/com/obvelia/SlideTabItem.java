/*
 * Holds one public Button reference and has no behavior of its own.
 */
package com.obvelia;

import android.widget.Button;

public class SlideTabItem {
	public Button itemButton;
}
