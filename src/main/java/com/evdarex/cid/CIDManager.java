/*
 * Connects to a modem on a serial port, turns the text lines it sends into caller records, and
 * shows them in the user interface while keeping up to 999 of them in a list saved to a zipped
 * serialized file. The constructor loads stored calls, opens the port through startModem, which
 * registers this object as the serial listener, and then starts a thread whose run method
 * refreshes the clock display every 5 seconds. serialEvent builds each line in readBuffer, and
 * every finished line counts rings, sets okFlag for resetModem's command probing, or fills a field
 * of the current call; four fields, or a second ring after three, make addCall store and show it.
 * Navigation methods take a one-based call number, where 0 and -1 mean no call is shown.
 */
package com.evdarex.cid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TooManyListenersException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/********************************************************************************************************************************
 *  Purpose:
 *
 *  MAIN CONTROL CLASS
 *  Front-ends serial input, storage and UI.
 *
 *******************************************************************************************************************************/
public class CIDManager implements Runnable, SerialPortEventListener, ActionListener {
	
	/**
	 * Static, yet assigned per instance by the constructor; startModem opens this identifier each
	 * time the modem is started.
	 */
	static CommPortIdentifier portId;
	
	static Enumeration portList;

	/**
	 * Taken from serialPort in startModem; serialEvent reads from it on the serial library's event
	 * thread.
	 */
	InputStream inputStream;
	
	/**
	 * Written by modemWrite and hangUpCurrentCall; only valid after startModem has opened the
	 * port.
	 */
	OutputStream outputStream;
	
	SerialPort serialPort;
	
	Thread readThread;

	/**
	 * off is the index of the next free slot, and a fresh array replaces this one after every
	 * terminator byte.
	 */
	byte[] readBuffer = new byte[80]; //We set this to 80 assuming the the max CID string will be less than 80 chars
	
	/**
	 * Length of the busy wait modemWrite performs after each command.
	 */
	int waitInSeconds = 1;
	
	/**
	 * Set to 1 when the first field of a new call arrives and raised on every RING line; reaching
	 * 2 while exactly three fields are read completes the call early.
	 */
	int ringCount = 0;
	
	/**
	 * Counts field lines read for the current call; serialEvent completes the call at 4 and then
	 * resets this to 0.
	 */
	int fieldsRead = 0;
	
	int off = 0;
	
	/**
	 * Call number n in the UI is index n-1 here; addCall caps the size at 999, and readStoredCalls
	 * and deleteCalls replace the whole list.
	 */
	ArrayList calls = new ArrayList();
	
	/**
	 * addCall stores this reference itself, so a new CIDCall is created only when the first field
	 * of the next call arrives, leaving stored entries untouched.
	 */
	CIDCall call = new CIDCall();
	
	CIDConfig config;
	
	/**
	 * Command byte sequences sent with modemWrite: answerCall and hangUp by hangUpCurrentCall,
	 * resetModem by resetModem, and cid1 to cid6 tried in turn by resetModem, with cid1b following
	 * a successful cid1.
	 */
	byte[] answerCall = {65,84,72,49,13};
	
	byte[] hangUp = {65,84,72,48,13};
	
	byte[] resetModem = {65,84,90,13};
	
	byte[] cid1 = {65,84,35,67,73,68,61,49,13};
	
	byte[] cid1b = {65,84,35,67,76,83,61,56,35,67,73,68,61,49,13};
	
	byte[] cid2 = {65,84,43,86,67,73,68,61,49,13};
	
	byte[] cid3 = {65,84,35,67,67,49,13};
	
	byte[] cid4 = {65,84,42,73,68,49,13};
	
	byte[] cid5 = {65,84,37,67,67,73,68,61,49,13};
		
	byte[] cid6 = {65,84,35,67,76,83,61,56,35,67,73,68,61,49,13};
	
	/**
	 * True only while the latest complete line was exactly "OK"; any other line sets it back to
	 * false, so it reflects the final reply to a command.
	 */
	boolean okFlag = false;
	
	CIDUserInterface ui;
	
	/**
	 * Last minute drawn by setDateTime; -1 forces the next call to redraw.
	 */
	int prevMinute = -1;
	
	/**
	 * Starts at -2, a value the shown code never passes to setCallNumber, so the first tick of run
	 * sees the number as changed.
	 */
	int prevNumber = -2;
	
	/**
	 * Set by run after one unchanged 5-second tick; on the next unchanged tick the display returns
	 * to the clock.
	 */
	boolean notInUse = false;

