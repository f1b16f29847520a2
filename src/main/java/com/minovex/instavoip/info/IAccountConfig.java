/*
 * Declares account settings: label, display name, user, and the enabled and chat flags. It also
 * covers keyed child values read as a string, a number or a boolean, where number and boolean
 * reads take a caller-supplied default.
 */
package com.minovex.instavoip.info;

public interface IAccountConfig {

	public String label();

	public void setLabel(String label);
	
	public String displayName();

	public void setDisplayName(String displayName);

	public String user();
	
	public void setUser(String user);
	
	public boolean isEnabled();
	
	public void setEnabled(boolean enabled);
	
	public boolean isChatEnabled();
	
	public void setChatEnabled(boolean enabled);

	public String getChildString(String key);

	public int getChildNumber(String key, int defaultValue);
	
	public boolean getChildBoolean(String key, boolean defaultValue);

	public void setChild(String key, String value);
	
	public void setChild(String key, int value);
	
	public void setChild(String key, boolean value);
}
