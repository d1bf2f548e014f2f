import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RCXTest {

	// the RCX, and what new RCX() printed
	private RCX rcx;
	private String printed;

	private void connect() {
		// The RCX is built inside printed() so that its connection message can be checked instead
		// of reaching the console.
		printed = BrickStandIn.printed(() -> rcx = new RCX());
	}

	private static String lines(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	@Test
	void connectsToTheBrick() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("")) {
			connect();
			assertTrue(printed.contains("RCXPort inizializzata"));
			assertTrue(rcx.ok);
			assertTrue(rcx.Alive());
		}
	}

	@Test
	void withoutABrickCommandsReturnFalse() {
		connect();
		assertTrue(printed.contains("RCXPort non inizializzata"));
		assertFalse(rcx.ok);
		assertFalse(rcx.On(RCX.OUT_A));
		// no reply reads as a failed reading
		assertEquals(2000, rcx.GetValueSen(RCX.SENSOR_3));
		assertFalse(rcx.SetDatalogSize((short) 2));
		assertFalse(rcx.UploadDatalog((short) 0, (short) 1));
	}

	@Test
	void drivesTheMotors() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("")) {
			connect();
			assertTrue(rcx.On(RCX.OUT_A));
			assertTrue(rcx.On(RCX.OUT_A, RCX.OUT_C));
			assertTrue(rcx.On(RCX.OUT_A, RCX.OUT_B, RCX.OUT_C));
			assertTrue(rcx.Off(RCX.OUT_B));
			assertTrue(rcx.Off(RCX.OUT_A, RCX.OUT_C));
			assertTrue(rcx.Off(RCX.OUT_A, RCX.OUT_B, RCX.OUT_C));
			assertTrue(rcx.SetMotorDirFwd(RCX.OUT_A));
			assertTrue(rcx.SetMotorDirFwd(RCX.OUT_A, RCX.OUT_C));
			assertTrue(rcx.SetMotorDirFwd(RCX.OUT_A, RCX.OUT_B, RCX.OUT_C));
			assertTrue(rcx.SetMotorDirRev(RCX.OUT_B));
			assertTrue(rcx.SetMotorDirRev(RCX.OUT_A, RCX.OUT_C));
			assertTrue(rcx.SetMotorDirRev(RCX.OUT_A, RCX.OUT_B, RCX.OUT_C));
			assertTrue(rcx.SetMotorPower(RCX.OUT_A, 7));
			assertTrue(rcx.SetMotorPower(RCX.OUT_A, RCX.OUT_C, 3));
			assertTrue(rcx.SetMotorPower(RCX.OUT_A, RCX.OUT_B, RCX.OUT_C, 5));
			// Each output adds its own bit to the byte after the opcode: A alone gives 81, A and C
			// give 85, all three give 87, with the high bit set for on and forward and clear for
			// off and reverse.
			assertEquals(lines("21 81 -> d6", "21 85 -> d6", "21 87 -> d6", "21 42 -> d6", "21 45 -> d6",
					"21 47 -> d6", "e1 81 -> 16", "e1 85 -> 16", "e1 87 -> 16", "e1 02 -> 16", "e1 05 -> 16",
					"e1 07 -> 16", "13 01 02 07 -> e4", "13 05 02 03 -> e4", "13 07 02 05 -> e4"), brick.log());
		}
	}

	@Test
	void readsTheSensors() throws Exception {
		// 229 is e5, the reply's first byte: its pair looks like a checksum but more follows
		try (BrickStandIn brick = BrickStandIn.withReadings("2 30 229 300\n")) {
			connect();
			assertTrue(rcx.SetSensorType(RCX.SENSOR_3, RCX.SENSOR_LIGHT));
			assertTrue(rcx.SetSensorMode(RCX.SENSOR_3, RCX.SENSOR_MODE_PERCENT));
			assertTrue(rcx.ClearSensorValue(2));
			assertEquals(30, rcx.GetValueSen(RCX.SENSOR_3));
			assertEquals(229, rcx.GetValueSen(RCX.SENSOR_3));
			assertEquals(300, rcx.GetValueSen(RCX.SENSOR_3));
			assertEquals(300, rcx.GetValueSen(RCX.SENSOR_3));
			assertTrue(brick.log().startsWith(lines("32 02 03 -> c5", "42 02 80 -> b5", "d1 02 -> 26")));
		}
	}

	@Test
	void playsSounds() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("")) {
			connect();
			assertTrue(rcx.PlaySound(RCX.SOUND_UP));
			assertTrue(rcx.PlayTone((short) 1000, (short) 300));
			assertEquals(lines("51 03 -> a6", "23 e8 03 2c -> d4"), brick.log());
		}
	}

	@Test
	void runsProgramsOnTheBrick() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("")) {
			connect();
			assertTrue(rcx.StartTask(3));
			assertTrue(rcx.StopTask(3));
			assertTrue(rcx.StopAllTasks());
			assertTrue(rcx.DeleteTask(2));
			assertTrue(rcx.DeleteAllTasks());
			assertTrue(rcx.SetVariable(1, 2, 10));
			assertTrue(rcx.SetVariable(1, 2, 0, 5));
			assertEquals(lines("71 03 -> 86", "81 03 -> 76", "50 -> a7", "61 02 -> 96", "40 -> b7",
					"14 01 02 0a -> e3", "14 01 02 00 05 -> e3"), brick.log());
		}
	}

	@Test
	void afterAMessageWithNoReplyTheNextCommandReadsItsOwn() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("")) {
			connect();
			rcx.SetMessage(3);
			assertEquals("no reply", rcx.rcxPort.getLastError());
			// Alive still succeeds because the next reply read is its own.
			assertTrue(rcx.Alive());
			rcx.SetMessage(12);
			assertEquals(lines("f7 03 -> ", "10 -> e7", "f7 0c -> "), brick.log());
		}
	}

	@Test
	void keepsAndUploadsTheDatalog() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("2 300\n")) {
			connect();
			assertTrue(rcx.SetDatalogSize((short) 2));
			// Source 9 logs sensor 2's current reading without using it up; "00" is the brick's
			// answer that there was room.
			assertEquals("00", rcx.DatalogNext(9, 2));
			assertEquals("00", rcx.DatalogNext(2, 12));
			assertTrue(rcx.UploadDatalog((short) 0, (short) 3));
			// 53 is a4 xor f7; entry 0 is ff with the count 2 as 02 00, then source 9 with the
			// reading 300 as 2c 01 (low byte first), then 02 with 12 as 0c 00.
			assertEquals("53 ff 02 00 09 2c 01 02 0c 00", rcx.lastvaluereceived);
			assertArrayEquals(new long[][] { { 255, 2 }, { 9, 300 }, { 2, 12 } }, rcx.datalog);
		}
	}

	@Test
	void readsTheBatteryAndTurnsTheBrickOff() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("battery 8200\n")) {
			connect();
			assertEquals(8200, rcx.GetBatteryPower());
			assertTrue(rcx.RCXOff());
			assertTrue(brick.log().endsWith(lines("60 -> 97")));
		}
	}

	@Test
	void aGarbledReplyIsAnError() throws Exception {
		// echoes Alive, then replies e7 with a wrong complement
		File replier = File.createTempFile("replier", ".sh");
		// head -c 7 discards the seven bytes of the Alive frame; printf writes its echo, then a
		// reply header and e7 paired with 00; sleep keeps the port open while the reply is read.
		Files.writeString(replier.toPath(), "head -c 7 >/dev/null\n"
				+ "printf '\\125\\377\\000\\020\\357\\020\\357\\125\\377\\000\\347\\000'\nsleep 9\n");
		try (BrickStandIn brick = new BrickStandIn("EXEC:sh " + replier)) {
			connect();
			assertFalse(rcx.Alive());
			assertEquals("garbled reply", rcx.rcxPort.getLastError());
		}
	}
}
