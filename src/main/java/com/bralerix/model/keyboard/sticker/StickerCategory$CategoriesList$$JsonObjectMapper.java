/*
 * Reads and writes the CategoriesList wrapper, whose one field "categories" is a JSON array of
 * StickerCategory objects. parseField builds a new ArrayList by handing the parser, already on
 * each element's first token, to the StickerCategory mapper. serialize writes the array back by
 * calling that mapper with braces on. Keys other than "categories" are skipped by the parse loop.
 */
package com.bralerix.model.keyboard.sticker;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StickerCategory$CategoriesList$$JsonObjectMapper extends JsonMapper<StickerCategory.CategoriesList> {
  /**
   * Shared StickerCategory mapper, resolved once at class load.
   */
  private static final JsonMapper<StickerCategory> COM_QISI_MODEL_KEYBOARD_STICKER_STICKERCATEGORY__JSONOBJECTMAPPER = LoganSquare.mapperFor(StickerCategory.class);

  @Override
  public StickerCategory.CategoriesList parse(JsonParser jsonParser) throws IOException {
    StickerCategory.CategoriesList instance = new StickerCategory.CategoriesList();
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
  public void parseField(StickerCategory.CategoriesList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("categories".equals(fieldName)) {
      // A non-array value such as null or a string sets categories to null, replacing the empty
      // list the instance started with.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<StickerCategory> collection1 = new ArrayList<StickerCategory>();
        // nextToken moves onto each element's first token, so the element mapper sees a current
        // token and does not advance again. It finishes on that element's END_OBJECT, so the next
        // call here reaches the following element or END_ARRAY.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          StickerCategory instance1 = COM_QISI_MODEL_KEYBOARD_STICKER_STICKERCATEGORY__JSONOBJECTMAPPER.parse(jsonParser);
          // Null results from non-object elements are kept, so [{..}, null] yields a list of two
          // whose second entry is null.
          collection1.add(instance1);
        }
        // The parsed list replaces whatever list the instance held before.
        instance.categories = collection1;
      } else {
        instance.categories = null;
      }
    }
  }

  @Override
  public void serialize(StickerCategory.CategoriesList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<StickerCategory> lcategories = object.categories;
    // A null list writes no "categories" key at all, while an empty list writes "categories":[].
    if (lcategories != null) {
      jsonGenerator.writeFieldName("categories");
      jsonGenerator.writeStartArray();
      for (StickerCategory element : lcategories) {
        // Null elements are dropped, so a list read from [{..}, null] is written back with one
        // element.
        if (element != null) {
          COM_QISI_MODEL_KEYBOARD_STICKER_STICKERCATEGORY__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
