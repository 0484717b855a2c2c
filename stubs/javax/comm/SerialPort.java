/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves: only the members this
 * program calls, with the serial work handed on to jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

public class SerialPort extends CommPort {

	// The same values as jSerialComm's, so they are handed on as they are.
	public static final int DATABITS_8 = 8;

	public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;

	public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;

	private com.fazecast.jSerialComm.SerialPort port;

	private SerialPortEventListener listener;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
		if (!port.setComPortParameters(baudRate, dataBits, stopBits, parity)) {
			throw new UnsupportedCommOperationException();
		}
	}

	public void addEventListener(SerialPortEventListener newListener) throws TooManyListenersException {
		if (listener != null) {
			throw new TooManyListenersException();
		}
		listener = newListener;
	}

	// While on, the listener gets a DATA_AVAILABLE event each time bytes arrive.
	public void notifyOnDataAvailable(boolean enable) {
		port.removeDataListener();
		if (enable) {
			port.addDataListener(new SerialPortDataListener() {
				public int getListeningEvents() {
					return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
				}

				public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
					listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
				}
			});
		}
	}

	public void close() {
		port.removeDataListener();
		port.closePort();
	}
}
