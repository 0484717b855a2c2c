package com.evdarex.cid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CallsTest {

	Monitor monitor;

	@BeforeEach
	void start() throws Exception {
		monitor = Monitor.start();
	}

	@AfterEach
	void stop() throws Exception {
		monitor.stop();
	}

	@Test
	void showsEachCallerAsTyped() throws Exception {
		// Caller lines carry only month and day, so the expected dates take the year from the
		// current calendar.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// ringAndWait returns once the call list has grown, so the call is recorded before the
		// checks; 1305 must read as 1:05 PM.
		monitor.ringAndWait("0315 1305 5551234567 JOHN DOE");

		assertEquals(1, monitor.ui.getCallNumber());
		assertEquals("(555) 123-4567", monitor.shown("currentNumberText"));
		assertEquals("JOHN DOE", monitor.shown("currentNameText"));
		assertEquals("03/15/" + year, monitor.shown("currentDateText"));
		assertEquals("1:05", monitor.shown("currentTimeText"));
		assertEquals("PM", monitor.shown("currentMeridianText"));

		// A caller with no name is added on the next ring and kept apart from the caller after it.
		monitor.ring("0316 0005 O");
		// By the assertions below, a number of O ends as an Unavailable call and P as an Anonymous
		// one.
		monitor.ringAndWait("0317 0930 5559876543 P");
		// The size ringAndWait compares against was taken before this ring, so the held-back O
		// call alone could satisfy it; this waits for the third entry.
		Monitor.await(() -> monitor.manager.calls.size() == 3, 5);

		assertEquals(3, monitor.ui.getCallNumber());
		assertEquals("   Anonymous  ", monitor.shown("currentNumberText"));
		assertEquals("Anonymous", monitor.shown("currentNameText"));
		assertEquals("03/17/" + year, monitor.shown("currentDateText"));
		assertEquals("AM", monitor.shown("currentMeridianText"));
		CIDCall unavailable = (CIDCall) monitor.manager.calls.get(1);
		assertEquals("Unavailable", unavailable.getName());
		// Hour 00 is shown as 12 with AM: 0005 becomes 12:05 AM.
		assertEquals("03/16/" + year + " 12:05 AM", unavailable.getFormattedDate() + " " + unavailable.getFormattedTime() + " " + unavailable.getMeridian());

		// At most 999 calls are kept: the oldest goes first.
		monitor.manager.calls.addAll(Collections.nCopies(996, unavailable));
		// 3 rung plus 996 copies make 999 entries, so this 1000th call forces one out.
		monitor.ring("0318 1200 5551112222 LAST");
		Monitor.await(() -> "LAST".equals(monitor.shown("currentNameText")), 5);
		assertEquals(999, monitor.manager.calls.size());
		assertEquals(999, monitor.ui.getCallNumber());
		// JOHN DOE, at index 0, was dropped, leaving the second call, the Unavailable one, at the
		// front.
		assertEquals(unavailable, monitor.manager.calls.get(0));
	}

	@Test
	void forbiddenCallerIsAnsweredAndHungUpOnce() throws Exception {
		// vcid.cfg forbids 0800555: 5558005551 holds 800555 but not 0800555.
		monitor.ringAndWait("0315 1305 5558005551 ALLOWED");
		monitor.ringAndWait("0315 1306 08005551234 SPAM");
		monitor.ringAndWait("0315 1307 5551234567 JOHN DOE");
		// No list change marks the hang-up, so the program is given time to send its commands.
		Thread.sleep(2000);

		assertEquals(1, Collections.frequency(monitor.commands, "ATH1"));
		assertEquals(1, Collections.frequency(monitor.commands, "ATH0"));
		assertEquals(monitor.commands.indexOf("ATH1") + 1, monitor.commands.indexOf("ATH0"));
	}
}
