/*
 * Simulates a fixed-time pedestrian light on its own thread, which it starts as soon as it is
 * constructed. That thread sends RED to the CVIS simulator every 500 ms. After changeTrafficLight
 * has recorded a request and more than 30 s have passed, it runs amber, then green, then amber,
 * and returns to red. The volatile timeWaited is the only state shared with callers, and -1 means
 * that no request is pending.
 */
package com.dalviza.core;

import java.util.ArrayList;

import org.npra.ven.VenSend;
import org.osgi.framework.ServiceReference;

public class TimeBasedTrafficLight {
	private final double GREEN_PEDESTRIAN_TIME_SEC = 8.25;
	private final double YELLOW_PEDESTRIAN_TIME_SEC = 3.00;
	private final double RED_PEDESTRIAN_TIME_SEC = 30.00;

	/**
	 * Time of the first pending request, or -1 when none is pending.
	 */
	private volatile long timeWaited;

	public TimeBasedTrafficLight() {
		timeWaited = -1;
		TrafficLight trafficLight = new TrafficLight();
		Thread tlt = new Thread(trafficLight);
		tlt.start();
	}

	/**
	 * Only the first request between cycles is recorded, so the 30 s delay counts from that
	 * request and not from any later one.
	 */
	public void changeTrafficLight() {
		if (timeWaited == -1)
			timeWaited = System.currentTimeMillis();
	}

	private class TrafficLight implements Runnable {

		public synchronized void run() {
			try {
				while (true) {
					changeColorSimulator("RED");
					if(timeWaited != -1) {
						long timePassed = System.currentTimeMillis() - timeWaited;
						if(timePassed > RED_PEDESTRIAN_TIME_SEC*1000.00)
							changeGreen();
					}
					Thread.sleep(500);
				}
			} catch (Exception e) {
				System.out.println("TimeBasedTrafficLight error: "+e.getMessage());
			}
		}

		public void changeGreen() {
			try {
				long startTime = System.currentTimeMillis();
				long timePassed = System.currentTimeMillis() - startTime;
				// The time is checked only after each one-second sleep, so the 3 s amber sends
				// three messages, and the 8.25 s green runs nine times, which is about 9 s.
				while (timePassed < YELLOW_PEDESTRIAN_TIME_SEC*1000.00) {
					changeColorSimulator("AMBER");
					Thread.sleep(1000);
					timePassed = System.currentTimeMillis() - startTime;
				}
				startTime = System.currentTimeMillis();
				timePassed = System.currentTimeMillis() - startTime;
				while (timePassed < GREEN_PEDESTRIAN_TIME_SEC*1000.00) {
					changeColorSimulator("GREEN");
					Thread.sleep(1000);
					timePassed = System.currentTimeMillis() - startTime;
				}
				// Reset before the final amber, so requests made during the first amber or the
				// green are absorbed, while a request made during the final amber starts a new
				// wait.
				timeWaited = -1;
				startTime = System.currentTimeMillis();
				timePassed = System.currentTimeMillis() - startTime;
				while (timePassed < YELLOW_PEDESTRIAN_TIME_SEC*1000.00) {
					changeColorSimulator("AMBER");
					Thread.sleep(1000);
					timePassed = System.currentTimeMillis() - startTime;
				}
			} catch (Exception e) {
				System.out.println("TimeBasedTrafficLight error: "+e.getMessage());
			}
		}

		public void changeColorSimulator(String value) {
			ServiceReference serviceReference = Activator.bc
					.getServiceReference(VenSend.class.getName());
			VenSend venSend = (VenSend) Activator.bc.getService(serviceReference);
			ArrayList<Double> solution = new ArrayList<Double>();
			// Every message, whatever its colour, carries the amber duration 3.0 as its single
			// value.
			solution.add(YELLOW_PEDESTRIAN_TIME_SEC);
			venSend.sendMessage("CVIS", "CHANGE_" + value, solution);
		}

	}

}
