/*
 * Maps StickerCategory to and from JSON, handling its own "preview" and "title" string fields and
 * passing everything else to the BaseCategory mapper. The instance and field loop live here, so
 * inherited fields land on the same object through parentObjectMapper.parseField. Serialization
 * writes preview, then title, then the parent's name, all inside one pair of braces. The
 * CategoriesList mapper calls parse once for each array element.
 */
package com.bralerix.model.keyboard.sticker;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class StickerCategory$$JsonObjectMapper extends JsonMapper<StickerCategory> {
  /**
   * Looked up once when the class loads and shared by parseField and serialize.
   */
  private static final JsonMapper<BaseCategory> parentObjectMapper = LoganSquare.mapperFor(BaseCategory.class);

  @Override
  public StickerCategory parse(JsonParser jsonParser) throws IOException {
    StickerCategory instance = new StickerCategory();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input gives null, so a JSON null inside the categories array becomes a null list
    // element.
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
  public void parseField(StickerCategory instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    } else {
      // Every other key, including "name" and unknown keys, goes to the parent mapper. The parent
      // ignores keys it does not know, which leaves the fields untouched.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(StickerCategory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
      throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    // Passing false keeps the parent from opening a second object, so the output is flat:
    // {"preview":..,"title":..,"name":..}.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
