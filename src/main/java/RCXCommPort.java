import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

public class RCXCommPort implements RCXSerialPort  {

    // 3000 millisecond receive timeout
    private static int TIMEOUT = 3000;
    
    private SerialPort sPort;

    /**
     * Schließt den Serialport.
     */
    public void close() {  
    	if(this.sPort != null)
    		sPort.close();
    }
    
    /**
     * Erzeugt einen Stream zum Lesen von Daten vom Serialport.
     */
    public InputStream getInputStream() {
	if (sPort != null)
	    try {
		return sPort.getInputStream();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	// null when no port is open or the stream cannot be obtained.
	return null;
    }
    
    
    /**
     * Erzeugt einen Stream zum Schreiben von Daten zum Serialport.
     */
    public OutputStream getOutputStream() {
	if (sPort != null)
	    try {
		return sPort.getOutputStream();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	return null;
    }
    
    
    public boolean open(String portName) {
	CommPortIdentifier portIdentifier;
	try {
	    portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
	} catch (NoSuchPortException e1) {
	    // An unknown name, like a busy port below, returns false and leaves sPort unchanged.
	    return false;
	}
	try {
	    // Waits up to 1000 ms for another owner to release the port. Once this succeeds sPort
	    // stays set even if the settings below fail, so close() still releases it.
	    sPort = (SerialPort)portIdentifier.open("RCXPort", 1000);
	} catch (PortInUseException e) {
	    return false;
	}
	try {
	    // 2400 baud, 8 data bits, 1 stop bit, odd parity.
	    sPort.setSerialPortParams(2400, SerialPort.DATABITS_8,
		    SerialPort.STOPBITS_1,
		    SerialPort.PARITY_ODD);
	    // set the 3000 ms blocking timeout
	    sPort.enableReceiveTimeout(TIMEOUT);
	    // do NOT set receive threshold at 1 byte
	    // set Receive Threshold to max.message length (14)
	    sPort.enableReceiveThreshold(14);
	    return true;
	} catch (Exception e) {
	   e.printStackTrace();
	   return false;
	}
    }
}
