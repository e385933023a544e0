// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (com.firebase:firebase-jobdispatcher),
// not served here. The app only builds it over a driver; it schedules no job through it.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }
}
