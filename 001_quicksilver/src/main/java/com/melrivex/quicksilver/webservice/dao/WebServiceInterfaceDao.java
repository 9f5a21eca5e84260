package com.melrivex.quicksilver.webservice.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.webservice.model.WebServiceInterfaceModel;

import java.util.UUID;

/**
 * Looks up an interface by its owning provider and its code. The implementation throws rather than
 * returning null.
 */
public interface WebServiceInterfaceDao extends EntityDao<WebServiceInterfaceModel> {

	/**
	 * 获得指定Web服务接口信息
	 * 
	 * @param dc
	 *            数据操作上下文
	 * @param providerId
	 *            Web服务提供者ID
	 * @param code
	 *            接口代码
	 * @return Web服务接口
	 */
	WebServiceInterfaceModel getItem(DaoContext dc, UUID providerId, String code);

}
