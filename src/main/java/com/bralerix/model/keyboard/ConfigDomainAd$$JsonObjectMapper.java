/*
 * Reads a ConfigDomainAd from a JSON object whose domain_ads key holds an array of domain objects,
 * and writes it back. The value stored under the JSON key domain_ads goes into the field
 * domainsAds. Elements go through the Domain mapper kept in a static field, which is looked up
 * once at class load. parse skips any other key.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ConfigDomainAd$$JsonObjectMapper extends JsonMapper<ConfigDomainAd> {
    private static final JsonMapper<ConfigDomainAd.Domain> COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINAD_DOMAIN__JSONOBJECTMAPPER;

    static {
        COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINAD_DOMAIN__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigDomainAd.Domain.class);
    }

    public ConfigDomainAd parse(JsonParser parser) throws IOException {
        ConfigDomainAd ad = new ConfigDomainAd();
        if(parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        if(parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            String s = parser.getCurrentName();
            parser.nextToken();
            this.parseField(ad, s, parser);
            // This skips any unread nested value; after the array branch the parser already sits
            // on END_ARRAY, so it does nothing there.
            parser.skipChildren();
        }
        return ad;
    }

    public void parseField(ConfigDomainAd ad, String s, JsonParser parser) throws IOException {
        if("domain_ads".equals(s)) {
            if(parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<ConfigDomainAd.Domain> domains = new ArrayList<>();
                while(parser.nextToken() != JsonToken.END_ARRAY) {
                    // Each step lands on one element; a non-object element is skipped by the
                    // Domain mapper and added as null, and ConfigDomainAd.isValidConfig checks
                    // only the size of the list.
                    domains.add(ConfigDomainAd$$JsonObjectMapper.COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINAD_DOMAIN__JSONOBJECTMAPPER.parse(parser));
                }
                ad.domainsAds = domains;
                return;
            }
            // A value that is not an array, JSON null included, sets the field to null, so
            // isValidConfig then returns false.
            ad.domainsAds = null;
        }
    }

    public void serialize(ConfigDomainAd ad, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if(writeStartAndEnd) {
            generator.writeStartObject();
        }
        List<ConfigDomainAd.Domain> domainsAds = ad.domainsAds;
        if(domainsAds != null) {
            generator.writeFieldName("domain_ads");
            generator.writeStartArray();
            for(ConfigDomainAd.Domain domain: domainsAds) {
                // Null entries are left out of the written array.
                if(domain != null) {
                    ConfigDomainAd$$JsonObjectMapper.COM_QISI_MODEL_KEYBOARD_CONFIGDOMAINAD_DOMAIN__JSONOBJECTMAPPER.serialize(domain, generator, true);
                }
            }
            generator.writeEndArray();
        }
        if(writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
