/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves: only the members this
 * program calls, with the serial work handed on to jSerialComm.
 */
package javax.comm;

public class PortInUseException extends Exception {

	public PortInUseException(String portName) {
		super(portName);
	}
}
