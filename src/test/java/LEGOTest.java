import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The robot's jobs on the brick stand-in. Readings: 0 is the bumper, 1 the tray, 2 the light
 * sensor (black at most 42, the crossing mark above 58).
 */
class LEGOTest {

	private LEGO lego;

	private void connect() {
		BrickStandIn.printed(() -> lego = new LEGO());
	}

	// each part stands in the text after the one before it
	private static void assertInOrder(String text, String... parts) {
		int at = 0;
		for (String part : parts) {
			at = text.indexOf(part, at);
			assertTrue(at >= 0, part + " missing in order");
			at += part.length();
		}
	}

	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	@Test
	void withoutABrickTheProgramEnds() {
		String printed = BrickStandIn.printed(() -> LEGO.main(new String[0]));
		assertTrue(printed.contains("RCXPort non inizializzata"));
		assertFalse(printed.contains("SCATTO"));
	}

	@Test
	void patrolsTheCorridorUntilTheLineIsLost() throws Exception {
		// crossings 1, 2 (the end: turns round), 1 (the start: turns round), all white to the
		// sides, then the line is lost
		String crossing = "30 30 30 70 50 50 ";
		String turn = "30 50 30 ";
		try (BrickStandIn brick = BrickStandIn.withReadings("0 0\n1 0\n2 " + crossing + crossing + turn + crossing + turn + "30 30 50\n")) {
			connect();
			String printed = BrickStandIn.printed(() -> lego.CercaRichiesta());
			assertInOrder(printed, "incrocio n\u00b0 1 ", "Qui nessuno", "Qui nessuno", "incrocio n\u00b0 2 ",
					"fine del corridoio", "incrocio n\u00b0 1 ", "inizio del corridoio", "SCATTO INIZIALE", "Mi sono perso davvero");
			assertEquals(6, count(printed, "Qui nessuno"));
			assertTrue(LEGO.dir_avanti);
			String log = brick.log();
			assertInOrder(log, "51 05", "51 05", "51 05", "51 02 -> a6\n21 47 -> d6\n60 -> 97\n");
			assertTrue(log.endsWith("60 -> 97\n"));
		}
	}

	@Test
	void bringsCoffeeFromHomeToTheRoom() throws Exception {
		// home is one crossing back; the tray is loaded after one look and emptied after one
		try (BrickStandIn brick = BrickStandIn.withReadings("0 0 0 0 0 1 0\n1 0 1 1 0\n"
				+ "2 30 50 30 30 70 50 30 30 70 30 30 50 30 30 30 50 30 30 70 30 30 50 30 50 30 30 70\n")) {
			connect();
			String printed = BrickStandIn.printed(() -> lego.PortaCaffe(1, true, LEGO.DESTRA));
			assertInOrder(printed, "incrocio 1 Stanza a Destra", "arrivato a casa", "Ora ho il caff", "Mi giro verso la stanza",
					"GiroAlBiancoDx", "GiraDx", "verso la stanza", "HO TOCCATO", "consegnato", "GiroAlBiancoSx", "GiraSx", "INCROCIO");
			String log = brick.log();
			assertEquals(4, count(log, "12 09 01"));
			assertEquals(27, count(log, "12 09 02"));
			assertInOrder(log, "51 05", "51 05", "51 01", "51 03", "51 01", "51 05", "51 05");
		}
	}

