/*
 * Collects a feedback message and a reply email, fills the email from the device owner's profile
 * contact data (or from account emails when that has none) once READ_CONTACTS is granted, and
 * submits a ticket through RequestManager with Retrofit. onCreate finds the views, registers the
 * activity as the content field's TextWatcher and starts the permission check; the loader
 * callbacks then feed handleEmailCursor. The send menu item runs sendFeedback, which validates
 * both fields and builds a title, a body and a Play services status tag. It then shows a progress
 * dialog and enqueues the call, and a success response shows a thank-you dialog whose dismissal
 * closes the screen. The content field is also watched for a 12-character code that switches
 * developer options on.
 */
package com.bralerix.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import retrofit2.Response;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.model.Empty;
import com.bralerix.request.RequestManager;
import com.bralerix.util.HashUtils;
import com.bralerix.util.LogUtils;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PermissionUtils;
import com.bralerix.util.UrlUtils;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class FeedbackActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, TextWatcher {

    /**
     * Serves as both the log tag and the page name returned by getPageName.
     */
    private static final String TAG = LogUtils.createTag("Feedback");

    /**
     * Set in onCreate; contentEdit is also the field this activity watches as a TextWatcher.
     */
    private AppCompatEditText contentEdit;
    private AppCompatEditText emailEdit;

    /**
     * Returned by getRootView, so Snackbars in the send callbacks attach to this layout.
     */
    private CoordinatorLayout rootLayout;


    public static Intent createIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    /**
     * Turns a Play services availability result into a readable name for the ticket tag. Codes
     * without a case fall to the default, so for example 21 gives "UNKNOWN_ERROR_CODE(21)".
     */
    static String errorCodeName(int c) {
        switch (c) {
            case 0:
                return "SUCCESS";
            case 1:
                return "SERVICE_MISSING";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 5:
                return "INVALID_ACCOUNT";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 9:
                return "SERVICE_INVALID";
            case 10:
                return "DEVELOPER_ERROR";
            case 11:
                return "LICENSE_CHECK_FAILED";
            case 13:
                return "CANCELED";
            case 14:
                return "TIMEOUT";
            case 15:
                return "INTERRUPTED";
            case 16:
                return "API_UNAVAILABLE";
            case 17:
                return "SIGN_IN_FAILED";
            case 18:
                return "SERVICE_UPDATING";
            case 19:
                return "SERVICE_MISSING_PERMISSION";
            case 20:
                return "RESTRICTED_PROFILE";
            default:
                return "UNKNOWN_ERROR_CODE(" + c + ")";
        }
    }

    /**
     * Shows a single OK dialog; pressing OK moves focus back to the field that failed validation
     * so the user can correct it.
     */
    private void showErrorDialog(final View requestFocusView, CharSequence message) {
        MaterialDialog errorDialog = new MaterialDialog.Builder(this)
                .content(message)
                .positiveText(R.string.action_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        requestFocusView.requestFocus();
                    }
                }).build();
        showDialog(errorDialog);
    }

    /**
     * UrlUtils.prepare runs even when validation then fails. The email is checked before the
     * content, so when both are empty only the email error is shown.
     */
    private void sendFeedback(String mail, String content) {
        UrlUtils.prepare(this);

        if (TextUtils.isEmpty(mail)) {
            showErrorDialog(emailEdit, getString(R.string.error_feedback_email));
        } else if (TextUtils.isEmpty(content)) {
            showErrorDialog(contentEdit, getString(R.string.error_feedback_content));
        } else {
            // The title holds at most the first 19 characters. For example "The keyboard crashes
            // on start" gives "[auto]The keyboard crashe", while "Hi" gives "[auto]Hi".
            int substringLength = content.length() > 19 ? 19 : content.length();
            String title = String.format("[%1$s]%2$s", "auto", TextUtils.substring(content.toString(), 0, substringLength));
            // The body is the full message, a blank line, then the device info line.
            String body = content + "\n\n" + buildDeviceInfo(getApplicationContext());
            StringBuilder tag = new StringBuilder();
            // Any failure in the Play services lookup is caught, so the tag just stays empty and
            // the ticket is still sent.
            try {
                com.google.android.gms.common.GoogleApiAvailabilityLight ret = com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance();
                int result = ret.isGooglePlayServicesAvailable(getApplicationContext());
                String resultName = errorCodeName(result);
                tag.append("playService:" + resultName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The email is passed for two of the arguments. If submitTicket throws
                // JSONException, no progress dialog is shown and nothing is sent.
                retrofit2.Call<Empty> call = RequestManager.getInstance().submitTicket(title, mail,
                        mail, body, tag.toString());
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.sending));
                showDialog(dlg);
                // enqueue runs the request asynchronously; Retrofit on Android calls these
                // callbacks on the main thread, so they may touch dialogs and views.
                call.enqueue(new retrofit2.Callback<Empty>() {
                    @Override
                    public void onResponse(retrofit2.Call<Empty> call, Response<Empty> response) {
                        if (LogUtils.isLoggable(TAG)) {
                            Log.v(TAG, "call onResponse=" + response.message());
                        }
                        dismissDialog();
                        // Any HTTP code below 300 counts as success; 4xx and 5xx responses only
                        // show an error Snackbar and leave the form filled.
                        if (response.code() < 300) {
                            MaterialDialog thanksDialog = new MaterialDialog.Builder(FeedbackActivity.this)
                                    .title(R.string.thank_you)
                                    .content(R.string.message_feedback_send)
                                    .positiveText(R.string.action_ok)
                                    .canceledOnTouchOutside(true)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                            materialDialog.dismiss();
                                        }
                                    })
                                    .dismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            supportFinishAfterTransition();
                                        }
                                    })
                                    .build();
                            showDialog(thanksDialog);
                        } else {
                            Snackbar.make(getRootView(), R.string.error_send_error, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<Empty> call, Throwable t) {
                        dismissDialog();
                        Snackbar.make(getRootView(), t.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                });
                addTask(call);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first address is used; a null or empty first entry leaves the field as it was.
     */
    private void setEmailText(List<String> firstEmails) {
        if (firstEmails.size() > 0) {
            String emailTxt = firstEmails.get(0);
            if (!TextUtils.isEmpty(emailTxt)) {
                emailEdit.setText(emailTxt);
            }
        }
    }


    /**
     * Locale.ENGLISH keeps the line's formatting the same whatever the device locale; it joins the
     * IME name with two fixed strings.
     */
    private static String buildDeviceInfo(Context context) {
        return String.format(Locale.ENGLISH, "Send from %1$s %2$s(%3$s)",
                context.getString(R.string.english_ime_name), "6.0.4", "7f367a96a7");
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        contentEdit = (AppCompatEditText) findViewById(R.id.text);
        emailEdit = (AppCompatEditText) findViewById(R.id.text2);
        rootLayout = (CoordinatorLayout) findViewById(R.id.root_layout);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        contentEdit.addTextChangedListener(this);

        // Runs last because the loader result writes into emailEdit, which must already be found.
        checkContactsPermission();
    }


    private void checkContactsPermission() {
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            loadEmailSuggestions();
        } else {
            // Request code 2 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first requested permission loads suggestions; on denial the email
        // field simply stays empty.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadEmailSuggestions();
        }
    }

    private void loadEmailSuggestions() {
        // initLoader with id 0 reuses an existing loader if one is already running for this id, so
        // re-creating the activity does not start a second query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Collects the email column from every row; because the query sorts primary addresses first,
     * the first entry is the primary email. If the profile has no emails, addresses from
     * NetworkUtils.getAccountEmails are used instead. A null cursor changes nothing.
     */
    public void handleEmailCursor(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            List<String> emails = new ArrayList<>();
            while (cursor.moveToNext()) {
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                if (LogUtils.isLoggable(TAG)) {
                    Log.v(TAG, "loadFinished->email=" + email);
                }
                emails.add(email);
            }
            if (emails.size() > 0) {
                setEmailText(emails);
            } else {
                emails.addAll(NetworkUtils.getAccountEmails(this));
                if (LogUtils.isLoggable(TAG)) {
                    StringBuilder emailBuilder = new StringBuilder();
                    emailBuilder.append("Email count read from AccountManager:");
                    for (String email : emails) {
                        emailBuilder.append(email).append(",");
                    }
                    Log.v(TAG, emailBuilder.toString());
                }
                setEmailText(emails);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the data rows of the device owner's profile, keeps only rows of the email MIME
        // type, and orders them with IS_PRIMARY descending.
        return new CursorLoader(this, Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY)
                , new String[]{ContactsContract.CommonDataKinds.Email.DATA1, ContactsContract.CommonDataKinds.Email.IS_PRIMARY},
                "mimetype = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so the data arrives as Object and is cast back to the
        // Cursor this loader returns.
        handleEmailCursor(loader, (Cursor) data);
    }

    /**
     * Nothing to release: handleEmailCursor reads the cursor once and keeps no reference to it.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button finishes the screen; super is still called afterwards for both items.
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        } else if (item.getItemId() == R.id.action_send) {
            // Sends whatever text the two fields hold at the moment the button is pressed.
            sendFeedback(emailEdit.getText().toString(), contentEdit.getText().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the watcher added in onCreate.
        contentEdit.removeTextChangedListener(this);
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only text of exactly 12 characters is hashed; for example, 11 or 13 characters return
        // early.
        if (TextUtils.isEmpty(s) || s.length() != 12) {
            return;
        }
        // Typing the matching 12-character code turns on the developer options
        if (TextUtils.equals(HashUtils.digest(s.toString()), "438adcff856cc24a6d28b7af6c6c01ee")) {
            // Only turns developer options on; nothing on this screen turns them off.
            KeyboardPrefs.setDeveloperOptions(true);
            Toast.makeText(this, "Developer Options is open, Go to About -> Developer Options to change!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
