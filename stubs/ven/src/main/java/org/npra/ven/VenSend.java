// Stand-in for the VEN bundle's service interface: only the member this project calls.
package org.npra.ven;

import java.util.ArrayList;

public interface VenSend {

	/**
	 * Sends one message of the given device and type on the VEN network, with its values.
	 */
	public void sendMessage(String device, String type, ArrayList<?> values);

}
