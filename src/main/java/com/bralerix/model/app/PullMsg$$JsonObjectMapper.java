/*
 * Reads and writes PullMsg as a flat JSON object with the string keys data and newsId; parse walks
 * the object's keys and hands each value to parseField, and serialize writes back only the keys
 * whose fields are non-null, so absent keys stay absent.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PullMsg$$JsonObjectMapper extends JsonMapper<PullMsg> {
  @Override
  public PullMsg parse(JsonParser jsonParser) throws IOException {
    PullMsg instance = new PullMsg();
    // A fresh parser has no current token yet, so it is advanced once to reach the opening brace.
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
  public void parseField(PullMsg instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // A JSON null gives null and a number or boolean gives its text, e.g. 5 becomes "5"; an
      // object or array gives null.
      instance.data = jsonParser.getValueAsString((String) null);
    } else if ("newsId".equals(fieldName)) {
      instance.newsId = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(PullMsg object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.data != null) {
      jsonGenerator.writeStringField("data", object.data);
    }
    if (object.newsId != null) {
      jsonGenerator.writeStringField("newsId", object.newsId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
