/*
 * Converts the SupportAppItem.Items wrapper to and from JSON. Its only member is the "apps" array.
 * Each array element is handed to the SupportAppItem mapper, which in turn handles that item's
 * nested content list. A whole payload like {"apps":[...]} is read by one call to parse here.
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

public final class SupportAppItem$Items$$JsonObjectMapper extends JsonMapper<SupportAppItem.Items> {
  /**
   * Looked up once when the class loads and reused for every element in both directions.
   */
  private static final JsonMapper<SupportAppItem> COM_QISI_MODEL_KEYBOARD_SUPPORTAPPITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(SupportAppItem.class);

  @Override public SupportAppItem.Items parse(JsonParser jsonParser) throws IOException {
    SupportAppItem.Items instance = new SupportAppItem.Items();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A payload that is not an object, for example a bare array, gives null rather than an empty
    // wrapper.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Any key other than "apps" is ignored by parseField, and its value is skipped here.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(SupportAppItem.Items instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("apps".equals(fieldName)) {
      // A non-array value, such as "apps": null, sets items to null. An empty array gives an empty
      // list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SupportAppItem> collection0 = new ArrayList<SupportAppItem>();
        // The item mapper returns null for an element that is not an object, and that null is
        // added to the list as is.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          SupportAppItem item1 = COM_QISI_MODEL_KEYBOARD_SUPPORTAPPITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection0.add(item1);
        }
        instance.items = collection0;
      } else {
        instance.items = null;
      }
    }
  }

  @Override public void serialize(SupportAppItem.Items object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<SupportAppItem> lslist0 = object.items;
    // A null list leaves "apps" out entirely, so the output is {}.
    if (lslist0 != null) {
      jsonGenerator.writeFieldName("apps");
      jsonGenerator.writeStartArray();
      for (SupportAppItem lslistItem0 : lslist0) {
        // Null items are skipped, so they do not survive a round trip.
        if (lslistItem0 != null) {
          COM_QISI_MODEL_KEYBOARD_SUPPORTAPPITEM__JSONOBJECTMAPPER.serialize(lslistItem0, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
