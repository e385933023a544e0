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
 * Maps a page of groups, where the JSON key "data" holds the stickers list. The StickerGroup
 * mapper is looked up once at class initialization.
 */
public final class Sticker2$Stickers$$JsonObjectMapper extends JsonMapper<Sticker2.Stickers> {
  private static final JsonMapper<Sticker2.StickerGroup> COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(Sticker2.StickerGroup.class);

  /**
   * Returns null unless c() gives START_OBJECT. Keys missing from an object leave page, size and
   * nextPage at 0 and stickers as an empty list.
   */
  public Sticker2.Stickers parse(JsonParser jsonParser) throws IOException {
    Sticker2.Stickers instance = new Sticker2.Stickers();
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

  public void parseField(Sticker2.Stickers instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("next_page".equals(fieldName)) {
      instance.nextPage = jsonParser.m();
    }
    else if ("page".equals(fieldName)) {
      instance.page = jsonParser.m();
    }
    else if ("size".equals(fieldName)) {
      instance.size = jsonParser.m();
    }
    else if ("data".equals(fieldName)) {
      // A non-array "data" value sets stickers to null, overriding the empty default. Groups the
      // StickerGroup mapper returns as null are still added.
      if (jsonParser.c() == JsonToken.START_ARRAY) {
        List<Sticker2.StickerGroup> list = new ArrayList<Sticker2.StickerGroup>();
        while (jsonParser.a() != JsonToken.END_ARRAY) {
          Sticker2.StickerGroup item = COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER.parse(jsonParser);
          list.add(item);
        }
        instance.stickers = list;
      } else {
        instance.stickers = null;
      }
    }
  }

  public void serialize(Sticker2.Stickers object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }

    // The paging ints are always written, even at 0, so after a round trip an absent key and 0
    // cannot be told apart.
    jsonGenerator.a("next_page", object.nextPage);
    jsonGenerator.a("page", object.page);
    jsonGenerator.a("size", object.size);

    List<Sticker2.StickerGroup> lstList = object.stickers;
    if (lstList != null) {
      jsonGenerator.a("data");
      jsonGenerator.a();
      for (Sticker2.StickerGroup lstItem : lstList) {
        // Null groups are dropped here, so the written "data" can be shorter than the list.
        if (lstItem != null) {
          COM_QISI_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER.serialize(lstItem, jsonGenerator, true);
        }
      }
      jsonGenerator.b();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
