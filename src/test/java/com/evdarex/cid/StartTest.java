package com.evdarex.cid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {

	Monitor monitor;

	Process holder;

	@AfterEach
	void stop() throws Exception {
		if (holder != null) {
			holder.destroy();
		}
		monitor.stop();
	}

	@Test
	void opensTheModemAndEnablesCallerId() throws Exception {
		monitor = Monitor.start();

		assertTrue(monitor.ui.isShowing());
		assertFalse(CallerIDMonitor.splash.isShowing());
		assertTrue(monitor.ui.getBoxIsOn());
		assertEquals("Stop Using Modem", monitor.ui.getPopupMenu().getItem(2).getLabel());
		Monitor.await(() -> monitor.commands.contains("AT#CLS=8#CID=1"), 5);
		assertEquals(List.of("ATZ", "AT#CID=1", "AT#CLS=8#CID=1"), monitor.commands.subList(1, 4));
	}

	@Test
	void modemWithoutCallerIdIsStopped() throws Exception {
		// The dialog appears while main runs, so its answerer must be waiting before the start.
		CompletableFuture<JOptionPane> warning = Monitor.answer("No Caller ID", "OK");
		monitor = Monitor.start("--no-cid");

		assertTrue(warning.isDone());
		assertFalse(monitor.ui.getBoxIsOn());
		// With --no-cid every command but ATZ gets ERROR, so the program tries each caller ID
		// command in turn.
		assertEquals(List.of("ATZ", "AT#CID=1", "AT+VCID=1", "AT#CC1", "AT*ID1", "AT%CCID=1", "AT#CLS=8#CID=1"),
				monitor.commands.subList(1, 8));
	}

	@Test
	void portHeldByAnotherProgramIsInUse() throws Exception {
		monitor = new Monitor();
		monitor.startModem();
		// flock keeps the port path locked for 60 s, and the pause gives it time to take the lock
		// before the program opens the port.
		holder = new ProcessBuilder("flock", Monitor.PORT.toString(), "sleep", "60").start();
		Thread.sleep(500);
		CompletableFuture<JOptionPane> warning = Monitor.answer("Modem in use", "OK");
		monitor.startProgram();

		warning.get(10, TimeUnit.SECONDS);
		assertFalse(monitor.ui.getBoxIsOn());
		assertEquals("Start Using Modem", monitor.ui.getPopupMenu().getItem(2).getLabel());
		// Only the banner is there: the program sent no command to the port it couldn't open.
		assertEquals(1, monitor.commands.size());
	}
}
