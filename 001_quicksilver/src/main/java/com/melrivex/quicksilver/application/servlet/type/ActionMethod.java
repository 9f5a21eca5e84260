package com.melrivex.quicksilver.application.servlet.type;

import com.melrivex.quicksilver.base.action.BaseAction;

import java.lang.reflect.Method;

/**
 * Pairs an action instance with a reflected method so the method can be invoked on that instance.
 * Both are set only by the constructor.
 */
public class ActionMethod {
	
	private BaseAction action = null;
	private Method method = null;
	
	/**
	 * Constructor.
	 * 
	 * <p>构造方法。</p>
	 * 
	 * @param action action instance
	 * @param method action method
	 */
	public ActionMethod(BaseAction action, Method method) {
		super();
		this.action = action;
		this.method = method;
	}
	
	/** 
	 * <p>获取 action 实例。</p> 
	 * 
	 * @return action.
	 */
	public BaseAction getAction() {
		return action;
	}
	
	/** 
	 * <p>获取 method 实例。</p> 
	 * 
	 * @return method.
	 */
	public Method getMethod() {
		return method;
	}
	

}
