// Stand-in for the app's backend: cars: devices, binding, car details, brand catalogue, members and invitations.
package com.prilalio.snowleopard.server;

class CarApi {

	static void register(StandInServer s) {
	}
}
