/*
 * Holds the app, device and slot values for one native ad request and turns them into a request
 * URI. Setters fill the fields. buildReqJson packs most of them into a JSON string, and toUri2
 * appends that string as the req parameter, followed by start, limit and vs.
 * NativeAdManager.buildRequest computes vs from that JSON plus start and limit. Every other field
 * therefore has to be set before vs and left alone afterwards, or the URI carries a vs that no
 * longer matches its contents.
 */
package com.zendanex.adsdk.nativeads;

import android.net.Uri;
import android.text.TextUtils;

import com.zendanex.adsdk.utils.Logger;
import com.zendanex.adsdk.report.ExceptionUtils;

import java.util.Map;

import org.json.JSONObject;

public class AdRequest2 {
    private String baseUrl;
    private String objId;
    private String duid;
    private String appKey;
    /**
     * limit is sent as is; the manager sets it to start plus length minus one, so start and limit
     * mark the first and last positions rather than a count.
     */
    private int limit;
    private int start;
    private String category;
    private String appVersion;
    private String lang;
    private String rom;
    private String country;
    /**
     * Filled by the manager from the finished JSON, start and limit, so it goes stale if any of
     * those change after setVs.
     */
    private String vs;
    private String network;
    private String netOp;
    private String opn;
    private String gaid;
    private String model;
    private String resolution;
    private String manufacturer;

    /**
     * Extra key/value pairs written into the JSON after every named field, so an extras key that
     * matches a named key wins over the named value.
     */
    private Map<String, String> extras;

    private String kw;
    private String kwl;
    private String size;
    private String iconSize;
    private String pkgName;
    private String gn;
    private String gs;

    public String getGs() {
        return gs;
    }

    public String getOpn() {
        return opn;
    }

    /**
     * Starts from baseUrl and appends req, start, limit and vs in that order. req is rebuilt here,
     * so it reflects the fields at call time. If buildReqJson fails, req is sent as an empty
     * string.
     */
    public Uri toUri2() {
        Uri.Builder parse = Uri.parse(this.baseUrl).buildUpon();
        parse.appendQueryParameter("req", buildReqJson());
        parse.appendQueryParameter("start", String.valueOf(this.getStart()));
        parse.appendQueryParameter("limit", String.valueOf(this.getLimit()));
        parse.appendQueryParameter("vs", String.valueOf(this.getVs()));
        if (Logger.isDebug()) {
            Logger.debug("toUri()" + parse.toString());
        }
        return parse.build();
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * The sixteen base fields are put on every call. org.json's put removes a key whose value is
     * null, so an unset base field is simply absent while an empty string is still sent. Any
     * exception makes the method return an empty string, and the stack trace is logged only in
     * debug mode.
     */
    public String buildReqJson() {
        try {
            JSONObject request = new JSONObject();
            request.put("category", getCategory());
            request.put("app_version", getAppVersion());
            // A fixed literal rather than a field, so no setter changes it.
            request.put("sdk_version", "9.2.9");
            request.put("app_key", getAppKey());
            request.put("duid", getDuid());
            request.put("rom", getRom());
            request.put("obj_id", getObjId());
            request.put("lang", getLang());
            request.put("gaid", getGaid());
            request.put("country", getCountry());
            request.put("network", getNetwork());
            request.put("net_op", getNetOp());
            request.put("opn", getOpn());
            request.put("model", getModel());
            request.put("resolution", getResolution());
            request.put("manufacturer", getManufacturer());
            // TextUtils.isEmpty treats null and the empty string alike, so from here to gs an
            // optional field adds its key only when it has text.
            if(!TextUtils.isEmpty(getKw())){
                request.put("kw", getKw());
            }
            if(!TextUtils.isEmpty(getKwl())){
                request.put("kwl", getKwl());
            }
            if(!TextUtils.isEmpty(getSize())){
                request.put("size", getSize());
            }
            if(!TextUtils.isEmpty(getIconSize())){
                request.put("icon_size", getIconSize());
            }
            if(!TextUtils.isEmpty(getPkgName())){
                request.put("pkg_name", getPkgName());
            }
            if(!TextUtils.isEmpty(getGn())){
                request.put("gn", getGn());
            }
            if (!TextUtils.isEmpty(getGs())) {
                request.put("gs", getGs());
            }
            // Example: with category set to news and extras mapping category to games, the JSON
            // carries games. An extras entry with a null value removes that key entirely, and a
            // null map adds nothing.
            if(getExtras() != null) {
                for(Map.Entry<String, String> entry : getExtras().entrySet()) {
                    request.put(entry.getKey(), entry.getValue());
                }
            }
            if (Logger.isDebug()) {
                Logger.debug("getReq()" + request.toString());
            }
            return request.toString();
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.error(ExceptionUtils.getStackTraceString(e));
            }
            return "";
        }
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setIconSize(String iconSize) {
        this.iconSize = iconSize;
    }

    public String getResolution() {
        return resolution;
    }

    public void setNetOp(String netOp) {
        this.netOp = netOp;
    }

    public String getModel() {
        return model;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getNetOp() {
        return netOp;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getNetwork() {
        return network;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getGaid() {
        return gaid;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCategory() {
        return category;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getDuid() {
        return duid;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getRom() {
        return rom;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getObjId() {
        return objId;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public String getLang() {
        return lang;
    }

    public void setKw(String kw) {
        this.kw = kw;
    }

    public int getStart() {
        return start;
    }

    public void setKwl(String kwl) {
        this.kwl = kwl;
    }

    public int getLimit(){
        return limit;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getVs() {
        return vs;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getKw() {
        return kw;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getKwl() {
        return kwl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCountry() {
        return country;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSize() {
        return size;
    }

    public void setGn(String gn) {
        this.gn = gn;
    }

    public String getIconSize() {
        return iconSize;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setOpn(String opn) {
        this.opn = opn;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getGn() {
        return gn;
    }

    /**
     * Rebuilds the whole URI, including a fresh JSON, on every call, so printing the object costs
     * as much as building the request.
     */
    @Override
    public String toString() {
        return toUri2().toString();
    }
}
