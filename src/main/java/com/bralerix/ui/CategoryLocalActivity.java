/*
 * Hosts one list of locally available content, chosen by an integer type from the launching
 * intent: 0 themes, 1 emoji, 2 stickers, 3 sounds, and 4 fonts when fonts are supported. onCreate
 * names the page, sets the toolbar title and swaps in the matching fragment. The Edit menu item
 * then toggles that fragment between edit and normal state. For themes, an extra_show_try flag
 * makes onResume open the theme try screen after a short delay, while onPause and onResume also
 * drive the rating dialog.
 */
package com.bralerix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.rate.RateDialogManager;
import com.bralerix.ui.fragment.EmojiCategoryFragment2;
import com.bralerix.ui.fragment.LocalStickerFragment;
import com.bralerix.ui.fragment.LocalThemeFragment;
import com.qisiemoji.inputmethod.R;

public class CategoryLocalActivity extends BaseActivity {

    private BaseFragment currentFragment;
    /**
     * Clears showTryOnStart before opening the try screen, so each request shows it only once.
     */
    private Runnable tryRunnable;
    /**
     * Set by onCreate or onNewIntent only for type 0 with extra_show_try, and read in onResume.
     */
    private boolean showTryOnStart = false;
    private String categoryName;

    public CategoryLocalActivity() {
        tryRunnable = new Runnable() {
            @Override
            public void run() {
                showTryOnStart = false;
                startActivity(ThemeTryActivity.createIntent(CategoryLocalActivity.this, "theme"));
            }
        };
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity. No
     * extra_show_try is set here, so intents from this method never trigger the try screen.
     */
    public static Intent createIntent(Context context, int type, String title) {
        Intent intent = new Intent(context, CategoryLocalActivity.class);
        intent.putExtra("extra_category", type);
        intent.putExtra("extra_title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * commitAllowingStateLoss lets the swap go ahead even after state has been saved. When
     * createFragment returns null, nothing is committed and currentFragment stays null.
     */
    private void showFragment(int type) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        currentFragment = createFragment(type);
        if (currentFragment != null) {
            beginTransaction.replace(R.id.fragment_container, currentFragment,
                    currentFragment.getTag()).commitAllowingStateLoss();
        }
    }

    /**
     * Types outside 0 to 4, and type 4 when fonts are unsupported, give null.
     */
    private BaseFragment createFragment(int type) {
        BaseFragment fragment = null;
        switch (type) {
            case 0:
                fragment = new LocalThemeFragment();
                break;
            case 1:
                fragment = new EmojiCategoryFragment2();
                break;
            case 2:
                fragment = new LocalStickerFragment();
                break;
            case 3:
                fragment = Sound.getInstance().getBaseFragment();
                break;
            case 4:
                if (Font.isSupport()) {
                    fragment = Font.getInstance().getBaseFragment();
                }
                break;
        }
        return fragment;
    }

    @Override
    public String getPageName() {
        return categoryName;
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set after super.finish: the screen underneath fades in while this one
        // slides out to the bottom.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_local);
        Intent intent = getIntent();
        int type = -1;
        String title = "";
        boolean showTry = false;
        if (intent != null) {
            type = intent.getIntExtra("extra_category", -1);
            title = intent.getStringExtra("extra_title");
            showTry = intent.getBooleanExtra("extra_show_try", false);
        }

        // Without a type or a title the layout stays bare: no toolbar, title or fragment is set
        // up, and categoryName stays null.
        if (type == -1 || TextUtils.isEmpty(title)) return;

        // categoryName is what getPageName returns; types above 4 leave it null.
        switch (type) {
            case 0:
                categoryName = "LocalTheme";
                break;
            case 1:
                categoryName = "LocalEmoji";
                break;
            case 2:
                categoryName = "LocalSticker";
                break;
            case 3:
                categoryName = "LocalSound";
                break;
            case 4:
                categoryName = "LocalFont";
                break;
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(title);
        showFragment(type);
        // The try screen is offered only for the themes list.
        if (type == 0 && showTry) {
            showTryOnStart = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int type = intent.getIntExtra("extra_category", -1);
            boolean showTry = intent.getBooleanExtra("extra_show_try", false);
            if (type == 0 && showTry) {
                showTryOnStart = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        } else if (item.getItemId() == R.id.edit) {
            if (currentFragment != null) {
                if (item.getTitle().equals(getString(R.string.menu_edit))) {
                    item.setTitle(R.string.menu_done);
                    currentFragment.onVisibilityChanged(true);
                    return result;
                } else {
                    item.setTitle(R.string.menu_edit);
                    currentFragment.onVisibilityChanged(false);
                }
            }
            return result;
        }
        result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        RateDialogManager.getInstance().dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RateDialogManager.getInstance().checkRate(this);
        RateDialogManager.getInstance().clearSource();
        // Removing first keeps at most one pending post across repeated resumes. After 500 ms,
        // tryRunnable runs and clears the flag.
        if (showTryOnStart) {
            removeCallbacks(tryRunnable);
            postDelayed(tryRunnable, 500L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
