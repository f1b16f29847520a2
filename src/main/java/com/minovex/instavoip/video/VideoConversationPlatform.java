package com.minovex.instavoip.video;

public interface VideoConversationPlatform {
    /**
     * This method will be called whenever a video channel is added to this conversation
     *
     * Throwing rejects the channel
     */
    void addVideoChannel (VideoChannel channel) throws Exception;

    /**
     * This method will be called whenever a video channel is removed
     */
    void removeVideoChannel (VideoChannel channel);
}
