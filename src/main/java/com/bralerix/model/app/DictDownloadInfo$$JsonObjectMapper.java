package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DictDownloadInfo$$JsonObjectMapper extends JsonMapper<DictDownloadInfo> {
  /**
   * Returns null when the value is not a JSON object. Keys absent from the input leave strings
   * null and numbers at 0.
   */
  @Override
  public DictDownloadInfo parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.DictDownloadInfo instance = new com.bralerix.model.app.DictDownloadInfo();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != JsonToken.START_OBJECT) {
      jsonParser.b();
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
  public void parseField(DictDownloadInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // "type" fills dictType, and "is_ab_test" fills isABTestDict as an int. size is the only long
    // field. Unknown keys are ignored.
    if ("check_value".equals(fieldName)) {
      instance.checkValue = jsonParser.a((String) null);
    } else if ("type".equals(fieldName)) {
      instance.dictType = jsonParser.m();
    } else if ("download_url".equals(fieldName)) {
      instance.downloadUrl = jsonParser.a((String) null);
    } else if ("engine_type".equals(fieldName)) {
      instance.engineType = jsonParser.m();
    } else if ("is_ab_test".equals(fieldName)) {
      instance.isABTestDict = jsonParser.m();
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.a((String) null);
    } else if ("size".equals(fieldName)) {
      instance.size = jsonParser.n();
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.m();
    }
  }

  /**
   * Null strings are left out, and all five numeric fields are always written. A missing numeric
   * key and an explicit 0 look alike after a round trip.
   */
  @Override
  public void serialize(DictDownloadInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    if (object.checkValue != null) {
      jsonGenerator.a("check_value", object.checkValue);
    }
    // The key written here must stay "type" to match parseField. The field name dictType is not
    // the key.
    jsonGenerator.a("type", object.dictType);
    if (object.downloadUrl != null) {
      jsonGenerator.a("download_url", object.downloadUrl);
    }
    jsonGenerator.a("engine_type", object.engineType);
    jsonGenerator.a("is_ab_test", object.isABTestDict);

    if (object.locale != null) {
      jsonGenerator.a("locale", object.locale);
    }
    jsonGenerator.a("size", object.size);
    jsonGenerator.a("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
