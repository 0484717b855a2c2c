package com.evdarex.cid;

import java.io.Serializable;
import java.util.Calendar;

//
// This class holds all information related to a single call. This class is
// used to transfer the CID information between classes where otherwise a large
// amount of variables would have to be sent.
//
public class CIDCall implements Serializable {
	// The call date, time, caller's name and caller's number.
	String date;
	String time;
	String number;
	String name;
	int year;

	// The class constructor initializes all variable with empty String objects.
	public CIDCall () {
		// Initialize date, time, caller's name and caller's number.
		date = "";
		time = "";
		number = "";
		name = "";
		year = 0;
	}

	// Returns the raw call date.
	public String getDate() {
		return date;
	}

	// Returns the properly formatted date, with slashes ('/') acting as
	// dividers.
	public String getFormattedDate() {
		//		Provide a month, day and year (retrieved from the system)
		//		that is separated by divider characters ('/').
		return (date.substring(0,2) + "/" + date.substring(2,4) + "/" +
			year);
	}

	// Returns the properly formatted number, with dashes ('-').
	public String getFormattedNumber() {
		// If the name is set to anonymous (private)...
		if ((name.compareTo("P")==0) | (name.compareTo("p")==0)) {
			// Padded to 14 characters, the width of a formatted number. A private name takes
			// precedence over an unavailable number.
			return "   Anonymous  ";
		}
		// If the number is set to unavailable (out of area)...
		if ((number.compareTo("O")==0) | (number.compareTo("o")==0)) {
			return "  Unavailable ";
		}
		// Expects at least ten digits, so "5551234567" becomes "(555) 123-4567". The single-letter
		// checks above must run first, since "P" or "O" would make substring throw.
		return ("(" + number.substring(0,3) + ") " +
			number.substring(3,6) + "-" + number.substring(6,10) );
	}

	// Returns the properly formatted time in the 12-hour format.
	public String getFormattedTime() {
		//		Convert a military time (i.e. 24:00 hours) to a civilian time
		//		(12-hour clock format - i.e. 1:00 PM).
		int aHour = Integer.parseInt(time.substring(0,2));
		// Hours 13 to 23 lose 12 and "00" becomes 12, so "1305" shows as "1:05" and "0005" as
		// "12:05". The AM or PM part comes from getMeridian.
		if (aHour>12) aHour = aHour-12;
		else if (aHour==0) aHour = 12;

		//		Make sure that we see the minutes.
		return (aHour + ":" + time.substring(2,4) );
	}

	// Returns the caller's name.
	public String getName() {
		// If the name is set to anonymous (private)...
		if ((name.compareTo("P")==0) | (name.compareTo("p")==0)) {
			return "Anonymous";
		}
		// If the number is set to unavailable (out of area)...
		if ((number.compareTo("O")==0) | (number.compareTo("o")==0)) {
			return "Unavailable";
		}
		return name;
	}

	// Returns the caller's number.
	public String getNumber() {
		return number;
	}

	// Returns the call time.
	public String getTime() {
		return time;
	}

	// Tells if the time is AM or PM.
	public String getMeridian() {
		//	If the hour can be converted to a number greater or equal to 12,
		//		then the time must be a PM time (12-24 hund hours).
		int aHour = Integer.parseInt(time.substring(0,2));
		// Hours "12" to "23" are PM and "00" to "11" are AM.
		if (aHour>=12) return "PM";
		else return "AM";
	}

	// Sets the call date.
	public void setDate(String theDate) {
		// The call date is given in a MMDD format.
		date = theDate;

		//		Instanciate and obtain a default calendar characterized by the
		//		default time zone and the default locale in order to obtain the
		//		current year.
		Calendar cal = Calendar.getInstance();
		// The year is the current year at the moment setDate runs and does not come from the call
		// data. "0315" formats as "03/15/" plus that year.
		year = cal.get(Calendar.YEAR);
	}

	// Sets the calling party's name.
	public void setName(String theName) {
		name = theName;		
	}

	// Sets the calling party's number.
	public void setNumber(String theNumber) {
		number = theNumber;		
	}

	// Sets the call time.
	public void setTime(String theTime) {
		time = theTime;		
	}
}
