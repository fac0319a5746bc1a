/*
 * Cancels any pending scheduled reload, then starts a fresh info XML load on a new thread.
 */
package com.lornevik.newspaperar.logic;

class ReloadTask implements Runnable {
	private final Scenario scenario;

	ReloadTask(Scenario scenario) {
		this.scenario  = scenario;
	}
	
	@Override
	public void run() {
		scenario.updater.removeCallbacks(scenario.reloadTask);
		(new Thread(new LoadTask(scenario))).start();
	}

}
