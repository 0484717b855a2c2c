package com.evdarex.cid;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs the program as its users do: the modem stand-in (stubs/Modem.java) on the configured port, then
 * CallerIDMonitor.main. Drives the window with mouse and menu events and answers its dialogs.
 */
class Monitor {

	static final Path PORT = Path.of(CIDConfig.getInstance().getDeviceName());

	Process modem;

	// What the modem stand-in printed: the commands it got.
	List<String> commands = new CopyOnWriteArrayList<>();

	CIDUserInterface ui;

	CIDManager manager;

	static Monitor start(String... modemOptions) throws Exception {
		Monitor monitor = new Monitor();
		monitor.startModem(modemOptions);
		monitor.startProgram();
		return monitor;
	}

	void startModem(String... options) throws Exception {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "../../stubs/Modem.java"));
		command.addAll(Arrays.asList(options));
		command.add(PORT.toString());
		modem = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread output = new Thread(() -> new BufferedReader(new InputStreamReader(modem.getInputStream())).lines().forEach(commands::add));
		output.setDaemon(true);
		output.start();
		await(() -> !commands.isEmpty() && Files.exists(PORT), 30);
	}

	void startProgram() {
		System.setProperty("javax.comm.ports", PORT.toString());
		List<Window> before = Arrays.asList(Window.getWindows());
		CallerIDMonitor.main(new String[0]);
		for (Window window : Window.getWindows()) {
			if (window instanceof CIDUserInterface && !before.contains(window)) {
				ui = (CIDUserInterface) window;
			}
		}
		manager = (CIDManager) ui.getPopupMenu().getActionListeners()[0];
	}

	// Releases the port before the stand-in goes, then hides the window.
	void stop() throws Exception {
		if (ui != null) {
			if (ui.getBoxIsOn()) {
				menu("Stop Using Modem");
			}
			ui.setVisible(false);
		}
		modem.destroy();
		modem.waitFor();
		await(() -> !Files.exists(PORT), 10);
	}

	// Types a caller, MMDD HHMM NUMBER [NAME], into the stand-in.
	void ring(String caller) throws Exception {
		OutputStream in = modem.getOutputStream();
		in.write((caller + "\n").getBytes());
		in.flush();
	}

	void ringAndWait(String caller) throws Exception {
		int calls = manager.calls.size();
		ring(caller);
		await(() -> manager.calls.size() > calls, 10);
	}

	// Chooses a popup menu item, as a click on it does.
	void menu(String label) {
		PopupMenu popup = ui.getPopupMenu();
		for (int i = 0; i < popup.getItemCount(); i++) {
			MenuItem item = popup.getItem(i);
			if (item.getLabel().equals(label)) {
				item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
				return;
			}
		}
		fail("No menu item " + label);
	}

	void press(int x, int y) {
		ui.dispatchEvent(new MouseEvent(ui, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	void release(int x, int y) {
		ui.dispatchEvent(new MouseEvent(ui, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	void click(int x, int y) {
		press(x, y);
		release(x, y);
	}

	// What the window shows: one of its texts, or its count of new calls.
	Object shown(String field) {
		try {
			java.lang.reflect.Field shown = CIDUserInterface.class.getDeclaredField(field);
			shown.setAccessible(true);
			return shown.get(ui);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out after " + seconds + " s");
			}
		}
	}

	// Answers the next dialog with this title by choosing the option; completes with the dialog's pane.
	static CompletableFuture<JOptionPane> answer(String title, String option) {
		CompletableFuture<JOptionPane> answered = new CompletableFuture<>();
		Thread answerer = new Thread(() -> {
			while (!answered.isDone()) {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
						JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
						SwingUtilities.invokeLater(() -> pane.setValue(option));
						answered.complete(pane);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answerer.setDaemon(true);
		answerer.start();
		return answered;
	}
}
