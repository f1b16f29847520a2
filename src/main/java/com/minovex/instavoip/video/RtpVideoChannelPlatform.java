/*
 * Platform hook that sees render mode and dimension changes first and can stop them by throwing.
 */
package com.minovex.instavoip.video;

import com.minovex.instavoip.VideoEngine;

public interface RtpVideoChannelPlatform {
    void setRenderMode (VideoEngine.RenderMode mode) throws Exception;

    void setRenderDimensions (int xpos, int ypos, int width, int height) throws Exception;
}
