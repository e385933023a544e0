/*
 * Holds the domain_ads setting as a list of Domain entries, each with two URL strings. Both the
 * outer class and Domain report through isValidConfig whether their own fields are filled.
 */
package com.bralerix.model.keyboard;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bralerix.model.app.Config;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class ConfigDomainAd implements Config {
    @JsonField(name = "domain_ads")
    public List<Domain> domainsAds;

    @Override
    public boolean isValidConfig() {
        // This is true for one or more entries, whatever they hold; each Domain checks its own
        // URLs separately.
        return domainsAds != null && !domainsAds.isEmpty();
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
    public static class Domain implements Config {
        @JsonField(name = "domain_ad_url")
        public String domainAdUrl;
        @JsonField(name = "domain_url")
        public String domainUrl;

        @Override
        public boolean isValidConfig() {
            // TextUtils.isEmpty treats null and "" alike, so both URLs must be present and
            // non-empty.
            return !TextUtils.isEmpty(domainAdUrl) && !TextUtils.isEmpty(domainUrl);
        }
    }
}
