import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Starts socat with the brick stand-in on /dev/COM1, as the README does, and reads what it logged.
 */
class BrickStandIn implements AutoCloseable {

	private File log = File.createTempFile("brick", ".log");
	private Process socat;

	// program: the socat address that plays the brick
	BrickStandIn(String program) throws Exception {
		socat = new ProcessBuilder("socat", "PTY,link=/dev/COM1,raw,echo=0", program)
				.redirectErrorStream(true).redirectOutput(log).start();
		for (int i = 0; i < 100 && !new File("/dev/COM1").exists(); i++)
			Thread.sleep(50);
	}

	// the stand-in with the lines of a readings file
	static BrickStandIn withReadings(String readings) throws Exception {
		File file = File.createTempFile("readings", ".txt");
		Files.writeString(file.toPath(), readings);
		return new BrickStandIn("EXEC:java -cp target/classes RCXBrick " + file);
	}

	String log() throws Exception {
		return Files.readString(log.toPath());
	}

	// what a job printed
	static String printed(Runnable job) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	public void close() throws Exception {
		socat.destroy();
		socat.waitFor();
	}
}
