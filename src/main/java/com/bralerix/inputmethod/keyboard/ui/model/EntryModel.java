/*
 * Holds the settings of one keyboard entry (type, position, red-dot flag, theme image name,
 * background, image id and theme support) as a read-only value. The constructor is private, so
 * instances come only from the nested EntryBuilder. Callers set fields on the builder in any
 * order, then call builder(), which copies every field into a new EntryModel. Fields left unset
 * keep their defaults, so a model built with no setter calls has a null position, no red dot,
 * image id 0 and theme support on.
 */
package com.bralerix.inputmethod.keyboard.ui.model;

public class EntryModel {

    public enum EntryPos {
        POS_LEFT,
        POS_RIGHT,
        POS_CENTER,
    }

    public enum EntryType {
        ENTRY_MORE_OPTION,
        ENTRY_THEME_SHORTCUT,
        ENTRY_MAGIC_TEXT,
        ENTRY_AD,
        ENTRY_OPEN_PLATFORM,
        ENTRY_STICKER,
        ENTRY_MEME,
        ENTRY_LOGO,
        ENTRY_VOICE,
        ENTRY_VOICE_SUGGESTION,
        ENTRY_HIDE,
        ENTRY_EXPERIENCE,
        ENTRY_APP_LOCK,
    }

    private EntryType mType;
    private EntryPos mPos;
    private boolean mRedDot = false;
    private String mThemeImageName;
    private String mThemeBackground;
    private int mThemeImageId;//内存id
    private boolean mSupportTheme = true;

    /**
     * Private, so EntryBuilder.builder() is the only way to get an instance, and the type set here
     * never changes afterwards.
     */
    private EntryModel(EntryType entryType) {
        mType = entryType;
    }

    public EntryType entryType() {
        return mType;
    }

    /**
     * Null when the builder never called setPos.
     */
    public EntryPos entryPos() {
        return mPos;
    }

    public boolean isRedDot() {
        return mRedDot;
    }

    public String getThemeImageName() {
        return mThemeImageName;
    }

    public String getThemeBackground() {
        return mThemeBackground;
    }

    public int getThemeImageId() {
        return mThemeImageId;
    }

    public boolean isSupportTheme() {
        return mSupportTheme;
    }

    public static class EntryBuilder {
        private EntryType mType;
        private EntryPos mPos;
        private boolean mRedDot = false;
        private String mThemeImageName;
        private String mThemeBackground;
        private int mThemeImageId;//内存id
        /**
         * Defaults to true, so an entry follows the theme unless setSupportTheme(false) is called.
         */
        private boolean mSupportTheme = true;

        public EntryBuilder(EntryType entryType) {
            mType = entryType;
        }

        public EntryBuilder setPos(EntryPos pos) {
            this.mPos = pos;
            return this;
        }

        public EntryBuilder setRedDot(boolean redDot) {
            this.mRedDot = redDot;
            return this;
        }

        public EntryBuilder setThemeImageName(String imageName) {
            this.mThemeImageName = imageName;
            return this;
        }

        public EntryBuilder setThemeBackground(String imageName) {
            this.mThemeBackground = imageName;
            return this;
        }

        public EntryBuilder setThemeImageId(int imageId) {
            this.mThemeImageId = imageId;
            return this;
        }

        public EntryBuilder setSupportTheme(boolean supportTheme) {
            this.mSupportTheme = supportTheme;
            return this;
        }

        /**
         * Each call returns a new model holding the builder's current values, so one builder can
         * produce several models. For example, toggling setRedDot between two calls gives two
         * entries that differ only in the red dot. Models already built are not changed by later
         * setter calls.
         */
        public EntryModel builder() {
            EntryModel entryModel = new EntryModel(mType);

            entryModel.mRedDot = mRedDot;
            entryModel.mPos = mPos;
            entryModel.mThemeImageName = mThemeImageName;
            entryModel.mThemeBackground = mThemeBackground;
            entryModel.mThemeImageId = mThemeImageId;
            entryModel.mSupportTheme = mSupportTheme;

            return entryModel;
        }
    }
}
