/*
 * Keeps the signed-in account in preferences (key, display name and type) and talks to the account
 * server to register a user and to back up or restore the platform user dictionary. Each server
 * call runs on its own new thread, posts a JSON body through send, and reports through post, which
 * gives the listener a Message on the main thread. Facebook login goes through the SDK's
 * LoginManager. registerFacebookCallback must come before a login, and the activity result must be
 * passed to onFacebookActivityResult so that the callback fires. fetchFacebookProfile then saves
 * the profile's id and name as the account key and name.
 */
package com.bralerix.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.UserDictionary;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bralerix.application.AppHelper;
import com.bralerix.request.Servers;
import com.bralerix.util.PrefUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's account (Google or Facebook) and the backup and restore of the personal dictionary
 * on the account server. Results reach the caller as status messages on the main thread:
 * 1 login ok, 2 login failed, 3 backup ok, 4 backup failed, 5 restore ok, 6 restore failed.
 */
public class UserAccountManager {

    /**
     * onStatusMessage receives, on the main thread, a Message whose what field is one of the
     * status codes.
     */
    public interface UserStatusListener {
        void onStatusMessage(Message message);

        boolean isActive();
    }

    public interface LoginCallback {
        void onLoginSuccess();
    }

    private static final String SERVER = "https://account.api.example/v1/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String PREF_KEY = "user_account_key";
    private static final String PREF_NAME = "user_account_name";
    private static final String PREF_TYPE = "user_account_type";

    /**
     * One client and one main-thread handler serve every call; callbackManager and
     * facebookCallback are replaced on each registerFacebookCallback.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static CallbackManager callbackManager;
    private static FacebookCallback<LoginResult> facebookCallback;

    /**
     * Methods without a context argument read preferences through the application context from
     * AppHelper.
     */
    private static Context context() {
        return AppHelper.getContext();
    }

    public static void saveAccountKey(Context context, String key) {
        PrefUtils.putString(context, PREF_KEY, key);
    }

    public static void saveAccountName(Context context, String name) {
        PrefUtils.putString(context, PREF_NAME, name);
    }

    public static String getDisplayName() {
        return PrefUtils.getString(context(), PREF_NAME, null);
    }

    /** "google" or "facebook" for a signed-in user, else empty. */
    public static String getUserType() {
        // A type is reported only while a key is stored; a key with no stored type counts as
        // "google".
        if (!isUserOnline(context())) {
            return "";
        }
        return PrefUtils.getString(context(), PREF_TYPE, "google");
    }

    public static boolean isUserOnline(Context context) {
        // Signed in means only a non-empty account key; the name and type play no part.
        return !TextUtils.isEmpty(PrefUtils.getString(context, PREF_KEY, null));
    }

    public static boolean isAccountValid(Context context) {
        return isUserOnline(context);
    }

