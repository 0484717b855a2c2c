/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves: only the members this
 * program calls, with the serial work handed on to jSerialComm.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {

	public static final int DATA_AVAILABLE = 1;

	private int eventType;

	public SerialPortEvent(SerialPort source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
