/*
 * Callback that Conversation notifies before adding or removing a video channel natively.
 */
package com.minovex.instavoip.callmgr;

import com.minovex.instavoip.video.VideoChannel;

public interface ConversationPlatform {
    public void removeVideoChannel(VideoChannel videoChannel);
    public void addVideoChannel(VideoChannel videoChannel) throws Exception;
}
