// Stand-in for Braze's com.appboy.models.IInAppMessage (Braze Android SDK, not served by any
// registry): an in-app message, reduced to the one property the app reads.
package com.appboy.models;

import com.appboy.enums.inappmessage.MessageType;

public interface IInAppMessage {

    MessageType getMessageType();
}
