/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves: only the members this
 * program calls, with the serial work handed on to jSerialComm.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	private String name;

	CommPortIdentifier(String name) {
		this.name = name;
	}

	// The serial ports that jSerialComm finds, named by device path, then each path listed in the
	// javax.comm.ports system property (separated by ':').
	public static Enumeration getPortIdentifiers() {
		Vector ports = new Vector();
		for (SerialPort port : SerialPort.getCommPorts()) {
			ports.add(new CommPortIdentifier(port.getSystemPortPath()));
		}
		for (String path : System.getProperty("javax.comm.ports", "").split(":")) {
			if (!path.isEmpty()) {
				ports.add(new CommPortIdentifier(path));
			}
		}
		return ports.elements();
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	// Opens the port; a port that another program holds, or that can't be opened, is reported as in use.
	public CommPort open(String owner, int timeout) throws PortInUseException {
		try {
			SerialPort port = SerialPort.getCommPort(name);
			if (port.openPort()) {
				return new javax.comm.SerialPort(port);
			}
		} catch (SerialPortInvalidPortException e) {
			// No such device: it can't be opened either.
		}
		throw new PortInUseException(name);
	}
}
