/*
 * Reads and writes OnlineStickerObject JSON. parseField stores id, preview and source as strings
 * and index as an int. It reads small and large through the shared Image mapper and reads tags as
 * a list of strings, skipping unknown keys. serialize writes keys in alphabetical order and always
 * includes index. It leaves out null strings, null images and a null tag list.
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

public final class OnlineStickerObject$$JsonObjectMapper extends JsonMapper<OnlineStickerObject> {
  /**
   * The one Image mapper handles both small and large.
   */
  private static final JsonMapper<OnlineStickerObject.Image> IMAGE_MAPPER = LoganSquare.mapperFor(OnlineStickerObject.Image.class);

  @Override
  public OnlineStickerObject parse(JsonParser jsonParser) throws IOException {
    // The new instance starts with an empty tags list from its field initializer, so an object
    // with no "tags" key parses to an empty list, not null.
    OnlineStickerObject instance = new OnlineStickerObject();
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
  public void parseField(OnlineStickerObject instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsString(null);
    } else if ("index".equals(fieldName)) {
      // A null or non-numeric index becomes 0.
      instance.index = jsonParser.getValueAsInt();
    } else if ("large".equals(fieldName)) {
      instance.large = IMAGE_MAPPER.parse(jsonParser);
    } else if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString(null);
    } else if ("small".equals(fieldName)) {
      instance.small = IMAGE_MAPPER.parse(jsonParser);
    } else if ("source".equals(fieldName)) {
      instance.source = jsonParser.getValueAsString(null);
    } else if ("tags".equals(fieldName)) {
      // A "tags" value that is not an array, such as null or a string, replaces the default empty
      // list with null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> tagList = new ArrayList<String>();
        // Each element goes through getValueAsString, so ["cat", 3, null] becomes the entries
        // "cat", "3" and a null entry.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String tag;
          tag = jsonParser.getValueAsString(null);
          tagList.add(tag);
        }
        instance.tags = tagList;
      } else {
        instance.tags = null;
      }
    }
  }

  @Override
  public void serialize(OnlineStickerObject object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.id != null) {
      jsonGenerator.writeStringField("id", object.id);
    }
    jsonGenerator.writeNumberField("index", object.index);
    if (object.large != null) {
      jsonGenerator.writeFieldName("large");
      IMAGE_MAPPER.serialize(object.large, jsonGenerator, true);
    }
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (object.small != null) {
      jsonGenerator.writeFieldName("small");
      IMAGE_MAPPER.serialize(object.small, jsonGenerator, true);
    }
    if (object.source != null) {
      jsonGenerator.writeStringField("source", object.source);
    }

    // An empty list still writes "tags": [], while a null list writes no key.
    List<String> tagList = object.tags;
    if (tagList != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (String entry : tagList) {
        String tag = entry;
        // Null entries are dropped, so a list of "cat" and null is written as ["cat"].
        if (tag != null) {
          jsonGenerator.writeString(tag);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
