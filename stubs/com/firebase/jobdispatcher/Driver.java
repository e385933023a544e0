// Stand-in for Firebase JobDispatcher's Driver (com.firebase:firebase-jobdispatcher), not served here.
package com.firebase.jobdispatcher;

public interface Driver {
}
