/*
 * Callback that runs with a service context for a single workflow process id.
 */
package com.melrivex.quicksilver.wfdefinition.type;

import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

public interface WfEventHandler {
    void handle(ServiceContext sc, UUID processId);
}