	/*****************************************************************************************************************
	 * Constructor.
	 *****************************************************************************************************************/
	public CIDManager(CommPortIdentifier portId, CIDUserInterface ui) {
		this.ui = ui;
		// Menu selections arrive in actionPerformed.
		this.ui.getPopupMenu().addActionListener(this);
		this.portId = portId;
		config = CIDConfig.getInstance();		
		config.installUI();
		// Loads the list before the window is shown, so the call count and navigation start from
		// stored calls.
		readStoredCalls();
		this.ui.setManager(this);
		this.ui.setSize(CIDUserInterface.sizeX,CIDUserInterface.sizeY);	
		CallerIDMonitor.splash.setVisible(false);
		// The splash is not shown again: disposing its hidden owner frame releases both.
		CallerIDMonitor.splash.getOwner().dispose();
		this.ui.setVisible(true);
		// Opens the port and probes caller ID support; the clock thread starts only afterwards.
		startModem();
		readThread = new Thread(this);
		readThread.start();
	}

	/*****************************************************************************************************************
	 * aboutCID
	 * a wrapper
	 *****************************************************************************************************************/
	private void aboutCID() { 
		CIDUserInterface.setLF();
		CIDUserInterface.aboutDialog();
	}
	
	/*****************************************************************************************************************
	 * actionPerformed
	 * Handle JPopupMenu events
	 *****************************************************************************************************************/
	public void actionPerformed(ActionEvent evt) { 
		// Commands are matched by exact label, so "Start Using Modem" and "Stop Using Modem" must
		// equal the labels startModem and stopModem put at menu index 2.
		String command = evt.getActionCommand(); 
		if (command.compareTo("About VirtualCID")==0) {
			aboutCID(); 
		} else if (command.compareTo("Stop Using Modem")==0) {
			stopModem();
		} else if (command.compareTo("Start Using Modem")==0) {
			startModem();
		} else if (command.compareTo("Save Calls")==0) {
			saveCalls();
		} else if (command.compareTo("Delete All Calls")==0) {
			deleteCalls();
		} else if (command.compareTo("Exit")==0) {
			CIDUserInterface.setLF();
			// Result 0 saves then exits, 1 exits without saving, and any other value leaves the
			// application running.
			int result = CIDUserInterface.confirmationDialog("Exit",
													"Are you sure you want to exit?");

			switch(result) { 
				case 0: // yes, save, then exit
					saveCalls();
					System.exit(0);
					break;
			
				case 1: // no, do not save, simply exit
					System.exit(0);
					break;
			
				default: //cancel, do nothing
					break;
			
			}
		}
	}

	
	/*****************************************************************************************************************
	 * addCall
	 * Add a new call to the call list
	 *****************************************************************************************************************/
	private synchronized void addCall(CIDCall call) {
		// At 999 entries the oldest one (index 0) is dropped before appending, so the size goes
		// 999, 998, 999 and never exceeds 999.
		if (calls.size() == 999) {
			calls.remove(0);
		}
		calls.add(call);
		ui.newCall(); 
		// The new call gets the number equal to the list size, so the display jumps to the newest
		// call.
		ui.setCallNumber(calls.size());
		displayCall((CIDCall) calls.get(calls.size()-1));
	}
	
	/*****************************************************************************************************************
	 * deleteCall
	 * performs visual update
	 *****************************************************************************************************************/
	protected synchronized void deleteCall(int selectedCall) {
		// selectedCall is one-based; 0 and -1 are the no-call states and delete nothing.
		if (selectedCall !=0 & selectedCall !=-1) {
			// Deleting the last entry shows the new last one, or the clock state -1 when the list
			// becomes empty.
			if (selectedCall == calls.size()) {
				calls.remove(selectedCall - 1);
				if (calls.size() > 0) {		
					ui.setCallNumber(calls.size());	
					displayCall((CIDCall) calls.get(calls.size()-1));
				} else {
					ui.setCallNumber(-1);
					ui.paint(ui.getGraphics());
				}
			} else {
				// The following entry slides into the removed index, so deleting number 2 of 5
				// shows the former call 3 under the same number 2.
				calls.remove(selectedCall - 1);					
				displayCall((CIDCall) calls.get(selectedCall-1));
			}
		}
	}
	
