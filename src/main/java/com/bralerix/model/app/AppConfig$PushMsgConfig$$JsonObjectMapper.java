/*
 * Reads and writes AppConfig.PushMsgConfig as a flat JSON object holding two intervals, a locale
 * string and a fetch flag. Unknown keys are skipped, and a value that is not an object parses to
 * null.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AppConfig$PushMsgConfig$$JsonObjectMapper extends JsonMapper<AppConfig.PushMsgConfig> {
  @Override
  public AppConfig.PushMsgConfig parse(JsonParser jsonParser) throws IOException {
    AppConfig.PushMsgConfig instance = new AppConfig.PushMsgConfig();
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
  public void parseField(AppConfig.PushMsgConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fetch_interval".equals(fieldName)) {
      // Both intervals are read as longs; a value that cannot be read as a number leaves 0.
      instance.fetchInterval = jsonParser.getValueAsLong();
    } else if ("interval_after_success".equals(fieldName)) {
      instance.intervalAfterSuccess = jsonParser.getValueAsLong();
    } else if ("pull_strategy_locales".equals(fieldName)) {
      // A JSON null, object or array leaves pullStrategyLocales null, while a number is kept as
      // its text.
      instance.pullStrategyLocales = jsonParser.getValueAsString((String) null);
    } else if ("should_gcm_user_fetch".equals(fieldName)) {
      // A value other than true, a nonzero number or the text true gives false.
      instance.shouldGcmUserFetch = jsonParser.getValueAsBoolean();
    }
  }

  @Override
  public void serialize(AppConfig.PushMsgConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The two numbers and the flag are always written, even at 0 or false, so the output always
    // carries these three keys.
    jsonGenerator.writeNumberField("fetch_interval", object.fetchInterval);
    jsonGenerator.writeNumberField("interval_after_success", object.intervalAfterSuccess);
    // pull_strategy_locales is the only key left out, and only when it is null.
    if (object.pullStrategyLocales != null) {
      jsonGenerator.writeStringField("pull_strategy_locales", object.pullStrategyLocales);
    }
    jsonGenerator.writeBooleanField("should_gcm_user_fetch", object.shouldGcmUserFetch);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
