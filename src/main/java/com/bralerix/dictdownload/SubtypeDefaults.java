/*
 * Builds the default catalogue of keyboard subtypes as an ordered list of Language records, one
 * per code-and-layout combination. The one static method allocates a fresh ArrayList on each call,
 * appends every entry in a fixed sequence and returns it, so no state is shared between calls. The
 * only outside input is AppConfig2.indicLayoutsEnabled, read at three separate points. It decides
 * whether Hindi yields one entry or a linked pair, and which layout mai and sd get. Each entry
 * pairs a code, an optional layout name, a boolean, a string resource id and a comma-separated
 * attribute string.
 */
package com.bralerix.dictdownload;

import com.qisiemoji.inputmethod.AppConfig2;
import com.qisiemoji.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields and no instance state; everything it provides comes from the static factory
 * below, so it is never instantiated for its data.
 */
public class SubtypeDefaults {

    // This list of languages is used to show the default inputmethod subtypes list.
    // Tuple fields are
    //   - language code
    //   - keyboard layout set to use for this language
    //   - flag set for the ASCII-capable subtypes
    //   - resource for subtype display name
    //   - additionalSubtypeAttributes
    public static List<Language> createDefaultSubtypes() {
        // Nothing is cached: every call rebuilds each Language object, so two calls return equal
        // but distinct lists and a caller may change its copy without affecting later callers. The
        // order of the add calls is the order callers see. Nothing here sorts entries or removes
        // repeated codes.
        List<Language> subtypes = new ArrayList<>();
        // The attribute string is one comma-separated text value with no spaces, and the boolean
        // is written separately by hand. In every entry of this list the boolean is true exactly
        // when the string contains AsciiCapable, so an edit to one should be matched in the other.
        // TrySuppressingImeSwitcher appears only in the en_ entries: en_US, en_GB, en_AU, en_CA,
        // en_NZ, en_IN and en_PH.
        subtypes.add(new Language("en_US", null, true, R.string.english_ime_name_short,
                "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        // en_GB copies en_US field for field except the code, so the two differ only by region
        // suffix. The layout argument is null for both; which layout a null stands for is decided
        // outside this method.
        subtypes.add(new Language("en_GB", null, true, R.string.english_ime_name_short,
                "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        // af names the qwerty layout explicitly, where the first two entries pass null. This shows
        // that a Latin layout may be given either way, and the choice is made per entry rather
        // than by any rule here.
        subtypes.add(new Language("af", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        // ar passes a null layout with the boolean false, so a null layout is not tied to ASCII
        // capability. Every null-layout entry in this list, ar included, also lists
        // SupportTouchPositionCorrection in its attribute string.
        subtypes.add(new Language("ar", null, false, R.string.subtype_generic_ikeyboard,
                "SupportTouchPositionCorrection,EmojiCapable"));
        // be, ky, uk and kk all reuse the east_slavic layout name. A single layout name can serve
        // several codes, so a change to the meaning of a layout name affects every entry that
        // names it.
        subtypes.add(new Language("be", "east_slavic", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        // bg is added twice with the same code, here with bulgarian and next with bulgarian_bds.
        // The code alone therefore does not identify one entry; the layout name is needed to tell
        // the two apart.
        subtypes.add(new Language("bg", "bulgarian", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        // This is the only entry in the list that uses R.string.subtype_bulgarian_bds. Every other
        // entry picks one of english_ime_name_short, subtype_generic_ikeyboard or subtype_generic.
        subtypes.add(new Language("bg", "bulgarian_bds", false, R.string.subtype_bulgarian_bds,
                "EmojiCapable"));
        // ca uses the spanish layout with the boolean true and AsciiCapable. The same layout name
        // also serves eo, es_US, es_SA, tl, es_MX, es_CO and es_AR.
        subtypes.add(new Language("ca", "spanish", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));

        subtypes.add(new Language("cs", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("da", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("de", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("el", "greek", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        // eo shares the spanish layout with ca yet is flagged false and lacks AsciiCapable. The
        // flag is therefore set per entry, not derived from the layout name.
        subtypes.add(new Language("eo", "spanish", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("es", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("es_US", "spanish", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        // es_SA differs from es_US only in its display resource, R.string.subtype_generic instead
        // of english_ime_name_short. The resource choice is likewise made entry by entry.
        subtypes.add(new Language("es_SA", "spanish", true, R.string.subtype_generic,
                "AsciiCapable,EmojiCapable"));

        // et_EE uses the nordic layout, which nn reuses further down with extra attributes.
        subtypes.add(new Language("et_EE", "nordic", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));

        subtypes.add(new Language("fa", "farsi", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("fi", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("fr", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("fr_CA", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        // The flag is read here and again before the mai and sd entries. Worked example: with the
        // flag false this block adds one entry (hi); with it true it adds two (hi_HINDI and
        // hi_HINGLISH). The mai and sd branches only swap a layout name, so turning the flag on
        // grows the list by exactly one entry. It also inserts the two Hindi entries where hi
        // would otherwise sit.
        if (AppConfig2.indicLayoutsEnabled) {
            // hi_HINDI names its partner in ShadowSubtype=hi_HINGLISH, and the next entry names
            // this one back. The link is by plain text, so renaming either code requires editing
            // the other entry's attribute string as well.
            subtypes.add(new Language("hi_HINDI", "hindi_inscript", false,
                    R.string.subtype_generic_ikeyboard,
                    "EmojiCapable,ShadowSubtype=hi_HINGLISH"));
            // Of the pair, only hi_HINGLISH carries the bare isShadowSubtype attribute. It uses
            // qwerty while its partner uses hindi_inscript, and it is still flagged false with no
            // AsciiCapable even though its layout is qwerty.
            subtypes.add(new Language("hi_HINGLISH", "qwerty", false,
                    R.string.subtype_generic_ikeyboard,
                    "EmojiCapable,isShadowSubtype,ShadowSubtype=hi_HINDI"));
        } else {
            // Fallback when the flag is off: a single hi entry on the hindi layout with no shadow
            // attributes. The mai and sd fallbacks below also use this hindi layout.
            subtypes.add(new Language("hi", "hindi", false, R.string.subtype_generic_ikeyboard,
                    "EmojiCapable"));
        }

        subtypes.add(new Language("hr", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("hu", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        // Codes are passed as written and take several forms here: two or three letters (hy, brx,
        // doi), an uppercase region suffix (hy_AM, es_US) or a lowercase suffix (it_ch, de_ch,
        // sd_pk). Nothing in this method normalises case or format.
        subtypes.add(new Language("hy_AM", "armenian_phonetic", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("in", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));

        subtypes.add(new Language("is", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("it", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("iw", null, false, R.string.subtype_generic_ikeyboard,
                "SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("ka_GE", "georgian", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("km_KH", "khmer", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("ky", "east_slavic", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("lo_LA", "lao", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));

        subtypes.add(new Language("lt", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("lv", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("mk", "south_slavic", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));

        subtypes.add(new Language("mn_MN", "mongolian", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("ms_MY", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));

        subtypes.add(new Language("nb", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("nl", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        // nl_BE takes the azerty layout where nl passes null; oc below is the only other azerty
        // entry.
        subtypes.add(new Language("nl_BE", "azerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));

        subtypes.add(new Language("pl", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("pt_BR", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("pt_PT", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("ro", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        // ru, like ar, iw and sr, passes a null layout with the boolean false.
        subtypes.add(new Language("ru", null, false, R.string.subtype_generic_ikeyboard,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("sk", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("sl", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("sr", null, false, R.string.subtype_generic_ikeyboard,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("sv", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("sw", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));

        subtypes.add(new Language("th", "thai", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));

        subtypes.add(new Language("tl", "spanish", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("tr", null, true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("uk", "east_slavic", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("vi", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        subtypes.add(new Language("zu", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));

        subtypes.add(new Language("zz", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,EmojiCapable"));
        // After zz the entries no longer follow code order, since zh, ko and the Indic codes come
        // next. Position in the list is plain append order, so new entries can go anywhere without
        // breaking a sort, because none is kept.
        subtypes.add(new Language("zh", "chinese", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("ko", "korean", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        // Several Indic entries here use layout names ending in _inscript (kn, ml, te, bn, pa,
        // or). They are added whatever the flag says; only hi, mai and sd depend on it.
        subtypes.add(new Language("kn", "kannada_inscript", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("as", "assamese", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("ml", "malayalam_inscript", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("te", "telugu_inscript", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("bn", "bengali_inscript", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("pa", "punjabi_inscript", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("ta", "tamil", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("gu", "gujarati", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("mr", "marathi", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("ur", "urdu", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("ne", "nepali", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("or", "oriya_inscript", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("brx", "bodo", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("doi", "dogri", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("kok", "konkani", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("ks", "kashmiri", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));

        // With the flag on, mai gets its own maithili layout. Otherwise it falls back to hindi,
        // keeping the same code, flag, resource and attributes in both branches.
        if (AppConfig2.indicLayoutsEnabled) {
            subtypes.add(
                    new Language("mai", "maithili", false, R.string.subtype_generic_ikeyboard,
                            "EmojiCapable"));

        } else {
            subtypes.add(
                    new Language("mai", "hindi", false, R.string.subtype_generic_ikeyboard,
                            "EmojiCapable"));
        }
        subtypes.add(new Language("mni", "manipuri_bengali", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("sa", "sanskrit", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        // sd follows the same pattern as mai, taking sindhi or hindi. The separate sd_pk entry
        // further down is added regardless of the flag, so with the flag on both sindhi and
        // sindhi_pk layouts appear.
        if (AppConfig2.indicLayoutsEnabled) {
            subtypes.add(
                    new Language("sd", "sindhi", false, R.string.subtype_generic_ikeyboard,
                            "EmojiCapable"));
        } else {
            subtypes.add(
                    new Language("sd", "hindi", false, R.string.subtype_generic_ikeyboard,
                            "EmojiCapable"));
        }
        subtypes.add(new Language("sat", "santali", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("si", "sinhala", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        // myz and my_MM are two separate entries with layouts myanmar_zawgyi and myanmar, so
        // choosing between them rests with whatever consumes this list.
        subtypes.add(new Language("myz", "myanmar_zawgyi", false,
                R.string.subtype_generic_ikeyboard, "EmojiCapable"));
        subtypes.add(new Language("my_MM", "myanmar", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        subtypes.add(new Language("bak", "bashkir", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));
        // zh_TW uses english_ime_name_short with the boolean false, as kk and ne_NP do later. This
        // shows that the display resource is chosen independently of ASCII capability.
        subtypes.add(new Language("zh_TW", "zhuyin", false, R.string.english_ime_name_short,
                "EmojiCapable"));
        // nk is one of the non-ASCII entries that still lists SupportTouchPositionCorrection, so
        // that attribute is not limited to Latin layouts.
        subtypes.add(new Language("nk", "nko", false, R.string.subtype_generic_ikeyboard,
                "SupportTouchPositionCorrection,EmojiCapable"));

        // From ha onward most entries use R.string.subtype_generic, mixed with later entries that
        // return to english_ime_name_short.
        subtypes.add(new Language("ha", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("jv", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("su", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("am", "amharic", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        // az uses its own azerbaijani layout yet is flagged true with AsciiCapable. A non-qwerty
        // layout name does not imply false; tk, om, sq, bs and fy follow the same pattern.
        subtypes.add(new Language("az", "azerbaijani", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        // en_AU and en_CA keep the TrySuppressingImeSwitcher attribute but use
        // R.string.subtype_generic, unlike en_US and en_GB.
        subtypes.add(new Language("en_AU", null, true, R.string.subtype_generic,
                "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("en_CA", null, true, R.string.subtype_generic,
                "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("fil", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("ku", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("ig", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("mg", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("xh", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("yo", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("rw", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("om", "oromo", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        // tig and ti share the tigre layout with identical flag, resource and attributes,
        // differing only in code.
        subtypes.add(new Language("tig", "tigre", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("ti", "tigre", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("bo", "tibetan", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("ps", "pashto", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("ug", "uyghur", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("uz", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("tk", "turkmen", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("tg", "tajik", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("dv", "dhivehi", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("sq", "albanian", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("an", "aragonese", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("ast", "asturian", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("eu", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("bs", "bosnian", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("br", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("ce", "chechen", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("cv", "chuvash", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("gl", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("ga", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("fo", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("nds", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("sah", "sakha", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("lb", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("mt", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("oc", "azerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("cy", "qwerty", true, R.string.subtype_generic,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("tt", "tatar", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));

        // it_ch uses a lowercase region suffix; de_ch, sd_pk and sr_latin do the same. Any
        // consumer matching these codes against other locale strings must use the same case as
        // written here.
        subtypes.add(new Language("it_ch", "italian_ch", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("kur_ckb", "kurdish_ckb", false, R.string.subtype_generic,
                "SupportTouchPositionCorrection,EmojiCapable"));

        // sd_pk is added unconditionally with the sindhi_pk layout, independently of the sd entry
        // chosen by the flag above.
        subtypes.add(new Language("sd_pk", "sindhi_pk", false, R.string.subtype_generic_ikeyboard,
                "EmojiCapable"));

        // sr_latin is a second Serbian entry: the plain sr entry passes a null layout and is
        // flagged false, while this one names serbian_latin and is flagged true with AsciiCapable.
        subtypes.add(new Language("sr_latin", "serbian_latin", true,
                R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("gd", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("nn", "nordic", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        // kk reuses east_slavic like be, ky and uk, but uses english_ime_name_short and adds
        // SupportTouchPositionCorrection, which those three lack.
        subtypes.add(new Language("kk", "east_slavic", false, R.string.english_ime_name_short,
                "SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("de_ch", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("fy", "frisian", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("fr_EU", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("en_NZ", null, true, R.string.english_ime_name_short,
                "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("en_IN", null, true, R.string.english_ime_name_short,
                "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("es_MX", "spanish", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("es_CO", "spanish", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("es_AR", "spanish", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("hmn", "qwerty", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        // en_PH is the only English entry with an explicit layout (english_ph); every other en_
        // code passes null.
        subtypes.add(new Language("en_PH", "english_ph", true, R.string.english_ime_name_short,
                "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        subtypes.add(new Language("war", "waray", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));
        // ne_NP is a second Nepali entry next to ne. It uses nepali_traditional,
        // english_ime_name_short and SupportTouchPositionCorrection, whereas ne has nepali,
        // subtype_generic_ikeyboard and EmojiCapable only.
        subtypes.add(new Language("ne_NP", "nepali_traditional", false,
                R.string.english_ime_name_short,
                "SupportTouchPositionCorrection,EmojiCapable"));

        subtypes.add(new Language("bm", "bambara", true, R.string.english_ime_name_short,
                "AsciiCapable,SupportTouchPositionCorrection,EmojiCapable"));

        // zgh is the last entry added, so it always sits at the end of the returned list.
        // Appending new entries here keeps the positions of all earlier ones unchanged.
        subtypes.add(new Language("zgh", "berber", false, R.string.subtype_generic_ikeyboard,
                "SupportTouchPositionCorrection,EmojiCapable"));

        // Returns the mutable ArrayList directly. Every entry above lists EmojiCapable, and the
        // list is never empty, since all adds are unconditional apart from the three flag
        // branches, each of which adds at least one entry.
        return subtypes;
    }
}
