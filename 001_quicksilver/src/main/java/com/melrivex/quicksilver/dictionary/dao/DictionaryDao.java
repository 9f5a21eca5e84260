package com.melrivex.quicksilver.dictionary.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.dictionary.model.DictionaryModel;

import java.util.UUID;

/**
 * 字典定义数据访问接口
 *
 */
public interface DictionaryDao extends EntityDao<DictionaryModel>
{

    /**
     * 判断指定字典是否采用文本值作为所对应文本框的值
     * @param dc 数据访问上下文
     * @param dictionaryId 字典标识
     * @return 若采用文本值作为所对应文本框的值则返回true，否则返回false
     */
    boolean isTextAsValue(DaoContext dc, UUID dictionaryId);
    
}
