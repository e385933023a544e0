/*
 * Reads and writes NewsList.Video as a JSON object with auto_play, an int, and url, a string.
 * serialize always writes auto_play, giving 0 when it was absent.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class NewsList$Video$$JsonObjectMapper extends JsonMapper<NewsList.Video> {
  @Override
  public NewsList.Video parse(JsonParser jsonParser) throws IOException {
    NewsList.Video instance = new NewsList.Video();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value, such as null for an item without video, yields null.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested values under unknown keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NewsList.Video instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("auto_play".equals(fieldName)) {
      // A number-like string such as "1" gives 1, and JSON true also gives 1. A null or
      // non-numeric text gives 0.
      instance.autoPlay = jsonParser.getValueAsInt();
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(NewsList.Video object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Written even when 0; url is left out when null.
    jsonGenerator.writeNumberField("auto_play", object.autoPlay);
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