	/*****************************************************************************************************************
	 * deleteCalls
	 *****************************************************************************************************************/
	private synchronized void deleteCalls() {
		//Create a new ArrayList to wipe the old one out
		calls = new ArrayList();
		ui.setCallNumber(-1);
		ui.paint(ui.getGraphics());
	}
	
	/*****************************************************************************************************************
	 * displayCall
	 * performs visual update
	 *****************************************************************************************************************/
	private void displayCall(CIDCall call) {
		ui.setDateText(call.getFormattedDate());
		ui.setTimeText(call.getFormattedTime());	
		ui.setNumberText(call.getFormattedNumber());							
		ui.setMeridianText(call.getMeridian());
		ui.setNameText(call.getName());			
		// Paints at once through getGraphics instead of waiting for a repaint.
		ui.paint(ui.getGraphics());
	}
	
	/*****************************************************************************************************************
	 * hangUpCurrentCall
	 ****************************************************************************************************************/
	private void hangUpCurrentCall() {
		// Only acts while the port is open, as startModem and stopModem set this flag.
		if (ui.getBoxIsOn()) { //Its on
			// Answers the call; modemWrite then waits waitInSeconds before the hang-up.
			modemWrite(answerCall);
			try {
				// Written directly, so no wait follows the hang-up command.
				outputStream.write(hangUp);  //hang up
			} catch (IOException ioe) { //A modem IO problem
				CIDUserInterface.setLF();
				CIDUserInterface.systemErrorDialog("I/O Error",
						"An I/O Error has occured while communicationg with the modem.\nThis application will now exit.");
				System.exit(0);
			}
		}
	}

	/*****************************************************************************************************************
	 * modemWrite
	 * write to the modem OutputStream
	 * Handle IO
	 *******************************************************************************************************************************/							
	private void modemWrite(byte[] cmd) {							
		try {
			outputStream.write(cmd);						
			long startMillis = System.currentTimeMillis();
			long currentMillis = System.currentTimeMillis();
			// elapsed milliseconds
			while  ((currentMillis - startMillis) < waitInSeconds * 1000) {
				currentMillis = System.currentTimeMillis();
			}
		} catch (IOException ioe) { //A modem IO problem
			CIDUserInterface.setLF();
			CIDUserInterface.systemErrorDialog("I/O Error",
					"An I/O Error has occured while communicationg with the modem.\nThis application will now exit.");
			System.exit(0);
		}
		
	}
	
	/*****************************************************************************************************************
	 * nextCall
	 * performs visual update
	 *****************************************************************************************************************/
	protected synchronized void nextCall(int selectedCall) {
		// Traces with 3 calls: number 3 gives next 4 > 3 and shows the clock state -1; number -1
		// gives next 0 and shows call 1; number 0 gives next 1 and shows call 1.
		int next = selectedCall + 1;
		if (!(next <= calls.size())) {
			ui.setCallNumber(-1);
			ui.paint(ui.getGraphics());
		} else {
			// next is 0 only when selectedCall was -1; with calls present this wraps to the first
			// call, otherwise it stays at -1.
			if (next == 0 & calls.size() > 0) {		
				ui.setCallNumber(next+1);
				displayCall((CIDCall) calls.get(next));
			} else {	
				if (next == 0) {
					ui.setCallNumber(-1);
					ui.paint(ui.getGraphics());
				} else {		
					ui.setCallNumber(next);
					displayCall((CIDCall) calls.get(next-1));
				}
			}
		}
	}
	
	/*****************************************************************************************************************
	 * previousCall
	 * performs visual update
	 *****************************************************************************************************************/
	protected synchronized void previousCall(int selectedCall) {
		// A negative result, from number 0 or -1, wraps to the last call; number 1 gives 0 and
		// shows the clock state -1, as does an empty list.
		int previous = selectedCall - 1;
		if (!(previous >= 1) & !(previous == 0)) {
			previous = calls.size();			
		}
		if (previous != 0) {
			ui.setCallNumber(previous);	
			displayCall((CIDCall) calls.get(previous-1));	
		} else {
			ui.setCallNumber(-1);
			ui.paint(ui.getGraphics());
		}
	}
		
