/*
 * Converts Sticker2.RecommendGroup, whose only JSON key is stickers, to and from JSON. parseField
 * reads the stickers array by calling the Sticker2 mapper once per element, and serialize writes
 * the list back element by element through the same mapper. Any other key is skipped, and a value
 * that is not an object parses to null.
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

public final class Sticker2$RecommendGroup$$JsonObjectMapper extends JsonMapper<Sticker2.RecommendGroup> {
  /**
   * Sticker2 mapper fetched from LoganSquare when the class loads, used for every element in both
   * directions.
   */
  private static final JsonMapper<Sticker2> COM_QISI_MODEL_STICKER2__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.class);

  public Sticker2.RecommendGroup parse(JsonParser jsonParser) throws IOException {
    Sticker2.RecommendGroup instance = new Sticker2.RecommendGroup();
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

  public void parseField(Sticker2.RecommendGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stickers".equals(fieldName)) {
      // RecommendGroup has no initializer, so stickers stays null when the key is absent. A value
      // that is not an array also sets it to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Sticker2> list = new ArrayList<Sticker2>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The loop's nextToken lands on the element's first token, and the Sticker2 mapper
          // consumes everything up to that element's closing brace, so the next loop call reaches
          // the following element. A non-object element such as null is skipped and added as a
          // null entry.
          Sticker2 item = COM_QISI_MODEL_STICKER2__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
        instance.stickers = list;
      } else {
        instance.stickers = null;
      }
    }
  }

  public void serialize(Sticker2.RecommendGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<Sticker2> lstList = object.stickers;
    if (lstList != null) {
      jsonGenerator.writeFieldName("stickers");
      jsonGenerator.writeStartArray();
      for (Sticker2 lstItem : lstList) {
        // Null entries are left out, so the written array can be shorter than the list.
        if (lstItem != null) {
          COM_QISI_MODEL_STICKER2__JSONOBJECTMAPPER.serialize(lstItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
