/*
 * Converts one AdItemConfig to and from a JSON object with single-letter keys, using the Jackson
 * streaming parser and generator through LoganSquare's JsonMapper. parse walks the object one
 * field at a time and passes each value to parseField, which sets the matching field. serialize
 * writes the fields back under the same keys.
 */
package com.bralerix.ad.config;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AdItemConfig$$JsonObjectMapper extends JsonMapper<AdItemConfig> {
  @Override
  public AdItemConfig parse(JsonParser jsonParser) throws IOException {
    AdItemConfig instance = new AdItemConfig();
    // A parser at the very start of its input has no current token yet, so it is moved forward
    // once. A parser that a parent mapper hands over already sits on the object, so it is left
    // where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // An array, a scalar or JSON null gives null rather than an empty config. skipChildren moves
    // past an array so that the parser ends after it.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past an object or array value that parseField did not read, such as an unknown key
      // "z": {"a": 1}, so that the loop stays on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AdItemConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys are ignored. A value that is not a number reads as 0, so "d": "x" leaves 0.
    // Numbers are read as double and then narrowed, so "d": 1.5 gives 1.5f.
    if ("d".equals(fieldName)) {
      instance.firstShowDelayDays = (float) jsonParser.getValueAsDouble();
    } else if ("h".equals(fieldName)) {
      instance.showIntervalHours = (float) jsonParser.getValueAsDouble();
    } else if ("i".equals(fieldName)) {
      // The null default gives null for an object, an array or JSON null.
      instance.id = jsonParser.getValueAsString((String) null);
    } else if ("n".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString((String) null);
    } else if ("s".equals(fieldName)) {
      instance.sdkType = jsonParser.getValueAsInt();
    } else if ("u".equals(fieldName)) {
      instance.adUnitId = jsonParser.getValueAsString((String) null);
    } else if ("y".equals(fieldName)) {
      instance.displayStyle = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(AdItemConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a parent that has already opened the object write these fields into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out. The numeric fields are always written, 0 included.
    if (object.adUnitId != null) {
      jsonGenerator.writeStringField("u", object.adUnitId);
    }
    jsonGenerator.writeNumberField("d", object.firstShowDelayDays);
    jsonGenerator.writeNumberField("h", object.showIntervalHours);
    if (object.id != null) {
      jsonGenerator.writeStringField("i", object.id);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("n", object.name);
    }
    jsonGenerator.writeNumberField("s", object.sdkType);
    jsonGenerator.writeNumberField("y", object.displayStyle);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
