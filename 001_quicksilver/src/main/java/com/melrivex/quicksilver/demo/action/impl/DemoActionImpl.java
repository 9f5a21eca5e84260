/*
 * Demo controller that implements DemoAction on top of BaseActionImpl; its test action receives
 * the call context and hands back no DataResult, leaving everything else to the base class.
 */
package com.melrivex.quicksilver.demo.action.impl;

import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.demo.action.DemoAction;

/**
 * 范例测试功能控制器
 *
 */
public class DemoActionImpl extends BaseActionImpl implements DemoAction
{   

    /**
     * {@inheritDoc}
     */
    @Override
    public DataResult test(ActionContext actionContext)
    {
        
        return null;
    }

}
