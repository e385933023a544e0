package com.bralerix.inputmethod.keyboard.service;

/**
 * A service kept by ServiceManager: created once, then init() before its first use; reload() reads
 * its state again.
 */
public interface BaseService {

    void init();

    void reload();
}
