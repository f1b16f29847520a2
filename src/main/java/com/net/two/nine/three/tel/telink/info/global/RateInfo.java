/*
 * Holds per-nation, per-product rates for landline, mobile and IP lines, each paired with
 * free-state and subscription-state strings. All values are Strings and start empty, so no field
 * is null until it is set.
 */
package com.net.two.nine.three.tel.telink.info.global;

public class RateInfo {
	public String nationUniqueId;
	public String serviceProductId;
	public String landlineRate;
	public String mobileRate;
	public String landlineFreeState;
	public String mobileFreeState;
	public String landlineSubscriptionState;
	public String mobileSubscriptionState;
	public String ipLineRate;
	public String ipLineFreeState;
	public String useYn;
	
	public RateInfo() {
		nationUniqueId = "";
		serviceProductId = "";
		landlineRate = "";
		mobileRate = "";
		landlineFreeState = "";
		mobileFreeState = "";
		landlineSubscriptionState = "";
		mobileSubscriptionState = "";
		ipLineRate = "";
		ipLineFreeState = "";
		useYn = "";
	}
}
