/*
 * Short message service contract: send takes a ShortMessageInfo and returns a UUID, alongside the
 * EntityService operations on ShortMessageModel records.
 */
package com.melrivex.quicksilver.message.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.model.ShortMessageModel;
import com.melrivex.quicksilver.message.type.ShortMessageInfo;

import java.util.UUID;

public interface ShortMessageService extends EntityService<ShortMessageModel> {

    UUID send(ServiceContext context, ShortMessageInfo info);

}
