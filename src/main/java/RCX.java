/*
 * Drives a programmable brick over a serial link by sending command packets and reading back each
 * reply as hex text. Each command method clears lastvaluereceived, turns a space-separated hex
 * command string into bytes with RCXOpcode.parseString (or builds the byte array directly for
 * multi-byte arguments), writes it through rcxPort and compares the stored reply with an expected
 * reply code. Replies arrive in receivedMessage, which the constructor registers as this object's
 * RCXListener callback and which rewrites lastvaluereceived. The reply checks therefore depend on
 * receivedMessage having run by the time rcxPort.write returns. B2I, DB2I and I2DB convert between
 * signed Java bytes and unsigned low-byte-first values.
 */
import java.io.DataInputStream;

public class RCX implements RCXListener {
	
	// VARS INIZIALI
	public static String SENSOR_1 = "00";
	public static String SENSOR_2 = "01";
	public static String SENSOR_3 = "02";
	public static String SENSOR_TOUCH = "01";
	public static String SENSOR_LIGHT = "03";
	public static String SENSOR_TEMP = "02";
	public static String SENSOR_ROT = "04";
	public static String SENSOR_RAW = "00";
	public static String SENSOR_MODE_RAW = "00";
	public static String SENSOR_MODE_BOOL = "20";
	public static String SENSOR_MODE_EDGE = "40";
	public static String SENSOR_MODE_PULSE = "60";
	public static String SENSOR_MODE_PERCENT = "80";
	public static String SENSOR_MODE_CELSIUS = "a0";
	public static String SENSOR_MODE_FAHRENHEIT = "c0";
	public static String SENSOR_MODE_ROTATION = "e0";
	/**
	 * Output codes are separate bits (1, 2, 4), so overloads that take several outputs add them:
	 * OUT_A plus OUT_C is 5.
	 */
	public static int OUT_A = 1;
	public static int OUT_B = 2;
	public static int OUT_C = 4;
	/**
	 * On and Off add ON or OFF to the output sum and write the result as decimal digits, so
	 * On(OUT_A) sends the text "21 81" and Off(OUT_B) sends "21 42".
	 */
	public static int ON = 80;
	public static int OFF = 40;
	public static String SOUND_CLICK = "00";
	public static String SOUND_DOUBLE_BEEP = "01";
	public static String SOUND_DOWN = "02";
	public static String SOUND_UP = "03";
	public static String SOUND_LOW_BEEP = "04";
	public static String SOUND_FAST_UP = "05";
	public String portName;
	/**
	 * Last reply as lowercase two-digit hex tokens joined by single spaces, e.g. "e5 0a"; command
	 * methods reset it to "" before writing, so an earlier reply cannot match the expected code.
	 */
	public String lastvaluereceived;
	public RCXPort rcxPort; 
	private int inByte;
	private int charPerLine = 48; /* Number of Chars
	to show in one print job*/
	private int lenCount;
	/**
	 * Scratch buffer that receivedMessage replaces for each byte's hex text.
	 */
	public StringBuffer sbuffer;
	public byte[] byteArray;
	/** Entries of the last UploadDatalog, each as type and value */
	public long[][] datalog;
	/** True if RCX was initialized correctly */
	public boolean ok = false;
	
	// CREATORE
	public RCX(){
		System.out.println("Inserire porta (e.g COM1)");
		this.portName="COM1";
		this.rcxPort = new RCXPort(this.portName); 
		// Registering this object makes the port's message notifications update lastvaluereceived.
		this.rcxPort.addRCXListener(this);
		if (!this.rcxPort.isOpen()) {
			System.out.println("RCXPort non inizializzata");
		} else {
			System.out.println("RCXPort inizializzata");
			// ok stays false if the port is closed or if getLastError returns anything non-null.
			if (rcxPort.getLastError() == null)
				ok = true;
		}
	}
	
	// FUNCTIONS
	
	// Process Alive
	boolean Alive() {
		// se manda il comando 10, ho ricevuto l'opcode e7
		// ritorno true se rcxport e' connesso in quanto ricevo alive, il check non cambia nulla
		this.lastvaluereceived="";
		byte[] data;
		data=RCXOpcode.parseString("10");
		// True only when the whole reply text is exactly "e7", which means a single reply byte.
		this.rcxPort.write(data);
		//accessorio
		if(this.lastvaluereceived.equals("e7"))
			return true;
		else
			return false;
	}
	
