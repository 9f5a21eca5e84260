package com.melrivex.quicksilver.rule.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.rule.model.UnitConvertModel;

/**
 * 单元转换动作接口
 */
public interface UnitConvertAction extends EntityAction<UnitConvertModel> {

}
