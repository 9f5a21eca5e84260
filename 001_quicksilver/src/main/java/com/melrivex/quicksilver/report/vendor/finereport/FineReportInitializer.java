/*
 * FineReport needs no startup setup, so initialization does nothing.
 */
package com.melrivex.quicksilver.report.vendor.finereport;

import com.melrivex.quicksilver.report.type.ReportInitializer;

public class FineReportInitializer implements ReportInitializer {

    @Override
    public void initialize() {
        // Nothing to do
    }

}
