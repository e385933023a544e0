/*
 * Holds a user-made keyboard theme (colors, background image paths, font, font scale, key border
 * style) plus a version number that chooses between the legacy version 1 button fields and the
 * newer fields. Themes start from createDefaultTheme, are stored with toJson and read back with
 * fromJSON, and travel between components as a Parcelable. The create* methods turn the stored
 * values into Drawables and ColorStateLists for the keyboard background, keys, more-keys panels
 * and popups, branching on version and keyBorderStyle. Image files sit in a per-theme folder named
 * after timeStamp, so timeStamp also serves as the theme's identity on disk.
 */
package com.bralerix.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.application.AppHelper;
import com.bralerix.font.FontInfo;
import com.bralerix.keyboardtheme.advanced.KeyIconMapper;
import com.bralerix.util.BitmapUtils;
import com.bralerix.util.DensityUtils;
import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;
import com.qisiemoji.inputmethod.R;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CustomTheme2 implements Parcelable {
    private static final String TAG = "CustomTheme";

    /**
     * Set to the current millis for new themes and read from JSON otherwise; it names the image
     * folder and the image files, so changing it after images are saved points every file getter
     * at a different folder.
     */
    public long timeStamp;
    public int kikaResIdx = -1;
    /**
     * Index into DEFAULT_BACKGROUNDS, used only by version 1 themes that have no background image
     * file; createKeyboardBackground maps an out-of-range value to 0.
     */
    public int bgResIdx = 3;
    /**
     * The edge style and the two button colors below only round-trip through JSON when version is
     * 1, and only the version 1 branch of createKeyBackground draws with them.
     */
    public BtnEdgeStyle btnEdgeStyle = BtnEdgeStyle.bg_style3;
    public int btnEdgeColor = DEFAULT_EDGE_COLOR;
    public int btnFillColor = DEFAULT_FILL_COLOR;
    public FontInfo font =
            null;
    /**
     * Used for scaling only when version is 1 or lower, through getCompatFontSize; newer themes
     * use fontSize instead.
     */
    public BtnFontSize btnSize = BtnFontSize.size_default;

    /**
     * Color of every key label, the tint of key icons, and the source of the pressed color in
     * createMoreKeyBackground.
     */
    public int textColor;
    /**
     * 文字标注，空格字母提示等的颜色，比 textColor 要浅
     */
    public int hintLabelColor;
    /**
     * In version 2 and later key backgrounds it is passed to BitmapUtils.withAlpha together with
     * keyBorderOpacity.
     */
    public int dividerColor;
    /**
     * Color.WHITE is treated as "not set": getBackgroundColor returns white for it without
     * applying backgroundColorBrightness.
     */
    public int backgroundColor = Color.WHITE;
    public int popupBackgroundColor;
    public int gestureLineColor;
    public float blur;
    public int brightness;
    /**
     * Versions 2 and 3 decide flatness from this field (1 means flat); setKeyBorderStyle keeps it
     * consistent with keyBorderStyle.
     */
    public int type;
    /**
     * Either BorderStyle.FLAT or BorderStyle.NORMAL; fromJSON replaces any other stored value with
     * FLAT.
     */
    public int keyBorderStyle;
    /**
     * Passed as the first argument to BitmapUtils.withAlpha with dividerColor or
     * popupBackgroundColor when building key backgrounds.
     */
    public int keyBorderOpacity;
    /**
     * Processed background image shown behind the keys; deleteImage removes it together with the
     * preview and original files.
     */
    public String backgroundImagePath;
    public String previewImagePath;
    public String originalImagePath;
    /**
     * Transient keeps it out of Java serialization, but it still goes into the Parcel; fromJSON
     * sets it to true and createDefaultTheme to false.
     */
    public transient boolean isSaved;
    /**
     * Version 1 uses the legacy button fields, version 2 ignores the stored font, version 3 and up
     * allow font changes, and version 4 and up take flatness from keyBorderStyle.
     */
    public int version;

    /**
     * Scale factor applied to the base text size by getFontSize for version 2 and later; 1.0
     * leaves the size unchanged, and nothing here clamps it to FONT_SIZE_MIN..FONT_SIZE_MAX.
     */
    public float fontSize;

    /**
     * Percentage from 0 to 100 that getBackgroundColor uses as the HSV value of backgroundColor;
     * 100 returns the color unchanged.
     */
    public int backgroundColorBrightness = DEFAULT_BACKGROUND_COLOR_BRIGHTNESS;

    /**
     * Maps a legacy size to a scale factor: tiny 0.8, small 0.9, default 1.0, big 1.1, huge 1.2;
     * any other value, including null, gives 1.0.
     */
    private static float getCompatFontSize(BtnFontSize size) {
        float s = 1.0f;
        if (size == BtnFontSize.size_big) {
            s = 1.1f;
        } else if (size == BtnFontSize.size_huge) {
            s = FONT_SIZE_MAX;
        } else if (size == BtnFontSize.size_small) {
            s = 0.9f;
        } else if (size == BtnFontSize.size_tiny) {
            s = FONT_SIZE_MIN;
        }
        return s;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; any change to one side
     * has to be made on the other. Fields not in this list (bgResIdx,
     * btnEdgeStyle, btnSize and the button colors) come back at their declared defaults.
     */
    protected CustomTheme2(Parcel in) {
        textColor = in.readInt();
        hintLabelColor = in.readInt();
        dividerColor = in.readInt();
        backgroundColor = in.readInt();
        popupBackgroundColor = in.readInt();
        gestureLineColor = in.readInt();
        brightness = in.readInt();
        blur = in.readFloat();
        backgroundImagePath = in.readString();
        previewImagePath = in.readString();
        originalImagePath = in.readString();
        // The flag is stored inverted, so a byte of 0 means saved; this matches the encoding in
        // writeToParcel.
        isSaved = in.readByte() == 0;
        version = in.readInt();
        type = in.readInt();
        timeStamp = in.readLong();
        backgroundColorBrightness = in.readInt();
        fontSize = in.readFloat();
        // The font may have been written as null, in which case it is read back as null.
        font = in.readParcelable(FontInfo.class.getClassLoader());
        keyBorderStyle = in.readInt();
        keyBorderOpacity = in.readInt();
    }

    /**
     * Default constructor.
     */
    public CustomTheme2() {

    }

    public static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    /**
     * Alpha used to derive hintLabelColor from the text color, both in the default theme and as
     * the fromJSON fallback.
     */
    public static final int DEFAULT_TEXT_ALPHA = 0x66;
    public static final int DEFAULT_DIVIDER_COLOR = 0x48000000;
    public static final int DEFAULT_DIVIDER_ALPHA = 0x30;
    public static final int DEFAULT_GESTURE_COLOR = 0xFF00B8C0;
    public static final int DEFAULT_POPUP_COLOR = 0xFF555555;
    public static final float DEFAULT_BLUR = 1.0f;
    /**
     * Flat is the default border style; createDefaultTheme pairs it with type 1, the same pairing
     * setKeyBorderStyle produces.
     */
    public static final int DEFAULT_KEY_BORDER_STYLE = BorderStyle.FLAT;
    public static final int DEFAULT_KEY_BORDER_OPACITY = 0x30;
    public static final int DEFAULT_BRIGHTNESS = 0;
    /**
     * Bundled asset path used as the default theme's original image and as the last fallback for
     * backgroundImagePath in fromJSON; deleteImage never deletes it because it contains
     * /android_asset/.
     */
    public static final String DEFAULT_BACKGROUND_PATH =
            "file:///android_asset/images/theme/custom_background_1.webp";
    public static final Uri DEFAULT_BACKGROUND_URI =
            Uri.parse(DEFAULT_BACKGROUND_PATH);
    /**
     * A value of 100 makes getBackgroundColor return backgroundColor as stored.
     */
    public static final int DEFAULT_BACKGROUND_COLOR_BRIGHTNESS = 100;
    public static final float DEFAULT_FONT_SIZE = 1.0f;
    /**
     * FONT_SIZE_MIN and FONT_SIZE_MAX are the factors for the tiny and huge legacy sizes.
     */
    public static final float FONT_SIZE_MIN = 0.8f;
    public static final float FONT_SIZE_MAX = 1.2f;
    /**
     * New themes start at version 4, so isFlat and the key drawables follow keyBorderStyle for
     * them.
     */
    public static final int DEFAULT_VERSION = 4;
    /**
     * Built once in the static block; createKeyboardBackground hands out these same shared
     * instances for legacy themes rather than new drawables.
     */
    public static final Drawable[] DEFAULT_BACKGROUNDS;
    private static final int DEFAULT_EDGE_COLOR = 0x5AFFFFFF;
    private static final int DEFAULT_FILL_COLOR = 0x40FFFFFF;

    static {
        // Builds five top-to-bottom linear gradients, four with two colors and the last with
        // three, indexed by bgResIdx.
        List<Drawable> list = new LinkedList<>();
        final int[][] defs = new int[][]{
                {0xFF00C8A4, 0xFF009178}, {0xFFFF679D, 0xFFD84673},
                {0xFF1DF7E7, 0xFF2EB6D0}, {0xFFA297FE, 0xFF816DD1},
                {0xFFFE9F67, 0xFFCA67C9, 0xFF328DDE}
        };
        for (int[] colors : defs) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    colors);
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            list.add(drawable);
        }
        DEFAULT_BACKGROUNDS = list.toArray(new Drawable[0]);
    }

    /**
     * Create default theme.
     *
     * @return custom theme
     */
    public static CustomTheme2 createDefaultTheme() {
        // backgroundImagePath is left null while originalImagePath points at the bundled asset;
        // bgResIdx and backgroundColor keep their field defaults.
        CustomTheme2 theme = new CustomTheme2();
        theme.textColor = BitmapUtils.withAlpha(0xFF, DEFAULT_TEXT_COLOR);
        theme.hintLabelColor = BitmapUtils.withAlpha(DEFAULT_TEXT_ALPHA, DEFAULT_TEXT_COLOR);
        theme.dividerColor = BitmapUtils.withAlpha(DEFAULT_DIVIDER_ALPHA, DEFAULT_DIVIDER_COLOR);
        theme.originalImagePath = DEFAULT_BACKGROUND_PATH;
        theme.popupBackgroundColor = DEFAULT_POPUP_COLOR;
        theme.blur = DEFAULT_BLUR;
        theme.brightness = DEFAULT_BRIGHTNESS;
        theme.gestureLineColor = DEFAULT_GESTURE_COLOR;
        theme.version = DEFAULT_VERSION;
        theme.isSaved = false;
        theme.timeStamp = System.currentTimeMillis();
        theme.type = 1;
        theme.fontSize = DEFAULT_FONT_SIZE;
        theme.keyBorderStyle = DEFAULT_KEY_BORDER_STYLE;
        theme.keyBorderOpacity = DEFAULT_KEY_BORDER_OPACITY;
        return theme;
    }

    /**
     * Create custom theme from json.
     *
     * @param j the json object
     * @return instance of custom theme
     */
    public static com.bralerix.model.CustomTheme2 fromJSON(JSONObject j) {
        try {
            com.bralerix.model.CustomTheme2 theme = new com.bralerix.model.CustomTheme2();
            // Prefers time_stamp, falls back to the older timeStamp key, and reads 0 when both are
            // missing.
            theme.timeStamp = j.optLong("time_stamp", j.optLong("timeStamp"));
            // A missing version is treated as 1, so old JSON is parsed through the legacy branch
            // below.
            theme.version = j.optInt("version", 1);

            // Accepts the older btnTxtColor key as a fallback before the white default.
            theme.textColor = j.optInt("text_color", j.optInt("btnTxtColor", DEFAULT_TEXT_COLOR));
            // The hint color fallback is derived from the text color just read, not from the
            // default text color.
            theme.hintLabelColor = j.optInt("label_color",
                    BitmapUtils.withAlpha(DEFAULT_TEXT_ALPHA, theme.textColor));
            theme.isSaved = true;

            // Version 1 JSON skips these keys, so such themes keep the field defaults, for example
            // dividerColor 0 and backgroundColor white.
            if (theme.version > 1) {
                theme.dividerColor = j.optInt("divider_color", DEFAULT_DIVIDER_COLOR);
                theme.gestureLineColor = j.optInt("gesture_line_color", DEFAULT_GESTURE_COLOR);
                theme.popupBackgroundColor = j.optInt("popup_color", DEFAULT_POPUP_COLOR);
                theme.blur = (float) j.optDouble("blur", DEFAULT_BLUR);
                theme.brightness = j.optInt("brightness", DEFAULT_BRIGHTNESS);
                // A missing background_color reads as 0, not white, so getBackgroundColor then
                // returns 0 instead of the white short-circuit.
                theme.backgroundColor = j.optInt("background_color");
                theme.backgroundColorBrightness = j.optInt("background_color_brightness",
                        DEFAULT_BACKGROUND_COLOR_BRIGHTNESS);
                // A missing key yields an empty string, which getOriginalBackgroundUri treats as
                // no original image.
                theme.originalImagePath = j.optString("original_image_path");
            }

            // Tries the current key, then the older backGroundPhotoPath key, then the bundled
            // default background.
            theme.backgroundImagePath = j.optString("background_image_path",
                    j.optString("backGroundPhotoPath", DEFAULT_BACKGROUND_PATH));
            theme.previewImagePath = j.optString("preview_path",
                    j.optString("previewPath", null));
            theme.type = j.optInt("type", 0);

            int borderStyle = j.optInt("key_border_style", DEFAULT_KEY_BORDER_STYLE);
            // Any stored style other than FLAT or NORMAL is replaced with FLAT, so keyBorderStyle
            // always holds one of the two.
            if (borderStyle != BorderStyle.FLAT && borderStyle != BorderStyle.NORMAL) {
                borderStyle = BorderStyle.FLAT;
            }
            theme.keyBorderStyle = borderStyle;
            theme.keyBorderOpacity = j.optInt("key_border_opacity", DEFAULT_KEY_BORDER_OPACITY);

            // Version 2 themes never read a font; for others a missing or JSON null font gives
            // null, while a non-object value throws and makes the whole parse return null.
            if (theme.version != 2) {
                theme.font = j.isNull("font") ? null
                        : FontInfo.fromJson(j.getJSONObject("font"));
            }

            // Out-of-range ordinals fall back to bg_style2 and size_default; fontSize is derived
            // from btnSize, e.g. btnSize 4 gives size_huge and a factor of 1.2.
            if (theme.version == 1) {
                theme.btnFillColor = j.optInt("btnFillColor", DEFAULT_FILL_COLOR);
                theme.btnEdgeColor = j.optInt("btnEdgeColor", DEFAULT_EDGE_COLOR);
                theme.bgResIdx = j.optInt("bgResIdx", 0);
                int edgeStyle = j.optInt("btnEdgeStyle", BtnEdgeStyle.bg_style2.ordinal());
                if (edgeStyle < 0 || edgeStyle >= BtnEdgeStyle.values().length) {
                    edgeStyle = BtnEdgeStyle.bg_style2.ordinal();
                }
                theme.btnEdgeStyle = BtnEdgeStyle.values()[edgeStyle];
                int fontSize = j.optInt("btnSize", BtnFontSize.size_default.ordinal());
                if (fontSize < 0 || fontSize >= BtnFontSize.values().length) {
                    fontSize = BtnFontSize.size_default.ordinal();
                }
                theme.btnSize = BtnFontSize.values()[fontSize];
                theme.fontSize = getCompatFontSize(theme.btnSize);
            } else {
                theme.fontSize = (float) j.optDouble("font_size", DEFAULT_FONT_SIZE);
            }

            return theme;
        } catch (Exception e) {
            Log.e(TAG, "get theme error", e);
        }
        return null;
    }

    /**
     * 获取预览图文件路径
     */
    public File getPreviewFile(Context context) {
        // For timeStamp 1000 this gives custom_themes/1000/1000_prev.jpg; the folder is created as
        // a side effect of getImageSaveFolder.
        File saveFolder = getImageSaveFolder(context);
        return new File(saveFolder, timeStamp + "_prev.jpg");
    }

    public File getImageSaveFolder(Context context) {
        // Folder layout is custom_themes/<timeStamp> under the app files subdir, created on every
        // call via FileUtils2.mkdirs.
        File f = FileUtils2.getFilesSubDir(context, "custom_themes");
        f = new File(f, String.valueOf(timeStamp));
        FileUtils2.mkdirs(f);
        return f;
    }

    /**
     * 获取处理后的背景图文件路径
     */
    public File getBackgroundFile(Context context) {
        File saveFolder = getImageSaveFolder(context);
        // For timeStamp 1000 this gives background_1000.jpg inside that theme's folder.
        return new File(saveFolder, "background_" + timeStamp + ".jpg");
    }

    public File getOriginalBackgroundFile(Context context) {
        File saveFolder = getImageSaveFolder(context);
        // Sits beside the processed background, e.g. background_1000_original.jpg for timeStamp
        // 1000.
        return new File(saveFolder, "background_" + timeStamp + "_original.jpg");
    }

    private static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;

    public int getBackgroundColor() {
        int c = Color.WHITE;
        // The white check comes before brightness, so a white background is never dimmed.
        if (backgroundColor == DEFAULT_BACKGROUND_COLOR) {
            return c;
        }
        if (backgroundColorBrightness == 100) {
            return backgroundColor;
        }
        // Replaces the HSV value with the brightness percentage and forces full alpha; e.g. opaque
        // red with brightness 50 gives red at half value. Only this path drops the stored alpha.
        float[] hsv = new float[3];
        Color.colorToHSV(backgroundColor, hsv);
        hsv[2] = (backgroundColorBrightness) / 100f;
        return Color.HSVToColor(0xff, hsv);
    }

    /**
     * Create keyboard background.
     *
     * @param context the context
     * @return drawable object
     */
    public Drawable createKeyboardBackground(Context context) {
        String path = backgroundImagePath;
        Drawable drawable = null;

        // Order of preference: an existing image file, then a solid color for version 2 and later,
        // then a legacy gradient; a black ColorDrawable covers every path that ends with null.
        if (BitmapUtils.fileExists(path)) {
            // user photo
            try {
                drawable = new BitmapDrawable(
                        context.getResources(),
                        BitmapUtils.decodeFile(path));

            } catch (Exception e) {
                // ignored
            }
        } else if (version > 1) {
            // 背景纯色
            drawable = new ColorDrawable(getBackgroundColor());
        } else {
            // legacy built-in gradients
            int resIdx = bgResIdx;
            // Out-of-range indexes, including the default 3 when the array is shorter, are mapped
            // to the first gradient.
            if (resIdx < 0 || resIdx >= DEFAULT_BACKGROUNDS.length) {
                resIdx = 0;
            }
            try {
                drawable = DEFAULT_BACKGROUNDS[resIdx];
            } catch (Exception e) {
                // ignored
            }
        }

        // Reached when decoding the user photo throws, leaving no drawable.
        if (drawable == null) {
            drawable = new ColorDrawable(Color.BLACK);
        }

        return drawable;
    }

    /**
     * Returns null for version 0 or lower and for an unknown legacy edge style. A
     * StateListDrawable uses the first entry whose states match, so specific state sets are added
     * before the pressed and empty catch-alls at the end.
     */
    public StateListDrawable createKeyBackground(Context context) {
        if (version <= 0) {
            return null;
        }
        StateListDrawable out = new StateListDrawable();

        GradientDrawable normal = new GradientDrawable();
        GradientDrawable pressed = new GradientDrawable();

        // Version 1 inverts the fill color's RGB at alpha 0x33 for the pressed state; a fill of
        // 0x40FFFFFF gives 0x33000000.
        if (version == 1) {
            // inverse fill color
            pressed.setColor(Color.argb(0x33,
                    0xff - Color.red(btnFillColor),
                    0xff - Color.green(btnFillColor),
                    0xff - Color.blue(btnFillColor)));
            pressed.setStroke(0, 0);
            float radius;
            // bg_style1 draws nothing for the normal state; styles 2 to 5 use corner radii of 0,
            // 12, 24 and 36 pixels with the fill color and a 2 pixel edge stroke.
            if (btnEdgeStyle == BtnEdgeStyle.bg_style1) {
                radius = 0;
                pressed.setCornerRadius(0);

                normal.setCornerRadius(0);
                normal.setColor(Color.TRANSPARENT);
                normal.setStroke(0, 0);
            } else if (btnEdgeStyle == BtnEdgeStyle.bg_style2) {
                radius = 0;
            } else if (btnEdgeStyle == BtnEdgeStyle.bg_style3) {
                radius = 12;
            } else if (btnEdgeStyle == BtnEdgeStyle.bg_style4) {
                radius = 24;
            } else if (btnEdgeStyle == BtnEdgeStyle.bg_style5) {
                radius = 36;
            } else {
                return null;
            }

            if (btnEdgeStyle != BtnEdgeStyle.bg_style1) {
                pressed.setCornerRadius(radius);

                normal.setCornerRadius(radius);
                normal.setColor(btnFillColor);
                normal.setStroke(2, btnEdgeColor);
            }
        } else {
            // Flat keys are transparent at rest, while keys in the single or active states get a
            // divider-colored tile whose pressed form uses a fixed 0x77 alpha.
            if (keyBorderStyle == BorderStyle.FLAT) {
                normal.setColor(Color.TRANSPARENT);
                pressed.setColor(0x33333333);

                GradientDrawable single = new GradientDrawable();
                single.setColor(BitmapUtils.withAlpha(keyBorderOpacity, dividerColor));

                GradientDrawable singlePressed = new GradientDrawable();
                singlePressed.setColor(BitmapUtils.withAlpha(0x77, dividerColor));

                out.addState(new int[] {
                        android.R.attr.state_single,
                        android.R.attr.state_pressed
                }, singlePressed);
                out.addState(new int[] {
                        android.R.attr.state_single,
                }, single);
                out.addState(new int[] {
                        android.R.attr.state_active,
                        android.R.attr.state_pressed
                }, singlePressed);
                out.addState(new int[] {
                        android.R.attr.state_active,
                }, single);
                out.addState(new int[] {
                        android.R.attr.state_empty,
                }, normal);
            } else {
                // Normal style rounds every state with custom_keyboard_normal_radius; regular keys
                // rest on the divider color and press to the popup color, both with
                // keyBorderOpacity.
                if (keyBorderStyle == BorderStyle.NORMAL) {
                    pressed.setColor(BitmapUtils.withAlpha(keyBorderOpacity, popupBackgroundColor));
                    pressed.setStroke(0, 0);
                    int dimension = context.getResources().getDimensionPixelSize(
                            R.dimen.custom_keyboard_normal_radius);
                    pressed.setCornerRadius(dimension);

                    normal.setCornerRadius(dimension);
                    normal.setColor(
                            BitmapUtils.withAlpha(keyBorderOpacity, dividerColor));

                    GradientDrawable single = new GradientDrawable();
                    single.setColor(Color.TRANSPARENT);

                    GradientDrawable singlePressed = new GradientDrawable();
                    singlePressed.setColor(0x33333333);

                    single.setCornerRadius(dimension);
                    singlePressed.setCornerRadius(dimension);

                    out.addState(new int[] {
                            android.R.attr.state_single,
                            android.R.attr.state_pressed
                    }, singlePressed);
                    out.addState(new int[] {
                            android.R.attr.state_single,
                    }, single);
                    out.addState(new int[]{
                            android.R.attr.state_active,
                            android.R.attr.state_pressed
                    }, pressed);
                    out.addState(new int[]{
                            android.R.attr.state_active,
                    }, normal);
                    // The checkable entries go from most to least specific, so checked-and-pressed
                    // shows normal before the plain pressed and plain checked cases are tried.
                    out.addState(new int[]{
                            android.R.attr.state_checkable,
                            android.R.attr.state_checked,
                            android.R.attr.state_pressed
                    }, normal);
                    out.addState(new int[]{
                            android.R.attr.state_checkable,
                            android.R.attr.state_pressed
                    }, singlePressed);
                    out.addState(new int[]{
                            android.R.attr.state_checkable,
                            android.R.attr.state_checked
                    }, normal);
                    out.addState(new int[]{
                            android.R.attr.state_checkable
                    }, single);
                }
            }
        }
        // Added in every branch; a keyBorderStyle that is neither FLAT nor NORMAL ends up with
        // only these two entries and unstyled GradientDrawables.
        out.addState(new int[]{
                android.R.attr.state_pressed
        }, pressed);
        out.addState(new int[]{}, normal);

        return out;
    }

    /**
     * Version 1 or lower is never flat; versions 2 and 3 use type, and version 4 and up use
     * keyBorderStyle.
     */
    public boolean isFlat() {
        if (version <= 1) {
            return false;
        } else if (version < 4) {
            return type == 1;
        }
        return keyBorderStyle == BorderStyle.FLAT;
    }

    /**
     * False for version 1 or lower and true for every later version.
     */
    public boolean isFlatResource() {
        if (version <= 1) {
            return false;
        } else if (version < 4) {
            return true;
        }
        return true;
    }

    /**
     * 所有按键的字体颜色，包括符号、功能键
     */
    public ColorStateList createTextColorDrawable() {
        // All seven state sets resolve to textColor, so the label color is the same in every key
        // state.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_single},
                        new int[]{android.R.attr.state_single, android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_active},
                        new int[]{android.R.attr.state_active, android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_empty},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{},
                },
                new int[]{
                        textColor,
                        textColor,
                        textColor,
                        textColor,
                        textColor,
                        textColor,
                        textColor,
                }
        );
    }

    /**
     * JSONify me. Or I will return null.
     *
     * @return JSONObject of this object
     */
    public JSONObject toJson() {
        JSONObject j;

        try {
            j = new JSONObject();
            j.put("time_stamp", timeStamp);
            j.put("background_image_path", backgroundImagePath);
            j.put("original_image_path", originalImagePath);
            j.put("preview_path", previewImagePath);
            j.put("text_color", textColor);
            j.put("label_color", hintLabelColor);
            j.put("divider_color", dividerColor);
            j.put("gesture_line_color", gestureLineColor);
            j.put("popup_color", popupBackgroundColor);
            j.put("background_color", backgroundColor);
            j.put("blur", blur);
            j.put("brightness", brightness);
            j.put("type", type);
            j.put("version", version);
            j.put("background_color_brightness", backgroundColorBrightness);
            j.put("font_size", fontSize);
            j.put("key_border_style", keyBorderStyle);
            j.put("key_border_opacity", keyBorderOpacity);

            // A null font is left out, which fromJSON reads back as null.
            if (font != null) {
                j.put("font", font.toJson());
            }

            if (version == 1) {
                j.put("bgResIdx", bgResIdx);
                j.put("btnEdgeStyle", btnEdgeStyle.ordinal());
                j.put("btnEdgeColor", btnEdgeColor);
                j.put("btnFillColor", btnFillColor);
                j.put("btnSize", btnSize.ordinal());
            }

        } catch (Exception e) {
            j = null;
            Log.e(TAG, "toJson failed", e);
        }

        return j;
    }

    /**
     * Delete background, preview and original images.
     */
    public void deleteImage() {
        // Skips empty paths and bundled asset paths so only files on storage are deleted.
        for (String path : new String[]{backgroundImagePath, previewImagePath, originalImagePath}) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (path.contains("/android_asset/")) {
                continue;
            }
            FileUtils2.delete(new File(path));
        }
    }

    @Override
    public String toString() {
        return "CustomTheme2{" +
                "timeStamp=" + timeStamp +
                ", kikaResIdx=" + kikaResIdx +
                ", bgResIdx=" + bgResIdx +
                ", btnEdgeStyle=" + btnEdgeStyle +
                ", btnEdgeColor=" + btnEdgeColor +
                ", btnFillColor=" + btnFillColor +
                ", font=" + font +
                ", btnSize=" + btnSize +
                ", textColor=" + textColor +
                ", hintLabelColor=" + hintLabelColor +
                ", dividerColor=" + dividerColor +
                ", backgroundColor=" + backgroundColor +
                ", popupBackgroundColor=" + popupBackgroundColor +
                ", gestureLineColor=" + gestureLineColor +
                ", blur=" + blur +
                ", brightness=" + brightness +
                ", type=" + type +
                ", backgroundImagePath='" + backgroundImagePath + '\'' +
                ", previewImagePath='" + previewImagePath + '\'' +
                ", originalImagePath='" + originalImagePath + '\'' +
                ", isSaved=" + isSaved +
                ", version=" + version +
                ", fontSize=" + fontSize +
                ", backgroundColorBrightness=" + backgroundColorBrightness +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.textColor);
        dest.writeInt(this.hintLabelColor);
        dest.writeInt(this.dividerColor);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.popupBackgroundColor);
        dest.writeInt(this.gestureLineColor);
        dest.writeInt(this.brightness);
        dest.writeFloat(this.blur);
        dest.writeString(this.backgroundImagePath);
        dest.writeString(this.previewImagePath);
        dest.writeString(this.originalImagePath);
        dest.writeByte((byte) (this.isSaved ? 0 : 1));
        dest.writeInt(this.version);
        dest.writeInt(this.type);
        dest.writeLong(this.timeStamp);
        dest.writeInt(this.backgroundColorBrightness);
        dest.writeFloat(this.fontSize);
        dest.writeParcelable(this.font, flags);
        dest.writeInt(this.keyBorderStyle);
        dest.writeInt(this.keyBorderOpacity);
    }

    /**
     * Rebuilds themes through the Parcel constructor, which fixes the field order both sides must
     * share.
     */
    public static final Creator<com.bralerix.model.CustomTheme2> CREATOR =
            new Creator<com.bralerix.model.CustomTheme2>() {
                public com.bralerix.model.CustomTheme2
                createFromParcel(Parcel source) {
                    return new com.bralerix.model.CustomTheme2(source);
                }

                public com.bralerix.model.CustomTheme2[] newArray(int size) {
                    return new com.bralerix.model.CustomTheme2[size];
                }
            };

    /**
     * Key background edge style.
     */
    public enum BtnEdgeStyle {
        bg_style1,
        bg_style2,
        bg_style3,
        bg_style4,
        bg_style5
    }

    /**
     * Key font size.
     */
    public enum BtnFontSize {
        size_tiny,
        size_small,
        size_default,
        size_big,
        size_huge
    }

    /**
     * Source retention means the annotation is dropped from class files and only checks source
     * code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyBorderStyle {
    }

    public interface BorderStyle {
        int FLAT = 0;
        int NORMAL = 1;
    }

    /**
     * Keeps type in step with the style, FLAT to 1 and anything else to 0, so isFlat gives the
     * same answer under the version 2 to 3 and version 4 rules.
     */
    public void setKeyBorderStyle(@KeyBorderStyle int keyBorderStyle) {
        this.keyBorderStyle = keyBorderStyle;
        if (keyBorderStyle == BorderStyle.FLAT) {
            this.type = 1;
        } else {
            this.type = 0;
        }
    }

    public int getDividerColor() {
        // Same combination the key backgrounds use, so callers drawing dividers get the color the
        // keys show.
        return BitmapUtils.withAlpha(keyBorderOpacity, dividerColor);
    }

    /**
     * Returns the key icon tinted with the text color, or null.
     */
    public BitmapDrawable getCustomColorIconBitmap(int iconId) {
        // An iconId of 0 skips the lookup and returns null; a failed tint is reported with both
        // ids and also returns null. Resources come from AppHelper's context, not a caller's.
        int color = textColor;
        Bitmap bp = null;
        if (iconId != 0) {
            int iconDrawableId = KeyIconMapper.getIconResId(iconId);
            bp = BitmapUtils.getTintedBitmap(AppHelper.getContext().getResources(), iconDrawableId, color);
            if (bp == null) {
                String msg = "bp is null in Key.getCustomColorIconBitmap" + String.format((Locale) null,
                        "%niconId is %1$d, innerIconResId is %2$d", iconId, iconDrawableId);
                LogUtils.logException(new Exception(msg));
            }
        }
        if (bp != null) {
            return new BitmapDrawable(AppHelper.getContext().getResources(), bp);
        }
        return null;
    }

    public StateListDrawable createMoreKeyBackground(Context context) {
        // Only the pressed drawable is recolored, to textColor through withAlpha 0x40, and only
        // when it is a GradientDrawable or ShapeDrawable; the normal drawable is used as loaded.
        StateListDrawable root = new StateListDrawable();

        // The pressed state uses the text color with some transparency.
        Drawable normal = context.getResources().getDrawable(
                R.drawable.keyboard_background_more_key_normal);
        int color = BitmapUtils.withAlpha(0x40, textColor);
        Drawable pressed = context.getResources().getDrawable(
                R.drawable.keyboard_background_more_key_pressed);

        if (pressed instanceof GradientDrawable) {
            GradientDrawable shape = (GradientDrawable) pressed;
            shape.setColor(color);
        } else if (pressed instanceof ShapeDrawable) {
            ShapeDrawable shape = (ShapeDrawable) pressed;
            shape.getPaint().setColor(color);
        }

        root.addState(new int[]{
                android.R.attr.state_pressed,
        }, pressed);
        root.addState(new int[]{}, normal);
        return root;
    }

    /**
     * E.g. version 4 with fontSize 1.1 and origin 20 gives 22; version 1 with size_tiny and origin
     * 20 gives 16.
     */
    public float getFontSize(float origin) {
        if (version <= 1) {
            return getCompatFontSize(btnSize) * origin;
        } else {
            return fontSize * origin;
        }
    }

    /**
     * 返回更多文字背景的 Drawable
     */
    public Drawable createMoreKeyboardContainerBg() {
        Drawable d;
        // Version 4 and up with NORMAL borders uses the normal radius, other version 2 and up
        // themes use the flat radius, version 1 inverts textColor at alpha 230 with a 2dp radius,
        // and any other version is transparent.
        if (version >= 4 && keyBorderStyle == BorderStyle.NORMAL) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(BitmapUtils.withAlpha(0xFF, popupBackgroundColor));
            drawable.setCornerRadius(AppHelper.getContext().getResources().getDimensionPixelSize(
                    R.dimen.custom_keyboard_normal_radius));
            d = drawable;
        } else if (version >= 2) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(BitmapUtils.withAlpha(0xFF, popupBackgroundColor));
            drawable.setCornerRadius(AppHelper.getContext().getResources().getDimensionPixelSize(R.dimen.custom_keyboard_flat_radius));
            d = drawable;
        } else if (version == 1) {
            final int textColor = this.textColor;
            GradientDrawable drawable = new GradientDrawable();
            int alpha = 230;
            // White text, for instance, gives black at alpha 230.
            drawable.setColor(Color.argb(alpha,
                    255 - Color.red(textColor),
                    255 - Color.green(textColor),
                    255 - Color.blue(textColor)));
            drawable.setCornerRadius(DensityUtils.dpToPx(AppHelper.getContext(), 2.0f));
            d = drawable;
        } else {
            d = new ColorDrawable(Color.TRANSPARENT);
        }

        return d;
    }

    public Drawable createPopupDrawable(Context context) {
        Drawable popBg = context.getResources().getDrawable(R.drawable.keyboard_key_popup_background);
        int flatRadius;
        // The radius is picked from keyBorderStyle alone, regardless of version; a ShapeDrawable
        // gets the color but keeps its own shape.
        if (keyBorderStyle == BorderStyle.FLAT) {
            flatRadius = context.getResources().getDimensionPixelSize(R.dimen.custom_keyboard_flat_radius);
        } else {
            flatRadius = context.getResources().getDimensionPixelSize(R.dimen.custom_keyboard_normal_radius);
        }
        if (popBg instanceof GradientDrawable) {
            ((GradientDrawable) popBg).setColor(BitmapUtils.withAlpha(0xFF, popupBackgroundColor));
            ((GradientDrawable) popBg).setCornerRadius(flatRadius);
        } else if (popBg instanceof ShapeDrawable) {
            ShapeDrawable shape = (ShapeDrawable) popBg;
            shape.getPaint().setColor(BitmapUtils.withAlpha(0xFF, popupBackgroundColor));
        }
        return popBg;
    }

    /**
     * 返回原图 uri, 没有返回 null
     */
    public Uri getOriginalBackgroundUri() {
        if (!TextUtils.isEmpty(originalImagePath)) {
            Uri sourceUri;
            if (originalImagePath.startsWith("file://")) {
                sourceUri = Uri.parse(originalImagePath);
            } else {
                sourceUri = Uri.fromFile(new File(originalImagePath));
            }
            return sourceUri;
        }
        return null;
    }

    /**
     * 是否可以更换字体
     *
     * @return true - 是可以更换字体, false - 使用兼容字体
     */
    public boolean canChangeFont() {
        final boolean canChangeFont;
        // Only version 3 and above return true; 0, 1, 2 and negative versions return false.
        if (version == 2 || version == 1 || version == 0) {
            canChangeFont = false;
        } else if (version >= 3) {
            canChangeFont = true;
        } else {
            canChangeFont = false;
        }
        return canChangeFont;
    }
}
