/*
 * Writes the calendar and its events' properties as CRLF-ended UTF-8 lines, folding lines over 75
 * characters into continuation lines that start with a space.
 */
package org.makagiga.pim.calendar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside iCalendar library, which no registry serves: a VCALENDAR with its
 * VEVENTs, written as iCalendar text (RFC 5545: CRLF line ends, lines folded at 75 characters).
 */
public class VCalendar {

	private String mVersion = "2.0";
	private final List<VCalendarEvent> mEvents = new ArrayList<VCalendarEvent>();
	private OutputStream mOut;

	public void setVersion(String version) {
		mVersion = version;
	}

	public void add(VCalendarEvent event) {
		mEvents.add(event);
	}

	public void write(OutputStream out) throws IOException {
		mOut = out;
		StringBuilder text = new StringBuilder();
		line(text, "BEGIN:VCALENDAR");
		line(text, "VERSION:" + mVersion);
		line(text, "PRODID:-//fenrevel//Agenda Widget//EN");
		for (VCalendarEvent event : mEvents) {
			line(text, "BEGIN:VEVENT");
			for (Map.Entry<String, String> property : event.mProperties.entrySet()) {
				line(text, property.getKey() + ":" + property.getValue());
			}
			line(text, "END:VEVENT");
		}
		line(text, "END:VCALENDAR");
		out.write(text.toString().getBytes("UTF-8"));
		out.flush();
	}

	private static void line(StringBuilder text, String line) {
		while (line.length() > 75) {
			text.append(line, 0, 75).append("\r\n ");
			line = line.substring(75);
		}
		text.append(line).append("\r\n");
	}

	public void close() throws IOException {
		if (mOut != null) {
			mOut.close();
		}
	}
}
