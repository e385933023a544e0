/*
 * Lets the user manage keyboard languages in a two-group expandable list: group 0 holds enabled
 * languages, checked or not, and group 1 holds the other langMap entries that can be added.
 * refreshLists rebuilds enabledList, selectedList and availableList from LanguageManager and
 * langMap, then asks ChooserAdapter to rebind; several user actions and fetch callbacks end by
 * calling it. Dictionary downloads are tracked in DictDownloadManager's download-URL map keyed by
 * locale: a key present there marks a pending download for that locale, and its value, once known,
 * becomes the row holder's downloadKey. ChooserAdapter is registered as the DownloadListener for
 * these downloads and routes each DownloadResult to the bound holders in itemHolders whose
 * downloadKey equals the result key, so each row redraws itself. onCreate must fill langMap and
 * assign languageManager before refreshLists and startPendingDownloads run.
 */
package com.bralerix.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.core.dictionary.DictionaryManager;
import com.android.inputmethod.core.engine.EngineSelector;
import com.android.inputmethod.latin.SubtypeSwitcher;
import com.android.inputmethod.latin.utils.LanguageFactory;
import com.android.inputmethod.latin.utils.LocaleUtils;
import com.android.inputmethod.latin.utils.StringUtils;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.dictdownload.DictDownloadManager;
import com.bralerix.dictdownload.DictNotificationHandler;
import com.bralerix.dictdownload.Language;
import com.bralerix.dictdownload.LanguageManager;
import com.bralerix.download.DownloadListener;
import com.bralerix.download.DownloadManager;
import com.bralerix.download.DownloadResult;
import com.bralerix.download.DownloadTask;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.DialogManager;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.PrefUtils;
import com.bralerix.widget.TouchableExpandListView;
import com.qisiemoji.inputmethod.AppConfig;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Serves as the click listener for every row button, the checked-change listener for the
 * checkboxes of enabled rows, and a recycler listener that drops scrapped rows from itemHolders.
 */
