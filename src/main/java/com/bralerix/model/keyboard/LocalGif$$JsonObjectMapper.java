/*
 * Converts LocalGif to and from JSON. parse walks one object and parseField dispatches each key:
 * the two sizes are read as ints, the four URL fields as strings, and unknown keys are skipped.
 * serialize always writes gifSize and mp4Size, because primitives cannot be null, and writes each
 * string field only when it is non-null.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class LocalGif$$JsonObjectMapper extends JsonMapper<LocalGif> {

  @Override
  public LocalGif parse(JsonParser jsonParser) throws IOException {
    LocalGif instance = new LocalGif();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A non-object value returns null and leaves no partly filled LocalGif behind.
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
  public void parseField(LocalGif instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("gifSize".equals(fieldName)) {
      // getValueAsInt returns 0 for a JSON null, an object or a non-numeric string, and converts a
      // numeric string such as "512" to 512. A missing key keeps the field's default of 0.
      instance.gifSize = jsonParser.getValueAsInt();
    } else if ("gifSourceUrl".equals(fieldName)) {
      instance.gifSourceUrl = jsonParser.getValueAsString(null);
    } else if ("gifUrl".equals(fieldName)) {
      instance.gifUrl = jsonParser.getValueAsString(null);
    } else if ("mp4Size".equals(fieldName)) {
      instance.mp4Size = jsonParser.getValueAsInt();
    } else if ("mp4Url".equals(fieldName)) {
      instance.mp4Url = jsonParser.getValueAsString(null);
    } else if ("preViewUrl".equals(fieldName)) {
      instance.preViewUrl = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(LocalGif object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Written even when it is 0, so parsing this output always sets both size fields.
    jsonGenerator.writeNumberField("gifSize", object.gifSize);
    if (object.gifSourceUrl != null) {
      jsonGenerator.writeStringField("gifSourceUrl", object.gifSourceUrl);
    }
    if (object.gifUrl != null) {
      jsonGenerator.writeStringField("gifUrl", object.gifUrl);
    }
    jsonGenerator.writeNumberField("mp4Size", object.mp4Size);
    // A null URL omits its key, and parsing that output leaves the field null, so null values
    // survive a round trip.
    if (object.mp4Url != null) {
      jsonGenerator.writeStringField("mp4Url", object.mp4Url);
    }
    if (object.preViewUrl != null) {
      jsonGenerator.writeStringField("preViewUrl", object.preViewUrl);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
