/*
 * Converts the dictionary-check answer between JSON and DictDownloadData. parse loops over the
 * top-level keys, reads need_down as an int and to_down_locale as a string, and delegates
 * dict_info to the shared DictDownloadInfo mapper, which reads the nested object in place.
 * serialize always writes need_down and writes the other two only when set.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DictDownloadData$$JsonObjectMapper extends JsonMapper<DictDownloadData> {
  private static final JsonMapper<DictDownloadInfo> DICTDOWNLOADINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(DictDownloadInfo.class);

  @Override
  public DictDownloadData parse(JsonParser jsonParser) throws IOException {
    DictDownloadData instance = new DictDownloadData();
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
      // When parseField delegates dict_info, the nested mapper consumes the object up to its
      // END_OBJECT, so the following skipChildren does nothing.
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DictDownloadData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("dict_info".equals(fieldName)) {
      // A JSON null or non-object dict_info gives null, so dictInfo can be null even when needDown
      // is 1.
      instance.dictInfo = DICTDOWNLOADINFO__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("need_down".equals(fieldName)) {
      // A missing key leaves 0; a string such as "1" is parsed to 1.
      instance.needDown = jsonParser.getValueAsInt();
    } else if ("to_down_locale".equals(fieldName)) {
      instance.toDownLocale = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(DictDownloadData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.dictInfo != null) {
      jsonGenerator.writeFieldName("dict_info");
      // true makes the nested mapper write its own braces, since only the field name was written
      // here.
      DICTDOWNLOADINFO__JSONOBJECTMAPPER.serialize(object.dictInfo, jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("need_down", object.needDown);
    if (object.toDownLocale != null) {
      jsonGenerator.writeStringField("to_down_locale", object.toDownLocale);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
