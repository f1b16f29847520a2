/*
 * Wraps a native video conversation that holds video channels in a native channel list. channels()
 * returns that list with the conversation's optional VideoConversationPlatform attached. The
 * list's add and remove tell the platform before changing the native list, and a platform
 * exception on add rejects the channel. The native overloads differ by channel type, so add,
 * contains and remove test the exact Java class and cast to CameraChannel or RtpVideoChannel
 * before calling native code. Bulk and array methods of the Collection are unsupported.
 * Conversations come from Factory.build and go back through Factory.destroy.
 */
package com.minovex.instavoip.video;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

import java.util.Iterator;

/**
 * A (pure) video conversation
 *
 * Simply allows flows/channels (video streams) to be created as desired
 *
 */
@Name("IVideoConversation")
@Namespace("minovex::instavoip::video")
@Platform(include={"ive_api_video_conversation.h"})
public class VideoConversation extends Pointer {
    // Copied onto the ChannelList each time channels() runs. Changing it later does not reach
    // lists already handed out.
    private VideoConversationPlatform platformObject = null;

    protected VideoConversation() {
    } // purposely protected, has to created from build()

    public void setPlatformObject(VideoConversationPlatform platformObj) { platformObject = platformObj; }
    public VideoConversationPlatform getPlatformObject() { return platformObject; }

    // The returned list forwards adds and removes to the platform object
    public ChannelList channels() {
        // _channels() yields the native list. Setting its platform object on every call is what
        // lets add and remove reach the platform.
        ChannelList c = _channels();
        c.setPlatformObject(platformObject);
        return c;
    }
    @Name("channels") private native @ByRef ChannelList _channels ();


    /*** factory/object creation ***/

    public static class Factory extends Pointer {
        /**
         * The new conversation has no platform object until setPlatformObject is called.
         */
        public static VideoConversation build () { return _build(); }
        @Name("build") private native static VideoConversation _build();
        public static native void destroy (VideoConversation conversation);
    }


    /*** runtime helpers/classes ***/

    @Name("IChannelList")
    public class ChannelList extends Pointer implements java.util.Collection<VideoChannel> {
        /**
         * Null unless set through channels(). When it is null, add and remove touch only the
         * native list.
         */
        private VideoConversationPlatform platformObject = null;

        private void setPlatformObject (VideoConversationPlatform platformObj) { platformObject = platformObj; }

        // A throwing platform object rejects the channel
        @Override public boolean add (VideoChannel channel) {
            boolean rtn = false;
            try {
                // The platform hears about the channel before the native add. A false native
                // result is not reported back to the platform.
                if (platformObject != null) { platformObject.addVideoChannel(channel); }
            } catch (Exception ex) {
                // Returning here means the native list never sees the channel.
                return(false);
            }
            // dispatch on the exact class to the matching native overload
            if (channel.getClass().equals(CameraChannel.class)) { rtn = add((CameraChannel) channel); }
            else if (channel.getClass().equals(RtpVideoChannel.class)) { rtn = add((RtpVideoChannel) channel); }
            else { rtn = _add(channel); }
            return(rtn);
        }
        /**
         * Reached only through the casts in add. Any other class, including subclasses of these
         * two, goes to _add.
         */
        private native boolean add (CameraChannel channel);
        private native boolean add (RtpVideoChannel channel);
        @Name("add") private native boolean _add (VideoChannel channel);

        @Override public void clear () {
            throw new UnsupportedOperationException();
        }

        // only camera and rtp channels can be found
        @Override public boolean contains (Object obj) {
            boolean rtn = false;
            // A null argument throws NullPointerException on getClass(). Any class other than the
            // two exact ones returns false without a native call.
            if (obj.getClass().equals(CameraChannel.class)) { rtn = contains((CameraChannel) obj); }
            else if (obj.getClass().equals(RtpVideoChannel.class)) { rtn = contains((RtpVideoChannel) obj); }

            return(rtn);
        }
        public native boolean contains (CameraChannel channel);
        public native boolean contains (RtpVideoChannel channel);
        @Override public native boolean isEmpty ();
        @Override public Iterator<VideoChannel> iterator () {
            return _iterator();
        }
        @Name("iterator") private native ChannelIterator _iterator ();
        @Override public native int size ();

        @Override public boolean remove (Object obj) {
            // The platform is told first, whether or not the channel is in the list. A
            // non-VideoChannel argument throws ClassCastException, and null throws
            // NullPointerException.
            if (platformObject != null) { platformObject.removeVideoChannel((VideoChannel) obj); }
            boolean rtn = false;
            if (obj.getClass().equals(CameraChannel.class)) { rtn = remove((CameraChannel) obj); }
            else if (obj.getClass().equals(RtpVideoChannel.class)) { rtn = remove((RtpVideoChannel) obj); }
            else { rtn = remove((VideoChannel) obj); }
            return(rtn);
        }
        private native boolean remove (CameraChannel channel);
        private native boolean remove (RtpVideoChannel channel);
        /**
         * Fallback for every other channel class, mirroring _add.
         */
        private native boolean remove (VideoChannel channel);

        // these apis are unsupported
        @Override public boolean addAll (java.util.Collection<? extends VideoChannel> arg0) {
            throw new UnsupportedOperationException();
        }
        @Override public boolean containsAll (java.util.Collection<?> arg0) {
            throw new UnsupportedOperationException();
        }
        @Override public boolean removeAll (java.util.Collection<?> arg0) {
            throw new UnsupportedOperationException();
        }
        @Override public boolean retainAll (java.util.Collection<?> arg0) {
            throw new UnsupportedOperationException();
        }
        @Override public Object[] toArray () {
            throw new UnsupportedOperationException();
        }
        @Override public <T> T [] toArray (T[] p) {
            throw new UnsupportedOperationException();
        }

        /**
         * Walks the native list. Removal through the iterator is unsupported, so use
         * ChannelList.remove, which also notifies the platform.
         */
        @Name("IChannelIterator")
        public class ChannelIterator extends Pointer implements java.util.Iterator<VideoChannel> {
            @Override public native boolean hasNext();
            @Override public @ByRef native VideoChannel next();
            @Override public void remove () {
                throw new UnsupportedOperationException();
            }
        }
    }
}
