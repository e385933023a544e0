/*
 * Shows an overlay guide that loops a hand animation and, on each repeat, shows the next enabled
 * input language in its label, cut to fit between two arrow icons. init inflates the layout into
 * this view, sets the shared static flag to visible and starts the animation. The animation
 * listener moves to the next language and, on its first repeat, records in preferences that the
 * guide was shown. A tap closes the guide only after that first repeat, and every touch is
 * reported as handled while the guide is attached.
 */
package com.bralerix.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.SubtypeSwitcher;
import com.bralerix.application.AppHelper;
import com.bralerix.dictdownload.Language;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.PrefUtils;
import com.qisiemoji.inputmethod.R;

import java.util.List;

public class LanguageSwitchGuideView extends RelativeLayout {

    private Animation handAnimation;

    protected View rootView;
    private int textWidth;
    private Paint paint;

    /**
     * False until the animation repeats once; it gates both tap-to-close and the one-time
     * preference write.
     */
    private boolean isShowed;
    /**
     * Starts at 0 to match the first language written in init, so the first repeat shows index 1.
     */
    private int languageIndex = 0;
    /**
     * Static, so every instance shares it: init sets it true and only a tap that closes a guide
     * sets it false.
     */
    public static boolean visible;

    public LanguageSwitchGuideView(Context context) {
        super(context);
        init(context);
    }

    public LanguageSwitchGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LanguageSwitchGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_language_switch_guide, this);
        visible = true;

        final ImageView hand = (ImageView) rootView.findViewById(R.id.hand);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                // Taps before the first animation repeat are ignored, so the guide stays up for at
                // least one full cycle.
                if (isShowed()) {
                    visible = false;
                    handAnimation.cancel();
                    removeView(rootView);
                    parent.removeView(LanguageSwitchGuideView.this);
                }
            }
        });

        final TextView languageText = (TextView) rootView.findViewById(R.id.language);
        // Label width in pixels: the guide width dimension as converted by DensityUtils, minus
        // twice the intrinsic width of the left-arrow drawable, one arrow on each side.
        textWidth = DensityUtils.getPixelSize(AppHelper.getContext(), getResources().getDimension(R.dimen.language_switch_guide_width)) -
                getResources().getDrawable(R.drawable.ic_language_switch_left).getIntrinsicWidth() * 2;
        final List<Language> languages = SubtypeSwitcher.getInstance().getEnabledSubtypes();

        languageText.setText(languages.get(0).getName().toString());
        paint = languageText.getPaint();

        handAnimation = AnimationUtils
                .loadAnimation(getContext(), R.anim.language_switch_hand_anim);
        handAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                languageIndex++;
                // Wraps around the enabled list; with three languages the index runs 1, 2, 0, 1
                // and so on.
                languageIndex = languageIndex % languages.size();
                String ellipsizedName = languages.get(languageIndex).
                        getEllipsizedName(textWidth, paint);
                languageText.setText(ellipsizedName);
                if (!isShowed) {
                    PrefUtils.putBoolean(AppHelper.getContext(),"language_switch_guide_showed", true);
                }
                isShowed = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        hand.startAnimation(handAnimation);
    }

    public boolean isShowed(){
        return isShowed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children still receive the event, but true is returned for every touch, so no touch
        // passes to views beneath the guide.
        super.dispatchTouchEvent(event);
        return true;
    }
}
