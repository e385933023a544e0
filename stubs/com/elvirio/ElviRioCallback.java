// Stand-in for the ElviRio ad SDK's ElviRioCallback (com.elvirio, not served here): the result of
// the SDK's start-up.
package com.elvirio;

public class ElviRioCallback {

    public interface Callback {
        void onError(String message);

        void onSuccess();
    }
}
