// Stand-in for the native-ad SDK's NativeAdSource (com.zendanex.adsdk, the part the first commit
// lacks): what one ad request asks for, as the app's code builds it.
package com.zendanex.adsdk.nativeads;

import java.util.Map;

public class NativeAdSource {

    private final NativeAdItem item;

    private NativeAdSource(NativeAdItem item) {
        this.item = item;
    }

    public static NativeAdSource create(String oid) {
        return new NativeAdSource(of(oid));
    }

    public static NativeAdItem of(String oid) {
        return new NativeAdItem(oid);
    }

    public static NativeAdItem createItem(String oid) {
        return of(oid);
    }

    public NativeAdSource setIconSize(String iconSize) {
        item.iconSize = iconSize;
        return this;
    }

    public NativeAdSource setImageSize(String imageSize) {
        item.setImageSize(imageSize);
        return this;
    }

    public NativeAdSource setPlatform(String platform) {
        item.setChannel(platform);
        return this;
    }

    public NativeAdItem getItem() {
        return item;
    }

    public static class NativeAdItem {
        private final String oid;
        private String size;
        private String iconSize;
        private String imageSize;
        private String channel;
        private String kw;
        private String kwl;
        private String gn;
        private String gs;
        private String pkgName;
        private String category;
        private int length = 1;
        private Map<String, String> extras;
        private Object requestOptions;

        NativeAdItem(String oid) {
            this.oid = oid;
        }

        public NativeAdItem setSize(String size) {
            this.size = size;
            return this;
        }

        /** The icon width, as setIconSize. */
        public NativeAdItem setWidth(String width) {
            iconSize = width;
            return this;
        }

        public NativeAdItem setImageSize(String imageSize) {
            this.imageSize = imageSize;
            return this;
        }

        public NativeAdItem setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public NativeAdItem setKeyword(String keyword) {
            kw = keyword;
            return this;
        }

        /** Sent with the request as gn. */
        public NativeAdItem setPrimaryParam(String param) {
            gn = param;
            return this;
        }

        /** Sent with the request as gs. */
        public NativeAdItem setSecondaryParam(String param) {
            gs = param;
            return this;
        }

        public String getOid() {
            return oid;
        }

        public String getSize() {
            return size;
        }

        public String getIconSize() {
            return iconSize;
        }

        public String getKw() {
            return kw;
        }

        public String getKwl() {
            return kwl;
        }

        public String getGn() {
            return gn;
        }

        public String getGs() {
            return gs;
        }

        public String getPkgName() {
            return pkgName;
        }

        public String getCategory() {
            return category;
        }

        public int getLength() {
            return length;
        }

        public Map<String, String> getExtras() {
            return extras;
        }

        public Object getRequestOptions() {
            return requestOptions;
        }
    }
}
