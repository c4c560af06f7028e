// Stand-in for UMeng share's UMServiceFactory: one share service.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	private static final UMSocialService sService = new UMSocialService();

	public static UMSocialService getUMSocialService(String descriptor) {
		return sService;
	}
}