	/*****************************************************************************************************************
	 * readStoredCalls
	 * Read any previously saved calls
	 *****************************************************************************************************************/
	private void readStoredCalls() {
		
		// Without a store file the list stays the empty one created with the field.
		if (config.getStoreFile().exists()) {	
			// Open a file and tell the ObjectInputStream to read from it...
			try (ZipFile zipFile = new ZipFile(config.getStoreFile())) {
				// Reads the single entry "vcid.cl", the same name saveCalls writes.
				ObjectInputStream objectStream = new ObjectInputStream(zipFile.getInputStream(zipFile.getEntry("vcid.cl")));
				calls = (ArrayList) objectStream.readObject();
			} catch (Exception ioe) {
				CIDUserInterface.setLF();
				CIDUserInterface.systemErrorDialog("I/O Error",
						"An I/O Error has occured while attempting to read call information from file " + config.getStoreFile().getName());
				calls = new ArrayList(); //create empty list, user may have destroyed the file.
			}
		}
	}
	
	/*********************************************************
	 * resetModem
	 * Attempt to intialize the modem with modemWrite() calls
	 *********************************************************/
	private void resetModem() {
		// Skipped when the port is not open.
		if (ui.getBoxIsOn()) { //Its on
			// okFlag is cleared after the reset command so only replies to the caller ID commands
			// below count.
			modemWrite(resetModem);					
			//yes this is a kluge so what?
			okFlag = false;
			// Each command gets the wait in modemWrite, and the chain stops at the first one whose
			// last reply was "OK".
			modemWrite(cid1);
			if (!okFlag) {
				modemWrite(cid2);						 	
				if (!okFlag) {
					modemWrite(cid3);
					if (!okFlag) {
						modemWrite(cid4);					
						if (!okFlag) {
							modemWrite(cid5);
							if (!okFlag) {
								modemWrite(cid6);						
								if (!okFlag) { 
									CIDUserInterface.setLF();
									CIDUserInterface.warningDialog("No Caller ID", "Your modem does not appear to be Caller ID capable." +
														  "\nIf you believe this to be an error please email the make and model of your modem," +
														  "\nplus the Caller ID command string that enables this feature on your modem to:" +
														  "\nbeta@callerid.example");
									// stopModem puts "Start Using Modem" at index 2, and the
									// removal right after takes it away, so the user can't restart
									// a modem that failed every command.
									stopModem();
									ui.getPopupMenu().remove(2);							
								}
							}
						}
					}
				}
			} else {
					// Sent only when cid1 succeeded.
					modemWrite(cid1b);
			}
		}
	}
		
	/*****************************************************************************************************************
	 * run
	 * Set the clock and reset time each minute (iff minute has advanced)
	 * Sleep for 5 seconds
	 *****************************************************************************************************************/
	public void run() {
		// Draws the clock once before the first 5-second tick.
		setDateTime();
		while (true) {
			try {
				Thread.sleep(5000);
				// With n as the call number: the first tick with n unchanged and nonzero sets
				// notInUse, the next one returns to the clock. Viewing call 3: tick 1 records 3,
				// tick 2 sets notInUse, tick 3 shows 0 and the clock.
				if (!((ui.getCallNumber() == prevNumber) & (notInUse == false) & !(ui.getCallNumber() == 0))) { 
					if ((ui.getCallNumber() == prevNumber) & (notInUse == true) & !(ui.getCallNumber() == 0)) { //Last call viewed
						notInUse = false;
						// -1 forces setDateTime to redraw even within the same minute.
						prevMinute = -1; //reset clock
						ui.setNameText("");
						ui.setCallNumber(0);
						ui.paint(ui.getGraphics());
						
					} else if (!(ui.getCallNumber() == prevNumber)) {
						prevNumber = ui.getCallNumber();
					}
					//set the clock if necessary
					if (!(ui.getCallNumber() >= 1)) {
						setDateTime();
					}
				} else {
					notInUse = true;
				}
			} catch (InterruptedException ie) {
		
			}		
		}
	}		
	
	/*****************************************************************************************************************
	 * saveCalls
	 * Writes the current call list to a zip file
	 *****************************************************************************************************************/
	private synchronized void saveCalls() {
		// Open a file and tell the ObjectOutputStream to write to it.
		try (FileOutputStream fileStream = new FileOutputStream(config.getStoreFile())) {
			ZipOutputStream zipStream = new ZipOutputStream(fileStream);
			ZipEntry zipEntry = new ZipEntry("vcid.cl");
			zipStream.putNextEntry(zipEntry);
			ObjectOutputStream objectStream = new ObjectOutputStream(zipStream);
			objectStream.writeObject(calls);
			// Pushes buffered serialized bytes into the entry before closeEntry ends it.
			objectStream.flush(); //send the object to the zipEntry/zipFile
			zipStream.closeEntry();
			// Closing the object stream also closes the zip stream, which finishes the archive.
			objectStream.close();
		} catch (IOException ioe) {
			CIDUserInterface.setLF();
			CIDUserInterface.systemErrorDialog("I/O Error",
					"An I/O Error has occured while attempting to write call information to file " + config.getStoreFile().getName());
		}

	}

