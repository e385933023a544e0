/*
 * Converts Sticker2 objects to and from JSON using Jackson streaming calls under LoganSquare's
 * JsonMapper contract. parse checks that the parser is on an object start, then for each field
 * reads the name, moves to its value, and passes both to parseField, which fills the matching
 * Sticker2 field. skipChildren then consumes any nested value that parseField left unread. The
 * image and mp4 values go to the shared Image mapper. serialize writes the same keys back, leaving
 * out null references but always writing every int field.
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

public final class Sticker2$$JsonObjectMapper extends JsonMapper<Sticker2> {
  /**
   * Fetched from LoganSquare once, when the class loads, and shared by parse and serialize for
   * both the image and mp4 keys.
   */
  private static final JsonMapper<Sticker2.Image> COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.Image.class);

  public Sticker2 parse(JsonParser jsonParser) throws IOException {
    Sticker2 instance = new Sticker2();
    // A fresh parser has no current token, so it is advanced once. When this is called for a
    // nested value, the parser already sits on that value and is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as null, a number or an array, is skipped together with
    // its children and yields null instead of a Sticker2.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // parseField may leave the parser on the start of an object or array under a key it ignored.
      // Skipping its children makes the next nextToken land on the following field name; for
      // scalar values this call does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Unknown keys fall through every branch and change nothing. Fields missing from the JSON keep
   * their initializer values, e.g. an object without popup_duration keeps 3000.
   */
  public void parseField(Sticker2 instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cache_delay".equals(fieldName)) {
      // getValueAsInt returns 0 for a value it cannot read as an int, so "cache_delay": null gives
      // 0 rather than the 5000 default.
      instance.cacheDelay = jsonParser.getValueAsInt();
    }
    else if ("image".equals(fieldName)) {
      instance.image = COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString((String) null);
    }
    else if ("mp4".equals(fieldName)) {
      instance.mp4 = COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    }
    else if ("popup_duration".equals(fieldName)) {
      instance.popupDuration = jsonParser.getValueAsInt();
    }
    else if ("realPopDelay".equals(fieldName)) {
      instance.realPopDelay = jsonParser.getValueAsInt();
    }
    else if ("scale_type".equals(fieldName)) {
      instance.scaleType = jsonParser.getValueAsInt();
    }
    else if ("showType".equals(fieldName)) {
      instance.showType = jsonParser.getValueAsInt();
    }
    else if ("source_text".equals(fieldName)) {
      instance.sourceText = jsonParser.getValueAsString((String) null);
    }
    else if ("source_type".equals(fieldName)) {
      instance.sourceType = jsonParser.getValueAsInt();
    }
    else if ("tags".equals(fieldName)) {
      // An array of strings becomes a new ArrayList, e.g. ["a","b"] gives two entries. Any other
      // value, including null, replaces the empty list made by the constructor with null. A null
      // element inside the array is added as a null entry.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item = jsonParser.getValueAsString((String) null);
          list.add(item);
        }
        instance.tags = list;
      } else {
        instance.tags = null;
      }
    }
    else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsInt();
    }
  }

  /**
   * Passing false for writeStartAndEnd lets a caller write these fields into an object it has
   * already opened. Nested images always pass true, so each gets its own braces.
   */
  public void serialize(Sticker2 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    jsonGenerator.writeNumberField("cache_delay", object.cacheDelay);
    if (object.image != null) {
      jsonGenerator.writeFieldName("image");
      COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.image, jsonGenerator, true);
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.mp4 != null) {
      jsonGenerator.writeFieldName("mp4");
      COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.mp4, jsonGenerator, true);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    jsonGenerator.writeNumberField("popup_duration", object.popupDuration);
    jsonGenerator.writeNumberField("realPopDelay", object.realPopDelay);
    jsonGenerator.writeNumberField("scale_type", object.scaleType);
    jsonGenerator.writeNumberField("showType", object.showType);
    if (object.sourceText != null) {
      jsonGenerator.writeStringField("source_text", object.sourceText);
    }
    jsonGenerator.writeNumberField("source_type", object.sourceType);

    List<String> lstList = object.tags;
    if (lstList != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (String lstItem : lstList) {
        // Null entries are dropped, so a list of "a" and null serializes as ["a"] and parses back
        // with a single element.
        if (lstItem != null) {
          jsonGenerator.writeString(lstItem);
        }
      }
      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeNumberField("type", object.type);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
