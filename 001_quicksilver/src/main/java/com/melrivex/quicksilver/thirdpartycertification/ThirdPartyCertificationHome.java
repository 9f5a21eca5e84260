/*
 * Forwards the domain-login and display-domain queries through one static instance to the
 * same-named class in the user package.
 */
package com.melrivex.quicksilver.thirdpartycertification;

import com.melrivex.quicksilver.base.type.ServiceContext;

public class ThirdPartyCertificationHome {
	public static class Service {
		/**
		 * Reports the domain-login flag under this method's name.
		 */
		public boolean isEnableADServer (ServiceContext sc) {
			return com.melrivex.quicksilver.user.ThirdPartyCertificationHome.getService().isDomainLogin(sc);
		}
		public String getDisplayDomain (ServiceContext sc) {
			return com.melrivex.quicksilver.user.ThirdPartyCertificationHome.getService().getDisplayDomain(sc);
		}
	}
	private static Service service = new Service();
	public static Service getService() {
		return service;
	}
}
