/*
 * Follows the light colour from CVIS change events and turns colour transitions into calls on the
 * Activator. An amber-to-green change starts the waiting-time sum, and a green-to-amber change
 * records it and resets it, so each green phase yields one log entry.
 */
package com.dalviza.core;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class TrafficLightEventHandler implements EventHandler {
	// 0 = red, 1 = amber, 2 = green
	private int trafficLightColor = 0;
	private Activator activator;

	public TrafficLightEventHandler(Activator activator) {
		this.activator = activator;
	}

	public void handleEvent(Event eve) {
		try {
			String[] propertyNames = eve.getPropertyNames();
			// Checks each property name of the event for the change topic strings.
			for (int i = 0; i < propertyNames.length; i++) {
				if (propertyNames[i].contains("org/npra/ven/CVIS/CHANGE_GREEN/0")) {
					// Requiring the previous colour keeps the repeated once-per-second GREEN
					// messages from recomputing the sum.
					if (trafficLightColor == 1) {
						activator.calcAvgWaitingTime();
					}
					trafficLightColor = 2;
				} else if (propertyNames[i].contains("org/npra/ven/CVIS/CHANGE_AMBER/0")) {
					if (trafficLightColor == 2) {
						activator.clearIntention();
					}
					trafficLightColor = 1;
				} else if (propertyNames[i].contains("org/npra/ven/CVIS/CHANGE_RED/0")) {
					trafficLightColor = 0;
				}
			}
		} catch (Exception e) {
			System.out.println("SendPedestrians event error: "+e.getMessage());
		}
	}

}
