// Stand-in for the javax.comm API: a serial port, set up through jSerialComm.
package javax.comm;

public class SerialPort extends CommPort {

	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
	public static final int PARITY_ODD = com.fazecast.jSerialComm.SerialPort.ODD_PARITY;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		super(port);
	}

	public void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) {
		port.setComPortParameters(baud, dataBits, stopBits, parity);
	}
}
