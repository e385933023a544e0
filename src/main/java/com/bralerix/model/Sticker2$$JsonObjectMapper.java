package com.bralerix.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps Sticker2 to and from JSON. The Image mapper is looked up once, when this class initializes,
 * and is shared by image and mp4.
 */
public final class Sticker2$$JsonObjectMapper extends JsonMapper<Sticker2> {
  private static final JsonMapper<Sticker2.Image> COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.Image.class);

  /**
   * The instance is built before anything is read, so every missing key keeps its constructor
   * default: cacheDelay 5000, popupDuration 3000, scaleType TYPE_FIXED, sourceType -1, tags empty.
   * Returns null, dropping that instance, unless c() gives START_OBJECT.
   */
  public Sticker2 parse(JsonParser jsonParser) throws IOException {
    Sticker2 instance = new Sticker2();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    if (jsonParser.c() != JsonToken.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  /**
   * Keys must match exactly, including case. Unknown keys change nothing, and source is never
   * read.
   */
  public void parseField(Sticker2 instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cache_delay".equals(fieldName)) {
      instance.cacheDelay = jsonParser.m();
    }
    else if ("image".equals(fieldName)) {
      instance.image = COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("key".equals(fieldName)) {
      instance.key = jsonParser.a((String) null);
    }
    else if ("mp4".equals(fieldName)) {
      instance.mp4 = COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("name".equals(fieldName)) {
      instance.name = jsonParser.a((String) null);
    }
    else if ("popup_duration".equals(fieldName)) {
      instance.popupDuration = jsonParser.m();
    }
    else if ("realPopDelay".equals(fieldName)) {
      instance.realPopDelay = jsonParser.m();
    }
    else if ("scale_type".equals(fieldName)) {
      instance.scaleType = jsonParser.m();
    }
    else if ("showType".equals(fieldName)) {
      instance.showType = jsonParser.m();
    }
    else if ("source_text".equals(fieldName)) {
      instance.sourceText = jsonParser.a((String) null);
    }
    else if ("source_type".equals(fieldName)) {
      instance.sourceType = jsonParser.m();
    }
    else if ("tags".equals(fieldName)) {
      // A non-array value sets tags to null, replacing the empty default. Null elements are kept
      // in the list.
      if (jsonParser.c() == JsonToken.START_ARRAY) {
        List<String> list = new ArrayList<String>();
        while (jsonParser.a() != JsonToken.END_ARRAY) {
          String item = jsonParser.a((String) null);
          list.add(item);
        }
        instance.tags = list;
      } else {
        instance.tags = null;
      }
    }
    else if ("type".equals(fieldName)) {
      instance.type = jsonParser.m();
    }
  }

  /**
   * Ints are always written, and strings and objects only when non-null. A null tags list is left
   * out, so parsing the output back gives an empty list instead of null.
   */
  public void serialize(Sticker2 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    jsonGenerator.a("cache_delay", object.cacheDelay);
    if (object.image != null) {
      jsonGenerator.a("image");
      COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.image, jsonGenerator, true);
    }
    if (object.key != null) {
      jsonGenerator.a("key", object.key);
    }
    if (object.mp4 != null) {
      jsonGenerator.a("mp4");
      COM_QISI_MODEL_STICKER2_IMAGE__JSONOBJECTMAPPER.serialize(object.mp4, jsonGenerator, true);
    }
    if (object.name != null) {
      jsonGenerator.a("name", object.name);
    }
    jsonGenerator.a("popup_duration", object.popupDuration);
    jsonGenerator.a("realPopDelay", object.realPopDelay);
    jsonGenerator.a("scale_type", object.scaleType);
    jsonGenerator.a("showType", object.showType);
    if (object.sourceText != null) {
      jsonGenerator.a("source_text", object.sourceText);
    }
    jsonGenerator.a("source_type", object.sourceType);

    List<String> lstList = object.tags;
    if (lstList != null) {
      jsonGenerator.a("tags");
      jsonGenerator.a();
      // Null tags are skipped, so ["a", null, "b"] is written as ["a", "b"].
      for (String lstItem : lstList) {
        if (lstItem != null) {
          jsonGenerator.b(lstItem);
        }
      }
      jsonGenerator.b();
    }

    jsonGenerator.a("type", object.type);
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
