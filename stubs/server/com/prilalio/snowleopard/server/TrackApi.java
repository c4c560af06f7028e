// Stand-in for the app's backend: track playback and electronic fences.
package com.prilalio.snowleopard.server;

class TrackApi {

	static void register(StandInServer s) {
	}
}
