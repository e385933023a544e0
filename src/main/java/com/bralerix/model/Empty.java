package com.bralerix.model;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The data of an answer that carries none: every key is skipped.
 */
@JsonObject
public class Empty {
}
