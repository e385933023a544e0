// Stand-in for the ElviRio ad SDK's LoadDex (com.elvirio, not served here), which would load the
// SDK's implementation from a dex: here the implementation is a plain one in which each load gives
// one placeholder ad (title, body, call-to-action text; no images) to the listener on the main
// thread, or fails with the message given to setLoadError.
package com.elvirio.shell.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.ad.bannerad.BannerAdListener;
import com.elvirio.ad.bannerad.event.IBannerEvent;
import com.elvirio.ad.interstitialAd.InterstitialAdListener;
import com.elvirio.ad.interstitialAd.event.IInterstitialEvent;
import com.elvirio.ad.nativead.NativeAdListener;
import com.elvirio.ad.nativead.event.INativeEvent;
import com.elvirio.bean.AdInfo;
import com.elvirio.interfaces.ShellInterface;

/**
 * One shared instance hands out a Shell whose banner, interstitial and native events read the
 * static loadError when a load starts, then post the placeholder ad or that error to the main
 * looper. Their destory sets the listener to null, so a result that arrives afterwards is dropped.
 */
public class LoadDex {

    private static final LoadDex INSTANCE = new LoadDex();
    private static volatile String loadError;

    private final ShellInterface shell = new Shell();

    public static LoadDex getInstance(Context context) {
        return INSTANCE;
    }

    public ShellInterface getInterface() {
        return shell;
    }

    /** From now on loads fail with message; null makes them succeed again. */
    public static void setLoadError(String message) {
        loadError = message;
    }

    /** The placeholder ad, or null when loads are told to fail. */
    public static AdInfo placeholderAd() {
        return loadError == null ? new AdInfo("Placeholder ad", "Placeholder ad body", "Open") : null;
    }

    public static String getLoadError() {
        return loadError;
    }

    public static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    private static class Shell implements ShellInterface {
        @Override
        public IBannerEvent getBannerEvent(Context context, String placementId, final ViewGroup container,
                final BannerAdListener listener) {
            return new IBannerEvent() {
                private BannerAdListener bannerListener = listener;

                @Override
                public void destory() {
                    bannerListener = null;
                }

                @Override
                public void load(int width, int height) {
                    final AdInfo ad = placeholderAd();
                    final String error = loadError;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerListener == null) {
                                return;
                            }
                            if (ad == null) {
                                bannerListener.onADFail(error);
                                return;
                            }
                            TextView text = new TextView(container.getContext());
                            text.setText(ad.getTitle() + ": " + ad.getDesc() + ". " + ad.getCallToActionText());
                            text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (bannerListener != null) {
                                        bannerListener.onADClick();
                                    }
                                }
                            });
                            container.removeAllViews();
                            container.addView(text);
                            bannerListener.onADReady();
                        }
                    });
                }
            };
        }

        @Override
        public IInterstitialEvent getInterstitialEvent(Context context, String placementId,
                final InterstitialAdListener listener) {
            return new IInterstitialEvent() {
                private InterstitialAdListener interstitialListener = listener;
                private boolean ready;

                @Override
                public void load() {
                }

                @Override
                public void load(Context context) {
                    final AdInfo ad = placeholderAd();
                    final String error = loadError;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ready = ad != null;
                            if (interstitialListener == null) {
                                return;
                            }
                            if (ready) {
                                interstitialListener.onADReady();
                            } else {
                                interstitialListener.onADFail(error);
                            }
                        }
                    });
                }

                @Override
                public boolean isReady() {
                    return ready;
                }

                @Override
                public void show() {
                }

                /** Shown and closed by the user at once. */
                @Override
                public void show(Context context) {
                    ready = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (interstitialListener != null) {
                                interstitialListener.onADClose();
                            }
                        }
                    });
                }

                @Override
                public void destory() {
                    interstitialListener = null;
                }
            };
        }

        @Override
        public INativeEvent getNativeEvent(Context context, String placementId, ViewGroup container,
                NativeAdListener listener) {
            return getNativeEvent(context, placementId, listener);
        }

        @Override
        public INativeEvent getNativeEvent(Context context, String placementId, final NativeAdListener listener) {
            return new INativeEvent() {
                private NativeAdListener nativeListener = listener;

                @Override
                public void load(int width, int height) {
                    load(width, height, null);
                }

                @Override
                public void load(int width, int height, String id) {
                    final AdInfo ad = placeholderAd();
                    final String error = loadError;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeListener == null) {
                                return;
                            }
                            if (ad != null) {
                                nativeListener.onADReady(ad);
                            } else {
                                nativeListener.onADFail(error);
                            }
                        }
                    });
                }

                @Override
                public void destory() {
                    nativeListener = null;
                }

                @Override
                public void setListener(NativeAdListener listener) {
                    nativeListener = listener;
                }

                @Override
                public void show(Context context, String id) {
                }
            };
        }
    }
}
