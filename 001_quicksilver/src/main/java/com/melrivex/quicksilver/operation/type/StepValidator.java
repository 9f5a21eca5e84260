/*
 * Contract for classes named in a Validation-JavaClass step; returning false fails the step with
 * its message.
 */
package com.melrivex.quicksilver.operation.type;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

public interface StepValidator {
	boolean validate(ServiceContext sc, UUID entityId, Record form);
}
