package com.minovex.instavoip.ve;

/**
 * Contract for a group of analog channels: one main channel plus others looked up by integer id.
 * Each channel can be routed to an integer destination, and the group can be started and stopped.
 */
public interface ISystemChannelGroup {

	public AnalogChannel getMainChannel() throws Exception;

	public AnalogChannel getOtherChannel(int channelId) throws Exception;

	public boolean isStarted();

	public void setMainChannelDestination(int destination);

	public void setOtherChannelDestination(int channelId, int destination) throws Exception;

	public void start() throws Exception;

	public void stop() throws Exception;
}
