/*
 * Reads a ThemeList from a JSON object whose "themeList" key holds an array of themes, and writes
 * it back the same way, each theme going through the Theme mapper. parse loops over the keys and
 * delegates each value to parseField, stepping over anything parseField does not consume.
 * serialize writes only the non-null themes.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ThemeList$$JsonObjectMapper extends JsonMapper<ThemeList> {
  private static final JsonMapper<Theme> THEME__JSONOBJECTMAPPER = LoganSquare.mapperFor(Theme.class);

  @Override
  public ThemeList parse(JsonParser jsonParser) throws IOException {
    ThemeList instance = new ThemeList();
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
  public void parseField(ThemeList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("themeList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Theme> collection = new ArrayList<Theme>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The Theme mapper returns null for an element that is not an object, so [{"key":"a"},
          // 3] gives a two-entry list whose second entry is null; serialize then writes only the
          // first.
          collection.add(THEME__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.themeList = collection;
      } else {
        // A JSON null or any other non-array value leaves the list null, and serialize then omits
        // the key.
        instance.themeList = null;
      }
    }
  }

  @Override
  public void serialize(ThemeList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Theme> themeListList = object.themeList;
    if (themeListList != null) {
      jsonGenerator.writeFieldName("themeList");
      jsonGenerator.writeStartArray();
      for (Theme element : themeListList) {
        if (element != null) {
          THEME__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
