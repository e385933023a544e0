/*
 * Converts StickerPushCount to and from JSON through LoganSquare's JsonMapper contract, using
 * Jackson's streaming parser and generator. parse walks an object's members and passes each one to
 * parseField by name, and serialize writes the single numeric field.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class StickerPushCount$$JsonObjectMapper extends JsonMapper<StickerPushCount> {
  @Override public StickerPushCount parse(JsonParser jsonParser) throws IOException {
    StickerPushCount instance = new StickerPushCount();
    // A fresh parser has no current token yet, so it is advanced once. A parser that is already
    // positioned, as when this object is nested, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as a JSON null or an array, is skipped and yields null
    // instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField reads a value, skipChildren passes over any object or array it did not
      // consume, so an unknown member like "extra": {"a": 1} does not break the loop.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(StickerPushCount instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("pushCount".equals(fieldName)) {
      // getValueAsInt converts non-integer scalars: "7" gives 7, and text that is not a number
      // gives 0.
      instance.pushCount = jsonParser.getValueAsInt();
    }
  }

  @Override public void serialize(StickerPushCount object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // An int is never null, so this field is always written, for example "pushCount":0.
    jsonGenerator.writeNumberField("pushCount", object.pushCount);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
