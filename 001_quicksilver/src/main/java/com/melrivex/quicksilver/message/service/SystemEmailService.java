/*
 * Email service contract: send takes an EmailInfo and returns a UUID, on top of the EntityService
 * operations on SystemEmailModel records.
 */
package com.melrivex.quicksilver.message.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.model.SystemEmailModel;
import com.melrivex.quicksilver.message.type.EmailInfo;

import java.util.UUID;

public interface SystemEmailService extends EntityService<SystemEmailModel> {

    UUID send(ServiceContext context, EmailInfo emailInfo);

}
