/*
 * Converts Sticker2.Author to and from JSON. parse steps through an object's fields and lets
 * parseField copy icon, key and name as strings. serialize writes each of those three keys only
 * when its value is non-null. Input that is not an object parses to null, and unknown keys are
 * skipped without error.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Sticker2$Author$$JsonObjectMapper extends JsonMapper<Sticker2.Author> {
  public Sticker2.Author parse(JsonParser jsonParser) throws IOException {
    Sticker2.Author instance = new Sticker2.Author();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Consumes any object or array under a key that parseField ignored, so the loop resumes at
      // the next field name instead of inside the nested value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(Sticker2.Author instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("icon".equals(fieldName)) {
      // With a null default, getValueAsString yields null for a JSON null and for an object or
      // array value, so such inputs leave the field null.
      instance.icon = jsonParser.getValueAsString((String) null);
    }
    else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString((String) null);
    }
    else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    }
  }

  public void serialize(Sticker2.Author object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
