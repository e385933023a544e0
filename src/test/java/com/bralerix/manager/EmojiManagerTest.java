/*
 * Delivers package-added broadcasts straight to the manifest's receiver and checks EmojiManager's
 * list of installed emoji packages, where two packages that count as the same name yield a single
 * entry.
 */
package com.bralerix.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Emoji packages installed on the device are tracked from the package broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiManagerTest {

    /** The system's broadcast, to the receiver the manifest declares for it. */
    private static void install(Application app, String pkg) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        // The first receiver the shadow application resolves for the intent is called directly, so
        // the broadcast is handled before the method returns.
        shadowOf(app).getReceiversForIntent(added).get(0).onReceive(app, added);
    }

    @Test
    public void installedEmojiPackagesAreKeptOncePerName() {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.emoji.ikeyboard.emoji.cat");
        install(app, "com.ikeyboard.emoji.cat");
        install(app, "com.ikeyboard.emoji.dog");
        // Of the three installs, the two cat packages count once, so two entries remain, and the
        // cat entry kept is the one installed first.
        assertEquals(2, EmojiManager.getInstance().getEmojis().size());
        assertEquals("com.emoji.ikeyboard.emoji.cat", EmojiManager.getInstance().getEmojis().get(0).pkgName);
    }
}
