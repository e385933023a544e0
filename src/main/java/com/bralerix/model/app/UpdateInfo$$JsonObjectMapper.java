/*
 * Reads an UpdateInfo from one JSON object and writes it back with Jackson streaming calls. parse
 * hands each key and its value to parseField and then skips anything left unread, so unknown keys
 * are ignored.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UpdateInfo$$JsonObjectMapper extends JsonMapper<UpdateInfo> {
    public UpdateInfo parse(JsonParser parser) throws IOException {
        UpdateInfo info = new UpdateInfo();
        // Only a fresh parser lacks a current token, and stepping once puts it on the first token;
        // a parser already placed by a caller is left where it is.
        if(parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        if(parser.getCurrentToken() != JsonToken.START_OBJECT) {
            // Non-object input, JSON null included, is skipped whole and yields null rather than
            // an empty UpdateInfo.
            parser.skipChildren();
            return null;
        }
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            String s = parser.getCurrentName();
            parser.nextToken();
            this.parseField(info, s, parser);
            // This does nothing for scalars; for an unread object or array it jumps to the
            // matching end, so the next token is a key or END_OBJECT.
            parser.skipChildren();
        }
        return info;
    }

    public void parseField(UpdateInfo info, String s, JsonParser parser) throws IOException {
        if("download_url".equals(s)) {
            // JSON null or a non-scalar value gives null, and a repeated key is assigned again, so
            // the last one wins.
            info.downloadUrl = parser.getValueAsString((String) null);
            return;
        }
        if("version_code".equals(s)) {
            // Numeric strings convert, so "12" gives 12; JSON null or non-numeric text gives 0.
            info.versionCode = parser.getValueAsInt();
            return;
        }
        if("version_desc".equals(s)) {
            info.versionDesc = parser.getValueAsString((String) null);
            return;
        }
        if("version_name".equals(s)) {
            info.versionName = parser.getValueAsString((String) null);
        }
    }

    public void serialize(UpdateInfo info, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if(writeStartAndEnd) {
            generator.writeStartObject();
        }
        if(info.downloadUrl != null) {
            generator.writeStringField("download_url", info.downloadUrl);
        }
        // Ints have no null state, so this is always written, and a missing key comes back as 0.
        generator.writeNumberField("version_code", info.versionCode);
        if(info.versionDesc != null) {
            generator.writeStringField("version_desc", info.versionDesc);
        }
        if(info.versionName != null) {
            generator.writeStringField("version_name", info.versionName);
        }
        if(writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
