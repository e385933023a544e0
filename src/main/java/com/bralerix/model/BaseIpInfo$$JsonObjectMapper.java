/*
 * Reads and writes BaseIpInfo as a JSON object with the keys expired_date and ip_name; any other
 * key is skipped. A JSON value that is not an object parses to null instead of an instance.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BaseIpInfo$$JsonObjectMapper extends JsonMapper<BaseIpInfo> {
  @Override
  public BaseIpInfo parse(JsonParser jsonParser) throws IOException {
    BaseIpInfo instance = new BaseIpInfo();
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
      // After a key's value is handled, this skips the rest of it when it is an unknown object or
      // array, so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BaseIpInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("expired_date".equals(fieldName)) {
      // A value that cannot be read as a number leaves 0 here.
      instance.expiredDate = jsonParser.getValueAsLong();
    } else if ("ip_name".equals(fieldName)) {
      instance.ipName = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(BaseIpInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // expired_date is written even when it is 0, while a null ipName leaves ip_name out entirely.
    jsonGenerator.writeNumberField("expired_date", object.expiredDate);
    if (object.ipName != null) {
      jsonGenerator.writeStringField("ip_name", object.ipName);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
