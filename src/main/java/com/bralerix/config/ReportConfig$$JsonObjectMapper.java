/*
 * LoganSquare mapper for ReportConfig. parse reads one JSON object, passes each field to
 * parseField and ignores every key but "f"; serialize writes "f" back.
 */
package com.bralerix.config;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ReportConfig$$JsonObjectMapper extends JsonMapper<ReportConfig> {
  @Override
  public ReportConfig parse(JsonParser jsonParser) throws IOException {
    ReportConfig instance = new ReportConfig();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object is skipped and gives null rather than an empty config.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value under an unknown key, so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ReportConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("f".equals(fieldName)) {
      instance.frequency = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ReportConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // frequency is always written, so a default object becomes {"f":0}.
    jsonGenerator.writeNumberField("f", object.frequency);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
