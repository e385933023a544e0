/*
 * Concrete ad slot that renders either a self-distributed native ad, obtained through AdHelper and
 * KoalaService, or an admob app-install or content native ad into one shared set of asset views.
 * Each load first hides and destroys the previous ad of that kind and shows the loading view. It
 * then copies text and image fields from the loaded ad and passes them through renderCommonAd,
 * which binds the asset views inside the chosen container and shows them. Clicks reach the
 * listener and, depending on hideKeyboardOnClick, either hide the keyboard window or put up a
 * dialog whose closing reloads the self-distributed ad. Every asynchronous callback is ignored
 * once the view is detached.
 */
package com.bralerix.ad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.bralerix.application.AppHelper;
import com.bralerix.download.util.DebugLog;
import com.bralerix.popup.AdDisplayManager;
import com.bralerix.popup.AdPopup;
import com.bralerix.popup.AdPopupInfo;
import com.bralerix.inputmethod.keyboard.service.KoalaService;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EventLogger;
import com.qisiemoji.inputmethod.R;
import com.zendanex.adsdk.nativeads.NativeAdCallbacks;
import com.zendanex.adsdk.nativeads.NativeAdInfo;

/**
 * 包含以下两类广告类型的控件:
 * 自分发广告
 * admob广告
 * 一个控件包含两类广告的展示效果,只支持一些常用的广告展示.
 */
public class CombineAdView extends BaseCombineAdView {

    /**
     * Container for the self-distributed ad; KoalaService registers it as the ad's view.
     */
    private View commonAdView;

    /**
     * Rebound by bindViews on every render, so these point into whichever container was rendered
     * last; the admob renderers rely on that when registering asset views with the SDK.
     */
    private ImageView iconView;
    private ImageView imageView;
    private TextView titleView;
    private TextView bodyView;
    private TextView ctaView;
    private ImageView symbolView;
    private ImageView koalaSymbolView;

    /**
     * For each image the URL is tried before the Uri. The self-distributed ad fills the URL fields
     * and the admob ads fill the Uri fields, and each loader clears the other fields first so a
     * previous ad's values never carry over.
     */
    private String iconUrl;
    private String imageUrl;
    private String adTitle;
    private String bodyText;
    private String ctaText;

    private Uri iconUri;
    private Uri imageUri;

    /**
     * Only one of these is created per click, chosen by hideKeyboardOnClick. The close handlers
     * call closeAd only while their field is still set.
     */
    private ProgressDialog progressDialog;
    private AdPopup adDialog;

    /**------------------------- 自行分发广告SDK ---------------------------*/
    private NativeAdInfo koalaAd;

    /**------------------------- Admob广告SDK ---------------------------*/
    private NativeAppInstallAdView admobAppInstallView;
    private NativeContentAdView admobContentView;

    private NativeContentAd admobContentAd;
    private NativeAppInstallAd admobAppInstallAd;

    public CombineAdView(Context context) {
        this(context, null, 0);
    }

