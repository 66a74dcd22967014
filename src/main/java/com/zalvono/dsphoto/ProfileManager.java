/*
 * Builds profile names from a server address and an account name.
 */
package com.zalvono.dsphoto;

import java.io.File;

public class ProfileManager extends com.zalvono.lib.manager.ProfileManager {
	public ProfileManager(File rootFolder) {
		super(rootFolder);
	}

	@Override
	public String createProfileName(String server, String account) {
		return server.replaceAll("[\\.\\/:]", "-") + "-" + account;
	}
}
