/*
 * Gives LoganSquare a mapper for SearchDataWithTag, a class without fields, so a JSON answer can
 * be parsed into it without any of its content being read.
 */
package com.bralerix.model.keyboard.amazon;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.model.Empty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * No key is mapped: the Empty mapper skips the object, and a value that is not an object gives
 * null.
 */
public final class SearchDataWithTag$$JsonObjectMapper extends JsonMapper<SearchDataWithTag> {
  private static final JsonMapper<Empty> EMPTY__JSONOBJECTMAPPER = LoganSquare.mapperFor(Empty.class);

  @Override
  public SearchDataWithTag parse(JsonParser jsonParser) throws IOException {
    // The new instance is blank whatever keys the object had.
    return EMPTY__JSONOBJECTMAPPER.parse(jsonParser) != null ? new SearchDataWithTag() : null;
  }

  @Override
  public void parseField(SearchDataWithTag instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(SearchDataWithTag object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Writes {} when asked for a whole object; inside a caller's object it adds nothing.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
      jsonGenerator.writeEndObject();
    }
  }
}
