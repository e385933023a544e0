/*
 * Shows a grid of emoji styles in a popup: a fixed "more" card at adapter position 0, then the
 * entries of emojiList at positions 1 and up. setupList fills emojiList with the default emojis,
 * followed by either the built-in styles or the emojis from EmojiManager. It may then start a
 * network request whose callback appends recommended packages that are not installed yet. Tapping
 * an entry either opens its download URL or applies it as the emoji style and closes the menu
 * after a click animation. release cancels a pending recommend request.
 */
package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralerix.analytics2.Analytics;
import com.bralerix.application.AppHelper;
import com.bralerix.emoji.GifLoader;
import com.bralerix.ikeyboarduirestruct.NavigationActivity;
import com.bralerix.inputmethod.keyboard.session.InputState;
import com.bralerix.inputmethod.keyboard.service.EmojiService;
import com.bralerix.inputmethod.keyboard.service.KeyboardPrefs;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceCreator;
import com.bralerix.inputmethod.keyboard.service.manager.ServiceManager;
import com.bralerix.inputmethod.keyboard.ui.module.ModuleCreator;
import com.bralerix.inputmethod.keyboard.ui.support.KeyboardHelper;
import com.bralerix.inputmethod.stats.TraceLogger;
import com.bralerix.manager.EmojiManager;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.Recommend;
import com.bralerix.model.app.RecommendList;
import com.bralerix.model.app.ResultData;
import com.bralerix.request.RequestManager;
import com.bralerix.ui.adapter.holder.BaseHolder;
import com.bralerix.ui.adapter.holder.CardHolder;
import com.bralerix.ui.adapter.holder.EmojiTextHolder;
import com.bralerix.util.AnimationHelper;
import com.bralerix.util.AppLauncher;
import com.bralerix.util.PackageUtils;
import com.bralerix.util.fetch.ResourceModelLoader;
import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiPopup extends BasePopup implements View.OnClickListener {
    /**
     * Set in setupList and used by bindHolder to look up an installed app's label when an emoji
     * has no name.
     */
    protected PackageManager packageManager;

    private RecyclerView recyclerView;
    private EmojiAdapter adapter;
    /**
     * Backing list shared by the adapter and the recommend callback; the item at index i is shown
     * at adapter position i + 1.
     */
    private List<Emoji> emojiList;
    private Context context;

    /**
     * Kept so that cancelRecommend can stop the request after the popup is released.
     */
    private Call<ResultData<RecommendList>> recommendCall;

    /**
     * Private, so instances come from create; the list and adapter are built here, so a recommend
     * request may already be running when create returns.
     */
    private EmojiPopup(Context context, View view) {
        super(view);
        this.context = context;

        setupList();
    }

    public static EmojiPopup create(Context context) {
        View view = View.inflate(context, R.layout.popup_emoji, null);
        return new EmojiPopup(context, view);
    }

    /**
     * Chooses the style or app service by AppConfig2.useStyleManager and enqueues the request
     * asynchronously. Only the success path is handled here: null data or a null list leaves
     * emojiList unchanged. For example, three recommends with one already installed add two
     * entries, so getItemCount grows by two.
     */
    private void loadRecommend(String location) {
        if (AppConfig2.useStyleManager) {
            recommendCall = RequestManager.getInstance().getStyleService().getRecommendList(location);
        } else {
            recommendCall = RequestManager.getInstance().getAppService().getRecommendList(location);
        }
        recommendCall.enqueue(new RequestManager.ResponseCallback<ResultData<RecommendList>>() {
            @Override
            public void onSuccess(Response<ResultData<RecommendList>> call, ResultData<RecommendList> resultData) {
                if (resultData.data != null) {
                    List<Recommend> recommends = resultData.data.recommendList;
                    List<Emoji> recommendedEmojis = new ArrayList<>();
                    if (recommends != null) {
                        for (Recommend recommend : recommends) {
                            // only recommend packages that are not installed yet
                            if (!PackageUtils.isAppInstalled(AppHelper.getContext(), recommend.pkgName)) {
                                Emoji emoji = new Emoji();
                                emoji.key = recommend.key;
                                emoji.name = recommend.name;
                                emoji.description = recommend.description;
                                emoji.icon = recommend.image;
                                emoji.url = recommend.downloadUrl;
                                emoji.pkgName = recommend.pkgName;
                                // Type 2 marks a recommended entry: bindHolder loads its icon with
                                // Glide and shows adView, and a tap opens its url instead of
                                // applying a style.
                                emoji.type = 2;
                                recommendedEmojis.add(emoji);
                            }
                        }
                    }
                    // Recommends go after the existing entries, so the positions of earlier items
                    // do not change; the whole data set is still refreshed.
                    if (emojiList != null && recommendedEmojis.size() > 0) {
                        emojiList.addAll(recommendedEmojis);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void setupList() {
        View view = getContentView();
        packageManager = context.getPackageManager();
        recyclerView = (RecyclerView) view;

        // An orientation value of 2 gives a 4-column grid, and any other value gives 2 columns.
        int colCount = InputState.getInstance().getOrientation() == 2 ? 4 : 2;
        GridLayoutManager layoutManager = new GridLayoutManager(context, colCount);
        recyclerView.setLayoutManager(layoutManager);

        // Order matters for display: default emojis first, then built-in or EmojiManager emojis,
        // with any recommends appended later.
        emojiList = new ArrayList<>();
        List<Emoji> cloudEmojis = EmojiManager.getInstance().getDefaultEmojis();
        emojiList.addAll(cloudEmojis);
        if (AppConfig2.useBuiltInStyles) {
            emojiList.addAll(GifLoader.getInstance().getEmojiStyles());
        } else {
            emojiList.addAll(EmojiManager.getInstance().getEmojis());
        }

        // The adapter is attached before the request starts, so the callback always finds a
        // non-null adapter to notify.
        adapter = new EmojiAdapter();
        recyclerView.setAdapter(adapter);

        if (AppConfig2.showRecommend) {
            // The location string is passed to the recommend service as it stands.
            loadRecommend("MfemfUHL");
        }
    }

    /**
     * Cancels only a call that has been executed and not cancelled yet, so calling this with no
     * request, or calling it a second time, does nothing.
     */
    private void cancelRecommend() {
        if (recommendCall != null && recommendCall.isExecuted() && !recommendCall.isCanceled()) {
            recommendCall.cancel();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Stops a pending recommend request, so its callback no longer appends to this popup's list.
     */
    public void release() {
        cancelRecommend();
    }

    /**
     * View type 0 creates an EmojiTextHolder and any other type creates a CardHolder;
     * getItemViewType decides which type applies at each position.
     */
    private class EmojiAdapter extends RecyclerView.Adapter {

        public BaseHolder createHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final BaseHolder holder;
            switch (viewType) {
                case 0:
                    holder = EmojiTextHolder.create(inflater, parent);
                    break;
                default:
                    holder = CardHolder.create(inflater, parent);
                    break;
            }
            return holder;
        }

        public void bindHolder(BaseHolder viewHolder, int position) {
            // the first item opens the full emoji page
            if (position == 0) {
                // The cast holds because getItemViewType returns 1 for position 0, and
                // createHolder maps 1 to CardHolder.
                CardHolder holder = (CardHolder) viewHolder;
                holder.moreContent.setVisibility(View.VISIBLE);
                holder.moreContentText.setText(R.string.quick_emoji_more_emoji);
                holder.selectedView.setVisibility(View.GONE);
                holder.adView.setVisibility(View.GONE);
                holder.cardImage.setImageResource(R.drawable.ic_generic_more_emoji);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
                        Intent intent = NavigationActivity.createIntentWithSource(context, "emoji_more");
                        // Starting an activity from a context that is not an activity requires
                        // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP finishes any activities above an
                        // existing instance of the target instead of stacking another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("from_third_emoji", true);
                        context.startActivity(intent);
                        TraceLogger.logEvent(context, "keyboard_menu", "more_emoji", "item");
                    }
                });
                return;
            }
            // Subtracting 1 skips the "more" card, so adapter position 1 reads emojiList index 0.
            final Emoji emoji = emojiList.get(position - 1);
            if (!(viewHolder instanceof EmojiTextHolder)) {
                CardHolder holder = (CardHolder) viewHolder;
                holder.moreContent.setVisibility(View.GONE);
                // When built-in styles are off and the name is empty, the installed app's label is
                // stored into the emoji. Later binds therefore skip the lookup. A failed lookup
                // only prints the stack trace and leaves the name empty.
                if (!AppConfig2.useBuiltInStyles && TextUtils.isEmpty(emoji.name)) {
                    try {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(emoji.pkgName, 0);
                        emoji.name = packageManager.getApplicationLabel(applicationInfo).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (emoji.type == 2) {
                    Glide.with(context).load(emoji.icon)
                            .placeholder(R.color.image_place_holder)
                            .into(holder.cardImage);
                    holder.adView.setVisibility(View.VISIBLE);
                } else {
                    // Resolves a drawable id for the card image. Type 3 uses "keyboard_preview"
                    // from the emoji's own package. Type 4 named "Default", and every other type,
                    // use the local drawable named by icon. Any other type 4 entry loads its
                    // preview URL through Glide and leaves res at 0.
                    Resources resources = null;
                    holder.adView.setVisibility(View.GONE);
                    int res = 0;
                    try {
                        if (emoji.type == 3) {
                            resources = context.createPackageContext(emoji.pkgName, Context.CONTEXT_IGNORE_SECURITY).getResources();
                            res = resources.getIdentifier("keyboard_preview", "drawable", emoji.pkgName);
                        } else if (emoji.type == 4) {
                            if (TextUtils.equals("Default", emoji.name)) {
                                resources = context.getResources();
                                res = resources.getIdentifier(emoji.icon, "drawable", context.getPackageName());
                            } else {
                                String preview = emoji.preview;
                                Glide.with(context).load(preview)
                                        .placeholder(R.color.image_place_holder)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(holder.cardImage);
                            }
                        } else {
                            resources = context.getResources();
                            res = resources.getIdentifier(emoji.icon, "drawable", context.getPackageName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // For a type 4 entry, the resource load runs only when KeyboardPrefs reports a
                    // preview resource for its name. All other types always take this path.
                    if (emoji.type != 4 || KeyboardPrefs.hasPreviewResource(emoji.name)) {
                        // getIdentifier returns 0 when no drawable matches, and a thrown exception
                        // also leaves res at 0. Both cases fall back to the transparent drawable
                        // from this app's resources.
                        if (res == 0) {
                            resources = context.getResources();
                            res = R.drawable.transparent;
                        }
                        if (resources != null) {
                            Glide.with(context).using(new ResourceModelLoader(resources))
                                    .load(Integer.valueOf(res))
                                    .placeholder(R.color.image_place_holder)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.cardImage);
                        }
                    }
                }
            }

            // The selection marker appears when the current emoji style ends with the entry's name
            // (built-in styles) or its pkgName (otherwise). For example, a pkgName equal to the
            // stored style always matches.
            KeyboardPrefs settings = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
            if ((AppConfig2.useBuiltInStyles && emoji.name.endsWith(settings.getEmojiStyle())) ||
                    (!AppConfig2.useBuiltInStyles && emoji.pkgName.endsWith(settings.getEmojiStyle()))) {
                viewHolder.selectedView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectedView.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final KeyboardPrefs keyboardPrefs = (KeyboardPrefs) ServiceManager.getService(ServiceCreator.SERVICE_SETTING);
                    Analytics.Params params = Analytics.newParams();
                    params.putParam("cg0", keyboardPrefs.getEmojiStyle());
                    params.putParam("cg1", emoji.name);
                    // This logs the adapter position, which is one more than the entry's index in
                    // emojiList.
                    params.putParam("position", String.valueOf(position));
                    TraceLogger.logUserEventWithParams(context, "keyboard_menu", "emoji", "item", params);

                    if (emoji.type == 2) {
                        AppLauncher.openUrl(context, emoji.url);
                    } else {
                        // The list is disabled before the style is applied, and its adapter is
                        // detached when the animation ends.
                        recyclerView.setEnabled(false);

                        // With the style manager, GifLoader applies the emoji. Otherwise pkgName
                        // is stored as the emoji style and the emoji service is reloaded. The
                        // stored value is what the selection check compares against, so the
                        // refresh below moves the marker to the tapped entry.
                        if (AppConfig2.useStyleManager) {
                            GifLoader.getInstance().applyEmoji(context, emoji);
                        } else {
                            keyboardPrefs.setEmojiStyle(emoji.pkgName);
                            ((EmojiService) ServiceManager.getService(ServiceCreator.SERVICE_EMOJI)).reload();
                        }
                        adapter.notifyDataSetChanged();

                        // The toast, adapter removal, menu close and style reload wait for the
                        // click animation to end, so the animation plays before the menu
                        // disappears.
                        AnimationHelper.animateClick(v, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                KeyboardHelper.showToast(context.getString(R.string.fmt_tip_style_changed) + " " + emoji.name,
                                        Toast.LENGTH_SHORT);
                                recyclerView.setAdapter(null);
                                KeyboardHelper.closeModule(ModuleCreator.BOARD_MENU);
                                if (AppConfig2.useStyleManager) {
                                    KeyboardHelper.getController().reloadEmojiStyle();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The extra item is the "more" card, so even an empty list shows one item.
            return emojiList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 and most entries use type 1 (card). Type 0 (text) applies only to type 1
            // emojis whose name KeyboardPrefs treats as a text style.
            int type;
            if (position == 0) {
                type = 1;
            }else {
                Emoji emoji = emojiList.get(position - 1);
                if (emoji.type == 1 && KeyboardPrefs.isTextStyle(emoji.name)) {
                    type = 0;
                } else {
                    type = 1;
                }
            }
            return type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only returns BaseHolder instances.
            bindHolder((BaseHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

}
