package com.bralerix.model.app;

/**
 * A config block read from the server. Callers drop a block that is not valid.
 */
public interface Config {
    boolean isValidConfig();
}
