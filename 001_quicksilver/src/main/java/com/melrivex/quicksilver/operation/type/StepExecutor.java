/*
 * Contract for classes named in an Execution-JavaClass step, which creates them reflectively and
 * passes parsed JSON arguments or null.
 */
package com.melrivex.quicksilver.operation.type;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

import org.json.JSONObject;

public interface StepExecutor {
	void execute(ServiceContext sc, PlaceHolderContext context, UUID entityId, Record form, JSONObject args);
}
