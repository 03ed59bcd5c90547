// Stand-in for Braze's com.appboy.enums.inappmessage.MessageType (Braze Android SDK, not served by
// any registry). Only the two full-screen types the app compares against.
package com.appboy.enums.inappmessage;

public enum MessageType {
    FULL,
    HTML_FULL
}
