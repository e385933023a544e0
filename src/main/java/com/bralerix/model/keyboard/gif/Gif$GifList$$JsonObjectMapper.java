/*
 * Reads and writes Gif.GifList, a JSON object whose "resources" array holds gif objects parsed and
 * written by the Gif mapper. parse passes each key's value to parseField and skips whatever it
 * leaves, so keys other than "resources" are ignored. serialize writes the array back, omitting
 * null entries, and omits the key when the list is null.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Gif$GifList$$JsonObjectMapper extends JsonMapper<Gif.GifList> {
  private static final JsonMapper<Gif> GIF__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gif.class);

  @Override
  public Gif.GifList parse(JsonParser jsonParser) throws IOException {
    Gif.GifList instance = new Gif.GifList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Field names may arrive in any order; a repeated "resources" key replaces the earlier list.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Gif.GifList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("resources".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Gif> collection = new ArrayList<Gif>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is read by the Gif mapper, which returns null for a non-object element:
          // [{"id":1}, "x"] yields [Gif, null], and serialize later writes only the first.
          collection.add(GIF__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.resources = collection;
      } else {
        instance.resources = null;
      }
    }
  }

  @Override
  public void serialize(Gif.GifList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Gif> resourcesList = object.resources;
    if (resourcesList != null) {
      jsonGenerator.writeFieldName("resources");
      jsonGenerator.writeStartArray();
      for (Gif element : resourcesList) {
        if (element != null) {
          GIF__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
