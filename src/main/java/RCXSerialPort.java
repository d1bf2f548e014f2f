import java.io.InputStream;
import java.io.OutputStream;

/**
 * The serial port that RCXPort reaches the IR tower through.
 */
public interface RCXSerialPort {

	public boolean open(String portName);

	public InputStream getInputStream();

	public OutputStream getOutputStream();
}
