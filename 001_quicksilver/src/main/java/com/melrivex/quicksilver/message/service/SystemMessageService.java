/*
 * System message contract: it sends a prepared SystemMessageModel, marks one message or all as
 * read, lists to-do items as JSON and counts new items, with each call taking a ServiceContext.
 */
package com.melrivex.quicksilver.message.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.model.SystemMessageModel;

import java.util.UUID;

import org.json.JSONArray;

public interface SystemMessageService extends EntityService<SystemMessageModel> {

    void send(ServiceContext context, SystemMessageModel message);

    boolean read(ServiceContext context, UUID id);

    void readAll(ServiceContext context);

    JSONArray getTodoItemsJson(ServiceContext context);

    int getNewItemCount(ServiceContext context);

}
