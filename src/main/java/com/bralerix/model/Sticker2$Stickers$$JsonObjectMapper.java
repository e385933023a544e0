/*
 * Converts Sticker2.Stickers to and from JSON: a list of sticker groups plus page, size and
 * next_page counters. parseField reads the three counters as ints and parses the data array
 * element by element with the StickerGroup mapper into the stickers field. serialize writes the
 * three ints every time and writes data only when the list is non-null. A value that is not an
 * object parses to null.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker2$Stickers$$JsonObjectMapper extends JsonMapper<Sticker2.Stickers> {
  /**
   * StickerGroup mapper used for each data element, both when parsing and when writing.
   */
  private static final JsonMapper<Sticker2.StickerGroup> COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.StickerGroup.class);

  public Sticker2.Stickers parse(JsonParser jsonParser) throws IOException {
    Sticker2.Stickers instance = new Sticker2.Stickers();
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

  public void parseField(Sticker2.Stickers instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("next_page".equals(fieldName)) {
      // With no initializer, page, size and next_page are 0 when absent and also 0 when their
      // values are not numeric.
      instance.nextPage = jsonParser.getValueAsInt();
    }
    else if ("page".equals(fieldName)) {
      instance.page = jsonParser.getValueAsInt();
    }
    else if ("size".equals(fieldName)) {
      instance.size = jsonParser.getValueAsInt();
    }
    else if ("data".equals(fieldName)) {
      // An absent data key leaves the initial empty list. A null or non-array value replaces that
      // list with null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Sticker2.StickerGroup> list = new ArrayList<Sticker2.StickerGroup>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A null or non-object element makes the StickerGroup mapper return null, which is added
          // as a null entry.
          Sticker2.StickerGroup item = COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
        instance.stickers = list;
      } else {
        instance.stickers = null;
      }
    }
  }

  public void serialize(Sticker2.Stickers object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    jsonGenerator.writeNumberField("next_page", object.nextPage);
    jsonGenerator.writeNumberField("page", object.page);
    jsonGenerator.writeNumberField("size", object.size);

    List<Sticker2.StickerGroup> lstList = object.stickers;
    if (lstList != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();
      for (Sticker2.StickerGroup lstItem : lstList) {
        // Null groups are left out of the written data array.
        if (lstItem != null) {
          COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER.serialize(lstItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
