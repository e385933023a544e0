/*
 * Checks that TinkerResultService, given a successful PatchResult, deletes the raw patch file and
 * logs a tinker_load_patch_result analytics event whose result value is "1".
 */
package com.bralerix.tinker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.tinker.lib.service.PatchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Tinker hands the result of applying a hot-fix patch to the app's result service.
 */
@RunWith(RobolectricTestRunner.class)
public class TinkerResultServiceTest {

    @Test
    public void appliedPatchIsReportedAndItsFileDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-byte file at rawPatchFilePath, so its removal can be seen through patch.exists().
        File patch = new File(app.getFilesDir(), "patch_3.apk");
        java.nio.file.Files.write(patch.toPath(), new byte[]{1});
        PatchResult result = new PatchResult();
        result.isSuccess = true;
        result.rawPatchFilePath = patch.getAbsolutePath();
        result.patchVersion = "3";
        Robolectric.buildService(TinkerResultService.class).create().get().onPatchResult(result);

        assertFalse(patch.exists());
        String reported = null;
        // Keeps the result value of the last event with the matching name and leaves it unchanged
        // for other events. With no matching event it stays null and the assertion fails.
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            reported = "tinker_load_patch_result".equals(event.first) ? event.second.getString("result") : reported;
        }
        assertEquals("1", reported);
    }
}
