/*
 * Static holder for the attachment DAO and service plus a fixed unit UUID; the getters return null
 * until the setters have run, so wiring must happen before first use.
 */
package com.melrivex.quicksilver.attachment;

import com.melrivex.quicksilver.attachment.dao.AttachmentDao;
import com.melrivex.quicksilver.attachment.service.AttachmentService;

import java.util.UUID;

public class AttachmentHome {
    public static final UUID UNIT_ID = UUID.fromString("00000000-0000-0000-0001-000000000019");
    private static AttachmentDao dao;
    private static AttachmentService service;

    public static AttachmentDao getDao() {
        return dao;
    }

    public static void setDao(AttachmentDao aDao) {
        dao = aDao;
    }

    public static AttachmentService getService() {
        return service;
    }

    public static void setService(AttachmentService aService) {
        service = aService;
    }
}
