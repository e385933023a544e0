/*
 * Converts Sticker2.StickerGroup to and from JSON. parseField copies the string fields directly,
 * hands author to the Author mapper and hands each stickers element to the Sticker2 mapper; both
 * mappers are held in static fields. serialize mirrors this, writing each key only for non-null
 * values and nesting full objects for author and for every non-null sticker. Because icon_big is
 * written from getIconBig, a group with an empty iconBig writes icon under that key. Parsing that
 * output then gives iconBig equal to icon.
 */
package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Sticker2$StickerGroup$$JsonObjectMapper extends JsonMapper<Sticker2.StickerGroup> {
  /**
   * Sticker2 mapper used for each element of the stickers array, both when reading and when
   * writing.
   */
  private static final JsonMapper<Sticker2> COM_QISI_MODEL_STICKER2__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.class);

  /**
   * Author mapper used for the nested author object in both directions.
   */
  private static final JsonMapper<Sticker2.Author> COM_QISI_MODEL_STICKER2_AUTHOR__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.Author.class);

  public Sticker2.StickerGroup parse(JsonParser jsonParser) throws IOException {
    Sticker2.StickerGroup instance = new Sticker2.StickerGroup();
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

  public void parseField(Sticker2.StickerGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("author".equals(fieldName)) {
      // A non-object author value, such as null, makes the Author mapper return null, which clears
      // the field.
      instance.author = COM_QISI_MODEL_STICKER2_AUTHOR__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString((String) null);
    }
    else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString((String) null);
    }
    else if ("icon_big".equals(fieldName)) {
      instance.iconBig = jsonParser.getValueAsString((String) null);
    }
    else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString((String) null);
    }
    else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    }
    else if ("stickers".equals(fieldName)) {
      // The constructor starts stickers as an empty list, and it stays empty when the key is
      // absent. An array value replaces it with a fresh list, and any other value replaces it with
      // null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<Sticker2> list = new ArrayList<Sticker2>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is read in place and consumed up to its closing brace. A non-object
          // element becomes a null entry.
          Sticker2 item = COM_QISI_MODEL_STICKER2__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
        instance.stickers = list;
      } else {
        instance.stickers = null;
      }
    }
  }

  public void serialize(Sticker2.StickerGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.author != null) {
      jsonGenerator.writeFieldName("author");
      COM_QISI_MODEL_STICKER2_AUTHOR__JSONOBJECTMAPPER.serialize(object.author, jsonGenerator, true);
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    // For example, with iconBig null and icon "a.png", this writes "icon_big":"a.png"; with both
    // null, the key is omitted.
    if (object.getIconBig() != null) {
      jsonGenerator.writeStringField("icon_big", object.getIconBig());
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }

    List<Sticker2> lstList = object.stickers;
    if (lstList != null) {
      jsonGenerator.writeFieldName("stickers");
      jsonGenerator.writeStartArray();
      for (Sticker2 lstItem : lstList) {
        if (lstItem != null) {
          COM_QISI_MODEL_STICKER2__JSONOBJECTMAPPER.serialize(lstItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
