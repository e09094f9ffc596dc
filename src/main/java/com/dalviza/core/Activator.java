/*
 * Replays recorded pedestrian arrivals into the VenSend service and logs how long the arrivals
 * waited for each green phase. On start it registers a TrafficLightEventHandler for every topic
 * under org/npra/ven/, creates the TimeBasedTrafficLight when the flag is set, and then starts a
 * thread that sends each pedestrian once its scheduled time has passed. Each sent pedestrian
 * raises the intention count and records an arrival timestamp. The handler calls
 * calcAvgWaitingTime when the light goes from amber to green and clearIntention when it goes from
 * green to amber, so these two calls must come in that order for each cycle. Shared counters are
 * changed only while holding the Activator's monitor.
 */
package com.dalviza.core;

import java.util.ArrayList;
import java.util.Hashtable;

import org.npra.ven.VenSend;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

public class Activator implements BundleActivator {

	//set TRUE to run the time based traffic light
	private final boolean TIME_BASED_TRAFFIC_LIGHT = true;
	/**
	 * Running count of pedestrians sent since the last clearIntention; its current value is sent
	 * as the INTENTION message.
	 */
	private double intentions;
	private TrafficLightEventHandler trafficLightEventHandler;
	private TimeBasedTrafficLight timeBasedTrafficLight = null;
	/**
	 * Arrival time in milliseconds of each pedestrian sent since the last clearIntention.
	 */
	private ArrayList<Long> waitingPedestrianTimeStamp;
	private Thread sendPedestrianThread;
	/**
	 * Static so TimeBasedTrafficLight can look up the VenSend service without holding a reference
	 * to the activator.
	 */
	public static BundleContext bc = null;
	public static final String PATH = System.getProperty("pedestrians.file", "C:\\Users\\jdoe\\"
			+ "Dropbox\\Masteroppgave\\Planlegging\\Case base\\"
			+ "pedestrians1230-1330_3.txt");
	public Activator() {
		intentions = 0;
	}

	public void start(BundleContext context) throws Exception {
		bc = context;
		SendPedestrians sendPedestrians = new SendPedestrians();
		waitingPedestrianTimeStamp = new ArrayList<Long>();
		sendPedestrianThread = new Thread(sendPedestrians);
		trafficLightEventHandler = new TrafficLightEventHandler(this);
		Hashtable properties = new Hashtable();
		properties.put(EventConstants.EVENT_TOPIC, "org/npra/ven/*");
		bc.registerService(EventHandler.class.getName(),
				trafficLightEventHandler, properties);
		// The light must exist before the sender thread starts, because run calls
		// changeTrafficLight whenever the flag is true.
		if(TIME_BASED_TRAFFIC_LIGHT) {
			timeBasedTrafficLight = new TimeBasedTrafficLight();
		}
		sendPedestrianThread.start();
	}

	/**
	 * Holds the summed wait in seconds after calcAvgWaitingTime, and the mean wait after
	 * clearIntention divides it.
	 */
	private double sumWaitingPedestrians = 0;

	/**
	 * Adds up now minus each arrival time and converts milliseconds to seconds; two pedestrians
	 * waiting 4000 ms and 6000 ms give 10000 / 1000 = 10.0.
	 */
	public synchronized void calcAvgWaitingTime() {
		sumWaitingPedestrians = 0;
		double currentTime = System.currentTimeMillis();
		long timeStamp;
		for (int i = 0; i < waitingPedestrianTimeStamp.size(); i++) {
			timeStamp = waitingPedestrianTimeStamp.get(i);
			sumWaitingPedestrians += (currentTime - timeStamp);
		}
		sumWaitingPedestrians /= 1000;
	}

	public synchronized void clearIntention() {
		// Continuing the example, 10.0 over two timestamps gives a mean of 5.0 seconds, which is
		// appended to the file before both counters reset.
		sumWaitingPedestrians /= waitingPedestrianTimeStamp.size();
		waitingPedestrianTimeStamp.clear();
		Util.writeToFile(System.getProperty("solutions.file", "C:\\Users\\jdoe\\Desktop\\all_solutions_from_senario.txt"), "Intentions: "+intentions + "\r\nAvg time waited "+sumWaitingPedestrians + "\r\n\r\n");
		intentions = 0;
	}

	public void stop(BundleContext context) throws Exception {
		// Interrupting makes the 100 ms sleep throw, which ends run.
		sendPedestrianThread.interrupt();
	}

	private class SendPedestrians implements Runnable {

		private long startTime = System.currentTimeMillis();
		/**
		 * The file's time offsets are added to startTime, which is taken when this object is built
		 * inside start.
		 */
		private ArrayList<String[]> pedestrians = ReadPedestrianData
				.readPedestrianData(PATH, startTime);

		public SendPedestrians() {
		}

		/**
		 * Each outer pass sends at most one due pedestrian and then sleeps 100 ms, so pedestrians
		 * due at the same moment are released about 100 ms apart; the loop ends when the list is
		 * empty.
		 */
		public synchronized void run() {
			ServiceReference serviceReference = bc
					.getServiceReference(VenSend.class.getName());
			VenSend venSend = (VenSend) bc.getService(serviceReference);
			while (!pedestrians.isEmpty()) {
				int i = 0;
				while (i < pedestrians.size()) {
					long pedestrianAtTime = Long.parseLong(pedestrians.get(i)[0]);
					if (pedestrianAtTime < System.currentTimeMillis()) {
						ArrayList<String> pedestrianType = new ArrayList<String>();
						pedestrianType.add(pedestrians.get(i)[1]);
						venSend.sendMessage("KINECT", "TYPE", pedestrianType);
						ArrayList<Double> intentionList = new ArrayList<Double>();
						// Lock on the activator because the event handler thread resets intentions
						// and the timestamp list through the synchronized methods.
						synchronized (Activator.this) {
							intentions++;
							intentionList.add(intentions);
						}
						venSend.sendMessage("KINECT", "INTENTION", intentionList);
						synchronized (Activator.this) {
							waitingPedestrianTimeStamp.add(System.currentTimeMillis());
						}
						if(TIME_BASED_TRAFFIC_LIGHT) {					
							timeBasedTrafficLight.changeTrafficLight();
						}
						// The break after removal avoids reading past the shifted indexes and
						// restarts the scan from the front on the next pass.
						pedestrians.remove(i);
						break;
					}
					i++;
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					System.out.println("SendPedestrians sleep error: "+e.getMessage());
					return;
				} 
			}
		}
	}

}
