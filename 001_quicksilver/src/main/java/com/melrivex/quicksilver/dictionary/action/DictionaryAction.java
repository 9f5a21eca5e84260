package com.melrivex.quicksilver.dictionary.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.dictionary.model.DictionaryModel;

/**
 * 字典定义功能控制器接口
 *
 */
public interface DictionaryAction extends EntityAction<DictionaryModel>
{

    /**
     * 返回给人机界面下拉列表框项目的JSON格式数据
     * @param ac 功能单元调用上下文
     * @return 下拉列表框项目的JSON格式数据
     */
    DataResult getComboBoxItemsJson(ActionContext ac);
    
    /**
     * 生成指定字典所对应的字典定义项导入的SQL脚本
     * @param ac 功能单元调用上下文
     * @return 文件内容对象
     */
    FileResult export(ActionContext ac);
    
    /**
     * 准备手机版界面下拉框项目数据
     * @param ac 功能单元调用上下文
     * @return 下拉框项目数据
     */
    PageResult prepareMobileSelect(ActionContext ac);
    
}
