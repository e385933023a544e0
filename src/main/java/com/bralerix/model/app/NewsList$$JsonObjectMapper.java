/*
 * Reads and writes one NewsList page: a newsList array of News objects and a nextPageToken string.
 * parse goes key by key through parseField, which passes every array element to the shared News
 * mapper. That mapper in turn reads each item's images, gif, video and more. serialize writes the
 * list back through the same mapper, then the token.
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

public final class NewsList$$JsonObjectMapper extends JsonMapper<NewsList> {
  /**
   * Shared News mapper, used for both directions of every element of newsList.
   */
  private static final JsonMapper<NewsList.News> NEWSLIST_NEWS__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsList.News.class);

  @Override
  public NewsList parse(JsonParser jsonParser) throws IOException {
    NewsList instance = new NewsList();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A value that is not an object, such as null, is consumed and yields null.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested values under unknown keys; after a handled array it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NewsList instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("newsList".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<NewsList.News> collection = new ArrayList<NewsList.News>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Non-object elements come back null and are kept, so the list can hold null entries.
          collection.add(NEWSLIST_NEWS__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.newsList = collection;
      } else {
        // A JSON null or any non-array value leaves newsList null.
        instance.newsList = null;
      }
    } else if ("nextPageToken".equals(fieldName)) {
      // An absent key or a JSON null leaves the token null.
      instance.nextPageToken = jsonParser.getValueAsString((String) null);
    }
  }

  @Override
  public void serialize(NewsList object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<NewsList.News> newsListList = object.newsList;
    if (newsListList != null) {
      jsonGenerator.writeFieldName("newsList");
      jsonGenerator.writeStartArray();
      for (NewsList.News element : newsListList) {
        // Null items are skipped, so they are lost on a write and re-read.
        if (element != null) {
          NEWSLIST_NEWS__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // The token is written only when set.
    if (object.nextPageToken != null) {
      jsonGenerator.writeStringField("nextPageToken", object.nextPageToken);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
