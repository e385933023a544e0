/*
 * Converts Banner objects to and from JSON field by field with a streaming parser and generator.
 * Parsing walks the object's keys, fills matching fields and skips any other key; serializing
 * writes string fields only when non-null but always writes id and jump_type, so a round trip
 * turns a missing number into 0.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Banner$$JsonObjectMapper extends JsonMapper<Banner> {
  @Override
  public Banner parse(JsonParser jsonParser) throws IOException {
    Banner instance = new Banner();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as a null inside a banner array, yields null instead of
    // a Banner.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Banner instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("banner_key".equals(fieldName)) {
      // getValueAsString(null) returns the given default, null, for JSON null and for values that
      // are not scalars, such as an object.
      instance.bannerKey = jsonParser.getValueAsString(null);
    } else if ("banner_name".equals(fieldName)) {
      instance.bannerName = jsonParser.getValueAsString(null);
    } else if ("banner_pic".equals(fieldName)) {
      instance.bannerPic = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      // getValueAsInt returns 0 when the value cannot be read as a number, for example a JSON null
      // or an object.
      instance.id = jsonParser.getValueAsInt();
    } else if ("jump_target".equals(fieldName)) {
      instance.jumpTarget = jsonParser.getValueAsString(null);
    } else if ("jump_type".equals(fieldName)) {
      instance.jumpType = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(Banner object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields go into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.bannerKey != null) {
      jsonGenerator.writeStringField("banner_key", object.bannerKey);
    }
    if (object.bannerName != null) {
      jsonGenerator.writeStringField("banner_name", object.bannerName);
    }
    if (object.bannerPic != null) {
      jsonGenerator.writeStringField("banner_pic", object.bannerPic);
    }
    jsonGenerator.writeNumberField("id", object.id);
    if (object.jumpTarget != null) {
      jsonGenerator.writeStringField("jump_target", object.jumpTarget);
    }
    jsonGenerator.writeNumberField("jump_type", object.jumpType);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
