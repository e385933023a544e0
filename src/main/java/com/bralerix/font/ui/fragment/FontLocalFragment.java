/*
 * Shows the local fonts in a grid and applies the one the user taps. The list comes from the font
 * module's scan task, which starts on every resume and on every package change; its onScanComplete
 * callback hands the result to the adapter. A selection writes package, name and path to the font
 * prefs and sets the keyboard typeface at once. The package listener is registered in onCreate and
 * removed in onDestroy, where a pending scan is also cancelled.
 */
package com.bralerix.font.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralerix.font.Font;
import com.bralerix.font.FontInfo;
import com.bralerix.font.ui.adapter.FontLocalAdapter;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.manager.DialogManager;
import com.bralerix.receiver.ApkMonitorReceiver;
import com.bralerix.receiver.PackageChangeListener;
import com.bralerix.ui.BaseFragment;
import com.bralerix.widget.UltimateRecyclerView;
import com.qisiemoji.inputmethod.R;

import java.util.List;

/**
 * Lists the local fonts the font module finds (system font, font packages, downloaded cloud
 * fonts). A tap makes the font the keyboard font; in edit mode the adapter deletes.
 */
public class FontLocalFragment extends BaseFragment implements PackageChangeListener,
        FontLocalAdapter.FontSelectListener, Font.FontScanListener {

    private FontLocalAdapter adapter;
    private UltimateRecyclerView recyclerView;
    private AsyncTask<Void, Void, List<FontInfo>> scanTask;

    private void loadFonts() {
        // A cancelled AsyncTask skips onPostExecute, so cancelling the older scan keeps its result
        // from arriving after a newer one.
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        // "local" is passed through as each FontInfo's source. A null package scans every
        // installed font package.
        scanTask = Font.getInstance().getScanTask(getActivity(), this, "local", null);
        scanTask.execute();
    }

    @Override
    public void onScanComplete(List<FontInfo> fonts) {
        // A result that arrives before onViewCreated has built the adapter is dropped.
        if (adapter != null) {
            adapter.setFontList(fonts);
        }
    }

    @Override
    public void onScanFailed() {
    }

    @Override
    public void onScanProgress(int progress) {
    }

    @Override
    public void onFontSelected(FontInfo info, int position) {
        // While the DialogManager wants its dialog shown, the tap only opens that dialog and no
        // font setting is written.
        if (DialogManager.getInstance().shouldShowDialog(getContext())) {
            DialogManager.getInstance().showDialog(getContext());
            return;
        }
        // The application context keeps the pref writes and font loading from holding on to the
        // activity.
        Context context = getContext().getApplicationContext();
        // Package, name and path together form the font selection.
        Font.writeFontSettingPackageName(context, info.packageName);
        Font.writeFontSettingName(context, info.name);
        Font.writeFontSettingPath(context, info.path);
        ((KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING)).setStarted(true);
        // The typeface is set directly and marked loaded, so getFontType does not reload it from
        // prefs. A font that can't be read applies as the default typeface.
        Font.setFontTypeWithoutChangeThemeFont(info.getTypeface(context));
    }

    /**
     * The adapter marks the row whose path this is.
     */
    @Override
    public String getSelectedFontName() {
        // Returns the saved path, not a name. The "" fallback equals the system row's empty path,
        // so with no saved font the system row is marked.
        return Font.readFontSettingPath(getContext(), "");
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy. Every package change reloads the list.
        ApkMonitorReceiver.addListener(this);
    }

    @Override
    public void onPackageChanged(String pkgName, String action) {
        // Any package change reloads the list, whether or not the package holds fonts.
        loadFonts();
    }

    @Override
    public void onVisibilityChanged(boolean editable) {
        if (adapter != null) {
            // Every row is redrawn, because edit mode changes how each row is shown.
            adapter.setEditMode(editable);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_category_recycler_view, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.recycler_view_grid_layout_manager_sound_span_count));
        adapter = new FontLocalAdapter(this, getActivity());
        // The lookup runs at layout time and reads the adapter field, which is assigned on the
        // line before, so it is never null there.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The ad cell spans the whole row; font cells take one column.
                return adapter.getItemType(position) == 2 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so new downloads and packages show up.
        loadFonts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the add in onCreate; otherwise the static receiver list
        // keeps a reference to this destroyed fragment.
        ApkMonitorReceiver.removeListener(this);
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        // Detaching the adapter releases it from the recycler view.
        recyclerView.setAdapter(null);
    }
}
