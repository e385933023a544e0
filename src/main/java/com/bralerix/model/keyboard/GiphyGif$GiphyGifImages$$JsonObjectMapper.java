/*
 * Reads and writes the images object of a GiphyGif, keeping only its fixed_height_downsampled
 * entry and passing that entry's contents to the item mapper. Every other key in the JSON is
 * skipped when parsing and is therefore never written back.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GiphyGif$GiphyGifImages$$JsonObjectMapper extends JsonMapper<GiphyGif.GiphyGifImages> {
  private static final JsonMapper<GiphyGif.GiphyGifImagesItem> GIPHY_GIF_IMAGES_ITEM_MAPPER = LoganSquare.mapperFor(GiphyGif.GiphyGifImagesItem.class);

  @Override
  public GiphyGif.GiphyGifImages parse(JsonParser jsonParser) throws IOException {
    GiphyGif.GiphyGifImages instance = new GiphyGif.GiphyGifImages();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or a scalar where an object is expected returns null, which leaves
    // GiphyGif.images null.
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
  public void parseField(GiphyGif.GiphyGifImages instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fixed_height_downsampled".equals(fieldName)) {
      // The nested parse starts on the current START_OBJECT and returns on its matching
      // END_OBJECT, which leaves this loop ready to read the next field name.
      instance.fixedHeightDownsampled = GIPHY_GIF_IMAGES_ITEM_MAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(GiphyGif.GiphyGifImages object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A missing rendition writes no key at all, not a JSON null.
    if (object.fixedHeightDownsampled != null) {
      jsonGenerator.writeFieldName("fixed_height_downsampled");
      GIPHY_GIF_IMAGES_ITEM_MAPPER.serialize(object.fixedHeightDownsampled, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
