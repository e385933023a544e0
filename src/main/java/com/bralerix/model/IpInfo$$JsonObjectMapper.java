/*
 * Reads and writes IpInfo as JSON. Only the object braces and the loop over keys are handled here,
 * and a value that is not an object parses to null.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * IpInfo has no keys of its own: every key goes to the BaseIpInfo mapper.
 */
public final class IpInfo$$JsonObjectMapper extends JsonMapper<IpInfo> {
  /**
   * Looked up once when the class loads and shared by every parse and serialize call.
   */
  private static final JsonMapper<BaseIpInfo> parentObjectMapper = LoganSquare.mapperFor(BaseIpInfo.class);

  @Override
  public IpInfo parse(JsonParser jsonParser) throws IOException {
    IpInfo instance = new IpInfo();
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
  public void parseField(IpInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // The parent mapper fills this IpInfo's inherited ipName and expiredDate, since an IpInfo is a
    // BaseIpInfo.
    parentObjectMapper.parseField(instance, fieldName, jsonParser);
  }

  @Override
  public void serialize(IpInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // false makes the parent write only its fields into the object opened above; true would open a
    // second object with no key in front of it.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
