// Stand-in for the javax.comm API: finds a port by name, a name without a slash, such as COM1,
// being a device under /dev, and opens it through jSerialComm.
package javax.comm;

import java.io.File;

public class CommPortIdentifier {

	private final com.fazecast.jSerialComm.SerialPort port;

	private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		File device = new File(portName.contains("/") ? portName : "/dev/" + portName);
		try {
			// the device that a link such as /dev/COM1 names now
			if (device.exists())
				return new CommPortIdentifier(com.fazecast.jSerialComm.SerialPort.getCommPort(device.getCanonicalPath()));
		} catch (Exception e) {
		}
		throw new NoSuchPortException();
	}

	// jSerialComm gives no owner or wait: a port it cannot open counts as in use
	public CommPort open(String owner, int ms) throws PortInUseException {
		if (!port.openPort())
			throw new PortInUseException();
		return new SerialPort(port);
	}
}
