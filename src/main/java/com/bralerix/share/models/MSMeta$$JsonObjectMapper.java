/*
 * Reads and writes MSMeta as JSON for LoganSquare, using the single field "image". parse steps
 * through the fields of one object and passes each to parseField, which keeps "image" and ignores
 * the rest. serialize writes "image" only when it is non-null, and writes the braces only when
 * asked to.
 */
package com.bralerix.share.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MSMeta$$JsonObjectMapper extends JsonMapper<MSMeta> {
  @Override
  public MSMeta parse(JsonParser jsonParser) throws IOException {
    MSMeta instance = new MSMeta();
    // A parser that has not started yet is moved onto its first token. A value that isn't an
    // object is skipped and gives null.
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
  public void parseField(MSMeta instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("image".equals(fieldName)) {
      instance.image = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(MSMeta object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.image != null) {
      jsonGenerator.writeStringField("image", object.image);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
