package com.evdarex.cid;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;

import javax.swing.ImageIcon;

// This class represents the configuration file data structure.
public class CIDConfig {
	/**
	 * Created on the first getInstance call. The constructor is also public, and each new instance
	 * reads vcid.cfg again.
	 */
	private static CIDConfig instance = null;

	// The name of the device as specified in the "vcid.cfg" file.
	private String deviceName;

	// The log file location as specified in the "vcid.cfg" file.
	private String storeFile;

	// The default path to the UI (skin) folder.
	private String skinPath;

	// The name of the current UI (skin) as specified in the "vcid.cfg" file.
	private String currentSkin;

	// Holds the forbidden numbers.
	ArrayList forbiddenNumbers;

	// Reads the "vcid.cfg" configuration file.
	public CIDConfig() {	
		// Initialize...
		forbiddenNumbers = new ArrayList();

		// Open the VCID configuration file.
		try {
			// StreamTokenizer is a class that retrieves pieces of an input
			//		stream. It is very powerful, and allows defining specific
			//		characters as "special" and/or "verbatim".
			FileReader theFile = new FileReader( new File("vcid.cfg") );
			StreamTokenizer theTokens = new StreamTokenizer(theFile);

			// Define the special characters we will use. The code below
			//		makes any printable char from '!' up to 0xFF a word
			//		character.

			//		Defines the word character in the given range. Digits are
			//		word characters only, so a value such as 0800555 stays a word.
			theTokens.ordinaryChars('0','9');
			theTokens.wordChars(0x21,0xFF);

			//		Declare that the specified character is a comment
			//		character.
			theTokens.commentChar(';');

			//		Specify whether or not the StreamTokenizer recognizes C++
			//		comments.
			theTokens.slashSlashComments(false);

			//		Specify whether or not the StreamTokenizer recognizes C-
			//		style comments.
			theTokens.slashStarComments(false);
			
			//		Make '=' an "ordinary" character that must be returned as
			//		a token equal to its unicode value.
			theTokens.ordinaryChar('=');

			try {
				// Until we hit EOF...
				while (theTokens.nextToken() != StreamTokenizer.TT_EOF) {
					// If the current token is a word token (not a number nor
					//		a quoted string)...
					if (theTokens.ttype == StreamTokenizer.TT_WORD) {
						// Check for the specific word (or set of words) we are
						//		looking for.

						// If that is the modemPort token...
						if (theTokens.sval.compareTo("modemPort") == 0) {
							// The first call skips the '=' token and the second reads the value,
							// so every entry must have the form key = value. A later duplicate key
							// overwrites an earlier one, and a missing key leaves its field null.
							theTokens.nextToken();
							theTokens.nextToken();
							deviceName = theTokens.sval;
						// Else if that is the storeFile token...
						} else if (theTokens.sval.compareTo("storeFile") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							storeFile = theTokens.sval;
						// Else if that is the skins token...
						} else if (theTokens.sval.compareTo("skins") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							skinPath = theTokens.sval;							
						// Else if that is the currentSkin token...
						} else if (theTokens.sval.compareTo("currentSkin") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							currentSkin = theTokens.sval;							
						// Else if that is a forbidden number...
						} else if (theTokens.sval.compareTo("forbid") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							addNumberToForbid(theTokens.sval);
						}
					}
				}
				theFile.close();
			// Catch any and all exceptions that can arise from reading the
			//		file.
			} catch (IOException ioex) {
				// Only the reading loop is inside this inner try. A file that cannot be opened
				// throws FileNotFoundException from the FileReader constructor and goes to the
				// outer handler. Exiting means a half-read configuration is never returned.
				CIDUserInterface.setLF();
				CIDUserInterface.systemErrorDialog("Error reading file", "An error occured while reading the 'vcid.cfg' file.\nThis application will now exit.");
				System.exit(0);
			}
		// Catch any and all exceptions that can arise from opening the file.
		} catch (FileNotFoundException ex) {
			CIDUserInterface.setLF();
			CIDUserInterface.systemErrorDialog("File not found", "The 'vcid.cfg' file could not be found in the application directory.\nThis application will now exit.");
			System.exit(0);
		}
	}

	// Forbids the specified number.
	public void addNumberToForbid(String num) {
		// Add the number to the ArrayList object holding the forbidden
		//		numbers.
		forbiddenNumbers.add(num);
	}

	// Gets the CID unit name.
	public String getDeviceName() {
		return deviceName;
	}

	// Returns a ArrayList instance containing all the forbidden numbers.
	public ArrayList getForbiddenNumbers() {
		// Callers get the list itself, so their changes and later addNumberToForbid calls are seen
		// by everyone holding it.
		return forbiddenNumbers;
	}

	// CID unit object creator.
	public static CIDConfig getInstance() { 
		// Generate (call the constructor) if required.
		if (instance == null)
			instance = new CIDConfig();
		// Return the CIDConfig instance.
		return instance;
	}

	// Returns the CID log file location.
	public File getStoreFile() {
		// Throws NullPointerException when vcid.cfg had no storeFile entry.
		return new File(storeFile);
	}

