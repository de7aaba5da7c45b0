/*
 * Shifts a wall-clock date/time string from one time zone to another, using the yyyy-MM-dd
 * HH:mm:ss pattern for both input and output. Each converter builds a fresh SimpleDateFormat and
 * parses the string with the source zone set. It then swaps the zone on the same formatter and
 * formats the parsed instant, so input and output share one pattern. timeZoneIds holds a fixed
 * list of region/place labels.
 */
package app.inspection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class TimeZoneConverter {
	/**
	 * Holds names only; any offset comes from resolving an ID through TimeZone.getTimeZone.
	 */
	private static String[] timeZoneIds = {"Pacific/Midway Island"
	   ,"Pacific/Samoa"
	   ,"US/Hawaii"
	   ,"US/Alaska"
	   ,"US/Pacific Time"
	   ,"America/Tijuana"
	   ,"US/Arizona"
	   ,"America/Chihuahua"
	   ,"America/La Paz"
	   ,"America/Mazatlan"
	   ,"US/Mountain Time"
	   ,"America/Guatemala"
	   ,"US/Central Time"
	   ,"America/Guadalajara"
	   ,"America/Mexico City"
	   ,"America/Monterrey"
	   ,"Canada/Saskatchewan"
	   ,"America/Bogota"
	   ,"America/Lima"
	   ,"America/Quito"
	   ,"US/Eastern Time"
	   ,"US/Indiana"
	   ,"Canada/Eastern Time"
	   ,"America/Caracas"
	   ,"America/Santiago"
	   ,"Canada/Newfoundland"
	   ,"Brasilia/East"
	   ,"America/Central America"
	   ,"America/Buenos Aires"
	   ,"America/Georgetown"
	   ,"America/Greenland"
	   ,"America/Montevideo"
	   ,"Atlantic/Mid Atlantic"
	   ,"Atlantic/South_Georgia"
	   ,"Atlantic/Azores"
	   ,"Atlantic/Cape Verde Is."
	   ,"Africa/Casablanca"
	   ,"Africa/Monrovia"
	   ,"Europe/Dublin"
	   ,"Europe/Edinburgh"
	   ,"Europe/Lisbon"
	   ,"Europe/London"
	   ,"Europe/Amsterdam"
	   ,"Europe/Berlin"
	   ,"Europe/Bern"
	   ,"Europe/Rome"
	   ,"Europe/Stockholm"
	   ,"Europe/Vienna"
	   ,"Europe/Bucharest"
	   ,"Europe/Belgrade"
	   ,"Europe/Bratislava"
	   ,"Europe/Budapest"
	   ,"Europe/Ljubljana"
	   ,"Europe/Prague"
	   ,"Europe/Brussels"
	   ,"Europe/Copenhagen"
	   ,"Europe/Madrid"
	   ,"Europe/Paris"
	   ,"Europe/Sarajevo"
	   ,"Europe/Skopje"
	   ,"Europe/Warsaw"
	   ,"Europe/Zagreb"
	   ,"Europe/Warsaw"
	   ,"Africa/Algiers"
	   ,"Asia/Amman"
	   ,"Europe/Athens"
	   ,"Europe/Beirut"
	   ,"Europe/Istanbul"
	   ,"Europe/Minsk"
	   ,"Asia/Beirut"
	   ,"Africa/Cairo"
	   ,"Africa/Harare"
	   ,"Africa/Pretoria"
	   ,"Europe/Helsinki"
	   ,"Europe/Kyiv"
	   ,"Europe/Riga"
	   ,"Europe/Sofia"
	   ,"Europe/Vilnius"
	   ,"Asia/Jerusalem"
	   ,"Africa/Windhoek"
	   ,"Asia/Baghdad"
	   ,"Asia/Kuwait"
	   ,"Asia/Riyadh"
	   ,"Europe/Moscow"
	   ,"Europe/St. Petersburg"
	   ,"Europe/Volgograd"
	   ,"Africa/Nairobi"
	   ,"Asia/Baku"
	   ,"Asia/Tbilisi"
	   ,"Asia/Yerevan"
	   ,"Asia/Tehran"
	   ,"Asia/Abu Dhabi"
	   ,"Asia/Muscat"
	   ,"Asia/Kabul"
	   ,"Asia/Yekaterinburg"
	   ,"Asia/Islamabad"
	   ,"Asia/Karachi"
	   ,"Asia/Tashkent"
	   ,"Asia/Sri Jayawardenepura"
	   ,"Asia/Chennai"
	   ,"Asia/Kolkata"
	   ,"Asia/Mumbai"
	   ,"Asia/New Delhi"
	   ,"Asia/Colombo"
	   ,"Asia/Katmandu"
	   ,"Asia/Almaty"
	   ,"Asia/Novosibirsk"
	   ,"Asia/Astana"
	   ,"Asia/Dhaka"
	   ,"Asia/Rangoon"
	   ,"Asia/Bangkok"
	   ,"Asia/Hanoi"
	   ,"Asia/Jakarta"
	   ,"Asia/Krasnoyarsk"
	   ,"Asia/Beijing"
	   ,"Asia/Chongqing"
	   ,"Asia/Hong Kong"
	   ,"Asia/Urumqi"
	   ,"Asia/Irkutsk"
	   ,"Asia/Ulaan Bataar"
	   ,"Asia/Kuala Lumpur"
	   ,"Asia/Singapore"
	   ,"Australia/Perth"
	   ,"Asia/Taipei"
	   ,"Asia/Osaka"
	   ,"Asia/Sapporo"
	   ,"Asia/Tokyo"
	   ,"Asia/Seoul"
	   ,"Asia/Yakutsk"
	   ,"Australia/Adelaide"
	   ,"Australia/Darwin"
	   ,"Australia/Brisbane"
	   ,"Australia/Canberra"
	   ,"Australia/Melbourne"
	   ,"Australia/Sydney"
	   ,"Pacific/Guam"
	   ,"Pacific/Port Moresby"
	   ,"Australia/Hobart"
	   ,"Asia/Vladivostok"
	   ,"Asia/Magadan"
	   ,"Asia/Solomon Is"
	   ,"Asia/New Caledonia"
	   ,"Pacific/Auckland"
	   ,"Pacific/Wellington"
	   ,"Pacific/Marshall Is."
	   ,"Pacific/Kamchatka,"
	   ,"Pacific/Marshall Is."
	   ,"Pacific/Tongatapu"
	   ,"Tonga/Nuku'alofa"
	   ,"Africa/West Central Africa"};
	
	/**
	 * Reinterprets a date/time string from one time zone in another; returns null if it can't be parsed.
	 */
	public static String convertDateBetweenZones(String dateTime, String fromZone, String toZone) {
		String convertedDate = null;
		
		try {
			String format= "yyyy-MM-dd HH:mm:ss";
			// Built per call because SimpleDateFormat instances are not thread-safe, so these
			// static methods keep no shared formatter.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown zone
			// name is treated as UTC instead of raising an error.
			sdf.setTimeZone(TimeZone.getTimeZone(fromZone));
			// Parsing is lenient by default: out-of-range fields roll over, so minute 75 becomes
			// the next hour plus 15 minutes. Text after the seconds is ignored.
			Date date = sdf.parse(dateTime);
			// Changing the zone after parsing is what performs the shift: the parsed instant stays
			// fixed and only its rendering moves. Example: 10:00:00 read in GMT is written as
			// 12:00:00 for GMT+02:00, and the day part rolls forward when the shift passes
			// midnight.
			sdf.setTimeZone(TimeZone.getTimeZone(toZone));
			convertedDate = sdf.format(date);
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and null is returned.
			e.printStackTrace();
		}
		
		return convertedDate;
	}
	
	/**
	 * Reinterprets a date/time string from the device's time zone in another; returns null if it can't be parsed.
	 */
	public static String convertDateToZone(String dateTime, String toZone) {
		String convertedDate = null;
		
		try {
			String format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// The source zone is the device's default zone at the time of the call, so the same
			// input gives different results on devices set to different zones.
			sdf.setTimeZone(TimeZone.getDefault());
			final Date date = sdf.parse(dateTime);
			sdf.setTimeZone(TimeZone.getTimeZone(toZone));
			convertedDate = sdf.format(date);
		} catch (ParseException e) {
			// The message is fetched but not logged, so a failed parse here is silent and returns
			// null.
			e.getMessage();
		}
		
		return convertedDate;
	}
}