    public static void signOut() {
        Context context = context();
        // All three values are removed, so no name or type of the old account outlives it.
        PrefUtils.remove(context, PREF_KEY);
        PrefUtils.remove(context, PREF_NAME);
        PrefUtils.remove(context, PREF_TYPE);
        // The Facebook SDK is up only once the user allowed it; no Facebook login exists before.
        if (com.facebook.FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
    }

    /** Registers the Google account picked by the user (saved before) with the server. */
    public static void registerGoogleUser(final UserStatusListener listener) {
        final String key = PrefUtils.getString(context(), PREF_KEY, null);
        // Without a stored key the call reports 2 at once, with no thread and no request.
        if (TextUtils.isEmpty(key)) {
            post(listener, 2);
            return;
        }
        // The type is stored before the request, so it stays "google" even when registration then
        // fails.
        PrefUtils.putString(context(), PREF_TYPE, "google");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("account", key);
                    body.put("type", "google");
                    // send throws on an HTTP failure, a missing body or a non-zero errorCode, so
                    // reaching the next line means the server accepted the user.
                    send("user/register", body);
                    post(listener, 1);
                } catch (Exception e) {
                    post(listener, 2);
                }
            }
        }).start();
    }

    public static void registerFacebookCallback(FacebookCallback<LoginResult> callback) {
        facebookCallback = callback;
        // The callback is handed to LoginManager only when the SDK is already initialized.
        // Otherwise it is kept only so that isFacebookUp can report errors through it.
        callbackManager = CallbackManager.Factory.create();
        if (com.facebook.FacebookSdk.isInitialized()) {
            LoginManager.getInstance().registerCallback(callbackManager, callback);
        }
    }

    public static void loginWithFacebook(Fragment fragment) {
        // Only public_profile is asked for, which is enough for the id and name that
        // fetchFacebookProfile reads.
        if (isFacebookUp()) {
            LoginManager.getInstance().logInWithReadPermissions(fragment, Collections.singletonList("public_profile"));
        }
    }

    public static void loginWithFacebook(Activity activity) {
        if (isFacebookUp()) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        }
    }

    /**
     * The Facebook SDK is up only once the user allowed the data use (FacebookReporter); before
     * that a login fails at once through the registered callback.
     */
    private static boolean isFacebookUp() {
        if (com.facebook.FacebookSdk.isInitialized()) {
            return true;
        }
        if (facebookCallback != null) {
            // A login tried before the SDK is up ends in the callback's onError rather than doing
            // nothing.
            facebookCallback.onError(new FacebookException("The Facebook SDK is not initialized"));
        }
        return false;
    }

    public static void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        // Before registerFacebookCallback there is no manager, and the result is dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Reads the Facebook profile of the login and keeps it as the account. */
    public static void fetchFacebookProfile(final Activity activity, LoginResult result, final LoginCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A failed graph request (null object) ends without saving anything and without
                // calling the callback, so no failure reaches the caller.
                if (object == null || activity == null) {
                    return;
                }
                Context context = activity.getApplicationContext();
                // The Facebook id becomes the account key, which makes isUserOnline true.
                // optString gives "" for a missing id, which still counts as signed out.
                saveAccountKey(context, object.optString("id"));
                saveAccountName(context, object.optString("name"));
                PrefUtils.putString(context, PREF_TYPE, "facebook");
                callback.onLoginSuccess();
            }
        });
        request.executeAsync();
    }

    /** Backs the personal dictionary up to the account. */
    public static void verifyAccountRemotely(final UserStatusListener listener) {
        final Context context = context();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray words = new JSONArray();
                    // Only the word column is read, so frequencies and locales are not backed up.
                    // A null cursor sends an empty array.
                    Cursor cursor = context.getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                            new String[]{UserDictionary.Words.WORD}, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            words.put(cursor.getString(0));
                        }
                        cursor.close();
                    }
                    JSONObject body = new JSONObject();
                    // An empty key is sent when signed out; the request still goes out.
                    body.put("account", PrefUtils.getString(context, PREF_KEY, ""));
                    body.put("words", words);
                    send("dict/backup", body);
                    post(listener, 3);
                } catch (Exception e) {
                    post(listener, 4);
                }
            }
        }).start();
    }

    /** Restores the personal dictionary saved on the account. */
    public static void fetchDictionaryStatus(final UserStatusListener listener) {
        final Context context = context();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("account", PrefUtils.getString(context, PREF_KEY, ""));
                    // getJSONArray throws when the answer has no "words" array, which reports 6.
                    JSONArray words = send("dict/restore", body).getJSONArray("words");
                    ContentResolver resolver = context.getContentResolver();
                    for (int i = 0; i < words.length(); i++) {
                        String word = words.getString(i);
                        // Each word is looked up by its exact text, so words already present are
                        // skipped and a repeated restore adds no duplicates.
                        Cursor cursor = resolver.query(UserDictionary.Words.CONTENT_URI, null,
                                UserDictionary.Words.WORD + "=?", new String[]{word}, null);
                        boolean known = cursor != null && cursor.getCount() > 0;
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (!known) {
                            // New words get frequency 250, no shortcut and a null locale.
                            UserDictionary.Words.addWord(context, word, 250, null, null);
                        }
                    }
                    post(listener, 5);
                } catch (Exception e) {
                    post(listener, 6);
                }
            }
        }).start();
    }

    private static JSONObject send(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(Servers.url(SERVER + path))
                .post(RequestBody.create(JSON, body.toString())).build();
        // try-with-resources closes the response on every path, including the throws below.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("account server: " + response.code());
            }
            JSONObject answer = new JSONObject(response.body().string());
            // An HTTP success still fails when the answer carries a non-zero errorCode; a missing
            // errorCode counts as 0. For example, {"errorCode":3} throws "account server error 3".
            if (answer.optInt("errorCode", 0) != 0) {
                throw new IOException("account server error " + answer.optInt("errorCode"));
            }
            return answer;
        }
    }

    private static void post(final UserStatusListener listener, final int what) {
        // Worker threads report through here, so the listener always runs on the main thread; only
        // the message's what field is set.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = what;
                listener.onStatusMessage(message);
            }
        });
    }
}
