/*
 * Reads and writes TinkerPatchInfo as JSON, handing its single tinker_patch value to the
 * TinkerPatch mapper, which is fetched once through LoganSquare and shared by all calls. Parsing
 * walks the object's keys and skips unknown ones, and serializing leaves out a null patch.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class TinkerPatchInfo$$JsonObjectMapper extends JsonMapper<TinkerPatchInfo> {
  private static final JsonMapper<TinkerPatch> COM_QISI_MODEL_TINKERPATCH__JSONOBJECTMAPPER = LoganSquare.mapperFor(TinkerPatch.class);

  @Override
  public TinkerPatchInfo parse(JsonParser jsonParser) throws IOException {
    TinkerPatchInfo instance = new TinkerPatchInfo();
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
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(TinkerPatchInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tinker_patch".equals(fieldName)) {
      // The parser sits on the value token here, so a nested object is consumed up to its
      // END_OBJECT and the following skipChildren does nothing; a JSON null value gives a null
      // patch.
      instance.patch = COM_QISI_MODEL_TINKERPATCH__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(TinkerPatchInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.patch != null) {
      jsonGenerator.writeFieldName("tinker_patch");
      // Passes true because after writeFieldName the nested value needs its own braces.
      COM_QISI_MODEL_TINKERPATCH__JSONOBJECTMAPPER.serialize(object.patch, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
