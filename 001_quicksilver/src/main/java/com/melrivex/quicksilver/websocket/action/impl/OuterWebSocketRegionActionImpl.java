package com.melrivex.quicksilver.websocket.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.websocket.OuterWebSocketRegionHome;
import com.melrivex.quicksilver.websocket.action.OuterWebSocketRegionAction;
import com.melrivex.quicksilver.websocket.model.OuterWebSocketRegionModel;

/**
 * Action implementation of outer websocket region
 */
public class OuterWebSocketRegionActionImpl extends EntityActionImpl<OuterWebSocketRegionModel> implements OuterWebSocketRegionAction {

	/**
	 * Creates instance of Action implementation of outer websocket region
	 */
	public OuterWebSocketRegionActionImpl() {
		// Binds the generic base action to this unit and model class. The DAO and service pass the
		// same unit ID and model class.
		super(OuterWebSocketRegionHome.UNIT_ID, OuterWebSocketRegionModel.class);
	}

}
