/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves: only the members this
 * program calls, with the serial work handed on to jSerialComm.
 */
package javax.comm;

// What CommPortIdentifier.open returns; the program casts it to SerialPort.
public abstract class CommPort {
}
