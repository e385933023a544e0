/*
 * Converts ConfigSticker2AfterSend to and from JSON, reading and writing a single "tags" string
 * array. parse checks that the input is an object and feeds each key to parseField, which ignores
 * every key except "tags". serialize writes the array only when the field is non-null.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ConfigSticker2AfterSend$$JsonObjectMapper extends JsonMapper<ConfigSticker2AfterSend> {
  @Override
  public ConfigSticker2AfterSend parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.ConfigSticker2AfterSend instance = new com.bralerix.model.app.ConfigSticker2AfterSend();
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
      // Skips the nested content of any unknown key, so the loop stays aligned on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ConfigSticker2AfterSend instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tags".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        // Elements are collected in a growable list because the length is unknown until END_ARRAY.
        // They are then copied into a String[] of exactly that size.
        List<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(jsonParser.getValueAsString((String) null));
        }
        instance.tags = collection.toArray(new String[collection.size()]);
      } else {
        // A non-array value such as JSON null yields null, which isValidConfig reports as invalid.
        instance.tags = null;
      }
    }
  }

  @Override
  public void serialize(ConfigSticker2AfterSend object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    String[] lslocaltags = object.tags;
    if (lslocaltags != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();

      for (String lslocaltagsElement: lslocaltags) {
        // Null elements are left out, so the written array can be shorter than the field.
        if (lslocaltagsElement != null) {
          jsonGenerator.writeString(lslocaltagsElement);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
