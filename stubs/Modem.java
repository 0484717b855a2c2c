/*
 * Stand-in for the modem, a device that isn't here. Run as: java stubs/Modem.java [--no-cid] [port]
 * It makes a virtual serial line with socat, the program's end at the port path (default /tmp/vcid-modem),
 * and plays the modem on the other end: it prints each AT command it gets (ended by CR) and answers it OK;
 * with --no-cid it is a modem without caller ID and answers ERROR to every command but ATZ, ATH0 and ATH1.
 * Each line typed on its standard input, MMDD HHMM NUMBER [NAME], rings with caller ID.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Modem {

	static OutputStream line;

	public static void main(String[] args) throws Exception {
		List<String> options = new ArrayList<>(Arrays.asList(args));
		boolean noCallerId = options.remove("--no-cid");
		String port = options.isEmpty() ? "/tmp/vcid-modem" : options.get(0);
		Process socat = new ProcessBuilder("socat", "PTY,link=" + port + ",raw,echo=0", "STDIO")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		line = socat.getOutputStream();

		// The program's commands: each is printed and answered as a modem does.
		Thread commands = new Thread(() -> {
			try {
				InputStream in = socat.getInputStream();
				StringBuilder command = new StringBuilder();
				for (int c = in.read(); c != -1; c = in.read()) {
					if (c != 13) {
						command.append((char) c);
						continue;
					}
					String cmd = command.toString().trim();
					command.setLength(0);
					if (cmd.isEmpty()) {
						continue;
					}
					System.out.println(cmd);
					boolean known = cmd.equals("ATZ") || cmd.equals("ATH0") || cmd.equals("ATH1");
					send(!noCallerId || known ? "\r\nOK\r\n" : "\r\nERROR\r\n");
				}
			} catch (IOException e) {
				System.err.println(e);
			}
			System.exit(0);
		});
		commands.setDaemon(true);
		commands.start();
		System.out.println("Modem on " + port + (noCallerId ? " without caller ID" : "") + "; type MMDD HHMM NUMBER [NAME] to ring");

		// Each caller typed in rings with caller ID.
		BufferedReader typed = new BufferedReader(new InputStreamReader(System.in));
		for (String caller = typed.readLine(); caller != null; caller = typed.readLine()) {
			String[] field = caller.trim().split("\\s+", 4);
			if (field.length < 3) {
				System.err.println("Usage: MMDD HHMM NUMBER [NAME]");
				continue;
			}
			send("RING\r\nDATE = " + field[0] + "\r\nTIME = " + field[1] + "\r\nNMBR = " + field[2] + "\r\n"
					+ (field.length == 4 ? "NAME = " + field[3] + "\r\n" : "") + "RING\r\n");
		}
		System.exit(0);
	}

	static synchronized void send(String text) throws IOException {
		line.write(text.getBytes());
		line.flush();
	}
}
