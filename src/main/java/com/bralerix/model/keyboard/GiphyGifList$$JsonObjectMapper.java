/*
 * Maps a GiphyGifList to and from a JSON object whose "data" key holds an array of gifs, each
 * handled by the GiphyGif mapper held in a static field. The Java field is gifList, but the JSON
 * key stays "data" in both directions. parse hands each key's value to parseField and skips what
 * it leaves unread; serialize writes the array without null entries.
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

public final class GiphyGifList$$JsonObjectMapper extends JsonMapper<GiphyGifList> {
  private static final JsonMapper<GiphyGif> GIPHYGIF__JSONOBJECTMAPPER = LoganSquare.mapperFor(GiphyGif.class);

  @Override
  public GiphyGifList parse(JsonParser jsonParser) throws IOException {
    GiphyGifList instance = new GiphyGifList();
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
      // An unknown key's object or array value is jumped over here; a scalar value needs no skip,
      // and the next nextToken moves on to the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GiphyGifList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<GiphyGif> collection = new ArrayList<GiphyGif>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(GIPHYGIF__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.gifList = collection;
      } else {
        // Anything but an array under "data", JSON null included, leaves gifList null, so
        // serialize writes no "data" key.
        instance.gifList = null;
      }
    }
  }

  @Override
  public void serialize(GiphyGifList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<GiphyGif> gifListList = object.gifList;
    if (gifListList != null) {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeStartArray();
      for (GiphyGif element : gifListList) {
        if (element != null) {
          GIPHYGIF__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
