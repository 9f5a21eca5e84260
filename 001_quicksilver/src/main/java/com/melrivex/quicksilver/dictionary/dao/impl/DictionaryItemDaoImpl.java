/*
 * Reads and writes the items of a dictionary. Reads start from getItems, which queries the item
 * table resolved through UnitHome in FIndex order. The checkbox list and the value and text maps
 * are built from that list, and getText and getValue look items up in those maps.
 * setDataSourceItems instead rewrites the data source dictionary's rows directly in
 * TsDictionaryItem.
 */
package com.melrivex.quicksilver.dictionary.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.constant.QsDictionary;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.dao.DictionaryItemDao;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;
import com.melrivex.quicksilver.dictionary.model.MultiCheckBoxItemModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 字典定义明细数据访问实现类
 *
 */
public class DictionaryItemDaoImpl extends EntityDaoImpl<DictionaryItemModel> implements DictionaryItemDao
{
	
	/**
	 * 构造方法
	 */
	public DictionaryItemDaoImpl()
	{
        super(DictionaryItemHome.UNIT_ID, DictionaryItemModel.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@CacheResult(region=DictionaryHome.CACHE_REGION, key="items/<0.getLanguage()>/<1>")
    public List<DictionaryItemModel> getItems(DaoContext dc, UUID dictionaryId)
    {

		// The table name comes from the unit registry and is concatenated into the SQL, while the
		// dictionary id stays a bound parameter.
		String target = UnitHome.getDao().getFetchTarget(dc, DictionaryItemHome.UNIT_ID);
        String sql = "select * from " + target + " where FDictionaryId = ? order by FIndex";
        return getExecutor().getObjectList(DictionaryItemModel.class, sql, dictionaryId);
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@CacheResult(region=DictionaryHome.CACHE_REGION, key="items/<0.getLanguage()>/<1>/<2>")
    public List<DictionaryItemModel> getItems(DaoContext dc, UUID dictionaryId, String parentValue)
    {

        // Same source as the overload above, narrowed to rows whose FParentValue equals the given
        // value; that value is also part of the cache key.
        String target = UnitHome.getDao().getFetchTarget(dc, DictionaryItemHome.UNIT_ID);
        String sql = " select * from " + target +
                " where FDictionaryId = ? and FParentValue = ? order by FIndex";
        return getExecutor().getObjectList(DictionaryItemModel.class, sql, 
                dictionaryId, parentValue);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	@CacheResult(region=DictionaryHome.CACHE_REGION, key="mcbItems/<0.getLanguage()>/<1>")
	public List<MultiCheckBoxItemModel> getMultiCheckBoxItems(DaoContext dc, UUID dictionaryId)
	{

	    // When the dictionary stores text as value, each checkbox submits the item's text instead
	    // of its code. For an item with value 01 and text Red the option value becomes Red,
	    // otherwise 01.
	    boolean textAsValue = DictionaryHome.getDao().getItem(dc, dictionaryId).isTextAsValue();
	    List<MultiCheckBoxItemModel> items = new ArrayList<MultiCheckBoxItemModel>();
	    for (DictionaryItemModel dim : getItems(dc, dictionaryId))
	    {
	        String value = dim.getValue();
	        String text = dim.getText();
	        boolean disabled = !dim.isEnabled();
	        items.add(new MultiCheckBoxItemModel(textAsValue?text:value, text, disabled));
	    }
	    return items;
	}
    
    @CacheResult(region=DictionaryHome.CACHE_REGION, key="valueMap/<0.getLanguage()>/<1>")
	protected Map<String, DictionaryItemModel> getValueMap(DaoContext dc, UUID dictionaryId)
	{

		Map<String, DictionaryItemModel> map = new HashMap<String, DictionaryItemModel>();
		for (DictionaryItemModel item : getItems(dc, dictionaryId))
		{
		    // Keys are item values; if two items share a value, the later one in FIndex order
		    // replaces the earlier.
		    map.put(item.getValue(), item);
		}
		return map;
	}

    @CacheResult(region=DictionaryHome.CACHE_REGION, key="textMap/<0.getLanguage()>/<1>")
	protected Map<String, DictionaryItemModel> getTextMap(DaoContext dc, UUID dictionaryId)
	{

		Map<String, DictionaryItemModel> map = new HashMap<String, DictionaryItemModel>();
		for (DictionaryItemModel item : getItems(dc, dictionaryId))
            map.put(item.getText(), item);

		return map;
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	@CacheResult(region=DictionaryHome.CACHE_REGION, key="textByValue/<0.getLanguage()>/<1>/<2>")
    public String getText(DaoContext dc, UUID dictionaryId, String value)
    {

        if (StringUtil.isEmpty(value))
        {
            return "";
        }
        else
        {
            Map<String, DictionaryItemModel> map = getValueMap(dc, dictionaryId);
            // The lookup trims the value, but a miss returns the caller's original string. For "
            // 07 " with no item 07 the result is " 07 " unchanged, so unknown codes display as
            // themselves.
            DictionaryItemModel item = map.get(value==null?value:value.trim());
            return item==null?value:item.getText();
        }
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	@CacheResult(region=DictionaryHome.CACHE_REGION, key="valueByText/<0.getLanguage()>/<1>/<2>")
	public String getValue(DaoContext dc, UUID dictionaryId, String text)
    {
        
        Map<String, DictionaryItemModel> map = getTextMap(dc, dictionaryId);
        // No trimming here, and an unmatched text gives null rather than echoing the input.
        DictionaryItemModel item = map.get(text);
        return item == null ? null : item.getValue();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDataSourceItems(DaoContext dc, String[] values)
	{

        Executor exec = getExecutor();
        String sql = "delete from TsDictionaryItem where FDictionaryId = ?";
        // Deletes every existing row of the data source dictionary before inserting, so the new
        // array fully replaces them. A null array fails at values.length after this delete has
        // already run.
        exec.execute(sql, QsDictionary.DATASOURCE);
        sql = "insert into TsDictionaryItem set FId=?, FDictionaryId=?, FValue=?, FText=?, FIndex=?";
        Object[][] args = new Object[values.length][];
        for (int i  = 0; i < values.length; i++)
        {
        	String value = values[i];
            // Each row gets a fresh random id, uses the string as both value and text, and takes a
            // 1-based FIndex. Values {a, b} become rows with indexes 1 and 2 in array order.
            args[i] = new Object[]{UuidUtil.randomUuid(), QsDictionary.DATASOURCE, value, value, i+1};
        }
        exec.executeBatch(sql, args);
	}

}
