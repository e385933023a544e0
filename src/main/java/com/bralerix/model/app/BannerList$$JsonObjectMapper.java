/*
 * Reads and writes a BannerList whose broadcast key holds an array of banners, passing each
 * element to the shared Banner mapper. Parsing walks the keys and skips unknown ones;
 * serialization writes the array only when the list is non-null.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BannerList$$JsonObjectMapper extends JsonMapper<BannerList> {
  private static final JsonMapper<Banner> COM_QISI_MODEL_APP_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);

  @Override
  public BannerList parse(JsonParser jsonParser) throws IOException {
    BannerList instance = new BannerList();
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
  public void parseField(BannerList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("broadcast".equals(fieldName)) {
      // A broadcast value that is not an array, such as null or an object, leaves bannerList null
      // rather than empty.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Banner> collection1 = new ArrayList<Banner>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element token goes to the Banner mapper, which returns null for any element that
          // is not an object; that null is still added, so [{...}, null] gives a two-item list
          // with a null second entry.
          Banner item1 = COM_QISI_MODEL_APP_BANNER__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.bannerList = collection1;
      } else {
        instance.bannerList = null;
      }
    }
  }

  @Override
  public void serialize(BannerList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Banner> lista = object.bannerList;
    if (lista != null) {
      jsonGenerator.writeFieldName("broadcast");
      jsonGenerator.writeStartArray();
      for (Banner banner1 : lista) {
        // Null entries are skipped on output, so a list parsed from [{...}, null] is written back
        // with one element.
        if (banner1 != null) {
          COM_QISI_MODEL_APP_BANNER__JSONOBJECTMAPPER.serialize(banner1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
