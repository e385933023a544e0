package com.bralerix.inputmethod.keyboard.service.manager;

import com.bralerix.inputmethod.keyboard.service.BaseService;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one instance of each service by its id. The app registers its services at start, each
 * registration making a fresh instance; a service is initialised the first time it is asked for,
 * or at once through initService. A service asked for without being registered is created then.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<ServiceCreator, BaseService> services = new EnumMap<>(ServiceCreator.class);
    private final Set<ServiceCreator> initialized = EnumSet.noneOf(ServiceCreator.class);

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(ServiceCreator creator) {
        BaseService service = creator.create();
        if (service != null) {
            services.put(creator, service);
            initialized.remove(creator);
        }
    }

    /** Registers the service if needed and initialises it, once. */
    public synchronized BaseService initService(ServiceCreator creator) {
        if (!services.containsKey(creator)) {
            register(creator);
        }
        BaseService service = services.get(creator);
        if (service != null && initialized.add(creator)) {
            service.init();
        }
        return service;
    }

    /** The initialised service of the id; null for an id that creates none. */
    public static Object getService(ServiceCreator creator) {
        return INSTANCE.initService(creator);
    }

    public static Object get(ServiceCreator creator) {
        return getService(creator);
    }
}
