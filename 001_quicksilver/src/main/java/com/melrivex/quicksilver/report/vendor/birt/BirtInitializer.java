/*
 * Prepares the BIRT engine at startup. It loads the data source configuration from the transaction
 * config file with the context arguments and hands it to ReportUtil for later data source setup.
 * It then writes one properties file per data source, named by the item id, into the birt folder
 * under the report directory.
 */
package com.melrivex.quicksilver.report.vendor.birt;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.report.type.ReportInitializer;
import com.melrivex.quicksilver.report.util.ReportUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;

public class BirtInitializer implements ReportInitializer {

    @Override
    public void initialize() {
        // 复制数据源配置文件到BIRT需要的目录中
        String fileName = Configuration.getTransactionConfigFile();
        Map<String, String> context = Configuration.getContextArguments();
        DataSourceConfig config = DataSourceConfigManager.load(fileName, context);
        // Stored before any file is written, so ReportUtil has the configuration even if writing
        // fails below.
        ReportUtil.setDataSourceConfig(config);
        try {
            String dir = FileUtil.joinPath(Configuration.getReportDirectory(), "birt");
            // Creates the folder and any missing parents; a folder that already exists is left as
            // is.
            new File(dir).mkdirs();
            for (DataSourceItem item : config.getItems()) {
                Properties props = new Properties();
                props.put("id", item.getId());
                props.put("driver-class", item.getDriver());
                props.put("url", item.getUrl());
                props.put("user", item.getUser());
                // The display password is written, alongside the encrypt-password flag, rather
                // than the value returned by getPassword.
                props.put("password", item.getDisplayPassword());
                props.put("encrypt-password", "" + item.isEncryptPassword());
                String propFileName = FileUtil.joinPath(dir, item.getId() + ".properties");
                // FileWriter overwrites an existing file of the same name, and try-with-resources
                // closes each writer even when store fails. An IOException ends the loop and is
                // rethrown as an IO SystemException.
                try (PrintWriter writer = new PrintWriter(new FileWriter(propFileName))) {
                    props.store(writer, null);
                }
            }
        } catch (IOException e) {
            throw new SystemException(BasicExceptionCode.IO, e);
        }
    }

}
