/*
 * Maps one image rendition object to GiphyGifImagesItem and back, holding height, size, url and
 * width as strings. Parsing fills only those four keys and skips any others. Serializing writes
 * each of them only when it is non-null, in alphabetical key order.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GiphyGif$GiphyGifImagesItem$$JsonObjectMapper extends JsonMapper<GiphyGif.GiphyGifImagesItem> {

  @Override
  public GiphyGif.GiphyGifImagesItem parse(JsonParser jsonParser) throws IOException {
    GiphyGif.GiphyGifImagesItem instance = new GiphyGif.GiphyGifImagesItem();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // An item given as null or as a scalar yields null, so GiphyGifImages.fixedHeightDownsampled
    // stays null.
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
  public void parseField(GiphyGif.GiphyGifImagesItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("height".equals(fieldName)) {
      // getValueAsString(null) turns numeric tokens into their text, so "height": 200 and
      // "height": "200" both store "200". A JSON null or an object value stores null.
      instance.height = jsonParser.getValueAsString(null);
    } else if ("size".equals(fieldName)) {
      instance.size = jsonParser.getValueAsString(null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString(null);
    } else if ("width".equals(fieldName)) {
      instance.width = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GiphyGif.GiphyGifImagesItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Values are always written as JSON strings, so an input of 200 comes back out as "200".
    if (object.height != null) {
      jsonGenerator.writeStringField("height", object.height);
    }
    if (object.size != null) {
      jsonGenerator.writeStringField("size", object.size);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    if (object.width != null) {
      jsonGenerator.writeStringField("width", object.width);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
