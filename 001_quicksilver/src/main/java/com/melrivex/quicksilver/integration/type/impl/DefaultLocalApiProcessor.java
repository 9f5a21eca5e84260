/*
 * Runs a LocalAPI call by reflection, choosing between two target kinds. An action method is
 * looked up in the registry and called with the ActionContext, and its DataResult is copied into a
 * LocalApiResult. Otherwise the target is a method that takes the LocalApiContext and returns a
 * LocalApiResult itself. A null outcome becomes an empty result in the API's response format.
 */
package com.melrivex.quicksilver.integration.type.impl;

import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.integration.model.LocalApiGroupModel;
import com.melrivex.quicksilver.integration.model.LocalApiModel;
import com.melrivex.quicksilver.integration.type.LocalApiContext;
import com.melrivex.quicksilver.integration.type.LocalApiProcessor;
import com.melrivex.quicksilver.integration.type.LocalApiResult;
import com.melrivex.quicksilver.registry.Registry;

import java.lang.reflect.Method;

/**
 * Default implementation of {@link LocalApiProcessor}
 */
public class DefaultLocalApiProcessor implements LocalApiProcessor {
    @Override
    public LocalApiResult process(LocalApiContext context) {
        LocalApiModel api = context.getApi();
        LocalApiGroupModel group = api.getGroup();
        String target = api.getTarget(group);
        String format = api.getResponseFormat(api.getGroup());
        if (api.isActionMethod()) {
            // The target is split at the last dot into unit code and method name; for example
            // Sales.Order.Save gives unit Sales.Order and method save, since only an uppercase
            // first letter is lowered.
            int index = target.lastIndexOf(".");
            String unitCode = target.substring(0, index);
            String methodName = target.substring(index + 1);
            if (Character.isUpperCase(methodName.charAt(0))) {
                methodName = Character.toLowerCase(methodName.charAt(0)) + methodName.substring(1);
            }

            BaseAction action = Registry.getAction(unitCode);
            Method method = ReflectUtil.getMethod(action.getClass(), methodName, new Class<?>[]{ActionContext.class});
            DataResult dr = (DataResult) ReflectUtil.invoke(method, action, new Object[]{context.getActionContext()});
            if (dr == null) {
                dr = new DataResult();
            }
            LocalApiResult result = new LocalApiResult(format);

            // A non-null text here makes the response generator write it as is, instead of the
            // JSON or XML data.
            result.setResponseText(dr.getText());
            result.putAll(dr.getJson());
            return result;
        } else {
            Class<?>[] parameterTypes = new Class<?>[]{LocalApiContext.class};
            Object[] parameters = new Object[]{context};
            LocalApiResult result = (LocalApiResult) ReflectUtil.invoke(target, parameterTypes, parameters);
            return result == null ? new LocalApiResult(format) : result;
        }
    }
}
