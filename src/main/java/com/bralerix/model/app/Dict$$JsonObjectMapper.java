package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Dict$$JsonObjectMapper extends JsonMapper<Dict> {
  /**
   * Returns null when the value is not a JSON object. This null is what DictList adds for a
   * non-object array element.
   */
  @Override
  public Dict parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.Dict instance = new com.bralerix.model.app.Dict();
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
   * Unknown keys are ignored. A missing "version" leaves version at 0.
   */
  @Override
  public void parseField(Dict instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("download_url".equals(fieldName)) {
      instance.downloadUrl = jsonParser.a((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.a((String) null);
    } else if ("language".equals(fieldName)) {
      instance.language = jsonParser.a((String) null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.a((String) null);
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.m();
    }
  }

  /**
   * Null strings are left out entirely. version is always written, even when it was never set.
   */
  @Override
  public void serialize(Dict object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    if (object.downloadUrl != null) {
      jsonGenerator.a("download_url", object.downloadUrl);
    }

    if (object.icon != null) {
      jsonGenerator.a("icon", object.icon);
    }

    if (object.language != null) {
      jsonGenerator.a("language", object.language);
    }

    if (object.name != null) {
      jsonGenerator.a("name", object.name);
    }

    jsonGenerator.a("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
