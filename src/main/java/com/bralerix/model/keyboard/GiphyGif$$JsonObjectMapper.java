/*
 * Converts GiphyGif to and from JSON through Jackson's streaming API. parse walks the fields of
 * one object and passes each value to parseField, which stores id and type as strings and hands
 * images to the nested images mapper. serialize writes only the fields that are non-null and nests
 * images through that same mapper. Keys it does not know are skipped, and a JSON value that is not
 * an object parses to null instead of an instance.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GiphyGif$$JsonObjectMapper extends JsonMapper<GiphyGif> {
  /**
   * Looked up once from the LoganSquare registry and reused for every read and write of the images
   * sub-object.
   */
  private static final JsonMapper<GiphyGif.GiphyGifImages> GIPHY_GIF_IMAGES_MAPPER = LoganSquare.mapperFor(GiphyGif.GiphyGifImages.class);

  @Override
  public GiphyGif parse(JsonParser jsonParser) throws IOException {
    GiphyGif instance = new GiphyGif();
    // A fresh parser has no current token yet, so it is advanced once; a parser that an enclosing
    // mapper has already placed on START_OBJECT is left where it is.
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
      // skipChildren steps over any array or object that parseField did not consume, for example
      // an unknown nested key, so the next nextToken lands on the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GiphyGif instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("images".equals(fieldName)) {
      instance.images = GIPHY_GIF_IMAGES_MAPPER.parse(jsonParser);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GiphyGif object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    if (object.images != null) {
      jsonGenerator.writeFieldName("images");
      GIPHY_GIF_IMAGES_MAPPER.serialize(object.images, jsonGenerator, true);
    }
    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
