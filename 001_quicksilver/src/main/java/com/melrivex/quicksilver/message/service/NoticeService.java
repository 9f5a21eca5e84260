/*
 * Notice service contract: it fetches a notice as JSON and sends notices to users, either a
 * CustomNoticeModel to one user or a stored notice by id to many with placeholder values; the
 * five-argument overload also takes a set of media names.
 */
package com.melrivex.quicksilver.message.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.model.CustomNoticeModel;
import com.melrivex.quicksilver.message.model.NoticeModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public interface NoticeService extends EntityService<NoticeModel> {

    JSONObject getItemJson(ServiceContext context, UUID id);

    void sendNotice(ServiceContext sc, UUID userId, CustomNoticeModel notice);

    void sendNotice(ServiceContext context, UUID[] userIds, UUID noticeId, PlaceHolderContext placeHolderContext);

    void sendNotice(ServiceContext sc, UUID[] userIds, UUID noticeId, PlaceHolderContext context, Set<String> medias);

}
