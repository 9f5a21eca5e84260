/*
 * Carries the user's import choices from ImportForm to the import step: the loaded configuration,
 * the selected ids, the directory and the abort flag. getDataSources resolves the ids into items
 * through the configuration, so both must be set before it is called.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.form;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceItem;

import java.util.ArrayList;
import java.util.List;

public class ImportModel
{
    private DataSourceConfig dataSourceConfig;
    private List<String> dataSourceIds;
    private String directory;
    private boolean abortOnError;

    public DataSourceConfig getDataSourceConfig()
    {
        return dataSourceConfig;
    }

    public void setDataSourceConfig(DataSourceConfig dataSourceConfig)
    {
        this.dataSourceConfig = dataSourceConfig;
    }

    public List<String> getDataSourceIds()
    {
        return dataSourceIds;
    }

    public void setDataSourceIds(List<String> dataSourceIds)
    {
        this.dataSourceIds = dataSourceIds;
    }

    /**
     * Keeps the order of the id list; for example, ids [A, C] give the item for A, then the item
     * for C.
     */
    public List<DataSourceItem> getDataSources()
    {
        List<DataSourceItem> list = new ArrayList<DataSourceItem>();
        for (String dataSourceId : dataSourceIds)
        {
            list.add(dataSourceConfig.getItem(dataSourceId));
        }
        return list;
    }

    /**
     * Looks up any id in the configuration, not just the selected ones.
     */
    public DataSourceItem getDataSource(String dataSourceId)
    {
        return dataSourceConfig.getItem(dataSourceId);
    }

    public boolean isAbortOnError()
    {
        return abortOnError;
    }

    public void setAbortOnError(boolean abortOnError)
    {
        this.abortOnError = abortOnError;
    }

    public String getDirectory()
    {
        return directory;
    }

    public void setDirectory(String directory)
    {
        this.directory = directory;
    }
}
