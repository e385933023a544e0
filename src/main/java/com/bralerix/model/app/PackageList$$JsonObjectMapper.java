/*
 * Turns a JSON value into a PackageList and back through LoganSquare with no field carried either
 * way; parsing lends the parser to the Empty mapper and keeps only whether it returned an object.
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
public final class PackageList$$JsonObjectMapper extends JsonMapper<PackageList> {
  /**
   * Fetched once when the class loads.
   */
  private static final JsonMapper<Empty> EMPTY__JSONOBJECTMAPPER = LoganSquare.mapperFor(Empty.class);

  @Override
  public PackageList parse(JsonParser jsonParser) throws IOException {
    // The parsed Empty is dropped; any non-null result gives a new blank PackageList.
    return EMPTY__JSONOBJECTMAPPER.parse(jsonParser) != null ? new PackageList() : null;
  }

  @Override
  public void parseField(PackageList instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(PackageList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
      jsonGenerator.writeEndObject();
    }
  }
}
