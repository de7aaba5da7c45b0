package app.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class BarcodeParserTest {

	private static JSONObject scan(String text) throws Exception {
		return new JSONObject().put("text", text);
	}

	@Test
	public void bracedFormatOneFillsDateDescriptionAndHyphenatedId() throws Exception {
		JSONObject data = scan("{1^a|b|2020-01-01|d|Harness|0123456789ABCDEF01234567|}");
		assertTrue(new BarcodeParser().parse(data));
		assertEquals("2020-01-01", data.getString("manufactureDate"));
		assertEquals("Harness", data.getString("description"));
		assertEquals("01234567-89AB-CDEF-0123-4567", data.getString("uniqueId"));
		assertEquals("1", data.getString("barcodeFormat"));
	}

	@Test
	public void controlCharacterFormatEightReadsFourAndFiveParts() throws Exception {
		char sep = (char) 30;
		JSONObject four = scan("8\u00012021-02-03" + sep + "Lanyard" + sep + "AAAABBBBCCCC" + sep + "x" + sep + "\u0003");
		assertTrue(new BarcodeParser().parse(four));
		assertEquals("2021-02-03", four.getString("manufactureDate"));
		assertEquals("Lanyard", four.getString("description"));
		assertEquals("AAAABBBB-CCCC", four.getString("uniqueId"));
		assertEquals("8", four.getString("barcodeFormat"));

		JSONObject five = scan("8\u0001lot" + sep + "2022-04-05" + sep + "Helmet" + sep + "ID1" + sep + "x" + sep + "\u0003");
		assertTrue(new BarcodeParser().parse(five));
		assertEquals("2022-04-05", five.getString("manufactureDate"));
		assertEquals("Helmet", five.getString("description"));
		assertEquals("ID1", five.getString("uniqueId"));
	}

	@Test
	public void plainTextAndShortRecordsAreRefused() throws Exception {
		JSONObject data = scan("SERIAL-12345");
		assertFalse(new BarcodeParser().parse(data));
		assertFalse(data.has("uniqueId"));
		assertFalse(new BarcodeParser().parse(scan("ab")));
		assertFalse(new BarcodeParser().parse(scan("{1^a|b}")));
	}
}
