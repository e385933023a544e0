/*
 * Reads one ConfigDomainAd.Domain from a JSON object, filling domainAdUrl from domain_ad_url and
 * domainUrl from domain_url. serialize writes the same two keys back when they are non-null, and
 * parse skips all other keys.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ConfigDomainAd$Domain$$JsonObjectMapper extends JsonMapper<ConfigDomainAd.Domain> {
    public ConfigDomainAd.Domain parse(JsonParser parser) throws IOException {
        ConfigDomainAd.Domain domain = new ConfigDomainAd.Domain();
        if(parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        if(parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            // The list mapper stores this null as an element, so a non-object entry in domain_ads
            // stays in the list as null.
            return null;
        }
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            String s = parser.getCurrentName();
            parser.nextToken();
            this.parseField(domain, s, parser);
            parser.skipChildren();
        }
        return domain;
    }

    public void parseField(ConfigDomainAd.Domain domain, String s, JsonParser parser) throws IOException {
        if("domain_ad_url".equals(s)) {
            // JSON null or a non-scalar value gives null, an empty string stays empty, and
            // Domain.isValidConfig rejects both.
            domain.domainAdUrl = parser.getValueAsString((String) null);
            return;
        }
        if("domain_url".equals(s)) {
            domain.domainUrl = parser.getValueAsString((String) null);
        }
    }

    public void serialize(ConfigDomainAd.Domain domain, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if(writeStartAndEnd) {
            generator.writeStartObject();
        }
        // Null fields are left out, so parsing the output restores the same null fields.
        if(domain.domainAdUrl != null) {
            generator.writeStringField("domain_ad_url", domain.domainAdUrl);
        }
        if(domain.domainUrl != null) {
            generator.writeStringField("domain_url", domain.domainUrl);
        }
        if(writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