	// Process Byte2Int
	// Function che converte un unsigned byte in int
	// ritornata una word (il chip del Lego ne supporta 2 byte)
	public long B2I(byte inByte) {
		// Byte signed
		// Processo trasmssione --> byte unsigned
		// Conversione byte to int senza perdere informazioni
		long ris = inByte;
		// Java bytes are signed, so negative values are shifted by 256 to land in 0 to 255: -27
		// becomes 229 (0xe5).
		if (ris >= 0)
			return ris;
		else
			return ris + 256;
	}
	
	// Funcion Clear Sensor
	boolean ClearSensorValue(int a) {
		this.lastvaluereceived="";
		byte[] data;
		// The number is written as hex text, so 1 gives "d1 1" and 10 gives "d1 a"; success
		// requires the reply "26".
		String nume = Integer.toHexString(a);
		data=RCXOpcode.parseString("d1 "+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("26"))
			return true;
		else
			return false;
	}
	
	// Process DoubleByte2Int
	public long DB2I(byte inByten1, byte inByten2) {
		// Serve per convertire un insieme di due byte di un int in un int, e' usata nella getbatterylevel, dove treaisono due byte --> int
		long ris1=B2I(inByten1);
		long ris2=B2I(inByten2);
		// The second byte is the high byte: (52, 18) gives 52 + 18*256 = 4660.
		ris2=ris2*256;
		return ris1+ris2;
	}
	
	// Function DatalogNext message
	String DatalogNext(int inizio, int fine){
		this.lastvaluereceived="";
		byte[] data;
		String strin=Integer.toHexString(inizio);
		String strf=Integer.toHexString(fine);
		data=RCXOpcode.parseString("62 "+strin+" "+strf);
		this.rcxPort.write(data);
		// On a reply starting with "95", characters 3 to 4 are the hex text of the second reply
		// byte, returned as a string rather than a number; otherwise the fixed text below is
		// returned.
		if(this.lastvaluereceived.startsWith("95"))
			return this.lastvaluereceived.substring(3,5);
		else
			return "No message received";
	}
	
