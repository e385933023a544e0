/*
 * Maps AppConfig to and from JSON with three nested objects: news_config, push_msg_config and
 * sticker_new_config, each handled by its own type's mapper. Parsing walks the keys of one object
 * and passes the parser to the matching nested mapper. Writing emits each non-null field under its
 * key.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AppConfig$$JsonObjectMapper extends JsonMapper<AppConfig> {
  /**
   * The three nested mappers are looked up once, when this class loads, and reused for every call.
   */
  private static final JsonMapper<AppConfig.PushMsgConfig> APPCONFIG_PUSHMSGCONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(AppConfig.PushMsgConfig.class);
  private static final JsonMapper<NewsConfig> NEWSCONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsConfig.class);
  private static final JsonMapper<com.bralerix.model.Sticker2.StickerGroup> COM_BRALERIX_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.bralerix.model.Sticker2.StickerGroup.class);

  @Override
  public AppConfig parse(JsonParser jsonParser) throws IOException {
    AppConfig instance = new AppConfig();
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
      // After a nested parse, the parser sits on that object's closing token, where this does
      // nothing; for unknown keys it skips the whole value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AppConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("news_config".equals(fieldName)) {
      // The nested mapper starts at the value's first token. A JSON null there parses to null, so
      // the field ends up null.
      instance.newsConfig = NEWSCONFIG__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("push_msg_config".equals(fieldName)) {
      instance.pushMsgConfig = APPCONFIG_PUSHMSGCONFIG__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("sticker_new_config".equals(fieldName)) {
      instance.stickerNewConfig = COM_BRALERIX_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(AppConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out, so a parsed config that lacked a key is written back without it
    // too.
    if (object.newsConfig != null) {
      jsonGenerator.writeFieldName("news_config");
      // true makes the nested mapper write its own braces after the field name.
      NEWSCONFIG__JSONOBJECTMAPPER.serialize(object.newsConfig, jsonGenerator, true);
    }
    if (object.pushMsgConfig != null) {
      jsonGenerator.writeFieldName("push_msg_config");
      APPCONFIG_PUSHMSGCONFIG__JSONOBJECTMAPPER.serialize(object.pushMsgConfig, jsonGenerator, true);
    }
    if (object.stickerNewConfig != null) {
      jsonGenerator.writeFieldName("sticker_new_config");
      COM_BRALERIX_MODEL_STICKER2_STICKERGROUP__JSONOBJECTMAPPER.serialize(object.stickerNewConfig, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
