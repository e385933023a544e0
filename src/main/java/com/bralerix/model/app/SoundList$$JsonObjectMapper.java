/*
 * Reads and writes the object holding the sound array under the key soundList, handing each array
 * element in turn to the Sound mapper on the same parser.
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

public final class SoundList$$JsonObjectMapper extends JsonMapper<SoundList> {
  private static final JsonMapper<Sound> SOUND__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sound.class);

  @Override
  public SoundList parse(JsonParser jsonParser) throws IOException {
    SoundList instance = new SoundList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // On a non-object, e.g. a top-level array, skipChildren moves past the whole array before
      // null is returned.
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
  public void parseField(SoundList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("soundList".equals(fieldName)) {
      // A non-array value such as null or a string sets soundList to null, while [] gives an empty
      // list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Sound> collection = new ArrayList<Sound>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The Sound mapper ends on each element's closing brace, so nextToken reaches the next
          // element or the closing bracket; a null element is added as null.
          collection.add(SOUND__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.soundList = collection;
      } else {
        instance.soundList = null;
      }
    }
  }

  @Override
  public void serialize(SoundList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Sound> soundListList = object.soundList;
    if (soundListList != null) {
      jsonGenerator.writeFieldName("soundList");
      jsonGenerator.writeStartArray();
      for (Sound element : soundListList) {
        // Null entries in the list are skipped, so the written array can be shorter than the list.
        if (element != null) {
          SOUND__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
