/*
 * Converts NavigationConfig to and from JSON with Jackson streaming. parse walks the object's
 * fields and hands each value to parseField, which copies the six known integer keys into the
 * instance; serialize writes all six back under the same keys. Unknown keys are ignored.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class NavigationConfig$$JsonObjectMapper extends JsonMapper<NavigationConfig> {
  @Override
  public NavigationConfig parse(JsonParser jsonParser) throws IOException {
    NavigationConfig instance = new NavigationConfig();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any top-level value other than an object is skipped whole and reported as null, so callers
    // must handle a null result.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, which is the token parseField reads.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps past an object or array value that parseField did not consume, such as an unknown
      // nested key; for scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NavigationConfig instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    // getValueAsInt returns 0 for values it cannot convert, such as JSON null, overwriting the
    // MIN_VALUE default.
    if ("local_weight_base".equals(fieldName)) {
      instance.localWeightBase = jsonParser.getValueAsInt();
    } else if ("local_weight_base_offset".equals(fieldName)) {
      instance.localWeightBaseOffset = jsonParser.getValueAsInt();
    } else if ("local_weight_ratio".equals(fieldName)) {
      instance.localWeightRatio = jsonParser.getValueAsInt();
    } else if ("max_size".equals(fieldName)) {
      instance.maxSize = jsonParser.getValueAsInt();
    } else if ("online_weight_ratio".equals(fieldName)) {
      instance.onlineWeightRatio = jsonParser.getValueAsInt();
    } else if ("weight_ratio".equals(fieldName)) {
      instance.weightRadio = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(NavigationConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Every field is written even if unset, so an absent key comes back out as -2147483648.
    jsonGenerator.writeNumberField("local_weight_base", object.localWeightBase);
    jsonGenerator.writeNumberField("local_weight_base_offset", object.localWeightBaseOffset);
    jsonGenerator.writeNumberField("local_weight_ratio", object.localWeightRatio);
    jsonGenerator.writeNumberField("max_size", object.maxSize);
    jsonGenerator.writeNumberField("online_weight_ratio", object.onlineWeightRatio);
    jsonGenerator.writeNumberField("weight_ratio", object.weightRadio);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
