package com.melrivex.quicksilver.misc;

import com.melrivex.quicksilver.misc.service.PropertyService;

import java.util.UUID;

/**
 * Static holder for the property service. getService returns null until setService is called.
 */
public class PropertyHome {

    /**
     * Id of the Qs.Property unit (TsUnit), whose registration sets the service.
     */
    public static final UUID UNIT_ID = UUID.fromString("6f2b9c4e-1d3a-4e8b-9c57-2a0e4d8b7f13");

    private static PropertyService service = null;

    public static PropertyService getService() {
        return service;
    }

    public static void setService(PropertyService service) {
        PropertyHome.service = service;
    }
}
