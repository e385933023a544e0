/*
 * Menu entry with a title, an icon and an optional red dot, built from a layout inflated in
 * createView. Setters store their value and touch the view only once it exists, so values set
 * beforehand are applied when createView replays them. Clicks reach the menu through an
 * ItemClickListener that forwards to the item's ClickListener. The red dot comes from a flag, or
 * from a RedDotChecker that is run again on every onShow.
 */
package com.bralerix.menu.view.popup.item;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.pushmsg.PushMsgRedDots;
import com.qisiemoji.inputmethod.R;

public class ActionMenuItem extends BaseMenuItem{
    /**
     * Red-dot visibility applied by createView and updateRedDot; a set RedDotChecker overrides it
     * on each show.
     */
    private boolean showRedDot = false;
    public interface ClickListener {
        void onClick(ActionMenuItem item);
    }

    public interface RedDotChecker {
        boolean check();
    }

    protected int iconRes;
    protected Drawable iconDrawable;
    protected String title;
    protected ImageView iconView;
    private ImageView redDotView;
    protected ItemClickListener itemClickListener;
    protected ClickListener clickListener;
    protected RedDotChecker redDotChecker;

    /**
     * A positive iconRes wins and is tinted with the theme color; otherwise iconDrawable is used
     * untinted. For example, the builder's default of -1 falls through to the drawable path. The
     * ItemClickListener is created only here, so getClickListener returns null before this runs.
     */
    @Override
    public View createView(LayoutInflater inflater){
        super.createView(inflater);
        view = inflater.inflate(R.layout.layout_menu_item, null);
        setTitle(title);
        if (iconRes > 0) {
            setIconRes(iconRes);
        } else {
            setIconDrawable(iconDrawable);
        }
        redDotView = (ImageView) view.findViewById(R.id.menu_red_point);
        updateRedDot(showRedDot);
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                if (clickListener != null) {
                    clickListener.onClick(ActionMenuItem.this);
                }
            }
        };
        return view;
    }

    /**
     * Requires createView to have run, since redDotView is used without a null check whenever a
     * checker is set.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (redDotChecker != null) {
            if (redDotChecker.check()) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.GONE);
            }
        }
    }

    public void setIconRes(int iconRes){
        this.iconRes = iconRes;
        if(view != null){
            iconView = (ImageView)view.findViewById(R.id.image);
            iconView.setImageResource(iconRes);
            iconView.setColorFilter(ThemeManager.getInstance().getColor("colorSuggested", 0), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconDrawable = drawable;
        if (view != null) {
            iconView = (ImageView)view.findViewById(R.id.image);
            iconView.setImageDrawable(drawable);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRedDotChecker(RedDotChecker redDotChecker) {
        this.redDotChecker = redDotChecker;
    }

    /**
     * Shows the dot only when PushMsgRedDots reports state 1 for the type; it stores the flag
     * without touching the view.
     */
    public void setRedDotType(PushMsgRedDots.RedDotsType type) {
        if (PushMsgRedDots.getState(type) == 1) {
            showRedDot = true;
        } else {
            showRedDot = false;
        }
    }

    public void setRedDotFlag(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }

    /**
     * Unlike setRedDotFlag, this also updates redDotView and so may only be called after
     * createView.
     */
    public void updateRedDot(boolean flag) {
        showRedDot = flag;
        if (showRedDot) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title){
        this.title = title;
        if(view != null){
            AppCompatTextView titleView = (AppCompatTextView)view.findViewById(R.id.text);
            titleView.setTextColor(ThemeManager.getInstance().getColor("colorSuggested", 0));
            titleView.setText(title);
        }
    }

    @Override
    public ItemClickListener getClickListener(){
        return itemClickListener;
    }

    @Override
    public String getTitle(){
        return title;
    }

}
