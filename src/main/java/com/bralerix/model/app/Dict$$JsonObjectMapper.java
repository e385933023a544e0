/*
 * Maps Dict to and from JSON. parse requires an object and passes each key to parseField, which
 * fills one of five fields. serialize writes them back under the same keys, with "download_url"
 * for downloadUrl. Null strings are left out, and the int version is always written.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Dict$$JsonObjectMapper extends JsonMapper<Dict> {
  @Override
  public Dict parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.Dict instance = new com.bralerix.model.app.Dict();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input, such as JSON null, is skipped and gives null.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested value of unknown keys, or of a known key whose value was an object or
      // array, before the next field name is read.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Dict instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("download_url".equals(fieldName)) {
      // A JSON null, object or array value gives the null default here.
      instance.downloadUrl = jsonParser.getValueAsString((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString((String) null);
    } else if ("language".equals(fieldName)) {
      instance.language = jsonParser.getValueAsString((String) null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    } else if ("version".equals(fieldName)) {
      // Becomes 0 when the value cannot be converted, the same as when the key is absent.
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(Dict object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.downloadUrl != null) {
      jsonGenerator.writeStringField("download_url", object.downloadUrl);
    }

    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }

    if (object.language != null) {
      jsonGenerator.writeStringField("language", object.language);
    }

    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }

    // version is primitive, so it is written even when 0.
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
