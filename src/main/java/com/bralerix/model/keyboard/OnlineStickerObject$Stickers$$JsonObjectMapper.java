/*
 * Reads and writes the wrapper object whose "stickers" key holds an array of sticker objects,
 * passing each element to the OnlineStickerObject mapper. Other keys are skipped when parsing.
 * serialize writes only the stickers array, and only when the list is non-null.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OnlineStickerObject$Stickers$$JsonObjectMapper extends JsonMapper<OnlineStickerObject.Stickers> {
  private static final JsonMapper<OnlineStickerObject> ONLINE_STICKER_OBJECT_MAPPER = LoganSquare.mapperFor(OnlineStickerObject.class);

  @Override
  public OnlineStickerObject.Stickers parse(JsonParser jsonParser) throws IOException {
    // The field initializer supplies an empty list, so an object with no "stickers" key parses to
    // an empty list.
    OnlineStickerObject.Stickers instance = new OnlineStickerObject.Stickers();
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
  public void parseField(OnlineStickerObject.Stickers instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stickers".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<OnlineStickerObject> stickerList = new ArrayList<OnlineStickerObject>();
        // nextToken moves onto each element's START_OBJECT, and the element mapper consumes up to
        // its END_OBJECT, so the next call lands on the next element or on END_ARRAY. A null or
        // scalar element makes that mapper return null, which is added to the list as a null
        // entry.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          OnlineStickerObject sticker;
          sticker = ONLINE_STICKER_OBJECT_MAPPER.parse(jsonParser);
          stickerList.add(sticker);
        }
        instance.stickers = stickerList;
      } else {
        // A "stickers" value that is not an array, such as null, sets the list to null.
        instance.stickers = null;
      }
    }
  }

  @Override
  public void serialize(OnlineStickerObject.Stickers object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<OnlineStickerObject> stickerList = object.stickers;
    if (stickerList != null) {
      jsonGenerator.writeFieldName("stickers");
      jsonGenerator.writeStartArray();
      for (OnlineStickerObject entry : stickerList) {
        OnlineStickerObject sticker = entry;
        // Null entries are skipped, so a list parsed from [{...}, null] is written back with one
        // element.
        if (sticker != null) {
          ONLINE_STICKER_OBJECT_MAPPER.serialize(sticker, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
