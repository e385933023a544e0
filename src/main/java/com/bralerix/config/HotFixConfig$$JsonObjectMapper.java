/*
 * LoganSquare mapper between HotFixConfig and its one-letter JSON keys. parse walks one object
 * field by field and hands each value to parseField, and serialize writes the fields back.
 */
package com.bralerix.config;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class HotFixConfig$$JsonObjectMapper extends JsonMapper<HotFixConfig> {
  @Override
  public HotFixConfig parse(JsonParser jsonParser) throws IOException {
    HotFixConfig instance = new HotFixConfig();
    // Starts the parser if it has not read a token yet; anything other than an object is skipped
    // and gives null.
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
      // Skips nested objects or arrays that parseField did not read, so unknown keys with complex
      // values are passed over and the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(HotFixConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    // "r", "u" and "v" fill rate, url and version; a missing key leaves its field at 0 or null.
    if ("r".equals(fieldName)) {
      instance.rate = jsonParser.getValueAsInt();
    } else if ("u".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    } else if ("v".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(HotFixConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("r", object.rate);
    // url is written only when set, while r and v are always written, so a default object
    // serializes as {"r":0,"v":0}.
    if (object.url != null) {
      jsonGenerator.writeStringField("u", object.url);
    }
    jsonGenerator.writeNumberField("v", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
