/*
 * Reads and writes Sticker as a flat JSON object of eleven keys: two ints, one boolean and eight
 * strings, most in snake_case, plus key, which fills stickerKey. parse walks one object key by key
 * through parseField and skips unknown or nested values; serialize writes every key in
 * alphabetical order, always the ints and the boolean, and each string only when non-null. Because
 * has_download and local_path are written and read like the rest, JSON written here keeps a pack's
 * download state.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Sticker$$JsonObjectMapper extends JsonMapper<Sticker> {
  @Override
  public Sticker parse(JsonParser jsonParser) throws IOException {
    Sticker instance = new Sticker();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Non-object values, such as a null entry in a list, yield null instead of a blank Sticker.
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
  public void parseField(Sticker instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("channel_type".equals(fieldName)) {
      instance.channelType = jsonParser.getValueAsInt();
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString((String) null);
    } else if ("has_download".equals(fieldName)) {
      // Accepts true and false, and reads numbers as true when non-zero, e.g. 1 reads as true; a
      // missing key keeps false.
      instance.hasDownload = jsonParser.getValueAsBoolean();
    } else if ("hd_image".equals(fieldName)) {
      instance.hdImage = jsonParser.getValueAsString((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString((String) null);
    } else if ("id".equals(fieldName)) {
      // Same int reading as channel_type: a numeric string such as "7" gives 7, and null gives 0.
      instance.id = jsonParser.getValueAsInt();
    } else if ("jump_target".equals(fieldName)) {
      instance.jumpTarget = jsonParser.getValueAsString((String) null);
    } else if ("key".equals(fieldName)) {
      // The JSON key is key while the field is stickerKey, on which Sticker's equality rests.
      instance.stickerKey = jsonParser.getValueAsString((String) null);
    } else if ("local_path".equals(fieldName)) {
      instance.localPath = jsonParser.getValueAsString((String) null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    } else if ("zip_package".equals(fieldName)) {
      instance.zipPackage = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(Sticker object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // channel_type, has_download and id are written even at 0 or false, so parsing that output
    // back sets them explicitly.
    jsonGenerator.writeNumberField("channel_type", object.channelType);
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    jsonGenerator.writeBooleanField("has_download", object.hasDownload);
    if (object.hdImage != null) {
      jsonGenerator.writeStringField("hd_image", object.hdImage);
    }
    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    jsonGenerator.writeNumberField("id", object.id);
    if (object.jumpTarget != null) {
      jsonGenerator.writeStringField("jump_target", object.jumpTarget);
    }
    if (object.stickerKey != null) {
      jsonGenerator.writeStringField("key", object.stickerKey);
    }
    if (object.localPath != null) {
      jsonGenerator.writeStringField("local_path", object.localPath);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.zipPackage != null) {
      jsonGenerator.writeStringField("zip_package", object.zipPackage);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
