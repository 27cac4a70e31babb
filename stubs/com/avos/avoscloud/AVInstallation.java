// Stand-in for the AVOSCloud SDK: this device's installation (one per app start); saving stores a copy in StubBackend.
package com.avos.avoscloud;

import java.util.HashMap;

public class AVInstallation {
	final HashMap<String, Object> data = new HashMap<String, Object>();

	AVInstallation(String installationId) {
		data.put("installationId", installationId);
	}

	public static AVInstallation getCurrentInstallation() {
		return StubBackend.get().installation;
	}

	public String getInstallationId() {
		return (String) data.get("installationId");
	}

	public void put(String key, Object value) {
		data.put(key, value);
	}

	/**
	 * Stores at once; the SDK saves on a background thread.
	 */
	public void saveInBackground() {
		StubBackend.get().installations.put(getInstallationId(), new HashMap<String, Object>(data));
	}
}
