/*
 * Converts SupportAppContent to and from JSON for LoganSquare, mapping snake_case keys such as
 * "cover_url" onto the model's fields. parse loops over an object's members and sends each one to
 * parseField, which matches it by name. serialize writes only the fields that are non-null, so a
 * missing value is left out and is never written as a JSON null.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SupportAppContent$$JsonObjectMapper extends JsonMapper<SupportAppContent> {
  @Override public SupportAppContent parse(JsonParser jsonParser) throws IOException {
    SupportAppContent instance = new SupportAppContent();
    // A fresh parser is advanced onto its first token. When this object is nested, the parser is
    // already on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, such as null, a string or an array, is skipped and gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array that parseField left unread, for example a value under a
      // key it does not know.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(SupportAppContent instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A key that matches none of these branches changes nothing.
    if ("cover_url".equals(fieldName)) {
      // getValueAsString(null) returns the text of scalars, so 5 becomes "5". It returns null for
      // JSON null, objects and arrays.
      instance.coverUrl = jsonParser.getValueAsString((String) null);
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString((String) null);
    } else if ("open_url".equals(fieldName)) {
      instance.openUrl = jsonParser.getValueAsString((String) null);
    } else if ("share_url".equals(fieldName)) {
      instance.shareUrl = jsonParser.getValueAsString((String) null);
    } else if ("type".equals(fieldName)) {
      instance.type = jsonParser.getValueAsString((String) null);
    }
  }

  @Override public void serialize(SupportAppContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Each field is written only when set. An instance with just key set serializes to
    // {"key":"..."}.
    if (object.coverUrl != null) {
      jsonGenerator.writeStringField("cover_url", object.coverUrl);
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.openUrl != null) {
      jsonGenerator.writeStringField("open_url", object.openUrl);
    }
    if (object.shareUrl != null) {
      jsonGenerator.writeStringField("share_url", object.shareUrl);
    }
    if (object.type != null) {
      jsonGenerator.writeStringField("type", object.type);
    }
    // Closes the object only when this call opened it. With false, the caller supplies the braces.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