    public CombineAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombineAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int layoutId = 0;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CombineAdView);
            // Index 0 is the first attribute of the CombineAdView styleable, read as a layout
            // resource; 0 means none was given, and nothing is inflated.
            layoutId = ta.getResourceId(0, 0);
            ta.recycle();
        }

        if (layoutId != 0) {
            // Added in the constructor, before any XML children and before onFinishInflate, so the
            // ids in this layout are found by the lookups there.
            addView(View.inflate(context, layoutId, null));
        }
    }

    /**
     * findViewById gives null for an id the layout lacks; every later use of these fields checks
     * for null.
     */
    private void bindViews(View view) {
        if (view != null) {
            iconView = (ImageView) view.findViewById(R.id.ad_icon);
            imageView = (ImageView) view.findViewById(R.id.ad_image);
            titleView = (TextView) view.findViewById(R.id.ad_title);
            bodyView = (TextView) view.findViewById(R.id.ad_content);
            ctaView = (TextView) view.findViewById(R.id.ad_button);
            symbolView = (ImageView) view.findViewById(R.id.ad_symbol_text_common);
            koalaSymbolView = (ImageView) view.findViewById(R.id.ad_symbol_icon_koala);
        }
    }

    private void showAdPopup(AdPopupInfo info) {
        if (info != null && info.isValid()) {
            AdDisplayManager.getInstance().show(info);
        }
    }

    private void renderCommonAd(View view) {
        if (view != null) {
            bindViews(view);

            if (adContainer != null) {
                adContainer.setVisibility(VISIBLE);
            }
            view.setVisibility(VISIBLE);

            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }

            if (failedView != null) {
                failedView.setVisibility(GONE);
            }

            if (iconView != null) {
                // A missing image is made INVISIBLE rather than GONE, so it keeps its space in the
                // layout; title and body below behave the same way.
                if (iconUrl != null) {
                    iconView.setVisibility(VISIBLE);
                    Glide.with(iconView.getContext()).load(iconUrl).centerCrop().crossFade().placeholder(R.color.image_place_holder)
                            .error(R.color.image_place_holder).into(iconView);
                } else if (iconUri != null) {
                    iconView.setVisibility(VISIBLE);
                    Glide.with(iconView.getContext()).load(iconUri).centerCrop().crossFade().placeholder(R.color.image_place_holder)
                            .error(R.color.image_place_holder).into(iconView);
                } else {
                    iconView.setVisibility(INVISIBLE);
                }
            }

            if (imageView != null) {
                if (imageUrl != null) {
                    imageView.setVisibility(VISIBLE);
                    Glide.with(imageView.getContext()).load(imageUrl).centerCrop().crossFade().placeholder(R.color.image_place_holder)
                            .error(R.color.image_place_holder).into(imageView);
                } else if (imageUri != null) {
                    imageView.setVisibility(VISIBLE);
                    Glide.with(imageView.getContext()).load(imageUri).centerCrop().crossFade().placeholder(R.color.image_place_holder)
                            .error(R.color.image_place_holder).into(imageView);
                } else {
                    imageView.setVisibility(INVISIBLE);
                }
            }

            if (titleView != null) {
                if (adTitle != null) {
                    titleView.setVisibility(VISIBLE);
                    titleView.setText(adTitle);
                } else {
                    titleView.setVisibility(INVISIBLE);
                }
            }

            if (bodyView != null) {
                if (bodyText != null) {
                    bodyView.setVisibility(VISIBLE);
                    bodyView.setText(bodyText);
                } else {
                    bodyView.setVisibility(INVISIBLE);
                }
            }

            // The call-to-action is always shown; without text it falls back to the install_dict
            // string.
            if (ctaView != null) {
                ctaView.setVisibility(VISIBLE);
                if (ctaText != null) {
                    ctaView.setText(ctaText);
                } else {
                    ctaView.setText(R.string.install_dict);
                }
            }

            if (symbolView != null) {
                symbolView.setVisibility(VISIBLE);
            }

            // onAdOpened fires on every render, including the re-render after each reload.
            if (listener != null) {
                listener.onAdOpened();
            }

            DebugLog.logDebugTagged("CombineAdView", "ad show, source: " + adType);
        }
    }

    private void loadKoalaAdView() {
        if (koalaAd != null && commonAdView != null) {

            // Title comes from getShareUrl, body from getIconUrl, button text from getDescription
            // and icon from getCoverUrl.
            iconUrl = koalaAd.getCoverUrl();
            imageUrl = null;
            iconUri = null;
            imageUri = null;
            adTitle = koalaAd.getShareUrl();
            bodyText = koalaAd.getIconUrl();
            ctaText = koalaAd.getDescription();

            // The large image comes only from the click parameter keyed 1200x628; without it
            // imageUrl stays null and the image view turns INVISIBLE.
            if (koalaAd.getClickParams() != null && koalaAd.getClickParams().get("1200x628") != null) {
                imageUrl = koalaAd.getClickParams().get("1200x628");
            }

            renderCommonAd(commonAdView);

            // Set after renderCommonAd because bindViews assigns koalaSymbolView during that call.
            if (koalaSymbolView != null) {
                koalaSymbolView.setVisibility(VISIBLE);
            }

            final KoalaService koalaService = (KoalaService) ServiceManager.getService(ServiceCreator.SERVICE_KOALA);
            koalaService.registerAd(koalaAd, commonAdView, new NativeAdCallbacks.AdActionListener() {
                @Override
                public void onClicked(String s) {
                    if (attached) {
                        if (listener != null) {
                            listener.onAdClicked();
                        }

                        // With hideKeyboardOnClick an AdPopup is shown over the keyboard view;
                        // otherwise a ProgressDialog with the loading message appears. Closing
                        // either one calls closeAd only if its field is still set, then loads a
                        // fresh self-distributed ad.
                        if (hideKeyboardOnClick) {
                            adDialog = new AdPopup();
                            adDialog.setCloseListener(new AdPopup.CloseListener() {
                                @Override
                                public void onPopupClosed() {
                                    // onClosed nulls adDialog, so if it ran first, only the reload
                                    // happens here.
                                    if (attached) {
                                        if (adDialog != null) {
                                            koalaService.closeAd(koalaAd);
                                            adDialog = null;
                                        }

                                        loadKoalaAd(true);
                                    }
                                }
                            });
                            AdDisplayManager.getInstance().showInView(KeyboardHelper.getKeyboardView(), adDialog);
                        } else {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage(getResources().getString(R.string.message_loading));
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    if (attached) {
                                        if (progressDialog != null) {
                                            koalaService.closeAd(koalaAd);
                                            progressDialog = null;
                                        }

                                        loadKoalaAd(true);
                                    }
                                }
                            });
                            progressDialog.show();
                        }
                    }
                }

                @Override
                public void onClosed(String s) {
                    if (attached) {
                        // reset true keeps commonAdView visible while the ad object is
                        // unregistered, destroyed and dropped.
                        hideKoalaAd(true);

                        if (hideKeyboardOnClick) {
                            // adDialog is cleared right after it is handed over, so the popup's
                            // own close handler later skips closeAd and only reloads.
                            showAdPopup(adDialog);
                            adDialog = null;
                            LatinIME.getInstance().hideWindow();
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                // Dismissing fires the dismiss listener set at click time, which
                                // reloads the ad.
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                        }
                    }
                }
            });
        } else {
            showFailedView();
        }
    }

    private void renderAdmobAppInstall() {
        if (admobAppInstallAd != null && admobAppInstallView != null) {

            // Values are copied into the shared fields so renderCommonAd can fill the asset views;
            // only the first of the ad's images is used.
            adTitle = admobAppInstallAd.getHeadline().toString();
            bodyText = admobAppInstallAd.getBody().toString();
            ctaText = admobAppInstallAd.getCallToAction().toString();
            iconUrl = null;
            imageUrl = null;
            iconUri = null;
            imageUri = null;
            if (admobAppInstallAd.getIcon() != null) {
                iconUri = admobAppInstallAd.getIcon().getUri();
            }

            if (admobAppInstallAd.getImages().size() > 0) {
                imageUri = admobAppInstallAd.getImages().get(0).getUri();
            }

            // Rendering first makes bindViews point the asset fields into admobAppInstallView. The
            // setters below then register them with the SDK, and setNativeAd comes last, after the
            // asset views are set.
            renderCommonAd(admobAppInstallView);

            if (iconView != null) {
                admobAppInstallView.setIconView(iconView);
            }

            if (imageView != null) {
                admobAppInstallView.setImageView(imageView);
            }

            if (titleView != null) {
                admobAppInstallView.setHeadlineView(titleView);
            }

            if (bodyView != null) {
                admobAppInstallView.setBodyView(bodyView);
            }

            if (ctaView != null) {
                admobAppInstallView.setCallToActionView(ctaView);
            }

            admobAppInstallView.setNativeAd(admobAppInstallAd);
        } else {
            showFailedView();
        }
    }

    private void renderAdmobContent() {
        if (admobContentAd != null && admobContentView != null) {

            adTitle = admobContentAd.getHeadline().toString();
            bodyText = admobContentAd.getBody().toString();
            ctaText = admobContentAd.getCallToAction().toString();
            iconUrl = null;
            imageUrl = null;
            iconUri = null;
            imageUri = null;
            if (admobContentAd.getLogo() != null) {
                iconUri = admobContentAd.getLogo().getUri();
            }

            if (admobContentAd.getImages().size() > 0) {
                imageUri = admobContentAd.getImages().get(0).getUri();
            }

            renderCommonAd(admobContentView);

            if (iconView != null) {
                // Content ads carry a logo rather than an icon, so the icon slot is registered as
                // the logo view.
                admobContentView.setLogoView(iconView);
            }

            if (imageView != null) {
                admobContentView.setImageView(imageView);
            }

            if (titleView != null) {
                admobContentView.setHeadlineView(titleView);
            }

            if (bodyView != null) {
                admobContentView.setBodyView(bodyView);
            }

            if (ctaView != null) {
                admobContentView.setCallToActionView(ctaView);
            }

            admobContentView.setNativeAd(admobContentAd);
        } else {
            showFailedView();
        }
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void loadAd() {
        super.loadAd();
    }

    @Override
    protected void hideKoalaAd(boolean reset) {
        // reset true, as passed from onClosed, leaves the container visible; false hides it.
        // Either way the ad is unregistered, destroyed and dropped, so a repeated call only sets
        // visibility.
        if (commonAdView != null) {
            commonAdView.setVisibility(reset ? VISIBLE : GONE);
        }

        if (koalaAd != null) {
            KoalaService koalaService = (KoalaService) ServiceManager.getService(ServiceCreator.SERVICE_KOALA);
            koalaService.unregisterAd(koalaAd);
            koalaService.destroyAd(koalaAd);
            koalaAd = null;
        }
    }

    @Override
    public void hideAd() {
        super.hideAd();
    }

    @Override
    protected void hideAdmobAd(boolean reset) {
        // A view stays visible only when reset is set and it had an ad. Both ad objects are
        // destroyed and nulled in every case.
        if (admobAppInstallView != null) {
            if (reset && admobAppInstallAd != null) {
                admobAppInstallView.setVisibility(VISIBLE);
            } else {
                admobAppInstallView.setVisibility(GONE);
            }
        }

        if (admobContentView != null) {
            if (reset && admobContentAd != null) {
                admobContentView.setVisibility(VISIBLE);
            } else {
                admobContentView.setVisibility(GONE);
            }
        }

        if (admobAppInstallAd != null) {
            admobAppInstallAd.destroy();
            admobAppInstallAd = null;
        }

        if (admobContentAd != null) {
            admobContentAd.destroy();
            admobContentAd = null;
        }
    }

    @Override
    protected void loadKoalaAd(final boolean reload) {
        // The previous ad is destroyed and its container hidden before the request. The loading
        // view stays until a callback renders the ad or shows the failed view.
        hideKoalaAd(false);

        showLoadingView();

        // Results arriving after detach are neither stored nor rendered. With reload false a
        // loaded ad would only be stored, not rendered; every caller here passes true.
        AdHelper.getInstance().loadZendanexNativeAd(adUnitId, new ZendanexNativeAdListener() {
            @Override
            public void onAdFailed(String id) {
                if (attached) {
                    if (reload) {
                        showFailedView();
                    }

                    TraceLogger.logSimpleEvent(AppHelper.getContext(), "layout_ad", "item_failure_koala_ad", "item");
                    EventLogger.getInstance().logEvent("item_failure_koala_ad", 2);
                }
            }

            @Override
            public void onZendanexAdLoaded(String o, NativeAdInfo ad) {
                if (attached) {
                    koalaAd = ad;

                    if (koalaAd != null && reload) {
                        loadKoalaAdView();
                    }

                    // Logged on every load while attached, including a load that delivered a null
                    // ad and rendered nothing.
                    TraceLogger.logSimpleEvent(AppHelper.getContext(), "layout_ad", "item_show_koala_ad", "item");
                    EventLogger.getInstance().logEvent("item_show_koala_ad", 2);
                }
            }
        });

        // Logged as soon as the request is issued, before any callback.
        TraceLogger.logSimpleEvent(AppHelper.getContext(), "layout_ad", "item_load_koala_ad", "item");
        EventLogger.getInstance().logEvent("item_load_koala_ad", 2);
    }

    @Override
    protected void loadAdmobAd(final boolean reload) {
        hideAdmobAd(false);

        showLoadingView();

        // Either onAppInstallAd or onContentAd delivers the ad; each stores it and renders into
        // its own container.
        AdHelper.getInstance().loadNativeAd(adSourceId, adCount, new NativeAdListener2() {
            @Override
            public void onAdFailed(String id) {
                if (attached && reload) {
                    showFailedView();
                }
            }

            @Override
            public void onAppInstallAd(String id, NativeAppInstallAd ad) {
                if (attached) {
                    admobAppInstallAd = ad;

                    if (admobAppInstallAd != null && reload) {
                        renderAdmobAppInstall();
                    }
                }
            }

            @Override
            public void onContentAd(String id, NativeContentAd ad) {
                if (attached) {
                    admobContentAd = ad;

                    if (admobContentAd != null && reload) {
                        renderAdmobContent();
                    }
                }
            }

            @Override
            public void onAdOpened(String id) {
                // Opening is treated as the click: the listener hears onAdClicked, both ads are
                // released with their views left visible if they had an ad, and the keyboard
                // window is hidden when hideKeyboardOnClick is set.
                if (attached) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }

                    hideAdmobAd(true);
                    if (hideKeyboardOnClick) {
                        LatinIME.getInstance().hideWindow();
                    }
                }
            }
        });
    }

    @Override
    protected void loadPreferredAd() {
        loadKoalaAd(true);
    }

    @Override
    protected void loadFallbackAd() {
        loadAdmobAd(true);
    }

    /**
     * Shows an ad that the caller loaded itself.
     */
    public void showKoalaAd(NativeAdInfo ad) {
        // Skips loading and leaves adType unchanged, so hideAd releases this ad only when adType
        // is already 2; a null ad, or a missing commonAdView, shows the failed view.
        koalaAd = ad;
        loadKoalaAdView();
    }

    public View getAdFailedView() {
        return failedView;
    }

    public String getAdTitle() {
        // For a self-distributed ad this holds the getShareUrl value.
        return adTitle;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each container is optional; when one is missing, the matching loader shows the failed
        // view instead of rendering.
        commonAdView = findViewById(R.id.ad_view_common);
        admobAppInstallView = (NativeAppInstallAdView) findViewById(R.id.ad_view_admob_app);
        admobContentView = (NativeContentAdView) findViewById(R.id.ad_view_admob_content);
    }
}
