/*
 * Reruns the scenario's info XML load; reloadXML starts it after a throttling wait.
 */
package com.lornevik.newspaperar.logic;

class RetryTask implements Runnable {

	final Scenario scenario;
	
	RetryTask(Scenario scenario) {
		this.scenario = scenario;
	}

	@Override
	public void run() {
		scenario.loadInfoXML();
	}
}
