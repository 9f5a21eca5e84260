package com.melrivex.quicksilver.registry;

import com.melrivex.common.advanced.type.ExecutionInfo;

import java.lang.reflect.Method;

/**
 * One call of a unit's layer method (Api, Action, Service or Dao), as Registry's timing
 * interceptor reports it to the execution monitor of that layer.
 */
public class LayerMethodInfo implements ExecutionInfo {
	private Class<?> implClass;
	private String unitCode;
	private String layer;
	private Method method;

	/**
	 * The class implementing the layer of the unit.
	 */
	public Class<?> getImplClass() {
		return implClass;
	}

	public void setImplClass(Class<?> implClass) {
		this.implClass = implClass;
	}

	/**
	 * Code of the unit, e.g. "Qs.User".
	 */
	public String getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	/**
	 * The layer: "Api", "Action", "Service" or "Dao".
	 */
	public String getLayer() {
		return layer;
	}

	public void setLayer(String layer) {
		this.layer = layer;
	}

	/**
	 * The method called.
	 */
	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	/**
	 * Unit, layer and method name, e.g. "Qs.User.Service.getItem": calls of the same method are
	 * counted together.
	 */
	@Override
	public String getCode() {
		return unitCode + "." + layer + "." + (method == null ? "" : method.getName());
	}

	@Override
	public String toString() {
		return "method=" + getCode() + ", class=" + (implClass == null ? null : implClass.getName());
	}
}
