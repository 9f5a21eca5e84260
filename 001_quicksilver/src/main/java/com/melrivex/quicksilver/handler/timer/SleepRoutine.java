/*
 * Timer routine that blocks its thread for a configured number of seconds, logging the start and
 * any interruption or failure.
 */
package com.melrivex.quicksilver.handler.timer;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.timer.type.TimerRoutine;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 休眠指定秒数的定时任务
 */
public class SleepRoutine implements TimerRoutine {

    private static final Logger logger = LoggerFactory.getLogger(SleepRoutine.class);

    private int seconds;

    public SleepRoutine(JSONObject args) {

        // Falls back to 10 seconds when args has no "seconds" entry.
        seconds = JsonUtil.getInt(args, "seconds", 10);
    }

    public void execute() {

        try {
            logger.debug("sleep start, time = {} seconds.", seconds);
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption after this
            // method returns.
            Thread.currentThread().interrupt();
            logger.debug("sleep interrupted.");
        } catch (Throwable e) {
            logger.error("sleep failed.", e);
        }
    }
}
