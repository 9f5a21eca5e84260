/*
 * Declares external-authentication hooks: whether domain login applies, the domain text to
 * display, and a password check over LoginOptions.
 */
package com.melrivex.quicksilver.user.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.user.type.LoginOptions;

public interface ThirdPartyCertificationService extends BaseService {
	public boolean isDomainLogin(ServiceContext sc);
	public String getDisplayDomain(ServiceContext sc);
	public boolean checkPassword(LoginOptions loginOptions);
}
