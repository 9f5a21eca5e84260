package com.melrivex.quicksilver.dictionary.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;
import com.melrivex.quicksilver.dictionary.model.MultiCheckBoxItemModel;

import java.util.List;
import java.util.UUID;

/**
 * 字典定义明细数据访问接口
 *
 */
public interface DictionaryItemDao extends EntityDao<DictionaryItemModel>
{

    /**
     * 返回字典定义项
     * @param dc 数据访问上下文
     * @param dictionaryId 字典标识
     * @return 字典定义项
     */
    List<DictionaryItemModel> getItems(DaoContext dc, UUID dictionaryId);
    
    /**
     * 返回上级下拉列表框中某一值对应的下级下拉列表框的项目列表
     * @param dc 数据访问上下文
     * @param dictionaryId 字典标识
     * @param parentValue 字典定义项所对应的上级项目值
     * @return 字典定义项
     */
    List<DictionaryItemModel> getItems(DaoContext dc, UUID dictionaryId, 
            String parentValue);
    
    /**
     * 返回多选框字典定义项
     * @param dc 数据访问上下文
     * @param dictionaryId 字典标识
     * @return 多选框字典定义项
     */
    List<MultiCheckBoxItemModel> getMultiCheckBoxItems(DaoContext dc, UUID dictionaryId);
    
    /**
     * 根据给定的字典定义项值从指定字典中获取对应的文本值
     * @param dc 数据访问上下文
     * @param dictionaryId 字典标识
     * @param value 字典数据值
     * @return 对应的文本值
     */
    String getText(DaoContext dc, UUID dictionaryId, String value);
    
    /**
     * 根据某一字典的指定文本找到对应的值。
     * @param dc 数据访问上下文
     * @param dictionaryId 字典标识
     * @param text 文本
     * @return 字典定义项值，若找不到对应字典项则返回null
     */
    String getValue(DaoContext dc, UUID dictionaryId, String text);
    
    /**
     * 设置数据源类型的字典的字典项目值（注意不会提交事务）
     * @param dc 数据访问上下文
     * @param values 字典项目值
     */
    void setDataSourceItems(DaoContext dc, String[] values);

}
