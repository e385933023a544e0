/*
 * Reads and writes one gif rendition, a JSON object with "url" and "file_size"; the Gif mapper
 * uses it as the nested mapper for both renditions. Other keys are skipped on parse.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Gif$Media$$JsonObjectMapper extends JsonMapper<Gif.Media> {
  @Override
  public Gif.Media parse(JsonParser jsonParser) throws IOException {
    Gif.Media instance = new Gif.Media();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A value that is not an object, such as JSON null for a missing rendition, returns null
      // here rather than an empty Media.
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
  public void parseField(Gif.Media instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("file_size".equals(fieldName)) {
      // A missing size stays 0 and an unreadable one becomes 0; "2048" as a string still parses to
      // 2048.
      instance.fileSize = jsonParser.getValueAsInt();
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(Gif.Media object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // fileSize is primitive and so is always written, as 0 when unset.
    jsonGenerator.writeNumberField("file_size", object.fileSize);
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
