/*
 * Maps Designer to and from JSON. parse checks for an object and routes each key to parseField,
 * which sets one of seven fields. serialize writes the fields back under the same keys. String
 * fields are left out when null, while the int id is always written.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Designer$$JsonObjectMapper extends JsonMapper<Designer> {
  @Override
  public Designer parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.Designer instance = new com.bralerix.model.app.Designer();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input, such as JSON null, gives null instead of an instance.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over the nested content of keys parseField ignores. It also steps over known string
      // keys whose value turned out to be an object or array.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Designer instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cover".equals(fieldName)) {
      // getValueAsString returns the null default for JSON null and for object or array values, so
      // such inputs leave the field null.
      instance.cover = jsonParser.getValueAsString((String) null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString((String) null);
    } else if ("id".equals(fieldName)) {
      // Falls back to 0 when the value cannot be converted, which is also the value of an absent
      // id.
      instance.id = jsonParser.getValueAsInt();
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString((String) null);
    } else if ("link".equals(fieldName)) {
      instance.link = jsonParser.getValueAsString((String) null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(Designer object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.cover != null) {
      jsonGenerator.writeStringField("cover", object.cover);
    }

    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }

    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }

    // id has no null state, so 0 is written even when the source JSON never had an id.
    jsonGenerator.writeNumberField("id", object.id);
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }

    if (object.link != null) {
      jsonGenerator.writeStringField("link", object.link);
    }

    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
