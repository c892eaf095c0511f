/*
 * A Robolectric shadow whose static check answers false for every context and intent and never
 * touches the context. So activity starts through LocalActivityManager go the ordinary way, even
 * with a null system context.
 */
package com.torsario;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets LocalActivityManager.startActivity run on Robolectric's SDK 35: ActivityThread asks this
 * with a null system context; no intent of this app starts an SDK sandbox activity.
 */
@Implements(SdkSandboxActivityAuthority.class)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
