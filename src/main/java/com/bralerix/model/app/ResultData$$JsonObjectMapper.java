/*
 * Reads and writes the generic answer envelope ResultData<T>: errorCode and errorMsg are handled
 * here, while the data value is parsed and written by the mapper LoganSquare supplies for T, which
 * is looked up once when this mapper is built and kept for its lifetime.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * LoganSquare builds this mapper for a ParameterizedType such as ResultData<NewsList>: it calls
 * the only constructor with the whole type, the type of T and the mappers made so far, so data is
 * read with the mapper of T.
 */
public final class ResultData$$JsonObjectMapper<T> extends JsonMapper<ResultData<T>> {
  private final JsonMapper<T> m1ClassJsonMapper;

  public ResultData$$JsonObjectMapper(ParameterizedType type, ParameterizedType typeT, SimpleArrayMap<ParameterizedType, JsonMapper> partialMappers) {
    // Storing this in partialMappers before asking for T's mapper lets a lookup of the same type
    // made during that call reuse this mapper instead of building another.
    partialMappers.put(type, this);
    m1ClassJsonMapper = LoganSquare.mapperFor(typeT, partialMappers);
  }

  @Override
  public ResultData<T> parse(JsonParser jsonParser) throws IOException {
    ResultData<T> instance = new ResultData<T>();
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
  public void parseField(ResultData<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // The parser sits on data's first token, so T's mapper reads the whole value from there.
      instance.data = m1ClassJsonMapper.parse(jsonParser);
    } else if ("errorCode".equals(fieldName)) {
      // A missing errorCode keeps the int default 0, and a value that does not convert, e.g. "x",
      // reads as 0 too.
      instance.errorCode = jsonParser.getValueAsInt();
    } else if ("errorMsg".equals(fieldName)) {
      instance.errorMsg = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(ResultData<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.data != null) {
      jsonGenerator.writeFieldName("data");
      m1ClassJsonMapper.serialize(object.data, jsonGenerator, true);
    }
    // errorCode is always written, even when 0, while data and errorMsg are left out when null.
    jsonGenerator.writeNumberField("errorCode", object.errorCode);
    if (object.errorMsg != null) {
      jsonGenerator.writeStringField("errorMsg", object.errorMsg);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
