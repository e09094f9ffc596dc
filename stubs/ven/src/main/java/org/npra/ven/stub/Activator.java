// Stand-in for the VEN bundle: registers one VenSend service, which prints each message and
// posts it to OSGi EventAdmin as the network would deliver it back.
package org.npra.ven.stub;

import java.util.ArrayList;
import java.util.HashMap;

import org.npra.ven.VenSend;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class Activator implements BundleActivator, VenSend {

	private BundleContext bc = null;

	public void start(BundleContext context) throws Exception {
		bc = context;
		bc.registerService(VenSend.class.getName(), this, null);
	}

	public void stop(BundleContext context) throws Exception {
	}

	/**
	 * Prints "topic [values]" and posts an event on topic org/npra/ven/device/type, with one
	 * property a value named topic/index, for example org/npra/ven/CVIS/CHANGE_GREEN/0.
	 */
	public void sendMessage(String device, String type, ArrayList<?> values) {
		String topic = "org/npra/ven/" + device + "/" + type;
		System.out.println(topic + " " + values);
		HashMap<String, Object> properties = new HashMap<String, Object>();
		for (int i = 0; i < values.size(); i++) {
			properties.put(topic + "/" + i, values.get(i));
		}
		ServiceReference serviceReference = bc.getServiceReference(EventAdmin.class.getName());
		EventAdmin eventAdmin = (EventAdmin) bc.getService(serviceReference);
		eventAdmin.postEvent(new Event(topic, properties));
	}

}
