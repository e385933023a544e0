/*
 * Reads and writes a LayoutList, a JSON object whose layoutList key holds an array of LayoutItem
 * objects. parse visits each key, and parseField builds the list by handing every element to the
 * shared LayoutItem mapper. That mapper in turn reads each block's items through the Item mapper.
 * serialize walks the same chain downward.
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

public final class LayoutList$$JsonObjectMapper extends JsonMapper<LayoutList> {
  /**
   * Shared LayoutItem mapper, fetched once when the class loads.
   */
  private static final JsonMapper<LayoutItem> LAYOUTITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(LayoutItem.class);

  @Override
  public LayoutList parse(JsonParser jsonParser) throws IOException {
    LayoutList instance = new LayoutList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value is consumed and yields null, not an empty LayoutList.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value under an unknown key; after a handled array it is a no-op.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(LayoutList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("layoutList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<LayoutItem> collection = new ArrayList<LayoutItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is read by the LayoutItem mapper, which leaves the parser on that
          // element's END_OBJECT so the loop can advance. Non-object elements are added as null.
          collection.add(LAYOUTITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.layoutList = collection;
      } else {
        // A JSON null or any non-array value leaves layoutList null.
        instance.layoutList = null;
      }
    }
  }

  @Override
  public void serialize(LayoutList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      // Callers writing this inside another object pass false and manage the braces themselves.
      jsonGenerator.writeStartObject();
    }
    final List<LayoutItem> layoutListList = object.layoutList;
    if (layoutListList != null) {
      jsonGenerator.writeFieldName("layoutList");
      jsonGenerator.writeStartArray();
      for (LayoutItem element : layoutListList) {
        // Null blocks are dropped from the written array.
        if (element != null) {
          LAYOUTITEM__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
