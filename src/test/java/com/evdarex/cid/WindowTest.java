/*
 * Drives the program's window as a user would, with clicks at the button coordinates
 * CIDUserInterface declares, popup menu choices and mouse drags, then checks the shown call number
 * and texts. Each test starts a fresh Monitor; after it, the store file is deleted so saved calls
 * don't reach the next start. Browsing is followed from the clock page (call 0) through the calls
 * to the "No more calls" page (-1) and around, and deletion, saving and reloading, modem stop and
 * start, the About and Exit dialogs, the clock's return and edge snapping are covered too.
 */
package com.evdarex.cid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WindowTest {

	static final File STORE = CIDConfig.getInstance().getStoreFile();

	Monitor monitor;

	@BeforeEach
	void start() throws Exception {
		monitor = Monitor.start();
	}

	@AfterEach
	void stop() throws Exception {
		monitor.stop();
		// Deleted after stop so an exit or save in the test can't write it again; a missing file
		// is no error.
		STORE.delete();
	}

	void ringThree() throws Exception {
		monitor.ringAndWait("0315 1305 5551110001 FIRST");
		monitor.ringAndWait("0315 1306 5551110002 SECOND");
		monitor.ringAndWait("0315 1307 5551110003 THIRD");
	}

	void clickRight() {
		monitor.click(CIDUserInterface.button3X, CIDUserInterface.button3Y);
	}

	void clickLeft() {
		monitor.click(CIDUserInterface.button2X, CIDUserInterface.button2Y);
	}

	void clickDelete() {
		monitor.click(CIDUserInterface.button1X, CIDUserInterface.button1Y);
	}

	void assertShows(int callNumber, String number) {
		assertEquals(callNumber, monitor.ui.getCallNumber());
		assertEquals(number, monitor.shown("currentNumberText"));
	}

	void assertNoMoreCalls() {
		assertEquals(-1, monitor.ui.getCallNumber());
		assertEquals("No more calls", monitor.shown("currentNameText"));
	}

	@Test
	void leftAndRightButtonsBrowseTheCalls() throws Exception {
		ringThree();
		// All three calls are still unseen.
		assertEquals(3, monitor.shown("newCalls"));

		monitor.ui.setCallNumber(0); // the clock
		clickRight();
		assertShows(1, "(555) 111-0001");
		// The first browse clears the count of new calls.
		assertEquals(0, monitor.shown("newCalls"));
		clickRight();
		assertShows(2, "(555) 111-0002");
		clickRight();
		clickRight();
		// Right from the last call, 3, goes to the "No more calls" page, and right from there
		// wraps to call 1.
		assertNoMoreCalls();
		clickRight();
		assertShows(1, "(555) 111-0001");
		clickLeft();
		// Left from call 1 gives the "No more calls" page, and left from it gives the newest call.
		assertNoMoreCalls();
		clickLeft();
		assertShows(3, "(555) 111-0003");

		monitor.ui.setCallNumber(0);
		clickLeft();
		assertShows(3, "(555) 111-0003");
	}

	@Test
	void deleteButtonRemovesTheShownCall() throws Exception {
		ringThree();
		// After the third ring call 3 is shown; left moves to call 2.
		clickLeft();

		clickDelete();
		// Deleting call 2 shifts the third call into position 2, which stays shown.
		assertShows(2, "(555) 111-0003");
		assertEquals(2, monitor.manager.calls.size());
		clickDelete();
		// Deleting the last remaining position moves the view back one.
		assertShows(1, "(555) 111-0001");
		clickDelete();
		assertNoMoreCalls();
		assertTrue(monitor.manager.calls.isEmpty());
	}

	@Test
	void deleteAllCallsEmptiesTheList() throws Exception {
		ringThree();

		monitor.menu("Delete All Calls");
		assertTrue(monitor.manager.calls.isEmpty());
		assertNoMoreCalls();
		monitor.ringAndWait("0315 1308 5551110004 FOURTH");
		// Numbering starts over at 1 after the list is emptied.
		assertShows(1, "(555) 111-0004");
	}

	@Test
	void savedCallsAreReadBackAtTheNextStart() throws Exception {
		monitor.ringAndWait("0315 1305 5551110001 FIRST");
		monitor.ringAndWait("0315 1306 5551110002 SECOND");

		monitor.menu("Save Calls");
		try (ZipFile zip = new ZipFile(STORE)) {
			// The store is a zip archive holding the call list as the entry vcid.cl.
			assertTrue(zip.getEntry("vcid.cl") != null);
		}
		monitor.stop();
		// A fresh start reads the saved store, so both calls come back in their order.
		monitor = Monitor.start();
		assertEquals(2, monitor.manager.calls.size());
		clickRight();
		assertShows(1, "(555) 111-0001");
		assertEquals("SECOND", ((CIDCall) monitor.manager.calls.get(1)).getName());

		// A damaged store file gives the I/O error dialog and an empty list.
		monitor.stop();
		// Content that isn't a zip makes reading the store fail at the next start.
		Files.writeString(STORE.toPath(), "not a zip");
		// The store is read while main runs, so the answerer must be waiting before the start.
		CompletableFuture<JOptionPane> error = Monitor.answer("I/O Error", "OK");
		monitor = Monitor.start();
		assertTrue(error.isDone());
		assertTrue(monitor.manager.calls.isEmpty());
	}

	@Test
	void stopAndStartUsingTheModem() throws Exception {
		monitor.menu("Stop Using Modem");
		assertFalse(monitor.ui.getBoxIsOn());
		assertEquals("Start Using Modem", monitor.ui.getPopupMenu().getItem(2).getLabel());

		int sent = monitor.commands.size();
		// An unchanged count shows that starting the modem again doesn't start another clock
		// thread.
		long clocks = clockThreads();
		monitor.menu("Start Using Modem");
		assertEquals(clocks, clockThreads());
		assertTrue(monitor.ui.getBoxIsOn());
		assertEquals("Stop Using Modem", monitor.ui.getPopupMenu().getItem(2).getLabel());
		// The first command after the restart is ATZ, the modem reset.
		assertEquals("ATZ", monitor.commands.get(sent));
		monitor.ringAndWait("0315 1305 5551110001 FIRST");
		assertShows(1, "(555) 111-0001");
	}

	// The threads running CIDManager.run, the idle clock: one for each window.
	static long clockThreads() {
		// A thread counts once when any frame of its stack is in CIDManager.run.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().equals(CIDManager.class.getName()) && frame.getMethodName().equals("run"))).count();
	}

	@Test
	void aboutShowsTheIconFromImages() throws Exception {
		// The About dialog is answered while the menu event is handled, so getNow finds it done;
		// its icon must be 32 px wide.
		CompletableFuture<JOptionPane> about = Monitor.answer("About VirtualCID Freeware", "OK");
		monitor.menu("About VirtualCID");

		assertEquals(32, about.getNow(null).getIcon().getIconWidth());
	}

	@Test
	void exitAsksToConfirm() throws Exception {
		monitor.ringAndWait("0315 1305 5551110001 FIRST");
		// The manager allows everything but exit, which it turns into a SecurityException, so
		// System.exit in the program throws in the test thread and the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			Monitor.answer("Exit", "Cancel");
			// Cancel returns with no exit and no exception.
			monitor.menu("Exit");
			Monitor.answer("Exit", "Exit without Saving");
			assertThrows(SecurityException.class, () -> monitor.menu("Exit"));
			// Exit without Saving exits before any store is written.
			assertFalse(STORE.exists());
			Monitor.answer("Exit", "Save & Exit");
			assertThrows(SecurityException.class, () -> monitor.menu("Exit"));
			assertTrue(STORE.exists());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	void clockComesBackAfterACallWasLastViewed() throws Exception {
		monitor.ringAndWait("0315 1305 5551110001 FIRST");
		// Eight seconds on, the last call is still shown.
		Thread.sleep(8000);
		assertShows(1, "(555) 111-0001");

		String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
		// Within ten seconds more the clock page, call 0, returns with today's date.
		Monitor.await(() -> monitor.ui.getCallNumber() == 0 && today.equals(monitor.shown("currentDateText")), 10);
		assertEquals(new SimpleDateFormat("h:mm a").format(new Date()), monitor.shown("currentTimeText") + " " + monitor.shown("currentMeridianText"));
		// The call was shown by its ring, never browsed, so it still counts as new.
		assertEquals("1 New Call", monitor.shown("currentNameText"));
	}

	@Test
	void draggingMovesTheWindowAndSnapsToTheEdges() throws Exception {
		Point start = monitor.ui.getLocation();
		drag(CIDUserInterface.button1X, CIDUserInterface.button1Y, 100, 50);
		// A drag that starts on a button leaves the window where it was.
		assertEquals(start, monitor.ui.getLocation());

		drag(150, 60, 100, 50);
		assertEquals(new Point(start.x + 100, start.y + 50), monitor.ui.getLocation());
		// Dropping the window 5 px from the left edge snaps it to x = 0.
		drag(150, 60, 5 - monitor.ui.getX(), 0);
		assertEquals(0, monitor.ui.getX());
		// The target is 8 px past the right limit and 9 px short of the bottom one; both snap onto
		// the limits.
		drag(150, 60, CIDUserInterface.maxWindowX - CIDUserInterface.sizeX + 8 - monitor.ui.getX(), CIDUserInterface.maxWindowY - CIDUserInterface.sizeY - 9 - monitor.ui.getY());
		assertEquals(new Point(CIDUserInterface.maxWindowX - CIDUserInterface.sizeX, CIDUserInterface.maxWindowY - CIDUserInterface.sizeY), monitor.ui.getLocation());
	}

	// Presses the left button at (x, y), drags it by (dx, dy) and lets go.
	void drag(int x, int y, int dx, int dy) {
		monitor.press(x, y);
		// The drag event carries the pressed left button and the moved point, and release happens
		// at that same point.
		monitor.ui.dispatchEvent(new MouseEvent(monitor.ui, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x + dx, y + dy, 0, false, MouseEvent.BUTTON1));
		monitor.release(x + dx, y + dy);
	}
}
