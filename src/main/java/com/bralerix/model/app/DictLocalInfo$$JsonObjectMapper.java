/*
 * Converts a local dictionary record to and from JSON, mapping eight keys onto DictLocalInfo's
 * fields. parse walks one object and leaves the fields of absent keys at their defaults: 0 for
 * numbers and null for strings. serialize writes every numeric field and only the non-null
 * strings, in alphabetical key order.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DictLocalInfo$$JsonObjectMapper extends JsonMapper<DictLocalInfo> {
  @Override
  public DictLocalInfo parse(JsonParser jsonParser) throws IOException {
    DictLocalInfo instance = new DictLocalInfo();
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
  public void parseField(DictLocalInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys are matched exactly and case-sensitively, so an unknown key such as "Locale" is
    // skipped.
    if ("dict_type".equals(fieldName)) {
      instance.dictType = jsonParser.getValueAsInt();
    } else if ("engine_type".equals(fieldName)) {
      instance.engineType = jsonParser.getValueAsInt();
    } else if ("file_name".equals(fieldName)) {
      instance.fileName = jsonParser.getValueAsString((String) null);
    } else if ("is_ab_test_dict".equals(fieldName)) {
      // Read as an int, not a boolean: getValueAsInt turns a JSON true into 1 and false into 0.
      instance.isABTestDict = jsonParser.getValueAsInt();
    } else if ("locale".equals(fieldName)) {
      instance.locale = jsonParser.getValueAsString((String) null);
    } else if ("size".equals(fieldName)) {
      // Read as a long so that sizes above Integer.MAX_VALUE, e.g. 3000000000, keep their value.
      instance.size = jsonParser.getValueAsLong();
    } else if ("using_locale".equals(fieldName)) {
      instance.usingLocale = jsonParser.getValueAsString((String) null);
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(DictLocalInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Numeric fields have no unset marker, so zeros are written as 0 and read back the same way.
    jsonGenerator.writeNumberField("dict_type", object.dictType);
    jsonGenerator.writeNumberField("engine_type", object.engineType);
    if (object.fileName != null) {
      jsonGenerator.writeStringField("file_name", object.fileName);
    }
    jsonGenerator.writeNumberField("is_ab_test_dict", object.isABTestDict);
    if (object.locale != null) {
      jsonGenerator.writeStringField("locale", object.locale);
    }
    jsonGenerator.writeNumberField("size", object.size);
    if (object.usingLocale != null) {
      jsonGenerator.writeStringField("using_locale", object.usingLocale);
    }
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
