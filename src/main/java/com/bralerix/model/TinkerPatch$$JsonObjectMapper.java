/*
 * Reads and writes TinkerPatch objects as JSON with a streaming parser and generator, mapping the
 * keys check_value and download_url onto the two fields; the TinkerPatchInfo mapper obtains it
 * through LoganSquare.mapperFor.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TinkerPatch$$JsonObjectMapper extends JsonMapper<TinkerPatch> {
  @Override
  public TinkerPatch parse(JsonParser jsonParser) throws IOException {
    TinkerPatch instance = new TinkerPatch();
    // A fresh parser has no current token yet, so it is advanced once; a nested call arrives
    // already on START_OBJECT and skips this step.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other value, such as JSON null or an array, yields null, and skipChildren moves past an
    // array so the caller stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value parseField did not consume, so the next nextToken lands on
      // a field name; unknown keys are passed over this way.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(TinkerPatch instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("check_value".equals(fieldName)) {
      instance.checkValue = jsonParser.getValueAsString(null);
    } else if ("download_url".equals(fieldName)) {
      instance.downloadUrl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(TinkerPatch object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as JSON null.
    if (object.checkValue != null) {
      jsonGenerator.writeStringField("check_value", object.checkValue);
    }
    if (object.downloadUrl != null) {
      jsonGenerator.writeStringField("download_url", object.downloadUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
