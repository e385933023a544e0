/*
 * Converts SupportAppItem to and from JSON for LoganSquare. parse walks an object's members, and
 * parseField maps each key to a field. Most values are read as strings, but "recommend_items" is
 * read as an array whose elements go to the SupportAppContent mapper. serialize mirrors this: it
 * writes only non-null fields and nests each non-null recommended item as its own object.
 */
package com.bralerix.model.keyboard;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SupportAppItem$$JsonObjectMapper extends JsonMapper<SupportAppItem> {
  /**
   * Looked up once when the class loads and shared by every parse and serialize call. All nested
   * content objects go through it.
   */
  private static final JsonMapper<SupportAppContent> COM_QISI_MODEL_KEYBOARD_SUPPORTAPPCONTENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(SupportAppContent.class);

  @Override public SupportAppItem parse(JsonParser jsonParser) throws IOException {
    SupportAppItem instance = new SupportAppItem();
    // Advances a fresh parser onto its first token. When the item is nested in an array, the
    // caller has already positioned the parser on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value is skipped and gives null. Inside an array, that null becomes a list
    // entry.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Passes over any object or array that parseField did not read, such as a value under an
      // unknown key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(SupportAppItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString((String) null);
    } else if ("name".equals(fieldName)) {
      // The JSON key "name" fills fullName, and serialize writes fullName back under "name".
      instance.fullName = jsonParser.getValueAsString((String) null);
    } else if ("icon".equals(fieldName)) {
      instance.icon = jsonParser.getValueAsString((String) null);
    } else if ("key".equals(fieldName)) {
      instance.key = jsonParser.getValueAsString((String) null);
    } else if ("package_name".equals(fieldName)) {
      instance.packageName = jsonParser.getValueAsString((String) null);
    } else if ("preview".equals(fieldName)) {
      instance.preview = jsonParser.getValueAsString((String) null);
    } else if ("provider_authority".equals(fieldName)) {
      instance.providerAuthority = jsonParser.getValueAsString((String) null);
    } else if ("recommend_items".equals(fieldName)) {
      // Only a real array produces a list: [] gives an empty list. A JSON null or any other value
      // sets recommendItems to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SupportAppContent> collection11 = new ArrayList<SupportAppContent>();
        // Each nextToken steps onto the next element's first token, which the content mapper's
        // parse expects. That parse returns null for elements that are not objects, so
        // [{"key":"a"}, 3] gives a two-element list whose second entry is null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          SupportAppContent item14 = COM_QISI_MODEL_KEYBOARD_SUPPORTAPPCONTENT__JSONOBJECTMAPPER.parse(jsonParser);
          collection11.add(item14);
        }
        instance.recommendItems = collection11;
      } else {
        instance.recommendItems = null;
      }
    } else if ("short_name".equals(fieldName)) {
      instance.shortName = jsonParser.getValueAsString((String) null);
    } else if ("url".equals(fieldName)) {
      instance.url = jsonParser.getValueAsString((String) null);
    }
  }

  @Override public void serialize(SupportAppItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.fullName != null) {
      jsonGenerator.writeStringField("name", object.fullName);
    }
    if (object.icon != null) {
      jsonGenerator.writeStringField("icon", object.icon);
    }
    if (object.key != null) {
      jsonGenerator.writeStringField("key", object.key);
    }
    if (object.packageName != null) {
      jsonGenerator.writeStringField("package_name", object.packageName);
    }
    if (object.preview != null) {
      jsonGenerator.writeStringField("preview", object.preview);
    }
    if (object.providerAuthority != null) {
      jsonGenerator.writeStringField("provider_authority", object.providerAuthority);
    }
    // A null list writes nothing at all, while an empty list writes "recommend_items":[].
    List<SupportAppContent> lslist8 = object.recommendItems;
    if (lslist8 != null) {
      jsonGenerator.writeFieldName("recommend_items");
      jsonGenerator.writeStartArray();
      for (SupportAppContent lslistItem8 : lslist8) {
        // Null entries are dropped. A list [a, null] therefore serializes as one element, even
        // though parse can produce null entries.
        if (lslistItem8 != null) {
          // Passing true makes the nested mapper write its own braces around each element.
          COM_QISI_MODEL_KEYBOARD_SUPPORTAPPCONTENT__JSONOBJECTMAPPER.serialize(lslistItem8, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.shortName != null) {
      jsonGenerator.writeStringField("short_name", object.shortName);
    }
    if (object.url != null) {
      jsonGenerator.writeStringField("url", object.url);
    }
    // Closes the object only when this call opened it. With false, the caller embeds these fields
    // in its own object.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
