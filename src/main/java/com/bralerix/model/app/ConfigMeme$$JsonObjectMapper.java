/*
 * Converts ConfigMeme objects to and from JSON using Jackson's streaming parser and generator, as
 * a LoganSquare JsonMapper. parse walks the top-level object one key at a time and hands each
 * value to parseField. parseField matches the JSON key and stores the value in the matching public
 * field. Keys it does not know fall through, and their nested content is skipped. serialize writes
 * the same keys back. It leaves out null lists and null list elements, but always writes the four
 * scalar fields.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ConfigMeme$$JsonObjectMapper extends JsonMapper<ConfigMeme> {
  @Override
  public ConfigMeme parse(JsonParser jsonParser) throws IOException {
    com.bralerix.model.app.ConfigMeme instance = new com.bralerix.model.app.ConfigMeme();
    // A fresh parser has no current token yet. Advancing once lets this method work whether or not
    // the caller already placed the parser on the object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and yields
    // null rather than a half-filled instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the FIELD_NAME token onto its value, which parseField expects to be the current
      // token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField the parser is on one of three things: a scalar, the END_ARRAY it
      // consumed, or the start of a value no branch read, such as an unknown key holding an
      // object. skipChildren steps past only that last case, so the loop resumes at the next field
      // name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ConfigMeme instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("active_subtype".equals(fieldName)) {
      // A non-array value, including JSON null, leaves the list null rather than empty. Null array
      // elements are kept as null entries, because getValueAsString returns the given default for
      // them.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(jsonParser.getValueAsString((String) null));
        }
        instance.activeSubtype = collection1;
      } else {
        instance.activeSubtype = null;
      }
    } else if ("active_words".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection2 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection2.add(jsonParser.getValueAsString((String) null));
        }
        instance.activeWords = collection2;
      } else {
        instance.activeWords = null;
      }
    } else if ("height".equals(fieldName)) {
      // getValueAsInt falls back to 0 when the value cannot be converted. A malformed height
      // therefore reads the same as a missing one.
      instance.height = jsonParser.getValueAsInt();
    } else if ("ignore_words".equals(fieldName)) {
      // A value that cannot be read as a boolean yields false.
      instance.ignoreWords = jsonParser.getValueAsBoolean();
    } else if ("limit_word".equals(fieldName)) {
      instance.limitWord = jsonParser.getValueAsInt();
    } else if ("max_local".equals(fieldName)) {
      instance.maxLocal = jsonParser.getValueAsInt();
    } else if ("package_names".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection3 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection3.add(jsonParser.getValueAsString((String) null));
        }
        instance.packageNames = collection3;
      } else {
        instance.packageNames = null;
      }
    } else if ("width".equals(fieldName)) {
      instance.width = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ConfigMeme object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the enclosing object, and only the fields are
    // appended.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    List<String> lslocalactiveSubtype = object.activeSubtype;
    // A null list writes no key at all, which parses back as null. An empty list writes [].
    if (lslocalactiveSubtype != null) {
      jsonGenerator.writeFieldName("active_subtype");
      jsonGenerator.writeStartArray();

      for (String lslocalactiveSubtypeElement: lslocalactiveSubtype) {
        // Null elements are dropped, so a list ["a", null] is written as ["a"].
        if (lslocalactiveSubtypeElement != null) {
          jsonGenerator.writeString(lslocalactiveSubtypeElement);
        }
      }

      jsonGenerator.writeEndArray();
    }

    List<String> lslocalactiveWords = object.activeWords;
    if (lslocalactiveWords != null) {
      jsonGenerator.writeFieldName("active_words");
      jsonGenerator.writeStartArray();

      for (String lslocalactiveWordsElement: lslocalactiveWords) {
        if (lslocalactiveWordsElement != null) {
          jsonGenerator.writeString(lslocalactiveWordsElement);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // Primitive fields have no null state, so they are always written, even when 0 or false.
    jsonGenerator.writeNumberField("height", object.height);
    jsonGenerator.writeBooleanField("ignore_words", object.ignoreWords);
    jsonGenerator.writeNumberField("limit_word", object.limitWord);
    jsonGenerator.writeNumberField("max_local", object.maxLocal);

    List<String> lslocalpackageNames = object.packageNames;
    if (lslocalpackageNames != null) {
      jsonGenerator.writeFieldName("package_names");
      jsonGenerator.writeStartArray();

      for (String lslocalpackageNamesElement: lslocalpackageNames) {
        if (lslocalpackageNamesElement != null) {
          jsonGenerator.writeString(lslocalpackageNamesElement);
        }
      }

      jsonGenerator.writeEndArray();
    }

    jsonGenerator.writeNumberField("width", object.width);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
