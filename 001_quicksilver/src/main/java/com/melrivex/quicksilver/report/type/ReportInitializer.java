/*
 * Contract for the startup setup that each report engine runs from its configuration.
 */
package com.melrivex.quicksilver.report.type;

/**
 * 不同报表引擎需要根据配置执行不同的初始化操作
 */
public interface ReportInitializer {

    public void initialize();

}
