/*
 * Maps one application entry of the sticker config, the package name and minimum version, to and
 * from a JSON object. ConfigSticker2's mapper calls parse once per array element and calls
 * serialize with braces for each non-null entry.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ConfigSticker2$ApplicationInfo$$JsonObjectMapper extends JsonMapper<ConfigSticker2.ApplicationInfo> {
  @Override
  public ConfigSticker2.ApplicationInfo parse(JsonParser jsonParser) throws IOException {
    ConfigSticker2.ApplicationInfo instance = new ConfigSticker2.ApplicationInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object array element returns null here, and the caller stores that null in its list
      // as it is.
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
  public void parseField(ConfigSticker2.ApplicationInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("minVersion".equals(fieldName)) {
      // An absent or non-numeric value leaves minVersion at 0.
      instance.minVersion = jsonParser.getValueAsInt();
    } else if ("packageName".equals(fieldName)) {
      instance.packageName = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(ConfigSticker2.ApplicationInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // minVersion is an int and is always written, while packageName is left out when null.
    jsonGenerator.writeNumberField("minVersion", object.minVersion);
    if (object.packageName != null) {
      jsonGenerator.writeStringField("packageName", object.packageName);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
