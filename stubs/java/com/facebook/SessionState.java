// Stand-in for the Facebook SDK's com.facebook.SessionState (no Facebook here).
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
