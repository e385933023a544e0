/*
 * Maps DictDownloadInfo to and from JSON. Two JSON keys differ from their field names: "type"
 * holds dictType and "is_ab_test" holds isABTestDict. parse requires an object and routes each key
 * to parseField. serialize writes the three string fields only when non-null, and always writes
 * the five numeric fields.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DictDownloadInfo$$JsonObjectMapper extends JsonMapper<DictDownloadInfo> {
  @Override
  public DictDownloadInfo parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.DictDownloadInfo instance = new com.bralerix.model.app.DictDownloadInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input, such as JSON null, is skipped whole and gives null.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested content left by unknown keys, or by a known key whose value was an object or
      // array.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DictDownloadInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("check_value".equals(fieldName)) {
      instance.checkValue = jsonParser.getValueAsString((String) null);
    } else if ("type".equals(fieldName)) {
      // The JSON key "type" fills dictType, and becomes 0 if the value cannot be converted.
      instance.dictType = jsonParser.getValueAsInt();
    } else if ("download_url".equals(fieldName)) {
      instance.downloadUrl = jsonParser.getValueAsString((String) null);
    } else if ("engine_type".equals(fieldName)) {
      instance.engineType = jsonParser.getValueAsInt();
    } else if ("is_ab_test".equals(fieldName)) {
      // The flag is stored as an int, not a boolean, so any numeric value the input holds is kept
      // as is.
      instance.isABTestDict = jsonParser.getValueAsInt();
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString((String) null);
    } else if ("size".equals(fieldName)) {
      // Read as a long so that sizes above the int range are not truncated.
      instance.size = jsonParser.getValueAsLong();
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(DictDownloadInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.checkValue != null) {
      jsonGenerator.writeStringField("check_value", object.checkValue);
    }
    // Writes dictType back under "type", keeping the round trip symmetric with parseField.
    jsonGenerator.writeNumberField("type", object.dictType);
    if (object.downloadUrl != null) {
      jsonGenerator.writeStringField("download_url", object.downloadUrl);
    }
    jsonGenerator.writeNumberField("engine_type", object.engineType);
    jsonGenerator.writeNumberField("is_ab_test", object.isABTestDict);

    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    // size and the other numeric fields have no null state, so each is written even when 0.
    jsonGenerator.writeNumberField("size", object.size);
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
