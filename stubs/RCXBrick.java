// Stand-in for the IR tower and the RCX brick (a device), run on a pseudo-terminal linked at
// /dev/COM1 by socat. It echoes each message as the tower does, answers it as the brick does and
// logs both to standard error in hex. Sensor readings and the battery level come from the
// readings file: lines of a key (a sensor number 0, 1, 2 or "battery") and its values, handed
// out in order, one a reading, the last one repeating; # starts a comment.
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RCXBrick {

	private HashMap<String, List<Integer>> readings = new HashMap<String, List<Integer>>();
	// datalog entries of type and value; entry 0 holds the number of entries logged
	private List<int[]> datalog = new ArrayList<int[]>();
	private int datalogSize;

	public static void main(String[] args) throws Exception {
		RCXBrick brick = new RCXBrick();
		for (String line : Files.readAllLines(Paths.get(args[0]))) {
			String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < words.length; i++)
				brick.readings.computeIfAbsent(words[0], k -> new ArrayList<Integer>()).add(Integer.parseInt(words[i]));
		}
		InputStream in = System.in;
		while (true) {
			List<Integer> msg = read(in);
			if (msg == null)
				return;
			List<Integer> reply = brick.answer(msg);
			System.err.println(hex(msg) + " -> " + hex(reply));
			System.out.write(frame(msg));
			if (!reply.isEmpty())
				System.out.write(frame(reply));
			System.out.flush();
		}
	}

	// one message's data bytes, without the checksum; null at the end of the input
	static List<Integer> read(InputStream in) throws IOException {
		int[] header = { 0x55, 0xff, 0x00 };
		int h = 0;
		while (h < 3) {
			int b = in.read();
			if (b < 0)
				return null;
			h = b == header[h] ? h + 1 : (b == 0x55 ? 1 : 0);
		}
		List<Integer> data = new ArrayList<Integer>();
		int sum = 0;
		while (true) {
			int d = in.read();
			int c = in.read();
			if (d < 0 || c < 0)
				return null;
			if ((d ^ c) != 0xff) {
				System.err.println("garbled message: " + hex(data));
				return read(in);
			}
			// the checksum, unless a further byte follows at once
			if (!data.isEmpty() && d == (sum & 0xff) && !more(in))
				return data;
			data.add(d);
			sum += d;
		}
	}

	// true when a further byte follows at once
	static boolean more(InputStream in) throws IOException {
		if (in.available() == 0)
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		return in.available() > 0;
	}

	// the reply's data bytes: the opcode ^ f7, then the command's data; none for SetMessage
	List<Integer> answer(List<Integer> msg) {
		List<Integer> reply = new ArrayList<Integer>();
		int op = msg.get(0);
		if (op == 0xf7)
			return reply;
		reply.add(op ^ 0xf7);
		if (op == 0x12) {
			// GetValue 09 sensor
			word(reply, reading(String.valueOf(msg.get(2)), true));
		} else if (op == 0x30) {
			// battery, in mV
			word(reply, reading("battery", true));
		} else if (op == 0x52) {
			// SetDatalogSize size-low size-high
			datalog.clear();
			datalogSize = msg.get(1) + 256 * msg.get(2);
			reply.add(0);
		} else if (op == 0x62) {
			// DatalogNext source number: logs a sensor's reading (source 9) or the number
			boolean room = datalog.size() < datalogSize;
			if (room)
				datalog.add(new int[] { msg.get(1), msg.get(1) == 9 ? reading(String.valueOf(msg.get(2)), false) : msg.get(2) });
			reply.add(room ? 0 : 1);
		} else if (op == 0xa4) {
			// UploadDatalog first-low first-high count-low count-high: count entries of type and value
			int first = msg.get(1) + 256 * msg.get(2);
			for (int i = first; i < first + msg.get(3) + 256 * msg.get(4); i++) {
				int[] entry = i == 0 ? new int[] { 0xff, datalog.size() } : i <= datalog.size() ? datalog.get(i - 1) : new int[2];
				reply.add(entry[0]);
				word(reply, entry[1]);
			}
		}
		return reply;
	}

	// the next reading of a sensor or the battery, or the current one; the last one repeats
	private int reading(String key, boolean next) {
		List<Integer> values = readings.get(key);
		if (values == null)
			return 0;
		return next && values.size() > 1 ? values.remove(0) : values.get(0);
	}

	// low byte first
	static void word(List<Integer> data, int value) {
		data.add(value & 0xff);
		data.add((value >> 8) & 0xff);
	}

	static String hex(List<Integer> data) {
		StringBuffer str = new StringBuffer();
		for (int d : data)
			str.append(String.format("%02x ", d));
		return str.toString().trim();
	}

	// 55 ff 00, each byte and its complement, the checksum and its complement
	static byte[] frame(List<Integer> data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x55);
		out.write(0xff);
		out.write(0x00);
		int sum = 0;
		for (int d : data) {
			out.write(d);
			out.write(~d);
			sum += d;
		}
		out.write(sum);
		out.write(~sum);
		return out.toByteArray();
	}
}
