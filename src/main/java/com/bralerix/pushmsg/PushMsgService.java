package com.bralerix.pushmsg;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages of the messaging service. A message carries its JSON under the data
 * key "data", as a pulled message does, and goes to PushManager wrapped the same way.
 */
public class PushMsgService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushManager.getInstance().registerPushMsg(message.getFrom(),
                "{\"data\":" + message.getData().get("data") + "}", message.getMessageId());
    }
}
