package com.melrivex.quicksilver.webservice.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.webservice.model.WebServiceProviderModel;

/**
 * getItem by code throws when no provider matches; optItem returns null instead.
 */
public interface WebServiceProviderDao extends EntityDao<WebServiceProviderModel> {

	/**
	 * 根据代码获得Web服务提供者信息
	 * 
	 * @param dc
	 *            数据操作上下文
	 * @param code
	 *            Web服务提供者代码
	 * @return Web服务提供者
	 */
	WebServiceProviderModel getItem(DaoContext dc, String code);

	/**
	 * 根据代码获得Web服务提供者信息
	 * 
	 * @param dc
	 *            数据操作上下文
	 * @param code
	 *            Web服务提供者代码
	 * @return Web服务提供者
	 */
	WebServiceProviderModel optItem(DaoContext dc, String code);

}
