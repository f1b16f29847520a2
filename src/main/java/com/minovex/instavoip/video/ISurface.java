/*
 * Native surface handle passed to the channel factories and to setSurface. The base getSurface has
 * no platform object and returns null.
 */
package com.minovex.instavoip.video;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Name("ISurface")
@Namespace("minovex::instavoip::video")
@Platform(include={"ive_api_video_surface.h"})
public class ISurface extends Pointer {
    protected ISurface() {} // purposely protected

    public Object getSurface() { return null; } // base surface has no platform object
}
