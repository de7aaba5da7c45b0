/*
 * Reads the fields of a scanned label out of the "text" value of a JSON object and writes them
 * back into that same object. parse stores the object in the json field. parseBarcode then splits
 * the text into a leading numeric code and delimited segments, and uses the code to choose which
 * segments hold the manufacture date, description and unique ID. It puts those with barcodeFormat
 * and formatVersion, and formatUniqueId adds dashes to the ID. A true result means the start
 * marker was found and no segment lookup or number parse failed.
 */
package app.inspection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BarcodeParser {
	 /**
	  * Target of every put in parseBarcode; parse sets it before each parse, so results land in
	  * the object that was passed in.
	  */
	 private JSONObject json = null;
	 
	 /**
	  * Scratch holder: code collects the characters before the start marker, and parts collects
	  * each segment closed by a group separator.
	  */
	 final class ParsedSegments {
		 public String code = null;
		 public List<String> parts = null;
		 
		 public ParsedSegments() {
			 code = "";
			 parts = new ArrayList<String>();
		 }
	 }
	 
	 
	 /**
	  * Parses the "text" field of the scanned data and writes the results back into it.
	  */
	 public final boolean parse(JSONObject scannedCodeData) {
		 boolean parsed = false;
		 json = scannedCodeData;
		 
		 try {
			 final String code = (String)scannedCodeData.get("text");
			 
			 if (code != null && !code.isEmpty()) {
				 parsed = parseBarcode(code);
			 }
		 } catch (JSONException e) {
			 e.printStackTrace();
		 }
		 
		 return parsed;
	 }
	 
	 private boolean parseBarcode(String barcode) {
		 int charIndex;
		 char startOfText;
		 char tmpChar = 0;
		 char endOfText;
		 char groupSeparator;
		 String tmpPart = "";
		 
		 int barcodeFormat;
		 
		 try {
			 // Three characters or fewer cannot hold a code, a marker and a segment, so false is
			 // returned and nothing is written to the JSON.
			 if (barcode.length() <= 3) {
				 return false;
			 }

			 // Braced barcodes use printable delimiters, the others use control characters
			 if ('{' == barcode.charAt(0)) {
				 startOfText = '^';
				 endOfText = '}';
				 groupSeparator = '|';
				 // Index 0 is the brace itself, so scanning starts after it.
				 charIndex = 1;
				 barcodeFormat = 0;
			 } else {
				 // START OF HEADING character
				 startOfText = (char)1;
				 
				 // END OF TEXT character
				 endOfText = (char)3;
				 
				 // RECORD SEPARATOR
				 groupSeparator = (char)30;
				 
				 charIndex = 0;
				 barcodeFormat = 1;
			 }

			 ParsedSegments parsedSegments = new ParsedSegments();
			 
			 // Get the barcode type (1,2,3, etc): everything before the start of heading character
			 for ( ;  charIndex < barcode.length();  charIndex++) {
				 tmpChar = barcode.charAt(charIndex);
				 
				 if (startOfText == tmpChar) {
					 break;
				 }
				 
				 parsedSegments.code += (char)tmpChar;
			 }
			 
			 // charIndex reaches the end only when no start marker was found; then false is
			 // returned and the JSON is left unchanged.
			 if (charIndex < barcode.length()) {
				 // tmpChar still holds the start marker here, so the end test passes on entry. The
				 // end character is appended to tmpPart before the test stops the loop. A segment
				 // counts only when a group separator follows it, so text after the last separator
				 // is never added to parts. Example: "{8^A|B|C|D|}" gives code "8" and parts A, B,
				 // C, D.
				 for (charIndex++;  charIndex < barcode.length() &&  endOfText != tmpChar;  charIndex++) {
					 // Get the next character
					 tmpChar = barcode.charAt(charIndex);
					 
					 if (groupSeparator == tmpChar) {
						 parsedSegments.parts.add(tmpPart);
						 tmpPart = "";
					 } else {
						 tmpPart += (char)tmpChar;
					 }
				 }
				 
				 // FORMAT 1
				 if (parsedSegments.code.equals("1")) {
					 barcodeFormat = 1;
					 json.put("manufactureDate", parsedSegments.parts.get(2));
					 json.put("description", parsedSegments.parts.get(4));
					 json.put("uniqueId", formatUniqueId(parsedSegments.parts.get(5)));
				 
				 } else {
					 // A code other than "1" that is not an integer throws NumberFormatException
					 // here, and parse returns false.
					 switch (Integer.parseInt(parsedSegments.code)) {
						 case 8:
							 barcodeFormat = 8;
							 
							 // Four segments put date, description and ID first, and five shift
							 // them one place right. Any other size writes none of the three
							 // fields but still returns true.
							 if (parsedSegments.parts.size() == 4) {
								 json.put("manufactureDate", parsedSegments.parts.get(0));
								 json.put("description", parsedSegments.parts.get(1));
								 json.put("uniqueId", formatUniqueId(parsedSegments.parts.get(2)));
							 } else if (parsedSegments.parts.size() == 5) {
								 json.put("manufactureDate", parsedSegments.parts.get(1));
								 json.put("description", parsedSegments.parts.get(2));
								 json.put("uniqueId", formatUniqueId(parsedSegments.parts.get(3)));
							 }
							 
							 break;
							 
						 case 10:
							 // Code 10 is reported as barcodeFormat 9.
							 barcodeFormat = 9;
							 json.put("manufactureDate", parsedSegments.parts.get(3));
							 json.put("description", parsedSegments.parts.get(1));
							 json.put("uniqueId", formatUniqueId(parsedSegments.parts.get(4)));
							 break;
							 
						 case 2:
						 case 3:
						 case 4:
						 case 5:
						 case 6:
						 case 7:
							 switch (Integer.parseInt(parsedSegments.code)) {
							 case 2:
								 barcodeFormat = 2;
								 break;
								 
							 case 3:
								 barcodeFormat = 3;
								 break;
								 
							 case 4:
								 barcodeFormat = 4;
								 break;
								 
							 case 5:
								 barcodeFormat = 5;
								 break;
								 
							 case 6:
								 barcodeFormat = 6;
								 break;
								 
							 case 7:
								 barcodeFormat = 7;
								 break;
							 }
							 
							 json.put("manufactureDate", parsedSegments.parts.get(2));
							 json.put("description", parsedSegments.parts.get(4));
							 json.put("uniqueId", formatUniqueId(parsedSegments.parts.get(5)));
							 break;
							 
						 // Other numeric codes write no fields and keep barcodeFormat at its start
						 // value: 0 for braced text and 1 otherwise.
						 default:
							 break;
					 }
				 }
				 
				 json.put("barcodeFormat", String.valueOf(barcodeFormat));
				 json.put("formatVersion", parsedSegments.code);
				 
				 return true;
			 }
		 } catch (JSONException | IndexOutOfBoundsException | NumberFormatException e) {
			 e.printStackTrace();
		 }
		 
		 return false;
	 }
	 
	 /**
	  * Inserts dashes after the 8th, 12th, 16th and 20th characters.
	  */
	 private static String formatUniqueId(String uniqueId) {
		 // Example: a 32-character ID becomes 8-4-4-4-12. A 10-character ID gets only the first
		 // dash, as 8-2. An ID longer than 32 characters keeps the rest after the last dash.
		 if (uniqueId == null || uniqueId.isEmpty()) {
			 return "";
		 }

        String formattedId = "";
        char[] chars = uniqueId.toCharArray();

        for (int i = 0;  i < chars.length;  i++) {
           if (i == 8 ||  i == 12  ||  i == 16  ||  i == 20) {
        	   formattedId += "-";
           }

           formattedId += (char)chars[i];
        }

        return formattedId;
	 }
}
