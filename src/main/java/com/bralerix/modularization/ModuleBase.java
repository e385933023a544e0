/*
 * Base for the feature modules, giving an init hook and the InstanceCallback factory that each
 * module's singleton uses to create its implementation.
 */
package com.bralerix.modularization;

public abstract class ModuleBase {
    public abstract void init();

    public interface InstanceCallback {
        Object create();
    }
}