	/**
	 * Sends the single opcode 40 and reports success only when the reply is exactly "b7".
	 */
	boolean DeleteAllTasks() {
		this.lastvaluereceived="";
		byte[] data;
		data=RCXOpcode.parseString("40");
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("b7"))
			return true;
		else
			return false;
	}
	
	boolean DeleteTask(int a) {
		this.lastvaluereceived="";
		byte[] data;
		String nume = Integer.toHexString(a);
		// Task number goes out in hex: task 10 gives "61 a".
		data=RCXOpcode.parseString("61 "+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("96"))
			return true;
		else
			return false;
	}
	
	// Funcion  Get Battery
	long GetBatteryPower() {
		this.lastvaluereceived="";
		byte[] data;
		data=RCXOpcode.parseString("30");
		this.rcxPort.write(data);
		// For reply text "c7 xx yy", characters 3-4 and 6-7 are the hex of the second and third
		// bytes, combined low byte first by DB2I; -1 signals a missing or different reply.
		if(this.lastvaluereceived.startsWith("c7")){
			String inByten1=this.lastvaluereceived.substring(3,5);
			String inByten2=this.lastvaluereceived.substring(6,8);
			byte[] coppia=RCXOpcode.parseString(inByten1+inByten2);
			return DB2I(coppia[0],coppia[1]);
		}
		else
			return -1;
	}
	
	// Function GetValueSens
	long GetValueSen(String a){
		this.lastvaluereceived="";
		byte[] data;
		// The sensor argument is spliced in as text after "12 09", e.g. SENSOR_2 gives "12 09 01".
		data=RCXOpcode.parseString("12 09 "+a);
		this.rcxPort.write(data);
		data=RCXOpcode.parseString(this.lastvaluereceived);
		// -27 is the signed form of 0xe5 (229); the reply must have at least three bytes with that
		// header, and bytes 1 and 2 give the value low byte first.
		byte OK=-27;
		if(data.length>2 && OK==data[0])
			return DB2I(data[1],data[2]);
		else
			// valore fuori scala: lettura non riuscita
			return 2000;
	}
	
	// Process Int2Byte Double
	public byte[] I2DB(short da) {
		// Prende intero e trasforamrlo in due byte, serve per le richieste di mandare due byte al Lego
		byte[] ris=new byte[2];
		// Low byte goes first: 1000 gives basso = 232, stored as -24, and alto = 3, so {-24, 3};
		// DB2I(-24, 3) returns 1000 again.
		byte alto=(byte)(da/256);
		byte basso=(byte) (da% 256);
		ris[0]=basso;
		ris[1]=alto;
		return ris;
	}
	
	// Off Funcion 1out
	boolean Off(int out) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(out+RCX.OFF);
		data=RCXOpcode.parseString("21 "+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("d6"))
			return true;
		else
			return false;
	}
	
	// Funcion Off 2 OUT
	boolean Off(int out1, int out2) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(out1+out2+RCX.OFF);
		data=RCXOpcode.parseString("21 "+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("d6"))
			return true;
		else
			return false;
	}
	
	// Off Function 3 OUT
	boolean Off(int out1, int out2, int out3) {
		this.lastvaluereceived="";
		byte[] data;
		// All three outputs off: 1+2+4+40 = 47, sent as "21 47".
		String nume=Integer.toString(out1+out2+out3+RCX.OFF);
		data=RCXOpcode.parseString("21 "+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("d6"))
			return true;
		else
			return false;
	}

	
	// On Function
	boolean On(int out1) {
		this.lastvaluereceived="";
		byte[] data;
		String nume = Integer.toString(out1+RCX.ON);
		data=RCXOpcode.parseString("21 "+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("d6"))
			return true;
		else
			return false;
	}
	
	// On Function
	boolean On(int out1, int out2) {
		this.lastvaluereceived="";
		byte[] data;
		String nume = Integer.toString(out1+out2+RCX.ON);
		data=RCXOpcode.parseString("21 "+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("d6"))
			return true;
		else
			return false;
	}
	
	// Function On 3 out
	boolean On(int out1, int out2, int out3) {
		this.lastvaluereceived="";
		byte[] data;
		// All three outputs on: 1+2+4+80 = 87, sent as "21 87".
		String nume = Integer.toString(out1+out2+out3+RCX.ON);
		data=RCXOpcode.parseString("21 "+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("d6"))
			return true;
		else
			return false;
	}
	
	// Function Playsound
	boolean PlaySound(String a) {
		this.lastvaluereceived="";
		byte[] data;
		// The sound code is spliced in as text, so SOUND_UP gives "51 03".
		data=RCXOpcode.parseString("51 "+a);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("a6"))
			return true;
		else
			return false;
	}
	
	// Playing a note
	boolean PlayTone(short herz, short duration) {
		this.lastvaluereceived="";
		byte[] datausata;
		byte[] durat=I2DB(duration);
		byte[] herzi=I2DB(herz);
		byte data=RCXOpcode.parseString("23")[0];
		// The packet is the opcode, the frequency low and high byte, then only the low byte of
		// duration: 440 Hz for 50 gives {op, -72, 1, 50}, since 440 = 1*256 + 184 and 184 is -72
		// as a byte.
		datausata= new byte[4];
		datausata[0]=data;
		datausata[1]=herzi[0];
		datausata[2]=herzi[1];
		datausata[3]=durat[0];
		this.rcxPort.write(datausata);
		if(this.lastvaluereceived.equals("d4"))
			return true;
		else
			return false;
	}
	
	// Turns the brick off
	boolean RCXOff() {
		this.lastvaluereceived="";
		byte[] data=RCXOpcode.parseString("60");
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("97"))
			return true;
		else
			return false;
	}
	
	// Funtion set datalog size
	boolean SetDatalogSize(short nbyte) {
		this.lastvaluereceived="";
		byte[] datausata;
		// The size is sent low byte first after opcode 52, as three raw bytes rather than parsed
		// text.
		byte[] dimensione=I2DB(nbyte);
		byte data=RCXOpcode.parseString("52")[0];
		datausata= new byte[3];
		datausata[0]=data;
		datausata[1]=dimensione[0];
		datausata[2]=dimensione[1];
		this.rcxPort.write(datausata);
		
		byte[] rcvd;
		rcvd=RCXOpcode.parseString(this.lastvaluereceived);
		// byte not signed a5 --> 165 xd --> -91 signed; 0 unsigned
		byte ok=-91;
		// Success needs at least two reply bytes, the first 0xa5 and the second zero; the length
		// test keeps a one-byte reply from indexing past the array.
		if(rcvd.length>1 && ok==rcvd[0] && B2I(rcvd[1])==0)
			return true;
		else
			return false;
	}
	
	// Function set message
	void SetMessage(int a) {
		this.lastvaluereceived="";
		byte[] data;
		String nume = Integer.toHexString(a);
		// No reply is checked here; the message number goes out as hex, e.g. 255 as "f7 ff".
		data=RCXOpcode.parseString("f7 "+nume);
		this.rcxPort.write(data);

	}
	
	// Function motorforward 1out
	boolean SetMotorDirFwd(int a) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(a);
		// The output sum is appended to "8" as decimal digits: OUT_A gives "e1 81", and OUT_A plus
		// OUT_C gives "e1 85".
		data=RCXOpcode.parseString("e1 8"+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("16"))
			return true;
		else
			return false;
	}
	
	// MotorForward 2out
	boolean SetMotorDirFwd(int a, int b) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(a+b);
		data=RCXOpcode.parseString("e1 8"+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("16"))
			return true;
		else
			return false;
	}
	
	// Function FWD 3 out
	boolean SetMotorDirFwd(int a, int b, int c) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(a+b+c);
		data=RCXOpcode.parseString("e1 8"+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("16"))
			return true;
		else
			return false;
	}
	
	//Backward direction
	boolean SetMotorDirRev(int a) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(a);
		// Same as the forward form but prefixed with "0": OUT_B gives "e1 02".
		data=RCXOpcode.parseString("e1 0"+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("16"))
			return true;
		else
			return false;
	}
	
	boolean SetMotorDirRev(int a, int b) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(a+b);
		data=RCXOpcode.parseString("e1 0"+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("16"))
			return true;
		else
			return false;
	}
	
	// Reverse 3 out
	boolean SetMotorDirRev(int a, int b, int c) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(a+b+c);
		data=RCXOpcode.parseString("e1 0"+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("16"))
			return true;
		else
			return false;
	}
	
	// Set Motor Power
	boolean SetMotorPower(int a, int b) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(a);
		String nume1=Integer.toString(b);
		// The text joins "0", the output code and "02" with no space between them, followed by "
		// 0" and the power digits; power 7 ends in " 07".
		data=RCXOpcode.parseString("13 0"+nume+"02"+" 0"+nume1);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("e4"))
			return true;
		else
			return false;
	}
	
	// Power a potenza differente
	boolean SetMotorPower(int a, int b, int b1) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toString(a+b);
		String nume1=Integer.toString(b1);
		data=RCXOpcode.parseString("13 0"+nume+"02"+" 0"+nume1);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("e4"))
			return true;
		else
			return false;
	}
	
	// Power uguale
	boolean SetMotorPower(int a, int b, int c, int b1) {
		this.lastvaluereceived="";
		byte[] data;
		// Outputs are summed before formatting, as in the other overloads.
		String nume=Integer.toString(a+b+c);
		String nume1=Integer.toString(b1);
		data=RCXOpcode.parseString("13 0"+nume+"02"+" 0"+nume1);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("e4"))
			return true;
		else
			return false;
	}
	
	// Function Sensor Mode
	boolean SetSensorMode(String a, String b) {
		this.lastvaluereceived="";
		byte[] data;
		// Both arguments are spliced in as text, e.g. SENSOR_1 with SENSOR_MODE_PERCENT gives "42
		// 00 80".
		data=RCXOpcode.parseString("42 "+a+" "+b);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("b5"))
			return true;
		else
			return false;
	}
	
	// Function setsensortype
	boolean SetSensorType(String a, String b) {
		this.lastvaluereceived="";
		byte[] data;
		// SENSOR_1 with SENSOR_LIGHT gives "32 00 03"; success needs the reply "c5".
		data=RCXOpcode.parseString("32 "+a+" "+b);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("c5"))
			return true;
		else
			return false;
	}
   // Function SetVariable
	boolean SetVariable(int a, int b, int c) {
		this.lastvaluereceived="";
		byte[] data;	
		String nume=Integer.toHexString(a);
		String nume1=Integer.toHexString(b);
		String nume2=Integer.toHexString(c);
		// Numbers are written in hex and joined with spaces.
		data=RCXOpcode.parseString("14 "+nume+" "+nume1+" "+nume2);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("e3"))
			return true;
		else
			return false;
	}
	
	/**
	 * Four-value form of the same command, each number in hex; success again needs the reply "e3".
	 */
	boolean SetVariable(int a, int b, int c, int d) {
		this.lastvaluereceived="";
		byte[] data;
		String nume=Integer.toHexString(a);
		String nume1=Integer.toHexString(b);
		String nume2=Integer.toHexString(c);
		String nume3=Integer.toHexString(d);
		data=RCXOpcode.parseString("14 "+nume+" "+nume1+" "+nume2+" "+nume3);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("e3"))
			return true;
		else
			return false;
	}
	
	// Start Task
	boolean StartTask(int a) {
		this.lastvaluereceived="";
		byte[] data;
		String nume = Integer.toString(a);
		// Task number as decimal digits after "0": task 3 gives "71 03".
		data=RCXOpcode.parseString("71 0"+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("86"))
			return true;
		else
			return false;
	}
	
	// Function Stop All Task
	boolean StopAllTasks() {
		this.lastvaluereceived="";
		byte[] data;
		data=RCXOpcode.parseString("50");
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("a7"))
			return true;
		else
			return false;
	}
	
	// Stop Task
	boolean StopTask(int a) {
		this.lastvaluereceived="";
		byte[] data;
		String nume = Integer.toString(a);
		// Task 3 gives "81 03"; success needs the reply "76".
		data=RCXOpcode.parseString("81 0"+nume);
		this.rcxPort.write(data);
		if(this.lastvaluereceived.equals("76"))
			return true;
		else
			return false;
	}
	
	// Upload Datalog
	boolean UploadDatalog(short inizio, short fine) {
		this.lastvaluereceived="";
		byte[] inizi=I2DB(inizio);
		byte[] fini=I2DB(fine);
		// The request is opcode a4, then start and end, each low byte first.
		byte data=RCXOpcode.parseString("a4")[0];
		byte[] datausata= new byte[5];
		datausata[0]=data;
		datausata[1]=inizi[0];
		datausata[2]=inizi[1];
		datausata[3]=fini[0];
		datausata[4]=fini[1];
		this.rcxPort.write(datausata);
		
		byte[] rcvd;
		rcvd=RCXOpcode.parseString(this.lastvaluereceived);
		// 83 is 0x53, the expected reply header.
		if(rcvd.length>0 && rcvd[0]==83){
			// The loop keeps in datalog the fine entries of the reply, bytes 1 to fine*3, e.g. up to
			// index 9 of the 10 bytes for fine = 3.
			int totali=fine*3+1;
			// 1 perche risposta protocollo 0=header 1=# datalog
			// ogni voce del datalog occupa 3 byte: tipo + valore a due byte
			datalog=new long[fine][2];
			// datalog is replaced only on this branch, so a failed upload leaves the previous
			// entries in place; each entry's type comes from B2I and its value from DB2I of the
			// next two bytes.
			for(int j=1;j<totali;j=j+3){
				datalog[j/3][0]=B2I(rcvd[j]); 
				datalog[j/3][1]=DB2I(rcvd[j+1],rcvd[j+2]);
			}
			
			return true;
		}
		else
			return false;
	}
	
	void Wait(int a){
		this.lastvaluereceived="";
		byte[] notused;
		String nume = Integer.toHexString(a);
		notused=RCXOpcode.parseString("43 02 "+nume+" 00");
	}
	
	/**
	 * Blocks the calling thread for a milliseconds; an interruption ends the sleep early and is
	 * ignored.
	 */
	void WaitSys(int a){
		try {
			Thread.sleep(a);
		}
		catch (Exception e){}
	}
	
	
	private static String leggistr(){
	  DataInputStream in=new DataInputStream(System.in);
	  String str;
	  try{
	    str=in.readLine();
	  }catch(Exception e){str="";}
	  return str;
	}

	// Methods to deal with notifications from the RCXPort class
	public void receivedError(String errorText) {
	}

	public void receivedMessage(byte[] message) {
		// A null message leaves the previous reply text untouched.
		if(message == null){
			return;
		}
		String str="";
		// Conversion from signed to unsigned byte values
		for (int i = 0; i < message.length; i++) {
			int j = message[i];
			if (j < 0) {
				j = 256 + j;
			}
			// Each byte is made unsigned first (e.g. -27 to 229), then written as hex with a
			// leading zero when it has a single digit, so 10 becomes "0a".
			this.sbuffer = new StringBuffer(Integer.toHexString(j));
			if (sbuffer.length() < 2) {
				sbuffer.insert(0, '0');
			}
			str += sbuffer.toString() + " ";
			this.lenCount += 3;
			// After 16 bytes the counter reaches 48 and resets.
			if (this.lenCount == this.charPerLine) {
				this.lenCount = 0;
			}
			// Updated after every byte and trimmed of the trailing space, so when the loop ends it
			// holds the whole message, e.g. "e5 0a 00".
			this.lastvaluereceived=str.trim();
		}
	} 
}
