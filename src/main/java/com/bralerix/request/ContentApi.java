/*
 * Declares the Retrofit endpoints of the content service: sounds, fonts, emojis, themes,
 * designers, stickers, GIFs, memes, news, dictionaries, search suggestions, app config and usage
 * statistics. Retrofit builds the implementation and resolves each relative path against the base
 * URL of the Retrofit instance that creates it. Each method returns an unsent Call that the caller
 * must execute or enqueue, and every body is parsed as a ResultData wrapping the listed model.
 * Several lookups have two forms: a path-keyed one, and a channel-filtered one under pre-resource,
 * pre-home or pre-categories that sends the channel, and any key, as query parameters.
 */
package com.bralerix.request;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.bralerix.model.Empty;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.BlackList;
import com.bralerix.model.app.Designer;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DomainIcon;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.EmojiList;
import com.bralerix.model.app.FontList;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.MemeImage;
import com.bralerix.model.app.NewsDetail;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.PackageList;
import com.bralerix.model.app.PullMsg;
import com.bralerix.model.app.RecommendList;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.model.app.SoundList;
import com.bralerix.model.app.StickerList;
import com.bralerix.model.app.Theme;
import com.bralerix.model.app.ThemeList;
import com.bralerix.model.app.UpdateTipList;
import com.bralerix.model.app.WordFile;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.model.keyboard.SupportAppItem;
import com.bralerix.model.keyboard.amazon.SearchDataWithTag;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.model.keyboard.sticker.StickerCategory;

public interface ContentApi {

    @GET("sounds")
    Call<ResultData<SoundList>> getSoundList();

    /**
     * The key is substituted into the path and URL-encoded; a null key makes the call fail instead
     * of producing a URL.
     */
    @GET("sounds/{key}")
    Call<ResultData<Sound>> getSoundDetail(@Path("key") String key);

    @GET("fonts")
    Call<ResultData<FontList>> getFontList();

    @GET("emojis")
    Call<ResultData<EmojiList>> getEmojis();

    /**
     * Channel-filtered form of getEmojis; a null channel leaves the parameter out of the URL.
     */
    @GET("pre-resource/emojis")
    Call<ResultData<EmojiList>> getChannelEmojis(@Query("channel") String channel);

    @GET("emojis/{key}")
    Call<ResultData<Emoji>> fetchEmoji(@Path("key") String key);

    /**
     * Channel form of fetchEmoji: the key travels as the emojiKey query parameter rather than in
     * the path, so a null key is dropped instead of failing the call.
     */
    @GET("pre-resource/emoji")
    Call<ResultData<Emoji>> fetchEmojiWithChannel(@Query("emojiKey") String key, @Query("channel") String channel);

    /**
     * version is an int and so is always sent, while a null keyword or packageName is omitted from
     * the query.
     */
    @GET("search_suggest/goods_list_v2")
    Call<ResultData<SearchDataWithTag>> getSearchGoodsList(@Query("keyword") String keyword, @Query("version") int version, @Query("packageName") String packageName);

    /**
     * Records a click on a search suggestion through a GET; the Empty payload means callers only
     * care about success or failure, and type and order always appear, so order 0 is sent as
     * order=0.
     */
    @GET("search_suggest/click_event")
    Call<ResultData<Empty>> postSearchClickEvent(@Query("type") int type, @Query("order") int order, @Query("goodsId") String goodsId, @Query("keyword") String keyword, @Query("query") String query);

    @GET("search_suggest/browser_website_blacklist")
    Call<ResultData<BlackList>> getBrowserBlacklist(@Query("version") int version, @Query("packageName") String packageName);

    /**
     * This and getRecommendList share the categories/{key} prefix, so one category key yields its
     * themes here and its recommended resources below.
     */
    @GET("categories/{key}/themes")
    Call<ResultData<ThemeList>> getCategoryThemes(@Path("key") String key);

    @GET("categories/{key}/resources")
    Call<ResultData<RecommendList>> getRecommendList(@Path("key") String key);

    /**
     * Only the channel selects the layout; the home and theme pages for partners differ just in
     * path.
     */
    @GET("pre-home/page")
    Call<ResultData<LayoutList>> getHomeLayoutForPartner(@Query("channel") String channel);

    @GET("pre-home/theme/page")
    Call<ResultData<LayoutList>> getThemeLayoutForPartner(@Query("channel") String channel);

    /**
     * Channel form of getTheme, but without the gif=1 flag that getTheme adds.
     */
    @GET("pre-resource/theme")
    Call<ResultData<Theme>> getThemeWithPid(@Query("themeKey") String key, @Query("channel") String channel);

    @GET("pre-categories/themes")
    Call<ResultData<ThemeList>> getChannelCategoryThemes(@Query("categoryKey") String categoryKey, @Query("channel") String channel);

    @GET("pre-resource/designer")
    Call<ResultData<Designer>> getDesignerForChannel(@Query("designerKey") String designerKey, @Query("channel") String channel);

