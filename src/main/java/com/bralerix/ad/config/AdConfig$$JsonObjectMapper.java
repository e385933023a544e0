/*
 * Converts the ad config to and from JSON with Jackson's streaming parser and generator, using the
 * keys o, s and v. parse steps through the object field by field and passes each value to
 * parseField, which fills the matching field and hands each element of the o array to the item
 * mapper. serialize writes the same keys back, and unknown keys are ignored on read.
 */
package com.bralerix.ad.config;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AdConfig$$JsonObjectMapper extends JsonMapper<AdConfig> {
  private static final JsonMapper<AdItemConfig> ITEM_CONFIG_MAPPER = LoganSquare.mapperFor(AdItemConfig.class);

  @Override
  public AdConfig parse(JsonParser jsonParser) throws IOException {
    AdConfig instance = new AdConfig();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Any non-object value is skipped whole and yields null, not an empty config.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value that parseField left unread, such as an object under an unknown key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AdConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("o".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AdItemConfig> itemList = new ArrayList<AdItemConfig>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AdItemConfig item = ITEM_CONFIG_MAPPER.parse(jsonParser);

          itemList.add(item);
        }
        instance.items = itemList;
      } else {
        // A non-array value, JSON null included, leaves the list null.
        instance.items = null;
      }
    } else if ("s".equals(fieldName)) {
      instance.sdkType = jsonParser.getValueAsInt();
    } else if ("v".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(AdConfig instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, into an object the caller has
    // already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<AdItemConfig> itemList = instance.items;
    if (itemList != null) {
      jsonGenerator.writeFieldName("o");
      jsonGenerator.writeStartArray();

      for (AdItemConfig item : itemList) {
        if (item != null) {
          ITEM_CONFIG_MAPPER.serialize(item, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeNumberField("s", instance.sdkType);
    jsonGenerator.writeNumberField("v", instance.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