	@Test
	void followsTheLine() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("0 0 0 0 0 1 0 0 0 0 1 0 1\n"
				+ "2 30 70 50 30 30 30 50 50 50 50 50 50 50 58 50 30 30 30 30 50 50 30 70\n")) {
			connect();
			// the crossing mark
			assertEquals(LEGO.INCROCIO, lego.SeguiNeroSen());
			// off the line, black to the right: turns onto it and follows to the bumper
			assertEquals(LEGO.TOCCO, lego.SeguiNeroSen());
			// white all round
			assertEquals(LEGO.ERROR, lego.SeguiNeroSen());
			// white all round, then 58 after the short advance counts as the mark
			assertEquals(LEGO.INCROCIO, lego.SeguiNeroSen());
			// off the line, black after a turn right: a nested follow to the bumper
			String printed = BrickStandIn.printed(() -> lego.SeguiNero());
			assertEquals(2, count(printed, "Eseguo la SeguiNero()"));
			assertEquals(1, count(printed, "HO TOCCATO!!!"));
			// the bumper wins over the crossing mark
			assertEquals(LEGO.TOCCO, lego.AvantiNeroTouch());
			assertEquals(23, count(brick.log(), "12 09 02"));
		}
	}

	@Test
	void movesToAndAlongTheLine() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("0 0 1\n2 60 50 30 30 50 50 30 30 30 50 50 30 42 30 30\n")) {
			connect();
			lego.AvantiAlNero();
			lego.AvantiBianco();
			lego.AvantiNero();
			lego.IndietroAlNero();
			lego.AvantiTouch();
			// 42 is black, but the search goes on until below it
			lego.CercaNeroDx();
			lego.CercaNeroSx();
			String log = brick.log();
			assertEquals(15, count(log, "12 09 02"));
			assertEquals(2, count(log, "12 09 00"));
			assertEquals(1, count(log, "e1 84 -> 16\ne1 81 -> 16"));
			assertInOrder(log, "32 00 01", "12 09 00", "12 09 00", "21 47");
		}
	}

	@Test
	void timedMovesDriveTheirMotors() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("")) {
			connect();
			lego.Avanti(10, 3);
			lego.Indietro(10, 3);
			lego.RuotaDx(10, 6);
			lego.RuotaSx(10, 6);
			lego.GiraDx(10);
			lego.RuotaSenDx(10, 1);
			lego.RuotaSenSx(10, 1);
			lego.Stop();
			assertEquals(String.join("\n", "13 05 02 01 -> e4", "e1 84 -> 16", "e1 01 -> 16", "21 85 -> d6", "13 05 02 03 -> e4", "21 45 -> d6",
					"13 05 02 01 -> e4", "e1 81 -> 16", "e1 04 -> 16", "21 85 -> d6", "13 05 02 03 -> e4", "21 45 -> d6",
					"13 01 02 06 -> e4", "13 04 02 06 -> e4", "e1 84 -> 16", "e1 81 -> 16", "21 85 -> d6", "21 45 -> d6",
					"13 01 02 06 -> e4", "13 04 02 06 -> e4", "e1 01 -> 16", "e1 04 -> 16", "21 85 -> d6", "21 45 -> d6",
					"e1 84 -> 16", "e1 01 -> 16", "13 01 02 00 -> e4", "13 04 02 07 -> e4", "21 85 -> d6", "21 45 -> d6",
					"13 02 02 01 -> e4", "e1 02 -> 16", "21 82 -> d6", "21 42 -> d6",
					"13 02 02 01 -> e4", "e1 82 -> 16", "21 82 -> d6", "21 42 -> d6", "21 47 -> d6\n"), brick.log());
		}
	}

	@Test
	void turnsRoundOntoTheLine() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("2 30 50 30 50 30 30 50 50 30 30 30 30\n")) {
			connect();
			// one turn off the black line, already on black again
			lego.Inverti();
			lego.InvertiDallaPorta();
			lego.InvertiDiBotto();
			lego.GiraAlBiancoDx();
			lego.GiraAlBiancoSx();
			lego.GiraAlNero();
			lego.GiraDx();
			lego.GiraSx();
			// black to the right
			assertTrue(lego.RuotaSenDx90());
			String log = brick.log();
			assertEquals(12, count(log, "12 09 02"));
			assertEquals(3, count(log, "e1 84 -> 16\ne1 81 -> 16"));
		}
	}

	@Test
	void readsItsSensors() throws Exception {
		try (BrickStandIn brick = BrickStandIn.withReadings("1 1 0\n2 35\n")) {
			connect();
			assertEquals(35, lego.CalibraSensore());
			assertFalse(lego.VassoioLibero());
			assertTrue(lego.VassoioLibero());
			assertEquals("Nero", lego.Col(42));
			assertEquals("Bianco", lego.Col(58));
			assertEquals("Super_Bianco", lego.Col(59));
			assertInOrder(brick.log(), "32 02 03", "42 02 80", "12 09 02", "32 01 01");
		}
	}
}
