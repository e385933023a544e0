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
public final class MemeImage$$JsonObjectMapper extends JsonMapper<MemeImage> {
  private static final JsonMapper<Empty> EMPTY__JSONOBJECTMAPPER = LoganSquare.mapperFor(Empty.class);

  @Override
  public MemeImage parse(JsonParser jsonParser) throws IOException {
    return EMPTY__JSONOBJECTMAPPER.parse(jsonParser) != null ? new MemeImage() : null;
  }

  @Override
  public void parseField(MemeImage instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(MemeImage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
      jsonGenerator.writeEndObject();
    }
  }
}
