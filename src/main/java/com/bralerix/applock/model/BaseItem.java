/*
 * Base for list rows; getType returns an integer that tells row kinds apart.
 */
package com.bralerix.applock.model;

public abstract class BaseItem {

    public abstract int getType();

}
