package com.melrivex.quicksilver.rule.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.rule.model.DuplicationModel;

/**
 * 查重管理动作接口
 */
public interface DuplicationAction extends EntityAction<DuplicationModel> {
    /**
     * 获取自动完成项数据集.
     * 
     * @param ac 动作上下文.
     * @return 数据结果.
     */
    DataResult getAutoCompleteItems(ActionContext ac);

    /**
     * 获取保存前的查重检查JSON字符串.
     * 
     * @param ac 动作上下文.
     * @return 数据结果.
     */
    DataResult getDuplicationJsonBeforeSave(ActionContext ac);

    /**
     * 准备提示-查重界面.
     * 
     * @param ac 动作上下文.
     * @return 结果对象.
     */
    PageResult prepareWarning(ActionContext ac);

    /**
     * 准备确认-查重界面.
     * 
     * @param ac 动作上下文.
     * @return 结果对象.
     */
    PageResult prepareConfirm(ActionContext ac);
}
