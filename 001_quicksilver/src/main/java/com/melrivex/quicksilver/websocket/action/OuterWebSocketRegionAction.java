package com.melrivex.quicksilver.websocket.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.websocket.model.OuterWebSocketRegionModel;

/**
 * Action for outer websocket region
 */
public interface OuterWebSocketRegionAction extends EntityAction<OuterWebSocketRegionModel> {

}
