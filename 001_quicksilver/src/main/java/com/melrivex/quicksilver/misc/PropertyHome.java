package com.melrivex.quicksilver.misc;

import com.melrivex.quicksilver.misc.service.PropertyService;

/**
 * Static holder for the property service. getService returns null until setService is called.
 */
public class PropertyHome {

    private static PropertyService service = null;

    public static PropertyService getService() {
        return service;
    }

    public static void setService(PropertyService service) {
        PropertyHome.service = service;
    }
}
