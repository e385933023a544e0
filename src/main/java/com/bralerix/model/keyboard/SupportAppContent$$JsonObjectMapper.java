package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SupportAppContent$$JsonObjectMapper extends JsonMapper<SupportAppContent> {
  @Override public SupportAppContent parse(JsonParser jsonParser) throws IOException {
    SupportAppContent instance = new SupportAppContent();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // Any value failing the START_OBJECT comparison yields null, and callers building lists add it
    // as a null element.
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

  @Override public void parseField(SupportAppContent instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cover_url".equals(fieldName)) {
      instance.coverUrl = jsonParser.a((String) null);
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.a((String) null);
    } else if ("open_url".equals(fieldName)) {
      instance.openUrl = jsonParser.a((String) null);
    } else if ("share_url".equals(fieldName)) {
      instance.shareUrl = jsonParser.a((String) null);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.a((String) null);
    }
  }

  @Override public void serialize(SupportAppContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // Null fields are left out of the output instead of being written as JSON null, so a round
    // trip keeps them null.
    if (object.coverUrl != null) {
      jsonGenerator.a("cover_url", object.coverUrl);
    }
    if (object.key != null) {
      jsonGenerator.a("key", object.key);
    }
    if (object.openUrl != null) {
      jsonGenerator.a("open_url", object.openUrl);
    }
    if (object.shareUrl != null) {
      jsonGenerator.a("share_url", object.shareUrl);
    }
    if (object.type != null) {
      jsonGenerator.a("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
