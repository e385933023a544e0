/*
 * Converts BaseCategory to and from JSON objects holding a single string field "name". parse walks
 * the object's fields and hands each one to parseField, which subclass mappers also call for
 * inherited fields. serialize writes name only when it is non-null, and can leave out the braces
 * so a subclass mapper can put the field inside its own object.
 */
package com.bralerix.model.keyboard.sticker;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BaseCategory$$JsonObjectMapper extends JsonMapper<BaseCategory> {

    @Override
    public BaseCategory parse(JsonParser jsonParser) throws IOException {
        BaseCategory instance = new BaseCategory();
        // A fresh parser has no current token yet, so it is advanced once. A parser already on the
        // object start, as when called from an array loop, is left where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value other than an object, such as a JSON null or a string, is skipped whole and
        // yields null instead of an instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // After parseField has read a scalar this does nothing. For an unknown field whose
            // value is an array or object, it jumps over that nested value so the loop lands on
            // the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(BaseCategory instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("name".equals(fieldName)) {
            // A non-string scalar such as 5 comes back as its text "5". JSON null and nested
            // values give null.
            instance.name = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(BaseCategory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false here is how the StickerCategory mapper writes this field inside its own
        // object.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.name != null) {
            jsonGenerator.writeStringField("name", object.name);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
