// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not served here.
// There is no messaging server, so no token is ever issued: getToken answers null, as the real one
// does before registration has finished.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
