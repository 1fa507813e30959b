/*
 * Holds the saved account settings that BootReceiver reads: the boot flag, where only "y" starts
 * the alarm service, plus username, password and receId. All are plain strings and are null until
 * set.
 */
package cn.xm.antrou.pad.model;

public final class UserConfig {
	private String receId;
	
	
	public final String getReceId() {
		return receId;
	}

	public final void setReceId(String receId) {
		this.receId = receId;
	}

	private String isBoot;
	
	private String username;
	
	private String password;
	
	public final String getIsBoot() {
		return isBoot;
	}

	public final void setIsBoot(String isBoot) {
		this.isBoot = isBoot;
	}

	public final String getUsername() {
		return this.username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getPassword() {
		return this.password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}
}
