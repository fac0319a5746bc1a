/*
 * Bundles a scenario with a "type" entry that download callbacks later read.
 */
package com.lornevik.newspaperar.logic;

import java.util.HashMap;

class DownloadParams extends HashMap {

	final Scenario scenario;
	
	DownloadParams(Scenario scenario, DownloadType type) {
		super();
		this.scenario = scenario;
		this.put("type", type);
	}

}