    @GET("pre-resource/designer/themes")
    Call<ResultData<ThemeList>> getDesignerThemesForChannel(@Query("designerKey") String designerKey, @Query("channel") String channel);

    @GET("apps/update")
    Call<ResultData<UpdateTipList>> getUpdateTips();

    /**
     * The fixed gif=1 stays in the query string and Retrofit appends any query parameters after
     * it, while the key lands only in the path part.
     */
    @GET("themes/{key}?gif=1")
    Call<ResultData<Theme>> getTheme(@Path("key") String key);

    @GET("home/category/page")
    Call<ResultData<LayoutList>> getCategoryLayout();

    @GET("resource/sticker/{key}")
    Call<ResultData<StickerList>> getStickerList(@Path("key") String key);

    @GET("home/designer/page?gif=1")
    Call<ResultData<LayoutList>> getDesigners();

    @GET("designers/{key}/info")
    Call<ResultData<Designer>> getDesigner(@Path("key") String key);

    @GET("designers/{key}/themes")
    Call<ResultData<ThemeList>> getDesignerThemes(@Path("key") String key);

    /**
     * fetchThemeCount is sent as count, and either category key may be null to leave it out of the
     * query.
     */
    @GET("home/theme/page?gif=1")
    Call<ResultData<LayoutList>> getThemeLayout(@Query("themeCategoryKey") String themeCategoryKey, @Query("positionCategoryKey") String positionCategoryKey, @Query("count") int fetchThemeCount);

    /**
     * Takes the same parameters as getThemeLayout but requests home/page instead of
     * home/theme/page.
     */
    @GET("home/page?gif=1")
    Call<ResultData<LayoutList>> getHomeLayout(@Query("themeCategoryKey") String themeCategoryKey, @Query("positionCategoryKey") String positionCategoryKey, @Query("count") int fetchThemeCount);

    /**
     * Reports a theme event through a GET with every value in the query; timestamp is a string, so
     * the caller chooses its format, and any null argument is left out of the URL.
     */
    @GET("themes/stat")
    Call<ResultData<Empty>> getThemeStat(@Query("themeId") String themeId, @Query("themeName") String themeName, @Query("duid") String duid, @Query("country") String country, @Query("timestamp") String timestamp, @Query("position") String position, @Query("appKey") String appKey, @Query("language") String language);

    @GET("utils/get_app_config")
    Call<ResultData<AppConfig>> getAppConfig();

    /**
     * Sends device and app details as a form-encoded POST body; the imei argument goes under the
     * field name gcmId, isUpdate is sent as whatever text the caller passes, and null fields are
     * omitted.
     */
    @POST("users/update-user-info")
    @FormUrlEncoded
    Call<ResultData<Empty>> postUpdateUserInfo(@Field("duid") String duid, @Field("appKey") String appKey, @Field("nation") String nation, @Field("gcmId") String imei, @Field("androidVersion") String androidVersion, @Field("language") String language, @Field("appVersion") String appVersion, @Field("manufacturer") String manufacturer, @Field("channel") String channel, @Field("isUpdate") String isUpdate);

    @GET("push_news/pull_news")
    Call<ResultData<PullMsg>> pullMsg();

    /**
     * newsId is an int, so a zero id is still sent as newsId=0.
     */
    @GET("push_news/news_detail")
    Call<ResultData<NewsDetail>> getNewsDetail(@Query("newsId") int newsId);

    @GET("search_suggest/support_packages")
    Call<ResultData<PackageList>> getSupportPackages();

    @GET("icons")
    Call<ResultData<DomainIcon>> getIcons(@Query("domain") String domain);

    /**
     * seq is sent as min_seq and the int flags go out as plain numbers; for example isRefresh 1,
     * lastId 0 and count 20 add isRefresh=1, lastId=0 and count=20 to the query next to the other
     * values.
     */
    @GET("push_news/smart_feed")
    Call<ResultData<NewsList>> getNewsPage(@Query("isCrossDomain") int isCrossDomain, @Query("min_seq") long seq, @Query("from") int from, @Query("isRefresh") int isRefresh, @Query("lastId") int lastId, @Query("count") int count);

    @GET("push_news/topNews")
    Call<ResultData<NewsList>> getFeaturedNews();

    @GET("news/related-news")
    Call<ResultData<NewsList>> getRelatedNews(@Query("news_id") int id);

    @GET("news/query-match")
    Call<ResultData<NewsList>> getPopBriefNews(@Query("query") String query);

    @GET("push_hot_words/dicts_download_url")
    Call<ResultData<WordFile>> getDictDownloadUrls();

    /**
     * Every argument becomes a query parameter: the seven ints always appear, even as zero, while
     * a null locale string is dropped.
     */
    @GET("dicts/download")
    Call<ResultData<DictDownloadData>> requestDictInfo(@Query("toDownLocale") String toDownLocale, @Query("usingLocale") String usingLocale, @Query("usingVersion") int usingVersion, @Query("engineType") int engineType, @Query("engineVersion") int engineVersion, @Query("dictType") int dictType, @Query("isABTest") int isABTest, @Query("isABTestDict") int isABTestDict, @Query("keyboardType") int keyboardType);

