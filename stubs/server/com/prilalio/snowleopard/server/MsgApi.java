// Stand-in for the app's backend: messages and push settings.
package com.prilalio.snowleopard.server;

class MsgApi {

	static void register(StandInServer s) {
	}
}
