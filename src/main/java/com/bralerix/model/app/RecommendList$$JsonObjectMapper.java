/*
 * Reads and writes the object that wraps the recommend array under the key recommendList, handing
 * each element to the Recommend mapper on the same parser so list and item parsing share one
 * position.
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

public final class RecommendList$$JsonObjectMapper extends JsonMapper<RecommendList> {
  /**
   * Looked up once when the class loads and shared by parse and serialize.
   */
  private static final JsonMapper<Recommend> RECOMMEND__JSONOBJECTMAPPER = LoganSquare.mapperFor(Recommend.class);

  @Override
  public RecommendList parse(JsonParser jsonParser) throws IOException {
    RecommendList instance = new RecommendList();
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
  public void parseField(RecommendList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("recommendList".equals(fieldName)) {
      // Any non-array value, e.g. null or a string, sets the list to null rather than empty; []
      // gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Recommend> collection = new ArrayList<Recommend>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element starts at its own token; the Recommend mapper leaves the parser on that
          // element's closing brace, so the next nextToken reads the next element or the closing
          // bracket. A non-object element adds null.
          collection.add(RECOMMEND__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.recommendList = collection;
      } else {
        instance.recommendList = null;
      }
    }
  }

  @Override
  public void serialize(RecommendList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<Recommend> recommendListList = object.recommendList;
    if (recommendListList != null) {
      jsonGenerator.writeFieldName("recommendList");
      jsonGenerator.writeStartArray();
      for (Recommend element : recommendListList) {
        // Null entries are dropped on write, so [a, null, b] is written as two objects.
        if (element != null) {
          RECOMMEND__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