    /**
     * language is sent under the name kb_lang.
     */
    @GET("stickers2/popup")
    Call<ResultData<Sticker2.RecommendGroup>> getRecommendation(@Query("tag") String tag, @Query("kb_lang") String language, @Query("type") int type);

    /**
     * count is sent as size. getStickerGroups below uses the same two parameters.
     */
    @GET("stickers2/all")
    Call<ResultData<Sticker2.Stickers>> getStickers(@Query("page") int page, @Query("size") int count);

    /**
     * Same page and size scheme as getStickers but on the trending path; page and count are passed
     * through with no bounds checked here.
     */
    @GET("stickers2/trending")
    Call<ResultData<Sticker2.Stickers>> getStickerGroups(@Query("page") int page, @Query("size") int count);

    @GET("stickers2/{key}")
    Call<ResultData<Sticker2.StickerGroup>> getStickerGroup(@Path("key") String key);

    /**
     * keys is sent as a single exclude value, so any joining of several keys is up to the caller.
     */
    @GET("stickers2/recommendations")
    Call<ResultData<Sticker2.Stickers>> getRecommendedStickers(@Query("exclude") String keys);

    /**
     * query is sent as input_text and locale as kb_locale.
     */
    @GET("gif/meme_search")
    Call<ResultData<MemeImage>> searchMemes(@Query("input_text") String query, @Query("kb_locale") String locale);

    /**
     * Takes the same five parameters as queryGifs, but searches stickers and returns sticker
     * objects.
     */
    @GET("sticker/search")
    Call<ResultData<OnlineStickerObject.Stickers>> searchStickers(
            @Query("query") String query,
            @Query("locale") String locale,
            @Query("shuffle") int shuffle,
            @Query("field") String field,
            @Query("is_offline") int is_offline);

    // sticker api
    @GET("sticker/categories")
    Call<ResultData<StickerCategory.CategoriesList>> getStickerCategories(
            @Query("appPkgName") String appPkgName,
            @Query("locale") String locale,
            @Query("maui") String maui,
            @Query("is_offline") int is_offline);

    /**
     * Mixes two encodings: stickerId, appPkgName, locale, index and query go in the form body,
     * while from, timeStamp and is_offline are appended to the URL as query parameters.
     */
    @POST("sticker/statistics")
    @FormUrlEncoded
    Call<ResultData<Empty>> postStickerStatistics(
            @Field("stickerId") String stickerId,
            @Field("appPkgName") String appPkgName,
            @Field("locale") String locale,
            @Field("index") int index,
            @Field("query") String query,
            @Query("from") String from,
            @Query("timeStamp") String timeStamp,
            @Query("is_offline") int is_offline);


    /**
     * gif related api
     */
    @GET("gif/tags")
    Call<ResultData<GifTag.GifTagList>> getGifTags(
            @Query("is_offline") int is_offline,
            @Query("sourceMode") String sourceMode);

    @GET("gif/search")
    Call<ResultData<Gif.GifList>> queryGifs(
            @Query("query") String query,
            @Query("locale") String locale,
            @Query("shuffle") int shuffle,
            @Query("field") String field,
            @Query("is_offline") int is_offline);

    /**
     * Same form fields as postGifStatisticsOffline below; this variant sends no is_offline
     * parameter at all.
     */
    @POST("gif/statistics")
    @FormUrlEncoded
    Call<ResultData<Empty>> postGifStatistics(
            @Field("gifId") String gifId,
            @Field("appPkgName") String appPkgName,
            @Field("locale") String locale,
            @Field("index") int index,
            @Field("query") String query);

    /**
     * Posts to the same gif/statistics path and only adds is_offline, as a URL query parameter
     * rather than a form field.
     */
    @POST("gif/statistics")
    @FormUrlEncoded
    Call<ResultData<Empty>> postGifStatisticsOffline(
            @Field("gifId") String gifId,
            @Field("appPkgName") String appPkgName,
            @Field("locale") String locale,
            @Field("index") int index,
            @Field("query") String query,
            @Query("is_offline") int is_offline);

    /**
     * Same path as getStickerCategories but without maui; the fixed max-age=0 header makes an HTTP
     * cache revalidate any stored copy with the server before using it.
     */
    @Headers("Cache-Control: max-age=0")
    @GET("sticker/categories")
    Call<ResultData<StickerCategory.CategoriesList>> getStickerCategoriesNoCache(
            @Query("appPkgName") String appPkgName,
            @Query("locale") String locale,
            @Query("is_offline") int is_offline);

    /**
     * The caller supplies the Cache-Control value, so one method can ask for cached or fresh data;
     * a null value leaves the header off.
     */
    @GET("thirdparty/support_apps")
    Call<ResultData<SupportAppItem.Items>> getThirdPartySupportApps(
            @Header("Cache-Control") String cache);
}
