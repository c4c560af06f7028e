// Stand-in for the app's backend: car services: reminders, records, violations, 4S stores and orders, news.
package com.prilalio.snowleopard.server;

class ServiceApi {

	static void register(StandInServer s) {
	}
}
