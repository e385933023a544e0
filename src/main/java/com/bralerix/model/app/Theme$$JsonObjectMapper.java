/*
 * Maps a Theme to and from a JSON object with the snake-case keys "download_url" and "pkg_name"
 * next to the plain ones, and an "author" object handled by the Designer mapper. parse reads the
 * object key by key and lets parseField fill the matching field, ignoring keys it does not know.
 * serialize writes every non-null field, with the author as a nested object. Keys may come in any
 * order, and a repeated key keeps its last value.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Theme$$JsonObjectMapper extends JsonMapper<Theme> {
  private static final JsonMapper<Designer> DESIGNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Designer.class);

  @Override
  public Theme parse(JsonParser jsonParser) throws IOException {
    Theme instance = new Theme();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as a string or an array, yields null instead of a
    // Theme; skipChildren moves past an array so the caller's parser stays in step.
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
  public void parseField(Theme instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("author".equals(fieldName)) {
      instance.author = DESIGNER__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("download_url".equals(fieldName)) {
      // Jackson's getValueAsString returns the text of a string, number or boolean, and the null
      // default for JSON null, objects and arrays, so "download_url": 5 gives "5".
      instance.downloadUrl = jsonParser.getValueAsString((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString((String) null);
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString((String) null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    } else if ("pkg_name".equals(fieldName)) {
      instance.pkgName = jsonParser.getValueAsString((String) null);
    } else if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(Theme object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as JSON null, so parsing the output leaves them
    // null again.
    if (object.author != null) {
      jsonGenerator.writeFieldName("author");
      DESIGNER__JSONOBJECTMAPPER.serialize(object.author, jsonGenerator, true);
    }
    if (object.downloadUrl != null) {
      jsonGenerator.writeStringField("download_url", object.downloadUrl);
    }
    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.pkgName != null) {
      jsonGenerator.writeStringField("pkg_name", object.pkgName);
    }
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
