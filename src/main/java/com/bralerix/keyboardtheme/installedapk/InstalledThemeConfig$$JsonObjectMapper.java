/*
 * Converts InstalledThemeConfig to and from JSON for LoganSquare, reading and writing the keys
 * name, primary and resource_suffix. parse walks one JSON object, hands each field to parseField
 * and ignores unknown keys, and serialize writes the same keys back.
 */
package com.bralerix.keyboardtheme.installedapk;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class InstalledThemeConfig$$JsonObjectMapper extends JsonMapper<InstalledThemeConfig> {

    @Override
    public InstalledThemeConfig parse(JsonParser jsonParser) throws IOException {
        InstalledThemeConfig instance = new InstalledThemeConfig();
        // A fresh parser has no current token yet, so it is moved onto the first one.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, such as an array or a bare value, is skipped and yields
        // null instead of a config.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Consumes any nested object or array left by a field that parseField ignored, so the
            // loop resumes at the next key.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(InstalledThemeConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("name".equals(fieldName)) {
            // A JSON null gives a null name; a missing primary key leaves the field false.
            instance.name = jsonParser.getValueAsString((String) null);
        } else if ("primary".equals(fieldName)) {
            instance.primary = jsonParser.getValueAsBoolean();
        } else if ("resource_suffix".equals(fieldName)) {
            instance.resourceSuffix = jsonParser.getValueAsString((String) null);
        }
    }

    @Override
    public void serialize(InstalledThemeConfig object, JsonGenerator generator, boolean writeIdentifyingField) throws IOException {
        if (writeIdentifyingField) {
            generator.writeStartObject();
        }
        if (object.name != null) {
            generator.writeStringField("name", object.name);
        }
        // primary is always written, while null strings are left out; writeIdentifyingField only
        // controls the surrounding braces.
        generator.writeBooleanField("primary", object.primary);
        if (object.resourceSuffix != null) {
            generator.writeStringField("resource_suffix", object.resourceSuffix);
        }
        if (writeIdentifyingField) {
            generator.writeEndObject();
        }
    }
}
