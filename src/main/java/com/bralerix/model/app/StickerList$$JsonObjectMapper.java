/*
 * Turns a JSON object into a StickerList and back, with "stickerList" as the only mapped key. Each
 * array element goes through the Sticker mapper, which is fetched once from LoganSquare and kept
 * in a static field. parse steps through the object's keys, hands each value to parseField and
 * skips whatever parseField leaves unread. serialize writes the list back without its null entries
 * and leaves out the key when the list is null.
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

public final class StickerList$$JsonObjectMapper extends JsonMapper<StickerList> {
  private static final JsonMapper<Sticker> STICKER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker.class);

  @Override
  public StickerList parse(JsonParser jsonParser) throws IOException {
    StickerList instance = new StickerList();
    // Advances a parser that has not read a token yet; when a parent mapper calls in, the parser
    // already sits on this object's start and is left there.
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
      // Jumps past an object or array that parseField did not read, such as an unknown key's
      // value; after a read array the parser is on its end, so nothing moves.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(StickerList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("stickerList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Sticker> collection = new ArrayList<Sticker>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(STICKER__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.stickerList = collection;
      } else {
        instance.stickerList = null;
      }
    }
  }

  @Override
  public void serialize(StickerList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Sticker> stickerListList = object.stickerList;
    if (stickerListList != null) {
      jsonGenerator.writeFieldName("stickerList");
      jsonGenerator.writeStartArray();
      for (Sticker element : stickerListList) {
        if (element != null) {
          STICKER__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
