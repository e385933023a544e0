/*
 * Reads and writes one NewsList.News feed item. parseField stores numbers through getValueAsInt or
 * getValueAsLong and strings through getValueAsString. It reads the gif object and each element of
 * images through the Images mapper, video through the Video mapper, and each element of more
 * through a News mapper, so nested items are handled by the same steps at every depth. briefWord
 * has no key here, so parsing leaves it null and serialize never writes it. serialize emits keys
 * in alphabetical order; the three numeric fields always appear, the rest only when not null.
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

public final class NewsList$News$$JsonObjectMapper extends JsonMapper<NewsList.News> {
  /**
   * Reads and writes both the single gif object and each element of images.
   */
  private static final JsonMapper<NewsList.Images> NEWSLIST_IMAGES__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsList.Images.class);
  /**
   * A News mapper used for the nested items in more.
   */
  private static final JsonMapper<NewsList.News> NEWSLIST_NEWS__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsList.News.class);
  private static final JsonMapper<NewsList.Video> NEWSLIST_VIDEO__JSONOBJECTMAPPER = LoganSquare.mapperFor(NewsList.Video.class);

  @Override
  public NewsList.News parse(JsonParser jsonParser) throws IOException {
    NewsList.News instance = new NewsList.News();
    // A fresh parser is moved onto its first token; inside an array the element's token is already
    // current.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A null or array in place of the item is consumed, and the caller receives null.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested values under unknown keys. After gif, video or an array it is a no-op,
      // because parseField already left the parser on the closing token.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(NewsList.News instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("create_time".equals(fieldName)) {
      // Read as a long; an absent key or non-numeric text leaves 0.
      instance.createTime = jsonParser.getValueAsLong();
    } else if ("detail_html_type".equals(fieldName)) {
      // Stays 0 when absent or non-numeric; a number-like string such as "2" gives 2.
      instance.detailHtmlType = jsonParser.getValueAsInt();
    } else if ("gif".equals(fieldName)) {
      // A JSON null or other non-object value gives a null gif, so an item without a gif is not a
      // media item through this field.
      instance.gif = NEWSLIST_IMAGES__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("id".equals(fieldName)) {
      instance.id = jsonParser.getValueAsInt();
    } else if ("images".equals(fieldName)) {
      // Each element goes through the Images mapper; non-object elements are kept as null entries.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<NewsList.Images> collection = new ArrayList<NewsList.Images>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(NEWSLIST_IMAGES__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.images = collection;
      } else {
        // A JSON null or any non-array value leaves images null.
        instance.images = null;
      }
    } else if ("list_style".equals(fieldName)) {
      instance.listStyle = jsonParser.getValueAsString((String) null);
    } else if ("media_type".equals(fieldName)) {
      instance.mediaType = jsonParser.getValueAsString((String) null);
    } else if ("more".equals(fieldName)) {
      // Each element is itself a full News, read through this same parse, so a nested item can
      // carry its own more.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<NewsList.News> collection = new ArrayList<NewsList.News>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection.add(NEWSLIST_NEWS__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.more = collection;
      } else {
        // A non-array more leaves the list null.
        instance.more = null;
      }
    } else if ("source_name".equals(fieldName)) {
      instance.sourceName = jsonParser.getValueAsString((String) null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString((String) null);
    } else if ("trends".equals(fieldName)) {
      instance.trends = jsonParser.getValueAsString((String) null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    } else if ("video".equals(fieldName)) {
      // As with gif, a non-object value leaves video null.
      instance.video = NEWSLIST_VIDEO__JSONOBJECTMAPPER.parse(jsonParser);
    }
  }

  @Override
  public void serialize(NewsList.News object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Primitive fields are always written, so absent values come back out as 0.
    jsonGenerator.writeNumberField("create_time", object.createTime);
    jsonGenerator.writeNumberField("detail_html_type", object.detailHtmlType);
    // The field name is written first and the Images mapper is called with true so that it wraps
    // the gif in its own braces.
    if (object.gif != null) {
      jsonGenerator.writeFieldName("gif");
      NEWSLIST_IMAGES__JSONOBJECTMAPPER.serialize(object.gif, jsonGenerator, true);
    }
    // id is written even when 0.
    jsonGenerator.writeNumberField("id", object.id);
    final List<NewsList.Images> imagesList = object.images;
    if (imagesList != null) {
      jsonGenerator.writeFieldName("images");
      jsonGenerator.writeStartArray();
      for (NewsList.Images element : imagesList) {
        // Null entries in images are skipped.
        if (element != null) {
          NEWSLIST_IMAGES__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.listStyle != null) {
      jsonGenerator.writeStringField("list_style", object.listStyle);
    }
    if (object.mediaType != null) {
      jsonGenerator.writeStringField("media_type", object.mediaType);
    }
    final List<NewsList.News> moreList = object.more;
    if (moreList != null) {
      jsonGenerator.writeFieldName("more");
      jsonGenerator.writeStartArray();
      for (NewsList.News element : moreList) {
        // Null entries in more are skipped, and each nested item is written with all of its own
        // fields, including its more.
        if (element != null) {
          NEWSLIST_NEWS__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.sourceName != null) {
      jsonGenerator.writeStringField("source_name", object.sourceName);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    if (object.trends != null) {
      jsonGenerator.writeStringField("trends", object.trends);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    // video is written as a nested object only when set.
    if (object.video != null) {
      jsonGenerator.writeFieldName("video");
      NEWSLIST_VIDEO__JSONOBJECTMAPPER.serialize(object.video, jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
