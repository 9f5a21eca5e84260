package com.melrivex.quicksilver.dictionary.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;

/**
 * 字典定义项明细功能控制器接口
 *
 */
public interface DictionaryItemAction extends EntityAction<DictionaryItemModel>
{
    
}
