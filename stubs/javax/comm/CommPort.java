// Stand-in for the javax.comm API: a port opened through CommPortIdentifier, handing the serial
// work on to jSerialComm. Only what RCXCommPort calls.
package javax.comm;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {

	protected final com.fazecast.jSerialComm.SerialPort port;

	protected CommPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	public void close() {
		port.closePort();
	}

	// read() gives -1 when the receive timeout runs out, as javax.comm does
	public InputStream getInputStream() {
		return port.getInputStreamWithSuppressedTimeoutExceptions();
	}

	public OutputStream getOutputStream() {
		return port.getOutputStream();
	}

	public void enableReceiveTimeout(int ms) {
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, ms, 0);
	}

	// a read waits for all the bytes it asks for, up to the receive timeout
	public void enableReceiveThreshold(int thresh) {
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_BLOCKING, port.getReadTimeout(), 0);
	}
}
