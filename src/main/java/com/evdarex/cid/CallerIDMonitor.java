/*
 * Shows a splash, then walks the ports javax.comm reports and, for each serial port whose name
 * equals the configured device name, builds a display window and a CIDManager bound to that port.
 */
package com.evdarex.cid;

import java.util.Enumeration;

import javax.comm.CommPortIdentifier;

public class CallerIDMonitor {

	static CIDSplash splash;
	
	public static void main(String[] args) {
		Enumeration portList;
		CommPortIdentifier portId;

		portList = CommPortIdentifier.getPortIdentifiers();

		// Displays splash while program is loading...
		splash = new CIDSplash();

		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
	        
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				if (portId.getName().equals(CIDConfig.getInstance().getDeviceName())) {
					CIDUserInterface ui = new CIDUserInterface();
					new CIDManager(portId, ui);
				}
			}
		}
	}
}
