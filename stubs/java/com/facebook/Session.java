// Stand-in for the Facebook SDK's com.facebook.Session (no Facebook here): only its status callback type.
package com.facebook;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
