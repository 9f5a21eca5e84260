package com.melrivex.quicksilver.timer.util;

import com.melrivex.common.basic.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class TimerUtil {

    /**
     * Get next time after current time.
     * 
     * @param intervalType
     *            interval type
     * @param intervalLength
     *            interval length
     * @param initTime
     *            initial time
     * @param isMonthEnd
     *            whether a monthly interval is anchored to the end of the month
     * @return the next time after now
     */
    public static Date getNextTime(int intervalType, int intervalLength, Date initTime, boolean isMonthEnd) {
        Date now = new Date();
        // Whole intervalType units between initTime and now.
        int diff = (int) DateUtil.sub(now, initTime, intervalType);
        // Rounds up, e.g. diff 7 with length 3 gives 3; intervalLength must not be zero.
        int count = diff / intervalLength + (diff % intervalLength == 0 ? 0 : 1);
        // On a monthly schedule, a start day past the 20th counts as anchored to month end.
        if (intervalType == Calendar.MONTH && isMonthEnd && DateUtil.get(initTime, Calendar.DAY_OF_MONTH) > 20) {
            Date d = DateUtil.set(DateUtil.add(initTime, Calendar.MONTH, 1L), Calendar.DAY_OF_MONTH, 1);
            // Days from initTime to the next month's first, e.g. Apr 30 gives 1.
            int n = (int) DateUtil.sub(d, initTime, Calendar.DAY_OF_MONTH);
            // Steps from the first and backs off n days, so Apr 30 leads to May 31.
            Date t = DateUtil.add(DateUtil.add(d, intervalType, count * intervalLength), Calendar.DAY_OF_MONTH, -n);
            if (t.after(now)) {
                return t;
            } else {
                return DateUtil.add(DateUtil.add(d, intervalType, (count + 1) * intervalLength),
                        Calendar.DAY_OF_MONTH, -n);
            }
        } else {
            Date t = DateUtil.add(initTime, intervalType, count * intervalLength);
            // A candidate equal to now still moves on one interval.
            return t.after(now) ? t : DateUtil.add(t, intervalType, intervalLength);
        }
    }
}
