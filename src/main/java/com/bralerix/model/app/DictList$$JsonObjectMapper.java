/*
 * Maps DictList to and from JSON, where the list sits under the "lang_list" key. Each array
 * element is handed to the shared Dict mapper, both when parsing and when serializing. The whole
 * list becomes null if the key holds anything other than an array.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DictList$$JsonObjectMapper extends JsonMapper<DictList> {
  /**
   * Looked up once when the class loads and reused for every element in parse and serialize.
   */
  private static final JsonMapper<Dict> DICT_MAPPER = LoganSquare.mapperFor(Dict.class);

  @Override
  public DictList parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.DictList instance = new com.bralerix.model.app.DictList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input, such as JSON null, gives null.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past the nested value of any key other than "lang_list".
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DictList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("lang_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Dict> collection = new ArrayList<Dict>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // The parser already sits on the element's first token, so the Dict mapper starts from
          // there and stops on that element's END_OBJECT. A non-object element makes it return
          // null, and that null is added to the list.
          Dict mapped = DICT_MAPPER.parse(jsonParser);
          collection.add(mapped);
        }
        instance.dictList = collection;
      } else {
        instance.dictList = null;
      }
    }
  }

  @Override
  public void serialize(DictList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<Dict> lslocaldictList = object.dictList;
    // A null list writes no key, while an empty list writes [].
    if (lslocaldictList != null) {
      jsonGenerator.writeFieldName("lang_list");
      jsonGenerator.writeStartArray();
      for (Dict lslocaldictListElement : lslocaldictList) {
        if (lslocaldictListElement != null) {
          // Passes true so each element is written as a complete object with its own braces. Null
          // elements are left out.
          DICT_MAPPER.serialize(lslocaldictListElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
