/*
 * Shows the detail page of one downloadable sound and handles its download button. onCreate reads
 * either a full Sound or a list Item from the intent, binds what it has at once and keeps the key
 * in pendingName. It then calls loadContent, which fetches the full Sound from the OEM or the
 * default API, depending on AppConfig2.IS_OEM. The result replaces the sound field and is bound
 * again. onClick depends on that field: the download path runs only once sound holds a non-empty
 * url, and a missing key closes the page straight away.
 */
package com.bralerix.sound.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import retrofit2.Call;
import retrofit2.Response;

import com.bralerix.analytics2.Analytics;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.model.app.Item;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.BaseDetailActivity;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

public class SoundDetailActivity extends BaseDetailActivity<Sound> implements View.OnClickListener {
    private Sound sound;

    /**
     * Builds a launch intent from a list Item; onCreate binds the item and then fetches the full
     * Sound by the item's key.
     */
    public static Intent createIntent(Context context, Item item, String source) {
        Intent intent = new Intent(context, SoundDetailActivity.class);
        intent.putExtra("key_item", item);
        intent.putExtra("key_source", source);
        return intent;
    }

    /**
     * Builds a launch intent from a full Sound, which onCreate shows at once before refreshing it
     * from the server by its key.
     */
    public static Intent createIntent(Context context, Sound sound, String source) {
        Intent intent = new Intent(context, SoundDetailActivity.class);
        intent.putExtra("key_sound", sound);
        intent.putExtra("key_source", source);
        return intent;
    }

    protected void showSound(Sound data) {
        Context appContext = getApplicationContext();
        bindDetail(appContext, data.name, data.detailIcon, data.pkgName, null);
    }

    @Override
    protected void loadContent(String key) {
        final Call<ResultData<Sound>> call;
        if (AppConfig2.IS_OEM) {
            call = RequestManager.getInstance().getOemApi().getSoundDetail(key);
        } else {
            call = RequestManager.getInstance().getDefaultApi().getSoundDetail(key);
        }
        // Only onSuccess is overridden, so error replies go to the base ResponseCallback and the
        // page keeps whatever onCreate bound.
        call.enqueue(new RequestManager.ResponseCallback<ResultData<Sound>>() {
            @Override
            public void onSuccess(Response<ResultData<Sound>> httpResponse, ResultData<Sound> response) {
                // The fetched Sound replaces the one from the intent, so onClick uses the server's
                // url.
                sound = response.data;
                showSound(sound);
            }
        });
        addTask(call);
    }

    @Override
    public String getPageName() {
        return "SoundDetail";
    }

    @Override
    public String getItemName() {
        return pendingName;
    }

    @Override
    protected String getAdKeyword() {
        return null;
    }

    @Override
    protected String getAdCategory() {
        return null;
    }

    @Override
    protected boolean isDesignerShown() {
        return false;
    }

    @Override
    protected String getAdSize() {
        return null;
    }

    @Override
    protected int getAdPosition() {
        return 0;
    }

    @Override
    protected String getSourcePage() {
        return "sound";
    }

    @Override
    protected String getPageName2() {
        return "sound_detail";
    }

    @Override
    public void onClick(View v) {
        // Only the download button is handled; any other view with this listener is ignored.
        if (v.equals(downloadButton)) {
            // A pending dialog takes precedence, and nothing is then logged or downloaded.
            if (DialogManager.getInstance().shouldShowDialog(this)) {
                DialogManager.getInstance().showDialog(this);
            } else if (sound != null && !TextUtils.isEmpty(sound.url)) {
                Analytics.Params params = Analytics.newParams();
                params.putParam("n", itemName);
                params.putParam("from", sourceFrom);
                // The page event carries pendingName, while the item event carries itemName and
                // sourceFrom from the base class.
                TraceLogger.logPageWithParams(this, getPageName2(), "download", "item", Analytics.newParams().putParam("n", pendingName));
                TraceLogger.logItemWithParams(this, getPageName2(), "download", "item", params);

                addToWishlist();
                // If isDetailDownload returns false, the error snackbar is shown and the page
                // stays open. If it returns true, the activity finishes with its transition.
                if (!isDetailDownload(sound.url)) {
                    showSnackbar(R.string.error_start_activity_url);
                } else {
                    supportFinishAfterTransition();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A full Sound in the intent wins over an Item. If neither is present, pendingName keeps
        // the base class's value.
        sound = getIntent().getParcelableExtra("key_sound");
        if (sound == null) {
            Item item = getIntent().getParcelableExtra("key_item");
            if (item != null) {
                bindItem(getApplicationContext(), item);
                pendingName = item.key;
            }
        } else {
            pendingName = sound.key;
            showSound(sound);
        }

        // An empty key, for example an item whose key is blank, closes the page instead of
        // loading.
        if (!TextUtils.isEmpty(pendingName)) {
            loadContent(pendingName);
        } else {
            supportFinishAfterTransition();
        }
    }
}
