/*
 * Reads and writes the emoji list answer, an object whose "emojiList" key holds an array of emoji
 * packs. parse walks the outer object and builds the list element by element through the shared
 * Emoji mapper. serialize writes the array back, leaving out the key when the list is null and
 * dropping null elements.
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

public final class EmojiList$$JsonObjectMapper extends JsonMapper<EmojiList> {
  private static final JsonMapper<Emoji> EMOJI__JSONOBJECTMAPPER = LoganSquare.mapperFor(Emoji.class);

  @Override
  public EmojiList parse(JsonParser jsonParser) throws IOException {
    EmojiList instance = new EmojiList();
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
  public void parseField(EmojiList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("emojiList".equals(fieldName)) {
      // A JSON null or non-array emojiList sets the list to null, not to an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Emoji> collection = new ArrayList<Emoji>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed in place; a non-object element, such as a stray number, adds a
          // null entry, so code reading the list may see nulls.
          collection.add(EMOJI__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.emojiList = collection;
      } else {
        instance.emojiList = null;
      }
    }
  }

  @Override
  public void serialize(EmojiList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Emoji> emojiListList = object.emojiList;
    if (emojiListList != null) {
      jsonGenerator.writeFieldName("emojiList");
      jsonGenerator.writeStartArray();
      // Because nulls are skipped here, [{...}, null] parses to two entries but is written back as
      // one.
      for (Emoji element : emojiListList) {
        if (element != null) {
          EMOJI__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
