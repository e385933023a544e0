package com.bralerix.model.app;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The data of ContentApi's answer of this type. No caller reads it yet, so no key is mapped.
 */
@JsonObject
public class DomainIcon {
}
