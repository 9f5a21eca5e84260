package com.melrivex.quicksilver.websocket.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.websocket.model.OuterWebSocketRegionModel;

/**
 * Service for outer websocket region
 */
public interface OuterWebSocketRegionService extends EntityService<OuterWebSocketRegionModel> {

}
