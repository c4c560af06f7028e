// Stand-in for the app's backend: user centre: profile, password, feedback, mobile change.
package com.prilalio.snowleopard.server;

class UserApi {

	static void register(StandInServer s) {
	}
}
