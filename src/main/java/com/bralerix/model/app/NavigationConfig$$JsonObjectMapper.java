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
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != JsonToken.START_OBJECT) {
      jsonParser.b();
      // Returns null, not an instance left at Integer.MIN_VALUE, whenever the token checked here
      // is not START_OBJECT. Callers must handle null.
      return null;
    }
    while (jsonParser.a() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(NavigationConfig instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    // A key with no branch here leaves the instance unchanged, so unknown fields in the input are
    // tolerated.
    if ("local_weight_base".equals(fieldName)) {
      instance.localWeightBase = jsonParser.m();
    } else if ("local_weight_base_offset".equals(fieldName)) {
      instance.localWeightBaseOffset = jsonParser.m();
    } else if ("local_weight_ratio".equals(fieldName)) {
      instance.localWeightRatio = jsonParser.m();
    } else if ("max_size".equals(fieldName)) {
      instance.maxSize = jsonParser.m();
    } else if ("online_weight_ratio".equals(fieldName)) {
      instance.onlineWeightRatio = jsonParser.m();
    } else if ("weight_ratio".equals(fieldName)) {
      instance.weightRadio = jsonParser.m();
    }
  }

  @Override
  public void serialize(NavigationConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // Raw fields are written as they stand, including the Integer.MIN_VALUE markers for unset
    // values. No defaults are substituted here.
    jsonGenerator.a("local_weight_base", object.localWeightBase);
    jsonGenerator.a("local_weight_base_offset", object.localWeightBaseOffset);
    jsonGenerator.a("local_weight_ratio", object.localWeightRatio);
    jsonGenerator.a("max_size", object.maxSize);
    jsonGenerator.a("online_weight_ratio", object.onlineWeightRatio);
    jsonGenerator.a("weight_ratio", object.weightRadio);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
