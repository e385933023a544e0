package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Maps Author to and from JSON. Only icon, key and name are read, and other keys leave the
 * instance unchanged. parse returns null unless c() gives START_OBJECT.
 */
public final class Sticker2$Author$$JsonObjectMapper extends JsonMapper<Sticker2.Author> {
  public Sticker2.Author parse(JsonParser jsonParser) throws IOException {
    Sticker2.Author instance = new Sticker2.Author();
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

  public void parseField(Sticker2.Author instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.a((String) null);
    }
    else if ("key".equals(fieldName)) {
      instance.key = jsonParser.a((String) null);
    }
    else if ("name".equals(fieldName)) {
      instance.name = jsonParser.a((String) null);
    }
  }

  /**
   * Each string is written only when non-null, so an Author whose three fields are all null
   * produces no fields.
   */
  public void serialize(Sticker2.Author object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    if (object.icon != null) {
      jsonGenerator.a("icon", object.icon);
    }
    if (object.key != null) {
      jsonGenerator.a("key", object.key);
    }
    if (object.name != null) {
      jsonGenerator.a("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
