/*
 * Two-state menu entry drawn from its own layout, with separate on and off icon views. createView
 * takes the starting state from a StateProvider when one is set. Its click listener flips the
 * state and then notifies the OnToggleListener. For the vibrate_on key, each onShow reads the
 * state again from the keyboard settings service.
 */
package com.bralerix.menu.view.popup.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.qisiemoji.inputmethod.R;

public class SwitchMenuItem extends ActionMenuItem {
    protected String prefKey;
    protected SharedPreferences prefs;
    protected int onIconRes;
    protected int offIconRes;
    protected boolean checked = false;
    protected OnToggleListener listener;
    private StateProvider stateProvider;

    protected ImageView onIconView;
    protected ImageView offIconView;

    public interface OnToggleListener {
        void onToggled(SwitchMenuItem item);
    }

    public interface StateProvider {
        boolean isOn();
    }

    public SwitchMenuItem(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Does not call ActionMenuItem.createView, so this item has no red-dot view and builds its own
     * click listener. Without a StateProvider, the state already kept in checked (false at first)
     * is shown.
     */
    @Override
    public View createView(LayoutInflater inflater){
        view = inflater.inflate(R.layout.layout_menu_switch, null);
        onIconView = (ImageView)view.findViewById(R.id.on);
        offIconView = (ImageView)view.findViewById(R.id.off);

        setTitle(title);
        setIconRes(iconRes);
        if (stateProvider != null) {
            checked = stateProvider.isOn();
        }
        setChecked(checked);
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                setChecked(!checked);
                if (listener != null) {
                    listener.onToggled(SwitchMenuItem.this);
                }
            }
        };
        return view;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Only vibrate_on is synced on show; items with other keys keep whatever state they last
        // had.
        if (TextUtils.equals(prefKey, "vibrate_on")) {
            KeyboardPrefs settings = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            setChecked(settings.isVibrateOn());
        }
    }

    public void setStateProvider(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public void setPrefKey(String prefKey) {
        this.prefKey = prefKey;
    }

    public void setOnIconRes(int onIconRes)
    {
        this.onIconRes = onIconRes;
    }

    public void setOffIconRes(int offIconRes)
    {
        this.offIconRes = offIconRes;
    }

    /**
     * Needs createView to have run, since both icon views are used without null checks. Besides
     * choosing which icon view is visible, it loads the on or off resource into the shared image
     * view through setIconRes.
     */
    public void setChecked(boolean checked){
        this.checked = checked;
        if(checked){
            this.setIconRes(onIconRes);
            onIconView.setVisibility(View.VISIBLE);
            offIconView.setVisibility(View.GONE);
        }
        else{
            this.setIconRes(offIconRes);
            onIconView.setVisibility(View.GONE);
            offIconView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isChecked(){
        return this.checked;
    }

    /**
     * Unlike ActionMenuItemBuilder, each setter writes straight into one item made in the
     * constructor, so build returns that same instance every time.
     */
    public static class Builder{

        protected SwitchMenuItem item;

        public Builder(Context context){
            this.item = new SwitchMenuItem(context);
        }

        public Builder setOnIconRes(int resId){
            item.setOnIconRes(resId);
            return this;
        }

        public Builder setStateProvider(StateProvider stateProvider) {
            item.setStateProvider(stateProvider);
            return this;
        }

        public Builder setOffIconRes(int resId){
            item.setOffIconRes(resId);
            return this;
        }

        public Builder setPrefKey(String prefKey){
            item.setPrefKey(prefKey);
            return this;
        }

        public Builder setListener(OnToggleListener listener) {
            item.setListener(listener);
            return this;
        }

        public Builder setTitle(String title){
           item.setTitle(title);
           return this;
        }

        public SwitchMenuItem build(){
            return item;
        }
    }
}
