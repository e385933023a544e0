/*
 * Lets LoganSquare read and write WordFile, a class with no fields, by checking only that the JSON
 * value is an object.
 */
package com.bralerix.model.app;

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
public final class WordFile$$JsonObjectMapper extends JsonMapper<WordFile> {
  private static final JsonMapper<Empty> EMPTY__JSONOBJECTMAPPER = LoganSquare.mapperFor(Empty.class);

  @Override
  public WordFile parse(JsonParser jsonParser) throws IOException {
    // The returned WordFile is always blank; nothing from the JSON is copied into it.
    return EMPTY__JSONOBJECTMAPPER.parse(jsonParser) != null ? new WordFile() : null;
  }

  @Override
  public void parseField(WordFile instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(WordFile object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false nothing is written, since there is no key to add to an object
    // the caller has opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
      jsonGenerator.writeEndObject();
    }
  }
}
