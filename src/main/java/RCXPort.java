import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Sends messages to the brick through the IR tower and hands the brick's replies to the
 * listeners.
 */
public class RCXPort {

	// ms to wait for a further byte after a reply that looks complete
	private static int MORE_WAIT = 30;

	private RCXSerialPort port = new RCXCommPort();
	private InputStream in;
	private OutputStream out;
	private ArrayList<RCXListener> listeners = new ArrayList<RCXListener>();
	private String lastError;

	public RCXPort(String portName) {
		if (port.open(portName)) {
			in = port.getInputStream();
			out = port.getOutputStream();
		}
		if (!isOpen())
			lastError = "cannot open " + portName;
	}

	public void addRCXListener(RCXListener listener) {
		listeners.add(listener);
	}

	public boolean isOpen() {
		return in != null && out != null;
	}

	/** The text of the last error, null while there is none. */
	public String getLastError() {
		return lastError;
	}

	/**
	 * Sends 55 ff 00, each byte followed by its complement, then the checksum and its complement;
	 * skips the tower's echo and hands the data bytes of the brick's reply to the listeners before
	 * it returns. Errors go to receivedError.
	 */
	public void write(byte[] data) {
		if (!isOpen()) {
			error("port not open");
			return;
		}
		byte[] msg = new byte[2 * data.length + 5];
		msg[0] = 0x55;
		msg[1] = (byte) 0xff;
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			msg[2 * i + 3] = data[i];
			msg[2 * i + 4] = (byte) ~data[i];
			sum += data[i];
		}
		msg[msg.length - 2] = (byte) sum;
		msg[msg.length - 1] = (byte) ~sum;
		try {
			out.write(msg);
			out.flush();
			// the tower echoes what it sends
			for (int i = 0; i < msg.length; i++)
				if (in.read() < 0)
					throw new IOException("no echo from the tower");
			byte[] reply = readReply();
			for (int i = 0; i < listeners.size(); i++)
				listeners.get(i).receivedMessage(reply);
		} catch (IOException e) {
			error(e.getMessage());
		}
	}

	// 55 ff 00, then byte pairs up to the one that holds the checksum of the bytes before it
	private byte[] readReply() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new IOException("no reply");
		if (b != 0x55 || in.read() != 0xff || in.read() != 0x00)
			throw new IOException("garbled reply");
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		int sum = 0;
		while (true) {
			int d = in.read();
			int c = in.read();
			if (d < 0 || c < 0)
				throw new IOException("short reply");
			if ((d ^ c) != 0xff)
				throw new IOException("garbled reply");
			if (reply.size() > 0 && d == (sum & 0xff) && !more())
				return reply.toByteArray();
			reply.write(d);
			sum += d;
		}
	}

	// true when a further byte follows at once
	private boolean more() throws IOException {
		if (in.available() == 0)
			try {
				Thread.sleep(MORE_WAIT);
			} catch (InterruptedException e) {
			}
		return in.available() > 0;
	}

	private void error(String text) {
		lastError = text;
		for (int i = 0; i < listeners.size(); i++)
			listeners.get(i).receivedError(text);
	}
}
