/*
 * Static holder for the disk file DAO and service, plus fixed constants: a unit UUID, the cache
 * region name and the three FLASH_FILE_STATUS strings. The getters return null until the matching
 * setters have run, so callers depend on that setup happening first.
 */
package com.melrivex.quicksilver.attachment;

import com.melrivex.quicksilver.attachment.dao.DiskFileDao;
import com.melrivex.quicksilver.attachment.service.DiskFileService;

import java.util.UUID;

public class DiskFileHome {
    public static final UUID UNIT_ID = UUID.fromString("ecb46e4b-10f8-4bbc-afce-048fff475e0e");
    public static final String CACHE_REGION = "qs_diskfile";
    private static DiskFileDao dao;
    private static DiskFileService service;
    public static final String FLASH_FILE_STATUS_SUCCESS = "Success";
    public static final String FLASH_FILE_STATUS_ERROR = "Error";
    public static final String FLASH_FILE_STATUS_WAITING = "Waiting";

    public static DiskFileDao getDao() {
        return dao;
    }

    public static void setDao(DiskFileDao dao) {
        DiskFileHome.dao = dao;
    }

    public static DiskFileService getService() {
        return service;
    }

    public static void setService(DiskFileService service) {
        DiskFileHome.service = service;
    }

}
