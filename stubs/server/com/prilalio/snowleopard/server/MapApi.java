// Stand-in for the app's backend: the car on the map: tracks, addresses, device parameters, privacy.
package com.prilalio.snowleopard.server;

class MapApi {

	static void register(StandInServer s) {
	}
}