	/*****************************************************************************************************************
	 * screenCallFor
	 * Compare forbidden numbers list to caller number. If a match is made, hang up (if the modem is on).
	 *****************************************************************************************************************/	
	private void screenCallFor(String callerNumber) {
		Iterator iter = config.getForbiddenNumbers().iterator();
		boolean go = true;
		
		// A match is any forbidden entry occurring anywhere in the number; the loop stops at the
		// first one so the hang-up runs once.
		while (iter.hasNext() & go) {
			String forbidden = (String) iter.next();
			if (callerNumber.indexOf(forbidden)!=-1) {
				hangUpCurrentCall();	
				go = false;									
			}
		}
	}
	
	/*****************************************************************************************************************
	 * serialEvent
	 * Listen for available serial data. Once available read it to a byte[] buffer
	 * If a return character is encountered the string contained in the buffer is processed	 
	 *****************************************************************************************************************/		
	public void serialEvent(SerialPortEvent event){
		// Only data-available events are handled; other event types are ignored.
		switch (event.getEventType()){
			case SerialPortEvent.DATA_AVAILABLE:
				try {
					// Drains every byte available now, so one event can complete several lines.
					while (inputStream.available() > 0){
						
						int newByte = inputStream.read();
						// Byte 13 ends a line; the buffer is decoded and trimmed, which also drops
						// the zero padding and the terminator byte stored at its start.
						if (newByte == 13) {
							// ..here is where we'll do something with the data and reset the buffer
							String s = new String(readBuffer).trim();
							//Add RING counter
							if (s.compareTo("RING") == 0) {
								ringCount++;
								// Example: date, time and number lines, then RING, raises
								// ringCount from 1 to 2 and stores the call with three fields.
								if (ringCount == 2 & fieldsRead == 3) {	
									addCall(call);									
									fieldsRead = 0;
								}
							}
							//Detect success messages from modem
							if (s.compareTo("OK")==0) {
								okFlag = true;
							} else {
								okFlag = false;
							}
							// Lines containing character code 61 are field lines; the value is the
							// text after that character.
							if (s.indexOf(61) != -1) {																	
								// The first field of a call starts a new record, so the stored
								// previous call is not overwritten.
								if (fieldsRead == 0) {
									ringCount = 1;
									call = new CIDCall();								
								}
								if (s.indexOf(68) == 0) { //Is it a "DATE="?
									// The current year is appended to the date value.
									call.setDate(s.substring(s.indexOf(61)+1).trim()
														+String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
									fieldsRead = fieldsRead +1;
								}
								if (s.indexOf(84) == 0) { //Is it a "TIME="?
									call.setTime(s.substring(s.indexOf(61)+1).trim());									
									fieldsRead = fieldsRead +1;
								}
								if (s.indexOf(78) == 0) { //Is it "NAME=" (second character "A") or the number field?
									// Tells the name field from the number field by the second
									// character.
									if (s.indexOf(65) == 1) {
										call.setName(s.substring(s.indexOf(61)+1).trim());
										fieldsRead = fieldsRead +1;
									} else {
										call.setNumber(s.substring(s.indexOf(61)+1).trim());
										fieldsRead = fieldsRead +1;
										//check number against forbidden list
										screenCallFor(call.getNumber());
									}
								}
							}

							//Reset input buffer
							off=0;
							// A fresh zeroed array, so bytes from a longer earlier line can't leak
							// into the next one.
							readBuffer = new byte[80];

							//build if we can
							//display it, add to the calls array
							if (fieldsRead ==4) {
								addCall(call);
								fieldsRead = 0;
							}							
						}
						// Runs for the terminator byte too, so it lands at index 0 of the new
						// buffer and off starts at 1.
						readBuffer[off] = (byte) newByte;
						off = off +1;
					}
				}
				catch (IOException ioe) {
					CIDUserInterface.setLF();
					CIDUserInterface.systemErrorDialog("I/O Error",
					"An I/O Error has occured while communicationg with the modem.\nThis application will now exit.");
					System.exit(0);
				}
				break;
		}
	}
	
	/*****************************************************************************************************************
	 * setDateTime
	 * Sets the displayed date and time when the minute has changed
	 ********************************************************************************************************************************/
	private void setDateTime() {
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		// Redraws only when the minute changed or prevMinute was reset to -1.
		if (!(minute == prevMinute)) {
			// HOUR runs 0 to 11, so 0 is shown as 12; 12:05 PM has HOUR 0 and shows as 12:05.
			int hour = Calendar.getInstance().get(Calendar.HOUR);
			int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			// MONTH is zero-based, hence the +1.
			int month = Calendar.getInstance().get(Calendar.MONTH)+1;
			int year = Calendar.getInstance().get(Calendar.YEAR);
			String sMinute = null;
			String sDate = null;
			String sMonth = null;
			if (hour == 0) {hour = 12; } 
			// Single digits get a leading zero, so minute 7 becomes "07"; day and month are padded
			// the same way.
			if (minute<10) {
				sMinute = "0"+minute; 
			} else { 
				sMinute = String.valueOf(minute); 
			}
			if (date<10) {
				sDate = "0"+date; 
			} else { 
				sDate = String.valueOf(date); 
			}
			if (month<10) {
				sMonth = "0"+month; 
			} else { 
				sMonth = String.valueOf(month); 
			}
			prevMinute = minute;
			ui.setTimeText(hour+":"+sMinute);
			ui.setDateText(sMonth+"/"+sDate+"/"+year);
			if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM) {	
				ui.setMeridianText("AM");
			} else {
				ui.setMeridianText("PM");
			}

			ui.paint(ui.getGraphics());
		}
	}

