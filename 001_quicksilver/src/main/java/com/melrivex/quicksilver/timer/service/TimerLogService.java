package com.melrivex.quicksilver.timer.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.timer.model.TimerLogModel;

/**
 * Timer log service.
 */
public interface TimerLogService extends EntityService<TimerLogModel> {

}
