/*
 * Service contract for marquee entities: beyond the EntityService operations, it returns a
 * marquee's publish ranges as JSON, publishes or cancels a marquee by id, processes timed-out
 * items and lists the active ones as JSON.
 */
package com.melrivex.quicksilver.message.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.model.MarqueeModel;

import java.util.UUID;

import org.json.JSONArray;

public interface MarqueeService extends EntityService<MarqueeModel> {

    JSONArray getPublishRangeJson(ServiceContext context, UUID id);

    void publish(ServiceContext sc, UUID marqueeId, boolean cancel);

    void processTimeoutItems(ServiceContext context);

    JSONArray getActiveItemsJson(ServiceContext context);

}