public class LanguageChooserActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.RecyclerListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The same adapter object is also passed as a DownloadListener when downloads start, which is
     * how progress and completion callbacks reach the visible rows.
     */
    private ChooserAdapter adapter = new ChooserAdapter();
    /**
     * Maps a locale code to its Language. onCreate fills it from the default languages and then
     * the extra ones, so an extra language replaces a default with the same locale. A layout
     * switch also overwrites the entry. It feeds the available group and all shadow-subtype
     * lookups.
     */
    private HashMap<String, Language> langMap = new HashMap<>();
    /**
     * Rows of group 0, sorted by name. They are the selected languages plus any locale from
     * getLocaleCodes that is not selected, which show as unchecked, deletable rows.
     */
    private ArrayList<Language> enabledList = new ArrayList<>();
    /**
     * The checked languages, rebuilt from getEnabledLanguages in refreshLists. onCheckedChanged
     * refuses to let it drop below one entry.
     */
    private ArrayList<Language> selectedList = new ArrayList<>();
    /**
     * Rows of group 1: each langMap value that is not a shadow subtype and is not already in
     * enabledList.
     */
    private ArrayList<Language> availableList = new ArrayList<>();
    /**
     * Locales whose dictionary-info fetch, started by startPendingDownloads, has not yet called
     * back. The list is refreshed once the last one answers.
     */
    private List<String> pendingDownloads = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last onResume. onStop uses it to report time spent on screen.
     */
    private long resumeTime = 0;
    private TouchableExpandListView listView;
    private LanguageManager languageManager;
    /**
     * Holders of rows currently bound, searched by notifyHolders to find the row a download result
     * belongs to. notifyHolders iterates a copy taken by copyHolders rather than the live list.
     */
    private List<ItemHolder> itemHolders = new ArrayList<>();

    /**
     * NEW_TASK lets a non-activity context start this screen. CLEAR_TOP brings back an existing
     * instance and drops any activities above it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LanguageChooserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public String getPageName() {
        return "LanguageChooser";
    }

    /**
     * Swaps lang for the langMap entry its shadow subtype points to. When lang has no shadow key,
     * or langMap lacks that key, lang comes back unchanged, so a non-null argument never yields
     * null.
     */
    private Language resolveLanguageItem(Language lang) {
        String shadowKey = SubtypeSwitcher.getShadowSubtype(lang);
        if (shadowKey != null) {
            Language l = langMap.get(shadowKey);
            if (l != null) {
                lang = l;
            }
        }
        return lang;
    }

    /**
     * Fires both for user taps and for programmatic setChecked calls made while the listener is
     * attached. Every revert path here first detaches the listener so the revert does not re-enter
     * this method.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checkbox gets its tag only when getChildView binds it, so an untagged box has no row
        // data behind it and is ignored.
        if (buttonView.getTag() == null) {
            return;
        }
        // Unchecking is refused when it would leave no checked language, judged both by
        // selectedList and by the manager's enabled list. Example: with selectedList = [English],
        // unchecking English snaps the box back on and nothing is removed or logged.
        if (!isChecked) {
            if (selectedList.size() <= 1) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(true);
                buttonView.setOnCheckedChangeListener(this);
                return;
            }
            if (languageManager != null && languageManager.getEnabledLanguages().size() <= 1) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(true);
                buttonView.setOnCheckedChangeListener(this);
                return;
            }
        }

        // The delete button appears only on unchecked rows. The second layout test decides the
        // layout button's final state: it is shown only for a checked row whose language has a
        // non-empty layout.
        EnabledItemHolder holder = (EnabledItemHolder) buttonView.getTag();
        holder.deleteButton.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        Language lang = holder.item;
        if (isChecked) {
            holder.layoutButton.setVisibility(View.VISIBLE);
        } else {
            holder.layoutButton.setVisibility(View.GONE);
        }
        if (isChecked && !TextUtils.isEmpty(lang.getLayout())) {
            holder.layoutButton.setVisibility(View.VISIBLE);
        } else {
            holder.layoutButton.setVisibility(View.GONE);
        }
        String locale = lang.getLocale();
        // Membership in selectedList decides whether anything changes. A checked event for a
        // language already selected, or an unchecked event for one not selected, returns before
        // touching the manager or logging.
        if (isChecked && !selectedList.contains(lang)) {
            selectedList.add(lang);
            if (languageManager != null) {
                languageManager.insertLanguage(lang);
                languageManager.persistLanguage(lang);
            }
        } else if (!isChecked && selectedList.contains(lang)) {
            selectedList.remove(lang);
            if (languageManager != null) {
                languageManager.removeLanguage(lang);
            }
        } else {
            return;
        }

        // The row's position in enabledList, found by identity. If the language is not in the
        // list, the loop runs to the end and index equals enabledList.size().
        int index = 0;
        for (Language l : enabledList) {
            if (l == lang) {
                break;
            }
            ++index;
        }
        Analytics.Params params = Analytics.newParams();
        params.putParam("index", "" + index);
        // The category string is the locale followed by 1 for a check or 0 for an uncheck, so
        // checking locale fr logs fr1.
        params.putParam("cg", locale + (isChecked ? 1 : 0));
        TraceLogger.logEventWithParams(this, "settings_lang_dict", "checkbox", "item", params);

    }

    /**
     * Every branch reads the row holder from the clicked view's tag. getChildView sets that tag on
     * each button it binds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Update button on an enabled row. It needs network, and it can only restart a
            // download for which fetchDictionary has already cached DictDownloadData for the
            // locale. Without cached data the tap does nothing.
            case R.id.iv_update:
                if (v.getTag() == null) {
                    break;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showNoNetworkDialog();
                } else {
                    EnabledItemHolder holder = (EnabledItemHolder) v.getTag();
                    Language lang = holder.item;
                    if (lang != null && LanguageManager.isDownloadEnabled()) {
                        DictDownloadData data = DictDownloadManager.getInstance()
                                .getDictDataMap().get(lang.getLocale());
                        if (data != null) {
                            // Recording the URL marks the locale as downloading, so a rebind keeps
                            // the waiting look. Setting the same URL as the holder's key lets
                            // notifyHolders match this row to the task's results.
                            DictDownloadManager.getInstance().getDownloadUrlMap()
                                    .put(lang.getLocale(), data.dictInfo.downloadUrl);
                            holder.setDownloadKey(data.dictInfo.downloadUrl);
                            DictDownloadManager.getInstance().startDownloadInternal(data,
                                    new DownloadListener[]{
                                            adapter,
                                            new DictNotificationHandler(data, lang.getName())
                                    },
                                    true
                            );
                            // Shows the waiting look at once, before the first download callback
                            // arrives.
                            holder.showIdleEnabled();
                        }
                    }
                }
                break;
            // Add or download button on an available row.
            case R.id.iv_add:
                if (v.getTag() == null) {
                    break;
                }
                AvailableItemHolder holder = (AvailableItemHolder) v.getTag();
                Language lang = holder.item;
                if (lang != null && LanguageManager.isDownloadEnabled()) {
                    // The locale is put in the map with a null value before any network call.
                    // containsKey then already treats the locale as pending, and a cancel that
                    // removes the key before the fetch returns stops tryAddDictionary's callback
                    // from starting the download.
                    DictDownloadManager.getInstance().getDownloadUrlMap().put(lang.getLocale(), null);
                    // A false result means there is no network and the no-network dialog is
                    // showing, so the pending marker is taken back out.
                    if (addLanguageDict(holder, lang)) {
                        holder.showIdle();
                    } else {
                        DictDownloadManager.getInstance().getDownloadUrlMap().remove(lang.getLocale());
                    }
                }
                break;
            case R.id.iv_cancel:
                if (v.getTag() == null) {
                    break;
                }
                // Cast to the common base type because both enabled and available rows carry a
                // cancel icon.
                ItemHolder holder1 = (ItemHolder) v.getTag();
                Language lang1 = holder1.item;
                if (lang1 != null) {
                    DictDownloadManager.getInstance().getDownloadUrlMap().remove(lang1.getLocale());
                    // The running task is keyed by its download URL, the row's key until reset.
                    DownloadTask downloadTask = DownloadManager.getInstance()
                            .getTask(holder1.getDownloadKey());
                    DownloadManager.getInstance().removeTask(downloadTask);
                    // Putting the key back to the language name means any later result carrying
                    // the old URL no longer matches this row in notifyHolders.
                    holder1.setDownloadKey(lang1.getName());
                    holder1.resetView();
                    TraceLogger.logEvent(AppHelper.getContext(), "settings_lang_dict", "cancel", "item");
                }
                break;
            // Layout button. It is visible only on checked rows with a non-empty layout, and its
            // tag is set whenever an enabled row is bound.
            case R.id.iv_layout:
                EnabledItemHolder holder2 = (EnabledItemHolder) v.getTag();
                showLayoutDialog(holder2.item);
                TraceLogger.logEvent(getApplicationContext(), "settings_lang_dict", "layout", "item");
                break;
            // Delete button, shown only on unchecked enabled rows.
            case R.id.iv_delete:
                if (v.getTag() == null) {
                    break;
                }
                final EnabledItemHolder holder3 = (EnabledItemHolder) v.getTag();
                Language lang3 = holder3.item;
                if (lang3 != null) {
                    // Clearing both the pending marker and the cached dictionary data keeps a
                    // rebound row from showing the waiting look or the update button for a deleted
                    // language.
                    DictDownloadManager.getInstance().getDownloadUrlMap().remove(lang3.getLocale());
                    holder3.setDownloadKey(lang3.getName());
                    DictDownloadManager.getInstance().getDictDataMap().remove(lang3.getLocale());
                }
                // The configured height, which may be a special value such as WRAP_CONTENT, is
                // saved so it can be restored after the collapse. This matters because the
                // recycled view will later show another row.
                final int height3 = holder3.itemView.getLayoutParams().height;
                // Collapses the row from its measured height to zero over 200 ms by rewriting its
                // layout height on each frame.
                ValueAnimator animator3 = ValueAnimator.ofInt(holder3.itemView.getHeight(), 0);
                animator3.setDuration(200);
                animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams params = holder3.itemView.getLayoutParams();
                        params.height = value;
                        holder3.itemView.setLayoutParams(params);
                    }
                });
                animator3.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Touches on the list are blocked while the row collapses, so no other row
                        // can be tapped mid-animation.
                        listView.setTouchable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        String locale = holder3.item.getLocale();
                        onLanguageDeleted(locale);
                        ViewGroup.LayoutParams lp = holder3.itemView.getLayoutParams();
                        lp.height = height3;
                        holder3.itemView.setLayoutParams(lp);
                        refreshLists();
                        listView.setTouchable(true);

                        Analytics.Params params = Analytics.newParams();
                        params.putParam("index", "" + holder3.childPosition);
                        params.putParam("cg", locale + 0);
                        TraceLogger.logEventWithParams(LanguageChooserActivity.this, "settings_lang_dict",
                                "delete", "item", params);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator3.start();
                break;
            default:
                break;
        }
    }

    /**
     * Update-check fetch for one selected language. Only a result with needDown equal to 1 is
     * cached in the dictionary data map, and that cache is what makes getChildView show the update
     * button. Any other success is handled as an error.
     */
    private void fetchDictionary(int type, int version, final Language lang) {
        String locale = lang.getLocale();
        DictDownloadManager.getInstance()
                .fetchDictInfo(type, version, locale, new DictDownloadManager.DictFetchCallback() {
                    @Override
                    public void onFetchSuccess(DictDownloadData downloadData) {
                        if (downloadData.needDown != 1) {
                            onFetchError(0);
                        } else {
                            DictDownloadManager.getInstance().putDictData(lang.getLocale(), downloadData);
                            pendingDownloads.remove(lang.getLocale());
                            // The list is rebuilt only after the last pending fetch answers.
                            // Example: with two locales pending, the first reply leaves one entry
                            // and skips the refresh, and the second empties the list and
                            // refreshes.
                            if (pendingDownloads.size() == 0) {
                                refreshLists();
                            }
                        }
                    }

                    @Override
                    public void onFetchError(int reason) {
                        pendingDownloads.remove(lang.getLocale());
                        if (pendingDownloads.size() == 0) {
                            refreshLists();
                        }
                    }
                });
    }

    /**
     * Final step of adding an available language. It is called directly when the dictionary is
     * already local, from addLanguageFor, and from AvailableItemHolder.updateState on statuses 5
     * and 6. A holder with no item does nothing.
     */
    private void addTask(final AvailableItemHolder holder) {
        final View itemView = holder.itemView;
        final Language lang4 = holder.item;
        if (lang4 != null) {
            // The locale's pending marker is dropped and the key put back to the name, so the row
            // no longer looks like it is downloading.
            DictDownloadManager.getInstance().getDownloadUrlMap().remove(lang4.getLocale());
            holder.setDownloadKey(lang4.getName());
            listView.setTouchable(false);
            // As in delete, the configured height is saved for restoring after the 200 ms
            // collapse. Touch is blocked here, before the animator starts.
            final int itemHeight = itemView.getLayoutParams().height;
            ValueAnimator animator = ValueAnimator.ofInt(itemView.getHeight(), 0);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    params.height = value;
                    itemView.setLayoutParams(params);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The language is handed to the manager only after the collapse finishes.
                    // refreshLists then moves it from group 1 to group 0, and the height is put
                    // back first so the recycled view is not left at zero height.
                    if (languageManager != null) {
                        languageManager.insertLanguage(lang4);
                        languageManager.persistLanguage(lang4);
                    }
                    String locale = lang4.getLocale();
                    onLanguageAdded(locale);
                    ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                    lp.height = itemHeight;
                    itemView.setLayoutParams(lp);
                    refreshLists();
                    listView.setTouchable(true);

                    Analytics.Params params = Analytics.newParams();
                    params.putParam("index", "" + holder.childPosition);
                    params.putParam("cg", locale + 1);
                    TraceLogger.logEventWithParams(LanguageChooserActivity.this,
                            "settings_lang_dict", "add", "item", params);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    private void onLanguageAdded(String locale) {
        languageManager.markLanguageAdded(locale);
    }

    /**
     * Used when a fetch reply means no download is needed, or when the fetch failed. If the holder
     * still shows this language, the row collapses through addTask. If the view has since been
     * rebound to another language, that row must not be animated, so the language is added
     * directly and the list refreshed.
     */
    private void addLanguageFor(AvailableItemHolder holder, Language lang) {
        if (holder.item == lang) {
            addTask(holder);
            return;
        }
        DictDownloadManager.getInstance().getDownloadUrlMap().remove(lang.getLocale());
        if (languageManager != null) {
            languageManager.insertLanguage(lang);
            languageManager.persistLanguage(lang);
        }
        onLanguageAdded(lang.getLocale());
        refreshLists();
    }

    /**
     * Returns false only when the dictionary is missing and there is no network. A dictionary
     * already on the device goes straight to addTask. Otherwise the fetch runs asynchronously and
     * true is returned at once.
     */
    private boolean tryAddDictionary(int type, int version, final AvailableItemHolder holder) {
        String locale = holder.item.getLocale();
        Locale l = LocaleUtils.getLocale(locale);
        final String langName = holder.item.getName();
        final Language lang = holder.item;
        if (!DictionaryManager.getInstance(AppHelper.getContext()).hasDictionary(l, type)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showNoNetworkDialog();
                return false;
            } else {
                DictDownloadManager.getInstance()
                        .fetchDictInfo(type, version, locale, new DictDownloadManager.DictFetchCallback() {
                            @Override
                            public void onFetchSuccess(DictDownloadData downloadData) {
                                // The download starts only if the locale is still marked pending,
                                // meaning it was not cancelled while the fetch was in flight, and
                                // needDown is 1. Any other reply adds the language without
                                // downloading.
                                if (DictDownloadManager.getInstance().getDownloadUrlMap()
                                        .containsKey(lang.getLocale())
                                        && downloadData.needDown == 1) {
                                    if (DictDownloadManager.getInstance().getDownloadUrlMap().
                                            containsKey(lang.getLocale())) {
                                        // The URL replaces the null placeholder left by the add
                                        // click, so a rebind finds the URL and uses it as the key.
                                        DictDownloadManager.getInstance().getDownloadUrlMap()
                                                .put(lang.getLocale(), downloadData.dictInfo.downloadUrl);
                                        // The key is set only if the holder still shows this
                                        // language. A recycled holder keeps its own key, and the
                                        // URL stays reachable through the map on the next bind.
                                        if (holder.item == lang) {
                                            holder.setDownloadKey(downloadData.dictInfo.downloadUrl);
                                        }
                                        DictDownloadManager.getInstance().startDownload(downloadData, new DownloadListener[]{
                                                adapter,
                                                new DictNotificationHandler(downloadData, langName)
                                        });
                                    }
                                } else {
                                    addLanguageFor(holder, lang);
                                }
                            }

                            @Override
                            public void onFetchError(int reason) {
                                // A failed fetch does not block the add. The language is added
                                // without a downloaded dictionary.
                                addLanguageFor(holder, lang);
                            }
                        });
                // 返回的内容在回调函数中处理
                return true;
            }
        } else {
            addTask(holder);
            return true;
        }
    }

    /**
     * Picks the engine type from the locale and asks for version 0. The add event is logged
     * whatever the outcome, and the outcome of tryAddDictionary is passed through.
     */
    private boolean addLanguageDict(AvailableItemHolder holder, Language lang) {
        int type = EngineSelector.getEngineType(holder.item.getLocale());
        boolean result = tryAddDictionary(type, 0, holder);
        Analytics.Params params = Analytics.newParams();
        params.putParam("lang", lang.getLocale());
        TraceLogger.logEventWithParams(AppHelper.getContext(), "lang_dict_setting",
                "add", "item", params);
        return result;
    }

    /**
     * Offers the layout names known for the language's locale. Nothing happens when there are
     * none.
     */
    private void showLayoutDialog(final Language language) {
        String layout = language.getLayout();
        final String[] layouts = LocaleUtils.getLayoutNames(language.getLocale());
        if (layouts == null || layouts.length == 0) {
            return;
        }
        // indexOf yields -1 when the current layout is not among the listed names.
        final int curIndex = Arrays.asList(layouts).indexOf(layout);
        new MaterialDialog.Builder(this)
                .title(R.string.switch_keyboard_layout)
                .items(layouts)
                .itemsCallbackSingleChoice(curIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Choosing the entry that is already current changes nothing and returns
                        // false.
                        if (which != curIndex) {
                            String[] layoutIds = LocaleUtils.getLayoutIds(language.getLocale());
                            // Picks the id at the same index as the chosen name, so getLayoutIds
                            // and getLayoutNames are used as parallel arrays.
                            String newLayout = layoutIds[which];
                            // An existing Language for the new layout is used first. Otherwise one
                            // is built with LanguageFactory and matched through findExisting. If
                            // neither yields one, the manager is left untouched but the event is
                            // still logged and the list refreshed.
                            Language lang = languageManager.findLanguage(language.getLocale(), newLayout);
                            if (lang != null) {
                                // The new layout's language is inserted before the old one is
                                // removed, then persisted, and langMap is pointed at it so later
                                // lookups use the new layout.
                                languageManager.insertLanguage(lang);
                                languageManager.removeLanguage(language);
                                languageManager.persistLanguage(lang);
                                langMap.put(lang.getLocale(), lang);
                            } else {
                                String name = LocaleUtils.getLayoutName(
                                        language.getLocale(), newLayout);
                                lang = LanguageFactory.create(language.getLocale(), newLayout, name);
                                lang = languageManager.findExisting(lang);
                                if (lang != null) {
                                    languageManager.insertLanguage(lang);
                                    languageManager.removeLanguage(language);
                                    languageManager.persistLanguage(lang);
                                    langMap.put(lang.getLocale(), lang);
                                }
                            }
                            Analytics.Params params = Analytics.newParams();
                            params.putParam("locale", language.getLocale());
                            params.putParam("layout", newLayout);
                            TraceLogger.logEventWithParams(getApplicationContext(),
                                    "settings_lang_dict", "switch_layout", "item", params);
                            refreshLists();
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .positiveText(R.string.action_ok)
                .show();

    }

    private void onLanguageDeleted(String locale) {
        languageManager.markLanguageDeleted(locale);
    }

    /**
     * Label used as a row's download key when no URL is known. A language whose shadow subtype has
     * the same display language is labelled with its own language name and the countries. Example:
     * if the two locales resolve to en and en_GB under an English default locale, the label is
     * English/United Kingdom. If both have a country, the label looks like English(United
     * States/United Kingdom).
     */
    private String getDisplayName(Language lang) {
        String shadowType = SubtypeSwitcher.getShadowSubtype(lang);
        if (shadowType == null) {
            return lang.getName();
        } else {
            Locale l1 = LocaleUtils.getLocale(lang.getLocale());
            Locale l2 = LocaleUtils.getLocale(shadowType);
            if (TextUtils.equals(l1.getDisplayLanguage(), l2.getDisplayLanguage())) {
                if (TextUtils.isEmpty(l1.getDisplayCountry())) {
                    return l1.getDisplayLanguage(l1) + "/" + l2.getDisplayCountry();
                } else if (TextUtils.isEmpty(l2.getDisplayCountry())) {
                    return l1.getDisplayLanguage(l1) + "/" + l1.getDisplayCountry();
                } else {
                    return l1.getDisplayLanguage(l1) + "(" + l1.getDisplayCountry()
                            + "/" + l2.getDisplayCountry() + ")";
                }
            } else {
                // Different display languages join the two Language names, as in name/shadowName.
                // The plain name is used when the shadow locale is not in langMap.
                Language l = langMap.get(shadowType);
                if (l != null) {
                    return lang.getName() + "/" + l.getName();
                } else {
                    return lang.getName();
                }
            }
        }
    }

    /**
     * Either hands off to NavigationActivity or builds the list. In the hand-off case listView and
     * languageManager stay null, which is why several methods check languageManager for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_chooser);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(R.string.subtype_locale);
        }
        if (DialogManager.getInstance().shouldShowDialog(this)) {
            Intent intent = NavigationActivity.createIntent(getApplicationContext());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            listView = (TouchableExpandListView) findViewById(R.id.list_view);
            listView.setAdapter(adapter);
            // Consuming every group click stops the user from collapsing a group. Both groups are
            // expanded once here.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                    return true;
                }
            });
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
            languageManager = LanguageManager.getInstance();
            // langMap must be filled before refreshLists, which reads it for shadow resolution and
            // for the available group.
            for (Language l : languageManager.getDefaultLanguages()) {
                langMap.put(l.getLocale(), l);
            }
            for (Language l : languageManager.getExtraLanguages()) {
                langMap.put(l.getLocale(), l);
            }
            TraceLogger.logEvent(AppHelper.getContext(), "settings_lang_dict", "show", "item");
            refreshLists();
            // Runs after refreshLists because it walks selectedList, which refreshLists fills.
            startPendingDownloads();
        }

    }

    /**
     * Runs only when DictDownloadManager reports that an update check is due. The check time is
     * saved first and the cached dictionary data cleared, so update buttons disappear until fresh
     * replies arrive.
     */
    private void startPendingDownloads() {
        if (DictDownloadManager.getInstance().needsUpdateCheck(this)) {
            DictDownloadManager.getInstance().saveUpdateCheckTime(this);
            DictDownloadManager.getInstance().getDictDataMap().clear();
            // A copy is iterated because fetch callbacks call refreshLists, which clears and
            // refills selectedList.
            List<Language> lang = new ArrayList<>();
            lang.addAll(selectedList);
            for (Language language : lang) {
                if (language != null && LanguageManager.isDownloadEnabled()) {
                    // The locale is queued before its fetch starts, so a reply that arrives at
                    // once finds it to remove. If no language qualifies, nothing is queued and no
                    // refresh follows.
                    pendingDownloads.add(language.getLocale());
                    fetchDictionary(EngineSelector.getEngineType(language.getLocale()), 0, language);
                }
            }
        }
    }

    /**
     * Rebuilds all three row lists and notifies the adapter. The enabled list starts from the
     * manager's enabled languages and is topped up with unselected locale codes. The available
     * list is whatever langMap has left.
     */
    private void refreshLists() {
        enabledList.clear();
        selectedList.clear();
        boolean hasLayout = false;
        if (languageManager != null && languageManager.getEnabledLanguages() != null) {
            for (Language l : languageManager.getEnabledLanguages()) {
                // A shadow-subtype language is taken out of the manager and replaced by the
                // langMap entry its shadow key points to. If langMap has no such entry, the shadow
                // language itself stays in the lists.
                if (SubtypeSwitcher.isShadowSubtype(l)) {
                    selectedList.remove(l);
                    if (languageManager != null) {
                        languageManager.removeLanguage(l);
                    }
                    l = resolveLanguageItem(l);
                }
                // The contains checks stop duplicates when two enabled entries resolve to the same
                // Language.
                if (!selectedList.contains(l)) {
                    selectedList.add(l);
                }
                if (!enabledList.contains(l)) {
                    enabledList.add(l);
                }
                // Records whether any enabled language has a layout. This drives the one-time
                // layout tips dialog.
                if (!hasLayout && !TextUtils.isEmpty(l.getLayout())) {
                    hasLayout = true;
                }
            }
        }
        if (AppConfig.layoutTipsEnabled && hasLayout) {
            showLayoutTips();
        }
        // The set holds the locales already selected. A locale code from getLocaleCodes outside
        // that set is added unchecked to enabledList when langMap knows it.
        Set<String> locales = new HashSet<>();
        for (Language l : selectedList) {
            locales.add(l.getLocale());
        }
        for (String locale : LanguageManager.getInstance().getLocaleCodes()) {
            if (!locales.contains(locale)) {
                Language language = langMap.get(locale);
                if (language != null) {
                    Language extraLang = resolveLanguageItem(language);
                    if (extraLang != null && !enabledList.contains(extraLang)) {
                        // A second resolve follows one more shadow hop, so a shadow that points at
                        // another shadow ends at the second target.
                        extraLang = resolveLanguageItem(extraLang);
                        if (extraLang != null && !enabledList.contains(extraLang)) {
                            enabledList.add(extraLang);
                        }
                    }
                }
            }
        }

        // HashMap order is arbitrary, so the list is sorted afterwards.
        availableList.clear();
        for (String key : langMap.keySet()) {
            Language l = langMap.get(key);
            if (!SubtypeSwitcher.isShadowSubtype(l) && !enabledList.contains(l)) {
                availableList.add(l);
            }
        }
        // Orders rows by Language name with case-sensitive String.compareTo, so uppercase letters
        // sort first: English comes before español.
        Comparator<Language> comparison = new Comparator<Language>() {
            public int compareLanguages(Language l1, Language l2) {
                return l1.getName().compareTo(l2.getName());
            }

            @Override
            public int compare(Language lhs, Language rhs) {
                return compareLanguages(lhs, rhs);
            }
        };
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(enabledList, comparison);
        Collections.sort(availableList, comparison);
        // Rebinding recomputes every row's download key and re-registers the holders in
        // itemHolders.
        adapter.notifyDataSetChanged();
    }

    /**
     * The preference is set before the dialog is shown, so the tips appear at most once per stored
     * preference.
     */
    private void showLayoutTips() {
        if (!PrefUtils.getBoolean(getApplicationContext(),
                "pref_show_layout_change_tips")) {
            PrefUtils.putBoolean(getApplicationContext(),
                    "pref_show_layout_change_tips", true);
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .customView(R.layout.guide_window, false)
                    .positiveText(getString(R.string.action_ok))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            // Reuses the generic guide layout: the header image is replaced, the icon and title
            // are hidden, and the body text explains that layouts are available.
            View root = dialog.getCustomView();
            if (root != null) {
                ((ImageView) root.findViewById(R.id.background)).
                        setImageResource(R.drawable.ic_layout_tips_head_bg);
                ((ImageView) root.findViewById(R.id.icon)).setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.title)).setVisibility(View.GONE);
                ((TextView) root.findViewById(R.id.dialog_content)).setText(R.string.layouts_available);
            }
            showDialog(dialog);
        }
    }

    /**
     * The positive button opens the system Wi-Fi settings. The negative button has no callback of
     * its own.
     */
    private void showNoNetworkDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.dict_no_network_connected_toast)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }

                })
                .build()
                .show();
    }

    /**
     * Group index doubles as child view type, and there are two types, so a recycled enabled-row
     * view is only ever reused for an enabled row, and likewise for available rows.
     */
    class ChooserAdapter extends BaseExpandableListAdapter implements DownloadListener {

        /**
         * Title is the Language name, and the subtitle is the locale's display name from
         * LocaleUtils.
         */
        private void bindTexts(ItemHolder item, Language language) {
            item.titleText.setText(language.getName());
            item.subtitleText.setText(LocaleUtils.getDisplayName(language.getLocale()));
        }

        @Override
        public int getChildType(int groupPos, int childPos) {
            return groupPos;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        /**
         * Returns null for a child past the end of its list or for any group other than 0 and 1.
         */
        public Language getItemAt(int group, int child) {
            Language lang = null;
            switch (group) {
                case 0:
                    if (child < enabledList.size()) {
                        lang = enabledList.get(child);
                    }
                    break;
                case 1:
                    if (child < availableList.size()) {
                        lang = availableList.get(child);
                    }
                    break;
                default:
                    break;
            }
            return lang;
        }

        /**
         * Any group other than 0 and 1 reports no children.
         */
        @Override
        public int getChildrenCount(int groupPos) {
            int count = 0;
            switch (groupPos) {
                case 0:
                    count = enabledList.size();
                    break;
                case 1:
                    count = availableList.size();
                    break;
                default:
                    break;
            }
            return count;
        }

        /**
         * Returns the live list itself, or null for an unknown group.
         */
        @Override
        public Object getGroup(int groupPos) {
            ArrayList<Language> items = null;
            switch (groupPos) {
                case 0:
                    items = enabledList;
                    break;
                case 1:
                    items = availableList;
                    break;
                default:
                    break;
            }
            return items;
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public long getGroupId(int groupPos) {
            return groupPos;
        }

        /**
         * Group 0's header hides the divider and group 1's shows it. Both titles are upper-cased
         * in the default locale.
         */
        @Override
        public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(LanguageChooserActivity.this,
                        R.layout.lang_chooser_group_item, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(
                    groupPos == 0 ? getString(R.string.available_lang).toUpperCase()
                            : getString(R.string.undoanloaded_lang).toUpperCase());
            if (groupPos == 0) {
                convertView.findViewById(R.id.view_divider).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getChild(int groupPos, int childPos) {
            return getItemAt(groupPos, childPos);
        }

        /**
         * Ids are positional: the group goes in the high bits and the child in the low 16.
         * Example: group 1, child 3 gives 65536 | 3 = 65539. Ids stay unique while a group has
         * fewer than 65536 children.
         */
        @Override
        public long getChildId(int groupPos, int childPos) {
            return groupPos << 16 | childPos;
        }

        /**
         * Binds a row and then applies download state on top of the base controls. A live task's
         * status wins. Without a task, the URL map and the dictionary data map decide the look.
         */
        @Override
        public View getChildView(int groupPos, int childPos, boolean b, View convertView,
                ViewGroup viewGroup) {
            Language language = getItemAt(groupPos, childPos);
            switch (getChildType(groupPos, childPos)) {
                case 0:
                    EnabledItemHolder enabledHolder;
                    if (convertView == null) {
                        convertView = View.inflate(LanguageChooserActivity.this,
                                R.layout.lang_chooser_enabled_item, null);
                        enabledHolder = new EnabledItemHolder();
                        enabledHolder.itemView = convertView;
                        enabledHolder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_lang);
                        enabledHolder.titleText = (AppCompatTextView) convertView.findViewById(R.id.title1);
                        enabledHolder.subtitleText = (AppCompatTextView) convertView.findViewById(R.id.title2);
                        enabledHolder.updateButton = (AppCompatImageView) convertView.findViewById(R.id.iv_update);
                        enabledHolder.statusIcon = (AppCompatImageView) convertView.findViewById(R.id.iv_cancel);
                        enabledHolder.layoutButton = (AppCompatImageView) convertView.findViewById(R.id.iv_layout);
                        enabledHolder.deleteButton = (AppCompatImageView) convertView.findViewById(R.id.iv_delete);
                        enabledHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_downloading);
                        enabledHolder.checkBox.setOnCheckedChangeListener(LanguageChooserActivity.this);
                        enabledHolder.updateButton.setOnClickListener(LanguageChooserActivity.this);
                        enabledHolder.statusIcon.setOnClickListener(LanguageChooserActivity.this);
                        enabledHolder.layoutButton.setOnClickListener(LanguageChooserActivity.this);
                        enabledHolder.deleteButton.setOnClickListener(LanguageChooserActivity.this);
                        convertView.setTag(enabledHolder);
                    } else {
                        enabledHolder = (EnabledItemHolder) convertView.getTag();
                    }
                    // The box is synced to selectedList with the listener detached, so binding
                    // never runs onCheckedChanged and never adds or removes a language.
                    boolean checked = selectedList.contains(language);
                    if (enabledHolder.checkBox.isChecked() != checked) {
                        enabledHolder.checkBox.setOnCheckedChangeListener(null);
                        enabledHolder.checkBox.setEnabled(false);
                        enabledHolder.checkBox.setChecked(checked);
                        enabledHolder.checkBox.setEnabled(true);
                        enabledHolder.checkBox.setOnCheckedChangeListener(LanguageChooserActivity.this);
                    }
                    // Base controls: layout only on checked rows with a layout, delete only on
                    // unchecked rows. The download-state branches below may hide both.
                    if (checked && !TextUtils.isEmpty(language.getLayout())) {
                        enabledHolder.layoutButton.setVisibility(View.VISIBLE);
                    } else {
                        enabledHolder.layoutButton.setVisibility(View.GONE);
                    }
                    enabledHolder.deleteButton.setVisibility(checked ? View.GONE : View.VISIBLE);
                    bindTexts(enabledHolder, language);
                    enabledHolder.itemView = convertView;
                    enabledHolder.item = language;
                    enabledHolder.groupPosition = groupPos;
                    enabledHolder.childPosition = childPos;
                    // Every control carries the holder, so the click and checked handlers can find
                    // the row's language and views.
                    enabledHolder.checkBox.setTag(enabledHolder);
                    enabledHolder.updateButton.setTag(enabledHolder);
                    enabledHolder.statusIcon.setTag(enabledHolder);
                    enabledHolder.layoutButton.setTag(enabledHolder);
                    enabledHolder.deleteButton.setTag(enabledHolder);
                    enabledHolder.progressBar.setTag(enabledHolder);
                    // A map value, even the null placeholder from an add click, counts as empty
                    // here, and the display name becomes the key.
                    String downloadUrl = DictDownloadManager.getInstance().getDownloadUrlMap()
                            .get(language.getLocale());
                    if (TextUtils.isEmpty(downloadUrl)) {
                        enabledHolder.setDownloadKey(getDisplayName(language));
                    } else {
                        enabledHolder.setDownloadKey(downloadUrl);
                    }
                    // contains relies on ItemHolder.equals, which compares class and downloadKey.
                    // A holder is not added while another holder of the same type with the same
                    // key is already registered.
                    if (!itemHolders.contains(enabledHolder)) {
                        itemHolders.add(enabledHolder);
                    }
                    DownloadTask task = DownloadManager.getInstance().getTask(
                            enabledHolder.downloadKey);
                    // Statuses 0, 1 and 3 show the cancel icon with an empty bar, status 2 fills
                    // the bar from the result, statuses 4 and 6 bring back the update button with
                    // the base controls, and status 5 shows neither update nor cancel.
                    if (task != null) {
                        switch (task.getResult().getStatus()) {
                            case 0:
                            case 1:
                            case 3:
                                enabledHolder.updateButton.setVisibility(View.GONE);
                                enabledHolder.statusIcon.setVisibility(View.VISIBLE);
                                enabledHolder.layoutButton.setVisibility(View.GONE);
                                enabledHolder.deleteButton.setVisibility(View.GONE);
                                enabledHolder.progressBar.setVisibility(View.VISIBLE);
                                enabledHolder.progressBar.setProgress(0);
                                break;
                            case 2:
                                enabledHolder.updateButton.setVisibility(View.GONE);
                                enabledHolder.statusIcon.setVisibility(View.VISIBLE);
                                enabledHolder.layoutButton.setVisibility(View.GONE);
                                enabledHolder.deleteButton.setVisibility(View.GONE);
                                enabledHolder.progressBar.setVisibility(View.VISIBLE);
                                enabledHolder.progressBar.setProgress(task.getResult().getProgress());
                                break;
                            case 4:
                            case 6:
                                enabledHolder.updateButton.setVisibility(View.VISIBLE);
                                enabledHolder.statusIcon.setVisibility(View.GONE);
                                enabledHolder.progressBar.setVisibility(View.INVISIBLE);
                                if (checked && !TextUtils.isEmpty(language.getLayout())) {
                                    enabledHolder.layoutButton.setVisibility(View.VISIBLE);
                                } else {
                                    enabledHolder.layoutButton.setVisibility(View.GONE);
                                }
                                enabledHolder.deleteButton.setVisibility(checked ? View.GONE : View.VISIBLE);
                                break;
                            case 5:
                                enabledHolder.updateButton.setVisibility(View.GONE);
                                enabledHolder.statusIcon.setVisibility(View.GONE);
                                enabledHolder.progressBar.setVisibility(View.INVISIBLE);
                                if (checked && !TextUtils.isEmpty(language.getLayout())) {
                                    enabledHolder.layoutButton.setVisibility(View.VISIBLE);
                                } else {
                                    enabledHolder.layoutButton.setVisibility(View.GONE);
                                }
                                enabledHolder.deleteButton.setVisibility(checked ? View.GONE : View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no task, a locale still in the URL map, whatever its value, shows
                        // the waiting look. A locale with cached dictionary data shows the update
                        // button. Any other locale shows only the base controls.
                        if (DictDownloadManager.getInstance().getDownloadUrlMap().containsKey(language.getLocale())) {
                            enabledHolder.updateButton.setVisibility(View.GONE);
                            enabledHolder.statusIcon.setVisibility(View.VISIBLE);
                            enabledHolder.layoutButton.setVisibility(View.GONE);
                            enabledHolder.deleteButton.setVisibility(View.GONE);
                            enabledHolder.progressBar.setVisibility(View.VISIBLE);
                            enabledHolder.progressBar.setProgress(0);
                        } else if (DictDownloadManager.getInstance().getDictDataMap().containsKey(language.getLocale())) {
                            enabledHolder.updateButton.setVisibility(View.VISIBLE);
                            enabledHolder.statusIcon.setVisibility(View.GONE);
                            enabledHolder.progressBar.setVisibility(View.INVISIBLE);
                            if (checked && !TextUtils.isEmpty(language.getLayout())) {
                                enabledHolder.layoutButton.setVisibility(View.VISIBLE);
                            } else {
                                enabledHolder.layoutButton.setVisibility(View.GONE);
                            }
                            enabledHolder.deleteButton.setVisibility(checked ? View.GONE : View.VISIBLE);
                        } else {
                            enabledHolder.updateButton.setVisibility(View.GONE);
                            enabledHolder.statusIcon.setVisibility(View.GONE);
                            enabledHolder.progressBar.setVisibility(View.INVISIBLE);
                            if (checked && !TextUtils.isEmpty(language.getLayout())) {
                                enabledHolder.layoutButton.setVisibility(View.VISIBLE);
                            } else {
                                enabledHolder.layoutButton.setVisibility(View.GONE);
                            }
                            enabledHolder.deleteButton.setVisibility(checked ? View.GONE : View.VISIBLE);
                        }
                    }
                    break;
                // Available rows have only add and cancel controls. Only the add button and the
                // cancel icon are wired to the click handler.
                case 1:
                    AvailableItemHolder availableHolder;
                    if (convertView == null) {
                        convertView = View.inflate(LanguageChooserActivity.this,
                                R.layout.lang_chooser_avable_item, null);
                        availableHolder = new AvailableItemHolder();
                        availableHolder.itemView = convertView;
                        availableHolder.titleText = (AppCompatTextView) convertView.findViewById(R.id.title1);
                        availableHolder.subtitleText = (AppCompatTextView) convertView.findViewById(R.id.title2);
                        availableHolder.addButton = (AppCompatImageView) convertView.findViewById(R.id.iv_add);
                        availableHolder.statusIcon = (AppCompatImageView) convertView.findViewById(R.id.iv_cancel);
                        availableHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_downloading);
                        availableHolder.addButton.setOnClickListener(LanguageChooserActivity.this);
                        availableHolder.statusIcon.setOnClickListener(LanguageChooserActivity.this);
                        convertView.setTag(availableHolder);
                    } else {
                        availableHolder = (AvailableItemHolder) convertView.getTag();
                    }
                    availableHolder.itemView = convertView;
                    availableHolder.item = language;
                    bindTexts(availableHolder, language);
                    availableHolder.groupPosition = groupPos;
                    availableHolder.childPosition = childPos;
                    availableHolder.addButton.setTag(availableHolder);
                    String locale = availableHolder.item.getLocale();
                    Locale l = LocaleUtils.getLocale(locale);
                    int engineType = EngineSelector.getEngineType(locale);
                    // The add button shows a plain add icon when the dictionary is already on the
                    // device and a download icon otherwise.
                    boolean hasDict = DictionaryManager.getInstance(AppHelper.getContext())
                            .hasDictionary(l, engineType);
                    availableHolder.addButton.setImageResource(hasDict ? R.drawable.ic_language_add
                            : R.drawable.ic_language_download);
                    availableHolder.statusIcon.setTag(availableHolder);
                    String downloadUrlx = DictDownloadManager.getInstance().getDownloadUrlMap()
                            .get(language.getLocale());
                    if (TextUtils.isEmpty(downloadUrlx)) {
                        availableHolder.setDownloadKey(getDisplayName(language));
                    } else {
                        availableHolder.setDownloadKey(downloadUrlx);
                    }
                    if (!itemHolders.contains(availableHolder)) {
                        itemHolders.add(availableHolder);
                    }
                    // Same key scheme as enabled rows. Status 5 and unknown statuses have no case
                    // here, so the visibility left from the previous bind stays.
                    DownloadTask taskx = DownloadManager.getInstance().getTask(availableHolder.downloadKey);
                    if (taskx != null) {
                        switch (taskx.getResult().getStatus()) {
                            case 2:
                                availableHolder.addButton.setVisibility(View.INVISIBLE);
                                availableHolder.progressBar.setVisibility(View.VISIBLE);
                                availableHolder.statusIcon.setVisibility(View.VISIBLE);
                                availableHolder.progressBar.setProgress(taskx.getResult().getProgress());
                                break;
                            case 1:
                            case 3:
                            case 0:
                                availableHolder.addButton.setVisibility(View.INVISIBLE);
                                availableHolder.statusIcon.setVisibility(View.VISIBLE);
                                availableHolder.progressBar.setVisibility(View.VISIBLE);
                                availableHolder.progressBar.setProgress(0);
                                break;
                            case 4:
                            case 6:
                                availableHolder.addButton.setVisibility(View.VISIBLE);
                                availableHolder.statusIcon.setVisibility(View.INVISIBLE);
                                availableHolder.progressBar.setVisibility(View.INVISIBLE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no task, a pending marker for the locale shows the waiting look.
                        // Otherwise the add button is shown.
                        if (DictDownloadManager.getInstance().getDownloadUrlMap().containsKey(language.getLocale())) {
                            availableHolder.addButton.setVisibility(View.INVISIBLE);
                            availableHolder.statusIcon.setVisibility(View.VISIBLE);
                            availableHolder.progressBar.setVisibility(View.VISIBLE);
                            availableHolder.progressBar.setProgress(0);
                        } else {
                            availableHolder.addButton.setVisibility(View.VISIBLE);
                            availableHolder.statusIcon.setVisibility(View.INVISIBLE);
                            availableHolder.progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPos, int childPos) {
            return true;
        }

        /**
         * Synchronized on the adapter. The copy lets notifyHolders iterate while the live list
         * changes.
         */
        public synchronized ArrayList<ItemHolder> copyHolders() {
            return new ArrayList<>(itemHolders);
        }

        /**
         * Every download callback funnels into notifyHolders, and each matched row picks its look
         * from the result's status alone.
         */
        @Override
        public void onPrepare(DownloadResult result) {
            notifyHolders(result);
        }

        @Override
        public void onStart(DownloadTask task, DownloadResult result) {
            notifyHolders(result);
        }

        @Override
        public void onError(DownloadTask task, DownloadResult result, int error) {
            notifyHolders(result);
        }

        @Override
        public void onProgress(DownloadResult result) {
            notifyHolders(result);
        }

        @Override
        public void onPause(DownloadResult result) {
            notifyHolders(result);
        }

        @Override
        public void onCancel(DownloadTask task, DownloadResult result) {
            notifyHolders(result);
        }

        @Override
        public void onComplete(DownloadTask task, DownloadResult result) {
            notifyHolders(result);
        }

        /**
         * Every registered holder whose effective key equals the result key is updated, so two
         * rows sharing a key both redraw.
         */
        public void notifyHolders(DownloadResult result) {
            for (ItemHolder holder : copyHolders()) {
                if (holder.getDownloadKey().equals(result.getKey())) {
                    holder.updateState(result);
                }
            }
        }

    }

    /**
     * Per-row state kept as the view tag and reused when the view is recycled.
     */
    private abstract class ItemHolder {

        Language item;
        View itemView;
        AppCompatImageView statusIcon;
        ProgressBar progressBar;
        AppCompatTextView titleText;
        AppCompatTextView subtitleText;
        /**
         * Either the download URL while a download is known, or a name used as a placeholder.
         */
        String downloadKey;
        int groupPosition;
        int childPosition;

        /**
         * Called by notifyHolders when this row's key matches a result. The result may be null,
         * and both implementations then do nothing.
         */
        abstract void updateState(DownloadResult result);

        public void setDownloadKey(String downloadKey) {
            this.downloadKey = downloadKey;
        }

        /**
         * Puts the row back to its idle look after a cancel.
         */
        abstract void resetView();

        /**
         * An empty key falls back to the item name.
         */
        public String getDownloadKey() {
            if (TextUtils.isEmpty(downloadKey)) {
                return item.getName();
            } else {
                return downloadKey;
            }

        }

        /**
         * Equality depends only on class and downloadKey. Two holders with null keys are equal,
         * and an enabled holder never equals an available one.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ItemHolder that = (ItemHolder) o;
            if (downloadKey != null) {
                return downloadKey.equals(that.downloadKey);
            } else if (that.downloadKey != null) {
                return false;
            }
            return true;
        }
    }

    private class AvailableItemHolder extends ItemHolder {
        AppCompatImageView addButton;

        // Shows the item as waiting for a download to start.
        public void showIdle() {
            addButton.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        /**
         * Statuses 0, 1 and 3 show an empty bar, and status 2 shows the reported progress.
         */
        @Override
        public void updateState(DownloadResult result1) {
            if (result1 != null) {
                switch (result1.getStatus()) {
                    case 0:
                    case 1:
                    case 3:
                        addButton.setVisibility(View.INVISIBLE);
                        statusIcon.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        break;
                    case 2:
                        addButton.setVisibility(View.INVISIBLE);
                        statusIcon.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(result1.getProgress());
                        break;
                    // Status 4 clears the pending marker and puts the key back to the name, so the
                    // row returns to its add state.
                    case 4:
                        addButton.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        DictDownloadManager.getInstance().getDownloadUrlMap()
                                .remove(item.getLocale());
                        setDownloadKey(item.getName());
                        break;
                    // Statuses 5 and 6 both finish the add through addTask, which collapses the
                    // row and moves the language to group 0.
                    case 5:
                        addButton.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        addTask(AvailableItemHolder.this);
                        break;
                    case 6:
                        addButton.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        addTask(AvailableItemHolder.this);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void resetView() {
            addButton.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    private class EnabledItemHolder extends ItemHolder {

        AppCompatCheckBox checkBox;
        AppCompatImageView deleteButton;
        AppCompatImageView layoutButton;
        AppCompatImageView updateButton;

        // Shows the item as waiting for a download to start.
        public void showIdleEnabled() {
            updateButton.setVisibility(View.GONE);
            statusIcon.setVisibility(View.VISIBLE);
            layoutButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }

        /**
         * Whether the row is checked is read from selectedList when the callback arrives, not when
         * the row was bound.
         */
        @Override
        public void updateState(DownloadResult result) {
            if (result != null) {
                boolean enabled = selectedList.contains(item);
                switch (result.getStatus()) {
                    case 0:
                    case 1:
                    case 3:
                        updateButton.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        layoutButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        break;
                    case 2:
                        updateButton.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.VISIBLE);
                        layoutButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(result.getProgress());
                        break;
                    // Statuses 4 and 6 restore the update button and base controls, then clear the
                    // pending marker and put the key back to the name.
                    case 4:
                    case 6:
                        updateButton.setVisibility(View.VISIBLE);
                        statusIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        if (enabled && !TextUtils.isEmpty(item.getLayout())) {
                            layoutButton.setVisibility(View.VISIBLE);
                        } else {
                            layoutButton.setVisibility(View.GONE);
                        }
                        deleteButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
                        DictDownloadManager.getInstance().getDownloadUrlMap()
                                .remove(item.getLocale());
                        setDownloadKey(item.getName());

                        break;
                    // Status 5 also drops the cached dictionary data, so a later rebind does not
                    // offer the update again.
                    case 5:
                        updateButton.setVisibility(View.GONE);
                        statusIcon.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                        if (enabled && !TextUtils.isEmpty(item.getLayout())) {
                            layoutButton.setVisibility(View.VISIBLE);
                        } else {
                            layoutButton.setVisibility(View.GONE);
                        }
                        deleteButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
                        DictDownloadManager.getInstance().getDownloadUrlMap().remove(item.getLocale());
                        setDownloadKey(item.getName());
                        DictDownloadManager.getInstance().getDictDataMap().remove(item.getLocale());
                        break;
                    default:
                        break;

                }
            }
        }

        /**
         * Used after a cancel. The update button comes back, and the layout and delete buttons
         * follow the checked state.
         */
        @Override
        public void resetView() {
            boolean enabled = selectedList.contains(item);
            updateButton.setVisibility(View.VISIBLE);
            statusIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            if (enabled && !TextUtils.isEmpty(item.getLayout())) {
                layoutButton.setVisibility(View.VISIBLE);
            } else {
                layoutButton.setVisibility(View.GONE);
            }
            deleteButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // Opening this screen clears the menu_language_reddot preference.
        PrefUtils.putBoolean(this, "menu_language_reddot", false);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.Params params = Analytics.newParams();
        // Time on screen in milliseconds since the last resume. Example: resumed at 1000 and
        // stopped at 4500 reports 3500.
        params.putParam("st",  "" + (System.currentTimeMillis() - resumeTime));
        TraceLogger.logEventWithParams(LanguageChooserActivity.this, "settings_lang_dict",
                "dimiss", "item", params);
    }

    /**
     * Removes a scrapped row's holder so download callbacks stop redrawing it. The removal uses
     * ItemHolder.equals, so the first registered holder with the same class and key is the one
     * removed.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        if (view != null) {
            Object holder = view.getTag();
            if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;
                synchronized (itemHolders) {
                    itemHolders.remove(itemHolder);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
