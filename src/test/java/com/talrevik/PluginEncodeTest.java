/*
 * Checks that text with non-ASCII characters and digits comes back unchanged from encoding and
 * then decoding with the same client version.
 */
package com.talrevik;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PluginEncodeTest {
	// UserAccount/password headers are AES-encoded; the server reads them with the same AES class.
	@Test
	public void pluginEncodeDecodes() {
		String encoded = FrameworkInfo.makePluginEncode("用户13800138000", VersionInfo.PLUGIN_CLIENT_VERSION);
		assertEquals("用户13800138000", FrameworkInfo.makePluginDecode(encoded, VersionInfo.PLUGIN_CLIENT_VERSION));
	}
}
