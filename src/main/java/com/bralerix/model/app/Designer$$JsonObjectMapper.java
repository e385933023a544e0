package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Designer$$JsonObjectMapper extends JsonMapper<Designer> {
  /**
   * Returns null when the value is not a JSON object. Keys absent from the input leave strings
   * null and id at 0.
   */
  @Override
  public Designer parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.Designer instance = new com.bralerix.model.app.Designer();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != JsonToken.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  /**
   * id is the only numeric key, and the rest are read as strings. Unknown keys are ignored.
   */
  @Override
  public void parseField(Designer instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cover".equals(fieldName)) {
      instance.cover = jsonParser.a((String) null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.a((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.a((String) null);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.m();
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.a((String) null);
    } else if ("link".equals(fieldName)) {
      instance.link = jsonParser.a((String) null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.a((String) null);
    }
  }

  /**
   * Null strings are left out rather than written as JSON null. id is always written, so a
   * Designer that never had an id is written with id 0.
   */
  @Override
  public void serialize(Designer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    if (object.cover != null) {
      jsonGenerator.a("cover", object.cover);
    }

    if (object.description != null) {
      jsonGenerator.a("description", object.description);
    }

    if (object.icon != null) {
      jsonGenerator.a("icon", object.icon);
    }

    jsonGenerator.a("id", object.id);
    if (object.key != null) {
      jsonGenerator.a("key", object.key);
    }

    if (object.link != null) {
      jsonGenerator.a("link", object.link);
    }

    if (object.name != null) {
      jsonGenerator.a("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
