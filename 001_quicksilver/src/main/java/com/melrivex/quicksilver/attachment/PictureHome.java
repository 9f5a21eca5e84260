/*
 * Static holder for the picture DAO and service, with a fixed unit UUID and cache region name;
 * both getters return null until the matching setter has been called during setup.
 */
package com.melrivex.quicksilver.attachment;

import com.melrivex.quicksilver.attachment.dao.PictureDao;
import com.melrivex.quicksilver.attachment.service.PictureService;

import java.util.UUID;

public class PictureHome {
    public static final UUID UNIT_ID = UUID.fromString("b785eab6-c1fb-458c-a67a-ea8ba0484a11");
    public static final String CACHE_REGION = "qs_picture";
    private static PictureDao dao;
    private static PictureService service;

    public static PictureDao getDao() {
        return dao;
    }

    public static void setDao(PictureDao aDao) {
        dao = aDao;
    }

    public static PictureService getService() {
        return service;
    }

    public static void setService(PictureService aService) {
        service = aService;
    }
}
