/*
 * Reads and writes the sticker suggestion config as JSON. parse walks the top-level object and
 * hands each key to parseField, which fills tags and tags_after_send as String arrays, popupdelay
 * as an int and applications as a list built by the ApplicationInfo mapper; unknown keys are
 * skipped. serialize writes the same keys back, leaving out null arrays and null elements, so a
 * parsed config round-trips apart from null entries.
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

public final class ConfigSticker2$$JsonObjectMapper extends JsonMapper<ConfigSticker2> {
  /**
   * Looked up once and shared by every parse and serialize call for the applications entries.
   */
  private static final JsonMapper<ConfigSticker2.ApplicationInfo> CONFIGSTICKER2_APPLICATIONINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(ConfigSticker2.ApplicationInfo.class);

  @Override
  public ConfigSticker2 parse(JsonParser jsonParser) throws IOException {
    ConfigSticker2 instance = new ConfigSticker2();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or non-object value yields null rather than an empty config.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a whole unknown object or array value; after a handled array the parser is already
      // on END_ARRAY and this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ConfigSticker2 instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("applications".equals(fieldName)) {
      // A JSON null or any non-array value sets the list to null instead of leaving an earlier
      // value.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ConfigSticker2.ApplicationInfo> collection = new ArrayList<ConfigSticker2.ApplicationInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A non-object element is added as null, e.g. [{...}, null] gives a list of size 2 whose
          // second entry is null.
          collection.add(CONFIGSTICKER2_APPLICATIONINFO__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.applications = collection;
      } else {
        instance.applications = null;
      }
    } else if ("popupdelay".equals(fieldName)) {
      // A missing key leaves 0; a numeric string such as "1500" becomes 1500 and an unparsable one
      // becomes 0.
      instance.popupdelay = jsonParser.getValueAsInt();
    } else if ("tags".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(jsonParser.getValueAsString((String) null));
        }
        // The list is copied into an array sized to the element count, so [] gives a zero-length
        // array, which still passes isValidConfig, while a missing or null tags value gives null.
        instance.tags = collection.toArray(new String[collection.size()]);
      } else {
        instance.tags = null;
      }
    } else if ("tags_after_send".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(jsonParser.getValueAsString((String) null));
        }
        // Same array handling as tags, kept in its own field so each can be absent independently.
        instance.tags_after_send = collection.toArray(new String[collection.size()]);
      } else {
        instance.tags_after_send = null;
      }
    }
  }

  @Override
  public void serialize(ConfigSticker2 object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<ConfigSticker2.ApplicationInfo> applicationsList = object.applications;
    if (applicationsList != null) {
      jsonGenerator.writeFieldName("applications");
      jsonGenerator.writeStartArray();
      for (ConfigSticker2.ApplicationInfo element : applicationsList) {
        // Null entries produced during parsing are dropped, so a re-serialised list can be shorter
        // than the parsed one.
        if (element != null) {
          CONFIGSTICKER2_APPLICATIONINFO__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Always written, even when 0, because an int has no absent state.
    jsonGenerator.writeNumberField("popupdelay", object.popupdelay);
    final String[] tagsList = object.tags;
    if (tagsList != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (String element : tagsList) {
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final String[] tags_after_sendList = object.tags_after_send;
    if (tags_after_sendList != null) {
      jsonGenerator.writeFieldName("tags_after_send");
      jsonGenerator.writeStartArray();
      for (String element : tags_after_sendList) {
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
