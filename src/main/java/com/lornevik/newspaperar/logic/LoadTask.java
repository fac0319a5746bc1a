/*
 * Runs the scenario's info XML load on whichever thread executes it.
 */
package com.lornevik.newspaperar.logic;

class LoadTask implements Runnable {
	private final Scenario scenario;

	LoadTask(Scenario scenario) {
		this.scenario  = scenario;
	}
	
	@Override
	public void run() {
		scenario.loadInfoXML();
	}

}
