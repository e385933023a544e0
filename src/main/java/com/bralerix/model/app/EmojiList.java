/*
 * LoganSquare JSON model whose one non-private field, emojiList, holds a list of Emoji.
 */
package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class EmojiList {
    public List<Emoji> emojiList;
}
