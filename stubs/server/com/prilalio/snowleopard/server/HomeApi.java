// Stand-in for the app's backend: home screen: car list, push registration, banners, service numbers, version check.
package com.prilalio.snowleopard.server;

class HomeApi {

	static void register(StandInServer s) {
	}
}
