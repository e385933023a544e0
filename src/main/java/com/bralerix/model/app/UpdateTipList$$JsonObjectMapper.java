/*
 * Reads an UpdateTipList from JSON whose updateList key holds an array of tip objects, and writes
 * it back. Each element is handed to the UpdateTip mapper kept in a static field, which is looked
 * up once when this class loads. This class itself handles only the array brackets and the null
 * cases.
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

public final class UpdateTipList$$JsonObjectMapper extends JsonMapper<UpdateTipList> {
    private static final JsonMapper<UpdateTip> COM_QISI_MODEL_APP_UPDATETIP__JSONOBJECTMAPPER;

    static {
        COM_QISI_MODEL_APP_UPDATETIP__JSONOBJECTMAPPER = LoganSquare.mapperFor(UpdateTip.class);
    }

    public UpdateTipList parse(JsonParser parser) throws IOException {
        UpdateTipList list = new UpdateTipList();
        if(parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        if(parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        while(parser.nextToken() != JsonToken.END_OBJECT) {
            String s = parser.getCurrentName();
            parser.nextToken();
            this.parseField(list, s, parser);
            parser.skipChildren();
        }
        return list;
    }

    public void parseField(UpdateTipList list, String s, JsonParser parser) throws IOException {
        if("updateList".equals(s)) {
            if(parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<UpdateTip> tips = new ArrayList<>();
                // nextToken moves onto each element's START_OBJECT, and the element mapper
                // consumes through its END_OBJECT, so the next call lands on the following element
                // or END_ARRAY. An empty array gives an empty list.
                while(parser.nextToken() != JsonToken.END_ARRAY) {
                    // A non-object element comes back null and is still added, so [{...}, 5]
                    // yields two entries, the second one null.
                    tips.add(UpdateTipList$$JsonObjectMapper.COM_QISI_MODEL_APP_UPDATETIP__JSONOBJECTMAPPER.parse(parser));
                }
                list.updateList = tips;
                return;
            }
            // Any non-array value, JSON null included, leaves the list null rather than empty.
            list.updateList = null;
        }
    }

    public void serialize(UpdateTipList list, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        if(writeStartAndEnd) {
            generator.writeStartObject();
        }
        List<UpdateTip> updateList = list.updateList;
        if(updateList != null) {
            generator.writeFieldName("updateList");
            generator.writeStartArray();
            for(UpdateTip tip: updateList) {
                // Null entries are dropped here, so a parsed list that holds nulls serializes
                // shorter.
                if(tip != null) {
                    UpdateTipList$$JsonObjectMapper.COM_QISI_MODEL_APP_UPDATETIP__JSONOBJECTMAPPER.serialize(tip, generator, true);
                }
            }
            generator.writeEndArray();
        }
        if(writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
