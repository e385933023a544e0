/*
 * Converts a Gif between Java and a JSON object with the keys "id", "preview", "source", "gif" and
 * "tiny_gif". The two renditions are nested objects, read and written by the shared Media mapper.
 * parse walks the keys, lets parseField set the matching field and skips unknown values. serialize
 * writes every non-null reference field and always writes id.
 */
package com.bralerix.model.keyboard.gif;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Gif$$JsonObjectMapper extends JsonMapper<Gif> {
  private static final JsonMapper<Gif.Media> GIF_MEDIA__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gif.Media.class);

  @Override
  public Gif parse(JsonParser jsonParser) throws IOException {
    Gif instance = new Gif();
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
  public void parseField(Gif instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("gif".equals(fieldName)) {
      // Both "gif" and "tiny_gif" use one static Media mapper; a value that is not an object, like
      // JSON null, leaves the rendition null.
      instance.gif = GIF_MEDIA__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("id".equals(fieldName)) {
      // getValueAsInt gives 12 for 12 or "12", truncates 12.7 to 12, and gives 0 for unreadable
      // text, null or an object.
      instance.id = jsonParser.getValueAsInt();
    } else if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString((String) null);
    } else if ("source".equals(fieldName)) {
      instance.source = jsonParser.getValueAsString((String) null);
    } else if ("tiny_gif".equals(fieldName)) {
      instance.tinyGif = GIF_MEDIA__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(Gif object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.gif != null) {
      jsonGenerator.writeFieldName("gif");
      GIF_MEDIA__JSONOBJECTMAPPER.serialize(object.gif, jsonGenerator, true);
    }
    // id is a primitive, so it is written even when unset, as 0.
    jsonGenerator.writeNumberField("id", object.id);
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (object.source != null) {
      jsonGenerator.writeStringField("source", object.source);
    }
    if (object.tinyGif != null) {
      jsonGenerator.writeFieldName("tiny_gif");
      GIF_MEDIA__JSONOBJECTMAPPER.serialize(object.tinyGif, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