	/*******************************************************************************************************************************
	 * startModem
	 * Connect to the modem, warn the user if the port is in use
	 *******************************************************************************************************************************/
	private void startModem() {
		boolean portInUse = false;

			try {
				// Waits up to 2000 ms for the port under the owner name "CIDMRead".
				serialPort = (SerialPort) portId.open("CIDMRead", 2000);
			} catch (PortInUseException e) {
				CIDUserInterface.setLF();
				CIDUserInterface.warningDialog("Modem in use",
				"The modem appears to be in use.\nPlease close any applications that are using the modem.");
				// stopModem resets the menu to "Start Using Modem", and portInUse skips the setup
				// below.
				stopModem();
				portInUse = true;
			}
		if (!portInUse) {
			try {
				inputStream = serialPort.getInputStream();
				outputStream = serialPort.getOutputStream();
			} catch (IOException e) {
				CIDUserInterface.setLF();
				CIDUserInterface.systemErrorDialog("I/O Error",
				"An I/O Error has occured while establishing a link with the modem.\nThis application will now exit.");
				System.exit(0);
			}							
			try {
				// serialEvent receives data only after this registration and the notification flag
				// set next.
				serialPort.addEventListener(this);
			} catch (TooManyListenersException e) {
				//nevermind, shouldnt happen anyway. 
			}
			serialPort.notifyOnDataAvailable(true);
			try {							
				// Fixed link settings of 9600 baud, 8 data bits, 1 stop bit and no parity.
				serialPort.setSerialPortParams(9600,
				SerialPort.DATABITS_8,
				SerialPort.STOPBITS_1,
				SerialPort.PARITY_NONE);
			} catch (UnsupportedCommOperationException e) {
				CIDUserInterface.setLF();
				CIDUserInterface.systemErrorDialog("I/O Error",
				"An I/O Error has occured while establishing a link with the modem.\nThis application will now exit.");
				System.exit(0);
			}
			// Enables the writes in hangUpCurrentCall and resetModem.
			ui.setBoxIsOn(true);
			// Swaps the toggle item at index 2 so the menu now offers stopping.
			ui.getPopupMenu().remove(2);
			ui.getPopupMenu().insert("Stop Using Modem", 2);
			ui.paint(ui.getGraphics());
			// Runs last because it needs the open streams and the box-on flag set above.
			resetModem();
		}
	}
	
	/*******************************************************************************************************************************
	 * stopModem
	 * Disconnect from the modem engine, modem
	 *******************************************************************************************************************************/	
	private void stopModem() {

		// serialPort is null if the port was never opened.
		if (serialPort != null) {
			serialPort.close();
		}
		
		ui.setBoxIsOn(false);	
		ui.getPopupMenu().remove(2);
		ui.getPopupMenu().insert("Start Using Modem", 2);
		ui.paint(ui.getGraphics());
	}
	
}
