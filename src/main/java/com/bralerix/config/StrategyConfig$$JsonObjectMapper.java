/*
 * Converts StrategyConfig to and from JSON. Its "ad", "hotfix" and "report" members are whole
 * objects handled by the AdConfig, HotFixConfig and ReportConfig mappers. parse loops over the
 * fields. parseField hands the parser, already on a member's value, to the matching child mapper.
 * serialize writes each member that is not null under its key.
 */
package com.bralerix.config;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.ad.config.AdConfig;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class StrategyConfig$$JsonObjectMapper extends JsonMapper<StrategyConfig> {
  /**
   * Looked up once when the class loads and shared by every parse and serialize call.
   */
  private static final JsonMapper<ReportConfig> REPORT_CONFIG_MAPPER = LoganSquare.mapperFor(ReportConfig.class);
  private static final JsonMapper<HotFixConfig> HOT_FIX_CONFIG_MAPPER = LoganSquare.mapperFor(HotFixConfig.class);
  private static final JsonMapper<AdConfig> AD_CONFIG_MAPPER = LoganSquare.mapperFor(AdConfig.class);

  @Override
  public StrategyConfig parse(JsonParser jsonParser) throws IOException {
    StrategyConfig instance = new StrategyConfig();
    // A parser at the start of its input has no current token yet, so it is moved forward once.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A top-level value that is not an object gives null, and skipChildren moves past an array.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a child mapper has read a nested object, the parser sits on that object's
      // END_OBJECT, where skipChildren does nothing. For an unknown key whose value is an object
      // or array, it skips the whole value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(StrategyConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    // The child mapper sees the current START_OBJECT and does not advance first. A value that is
    // not an object makes it return null, so "ad": 5 leaves adConfig null.
    if ("ad".equals(fieldName)) {
      instance.adConfig = AD_CONFIG_MAPPER.parse(jsonParser);
    } else if ("hotfix".equals(fieldName)) {
      instance.hotFixConfig = HOT_FIX_CONFIG_MAPPER.parse(jsonParser);
    } else if ("report".equals(fieldName)) {
      instance.reportConfig = REPORT_CONFIG_MAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(StrategyConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.adConfig != null) {
      jsonGenerator.writeFieldName("ad");
      // Passing true makes the child write its own braces after the field name, which gives
      // "ad":{...}.
      AD_CONFIG_MAPPER.serialize(object.adConfig, jsonGenerator, true);
    }
    if (object.hotFixConfig != null) {
      jsonGenerator.writeFieldName("hotfix");
      HOT_FIX_CONFIG_MAPPER.serialize(object.hotFixConfig, jsonGenerator, true);
    }
    if (object.reportConfig != null) {
      jsonGenerator.writeFieldName("report");
      REPORT_CONFIG_MAPPER.serialize(object.reportConfig, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
