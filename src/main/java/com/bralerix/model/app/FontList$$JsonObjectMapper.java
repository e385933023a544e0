/*
 * Reads and writes a FontList as a JSON object with one known key, fontList, which holds an array
 * of Item objects. parse walks the object key by key and hands each value to parseField.
 * parseField builds the array by passing every element to the shared Item mapper. serialize does
 * the reverse through that same mapper, and any other key is passed over without effect.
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

public final class FontList$$JsonObjectMapper extends JsonMapper<FontList> {
  /**
   * Looked up once when the class loads, then shared by parsing and writing.
   */
  private static final JsonMapper<Item> ITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(Item.class);

  @Override
  public FontList parse(JsonParser jsonParser) throws IOException {
    FontList instance = new FontList();
    // A fresh parser has no current token yet, so it is moved onto the first one. When this is
    // called for an array element, the parser already sits on that element's token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A non-object value such as null or an array is consumed whole and yields null, not an
      // empty FontList.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over a nested value that parseField ignored, so the next nextToken reaches the
      // following key. After a handled array the parser sits on END_ARRAY, and this call does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FontList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fontList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Item> collection = new ArrayList<Item>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object comes back null and is still added, so [{...}, null]
          // gives a list of two with a null second entry.
          collection.add(ITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.fontList = collection;
      } else {
        // A JSON null or any other non-array value leaves the list null.
        instance.fontList = null;
      }
    }
  }

  @Override
  public void serialize(FontList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, so a caller can place them inside
    // an object it opened itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Item> fontListList = object.fontList;
    if (fontListList != null) {
      jsonGenerator.writeFieldName("fontList");
      jsonGenerator.writeStartArray();
      for (Item element : fontListList) {
        // Null entries are left out, so a list [a, null] is written as a one-element array.
        if (element != null) {
          ITEM__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
