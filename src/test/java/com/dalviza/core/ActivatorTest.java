/*
 * Checks the core Activator against a BundleContext built as a dynamic proxy, which stalls each
 * registerService call for 500 ms and answers getService with a VenSend that records every
 * message. The test points the pedestrians.file property at two pedestrians due at once, then runs
 * start, a wait and stop, and looks for the second pedestrian's TYPE message.
 */
package com.dalviza.core;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.npra.ven.VenSend;
import org.osgi.framework.BundleContext;

public class ActivatorTest {

	/**
	 * A pedestrian due at once must find the light, even when the framework is slow to register
	 * the event handler; else the sender fails and the next pedestrian is never sent.
	 */
	@Test
	public void sendsPedestriansDueAtStartWhenRegisteringIsSlow() throws Exception {
		File data = File.createTempFile("pedestrians", ".txt");
		Files.writeString(data.toPath(), "0:00:00\tadult\n0:00:00\tchild\n");
		// The property is set before start so the activator can find the file; it stays set for
		// the rest of the test JVM.
		System.setProperty("pedestrians.file", data.getPath());
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		final VenSend venSend = new VenSend() {
			public void sendMessage(String device, String type, ArrayList<?> values) {
				sent.add(type + " " + values);
			}
		};
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {BundleContext.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						if (method.getName().equals("registerService"))
							Thread.sleep(500);
						// Every other call, registerService included, returns null.
						return method.getName().equals("getService") ? venSend : null;
					}
				});
		Activator activator = new Activator();
		activator.start(context);
		// The 1500 ms wait outlasts the 500 ms registration stall.
		Thread.sleep(1500);
		activator.stop(context);
		assertTrue(sent.toString(), sent.contains("TYPE [child]"));
	}

}
