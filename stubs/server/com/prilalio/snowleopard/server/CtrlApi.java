// Stand-in for the app's backend: remote control and car condition.
package com.prilalio.snowleopard.server;

class CtrlApi {

	static void register(StandInServer s) {
	}
}
