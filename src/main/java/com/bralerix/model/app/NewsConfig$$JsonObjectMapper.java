/*
 * Converts NewsConfig to and from JSON with Jackson streaming. parse steps through the object's
 * fields and passes each value to parseField, which fills the matching field and builds a string
 * list for pop_app_list. serialize reads check_interval, pop_duration and pop_app_list through the
 * getters, so defaults replace zero or missing values in the output. Unknown keys are skipped and
 * a non-object input yields null.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class NewsConfig$$JsonObjectMapper extends JsonMapper<NewsConfig> {
  @Override
  public NewsConfig parse(JsonParser jsonParser) throws IOException {
    NewsConfig instance = new NewsConfig();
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
  public void parseField(NewsConfig instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    if ("check_interval".equals(fieldName)) {
      instance.checkInterval = jsonParser.getValueAsLong();
    } else if ("pop_app_list".equals(fieldName)) {
      // A non-array value, including JSON null, leaves popAppList null, which makes isValidConfig
      // false and getPopAppList fall back to the default list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Array elements that are JSON null are stored as null entries.
          String item = jsonParser.getValueAsString((String) null);
          list.add(item);
        }
        instance.popAppList = list;
      } else {
        instance.popAppList = null;
      }
    } else if ("pop_duration".equals(fieldName)) {
      instance.popDuration = jsonParser.getValueAsLong();
    } else if ("word_engine_version".equals(fieldName)) {
      instance.wordEngineVersion = jsonParser.getValueAsInt();
    } else if ("word_file_url".equals(fieldName)) {
      instance.wordFileUrl = jsonParser.getValueAsString((String) null);
    } else if ("word_file_version".equals(fieldName)) {
      instance.wordFileVersion = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(NewsConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The getter writes 21600000 when checkInterval is 0, so a config parsed without this key
    // serializes with the default.
    jsonGenerator.writeNumberField("check_interval", object.getCheckInterval());
    List<String> popAppList = object.getPopAppList();
    if (popAppList != null) {
      jsonGenerator.writeFieldName("pop_app_list");
      jsonGenerator.writeStartArray();
      for (String packageName : popAppList) {
        // Null entries are dropped, so a list parsed from ["a", null] is written back as ["a"].
        if (packageName != null) {
          jsonGenerator.writeString(packageName);
        }
      }
      jsonGenerator.writeEndArray();
    }
    jsonGenerator.writeNumberField("pop_duration", object.getPopDuration());
    jsonGenerator.writeNumberField("word_engine_version", object.wordEngineVersion);
    // When wordFileUrl is null the key is omitted, not written as JSON null.
    if (object.wordFileUrl != null) {
      jsonGenerator.writeStringField("word_file_url", object.wordFileUrl);
    }
    jsonGenerator.writeNumberField("word_file_version", object.wordFileVersion);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
