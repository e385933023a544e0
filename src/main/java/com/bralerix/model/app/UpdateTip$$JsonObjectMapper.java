/*
 * Reads an UpdateTip from one JSON object and writes it back with Jackson streaming calls. parse
 * steps through the object's keys, lets parseField fill the six matching fields and skips every
 * other value. serialize leaves out null strings but always writes the two int fields.
 * UpdateTipList's mapper obtains this mapper to parse and write each array element.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UpdateTip$$JsonObjectMapper extends JsonMapper<UpdateTip> {
    public UpdateTip parse(JsonParser parser) throws IOException {
        UpdateTip tip = new UpdateTip();
        if(parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        if(parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            // When this runs for an array element that is not an object, the null return becomes a
            // null entry in the list.
            return null;
        }
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            String s = parser.getCurrentName();
            parser.nextToken();
            this.parseField(tip, s, parser);
            // Nested objects or arrays under any key, including unknown ones, are skipped here, so
            // they never break the loop.
            parser.skipChildren();
        }
        return tip;
    }

    public void parseField(UpdateTip tip, String s, JsonParser parser) throws IOException {
        if("banner".equals(s)) {
            tip.banner = parser.getValueAsString((String) null);
            return;
        }
        if("content".equals(s)) {
            tip.content = parser.getValueAsString((String) null);
            return;
        }
        if("language".equals(s)) {
            tip.language = parser.getValueAsString((String) null);
            return;
        }
        if("position".equals(s)) {
            // Strings such as "3" convert to 3, while JSON null or text gives 0, the same as a
            // missing key.
            tip.position = parser.getValueAsInt();
            return;
        }
        if("title".equals(s)) {
            tip.title = parser.getValueAsString((String) null);
            return;
        }
        if("type".equals(s)) {
            tip.type = parser.getValueAsInt();
        }
    }

    /**
     * writeStartAndEnd gates the calls before and after the fields. The list mapper passes true
     * for each element.
     */
    public void serialize(UpdateTip tip, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if(writeStartAndEnd) {
            generator.writeStartObject();
        }
        if(tip.banner != null) {
            generator.writeStringField("banner", tip.banner);
        }
        if(tip.content != null) {
            generator.writeStringField("content", tip.content);
        }
        if(tip.language != null) {
            generator.writeStringField("language", tip.language);
        }
        // position and type are written even when the input lacked them, because a missing int
        // stays 0 rather than null.
        generator.writeNumberField("position", tip.position);
        if(tip.title != null) {
            generator.writeStringField("title", tip.title);
        }
        generator.writeNumberField("type", tip.type);
        if(writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