	// Reads the UI (skin) features from the "skin.ini" file.
	public void installUI() {

		//	Count how many variables from the INI file we are able to read
		//		successfully. This way we can tell if all variables are
		//		installed properly or not.
		int variablesToInstall = 0;

		// Open the skin INI file.
		try {
			// The constructor must already have read skinPath and currentSkin. If currentSkin is
			// missing, this File constructor throws NullPointerException. Image names below are
			// resolved against the same skin folder.
			FileReader theFile = new FileReader( new File(new File(skinPath, currentSkin), "skin.ini") );
			StreamTokenizer theTokens = new StreamTokenizer(theFile);

			// Define the special characters we will use. The code below
			//		makes any printable char from '!' up to 0xFF a word
			//		character.
			theTokens.wordChars(0x21,0xFF);
			// These overrides must come after wordChars, which also covers ';' and '='. Without
			// them, a line like key=value would come back as a single word.
			theTokens.commentChar(';');
			theTokens.slashSlashComments(false);
			theTokens.slashStarComments(false);
			// Make '=' an "ordinary" character that must be returned as
			//		a token equal to its unicode value.
			theTokens.ordinaryChar('=');
			// Digits, '.' and '-' now start number tokens whose value is in nval, which the
			// position keys read. An image name that begins with one of these characters is not
			// read as one word.
			theTokens.parseNumbers();

			try {
				while (theTokens.nextToken() != StreamTokenizer.TT_EOF) {
					if (theTokens.ttype == StreamTokenizer.TT_WORD) {
						if (theTokens.sval.compareTo("image") == 0) {
							// As in vcid.cfg, the first call skips '=' and the second reads the
							// value. Every key below follows the same pattern.
							theTokens.nextToken();
							theTokens.nextToken();
							File backgroundPicture = new File( new File(skinPath, currentSkin), theTokens.sval);

							// Set the background picture and its frame.
							CIDUserInterface.background = new ImageIcon(backgroundPicture.toURL());
							CIDUserInterface.sizeX = CIDUserInterface.background.getIconWidth();
							CIDUserInterface.sizeY = CIDUserInterface.background.getIconHeight();

							// Done.
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("deleteButtonPressed") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.pressedButton1 = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("leftButtonPressed") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.pressedButton2 = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("rightButtonPressed") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.pressedButton3 = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("deleteButton") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.button1 = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("leftButton") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.button2 = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("rightButton") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.button3 = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("ledDisplayOn") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.lightOn = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("ledDisplayOff") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.lightOff = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("messageDisplayOn") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.messageOn = new ImageIcon(aFile.toURL());
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("messageDisplayOff") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							File aFile = new File( new File(skinPath, currentSkin), theTokens.sval);
							CIDUserInterface.messageOff = new ImageIcon(aFile.toURL());
							variablesToInstall++;

						} else if (theTokens.sval.compareTo("deleteButtonXleft") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							// The cast drops any fraction, so 12.7 becomes 12.
							CIDUserInterface.button1X = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("deleteButtonYtop") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.button1Y = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("leftButtonXleft") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.button2X = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("leftButtonYtop") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.button2Y = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("rightButtonXleft") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.button3X = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("rightButtonYtop") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.button3Y = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("ledDisplayXleft") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.lightX = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("ledDisplayYtop") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.lightY = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("messageDisplayXleft") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.messageX = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("messageDisplayYtop") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.messageY = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("callDisplayXleft") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.contentX = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("callDisplayYtop") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							CIDUserInterface.contentY = (int) theTokens.nval;
							variablesToInstall++;
						} else if (theTokens.sval.compareTo("displayTextColor") == 0) {
							theTokens.nextToken();
							theTokens.nextToken();
							// The first character is dropped and the rest is read as hex, so
							// "#FF8000" gives 0xFF8000: red 255, green 128, blue 0. A value that
							// is not hex throws NumberFormatException, which neither handler here
							// catches.
							CIDUserInterface.textColor = new Color ( (int) Long.parseLong(theTokens.sval.substring(1,theTokens.sval.length()),16));
							variablesToInstall++;
						}
					}
				}
				theFile.close();
			} catch (IOException ioex) {
				CIDUserInterface.setLF();
				CIDUserInterface.systemErrorDialog("Error reading file", "An error occured while reading the 'skin.ini' file.\nThis application will now exit.");
				System.exit(0);
			}
		} catch (FileNotFoundException ex) {
			CIDUserInterface.setLF();
			CIDUserInterface.systemErrorDialog("File not found", "The 'skin.ini' file could not be found in the skin directory.\nThis application will now exit.");
			System.exit(0);
		}

		// If we were unable to install all 24 required variables, inform the
		//		user and exit.
		if (variablesToInstall != 24) {
			// 24 is the 11 image keys, the 12 position keys and the colour key. Every match is
			// counted, so a repeated key counts again and can make up for a missing one.
			CIDUserInterface.setLF();
			CIDUserInterface.systemErrorDialog("Invalid INI file", "The 'skin.ini' file is incomplete or invalid.\nThis application will now exit.");
			System.exit(0);
		}
		// Determine the buttons extremities.
		CIDUserInterface.button1EndX = CIDUserInterface.button1X + CIDUserInterface.button1.getIconWidth();
		CIDUserInterface.button1EndY = CIDUserInterface.button1Y + CIDUserInterface.button1.getIconHeight();
		CIDUserInterface.button2EndX = CIDUserInterface.button2X + CIDUserInterface.button2.getIconWidth();
		CIDUserInterface.button2EndY = CIDUserInterface.button2Y + CIDUserInterface.button2.getIconHeight();
		CIDUserInterface.button3EndX = CIDUserInterface.button3X + CIDUserInterface.button3.getIconWidth();
		CIDUserInterface.button3EndY = CIDUserInterface.button3Y + CIDUserInterface.button3.getIconHeight();
	}
}
