/*
 * Sends one GET request for a marker's id, with the device parameters appended, on whichever
 * thread runs it; I/O failures are only printed.
 */
package com.lornevik.newspaperar.logic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class StatsTask implements Runnable {

	final Scenario scenario;
	
	private final Marker marker;
	
	StatsTask(Scenario scenario, Marker marker) {
		this.scenario = scenario;
		this.marker = marker;
	}

	@Override
	public void run() {
		String statsUrl = "http://stats.example/api/publisher//stats/" + marker.id
				+ DeviceInfo.urlParameter();
		HttpGet getRequest = new HttpGet(statsUrl);
		HttpClient client = new DefaultHttpClient();
		try {
			// The response is neither read nor checked; only sending the request matters.
			client.execute(getRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
