/*
 * Reads and writes a MemeImage as a JSON object with three string keys: name, pack and url. parse
 * steps through the object and lets parseField store each known string. serialize writes the
 * strings back, leaving out any that are null.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MemeImage$$JsonObjectMapper extends JsonMapper<MemeImage> {
  /**
   * Returns null when the value is not a JSON object. Keys absent from the input leave their
   * strings null.
   */
  @Override
  public MemeImage parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.MemeImage instance = new com.bralerix.model.app.MemeImage();
    if (jsonParser.getCurrentToken() == null) {
      // A fresh parser has no current token, so it is first moved onto the opening one.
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
      // Skips any nested object or array under a key parseField does not handle.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MemeImage instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      // A number value becomes its text; a JSON null, object or array gives null.
      instance.name = jsonParser.getValueAsString((String) null);
    } else if ("pack".equals(fieldName)) {
      instance.pack = jsonParser.getValueAsString((String) null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(MemeImage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      // false lets a caller write these fields into an object it has already opened.
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out instead of being written as JSON null.
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.pack != null) {
      jsonGenerator.writeStringField("pack", object.pack);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
