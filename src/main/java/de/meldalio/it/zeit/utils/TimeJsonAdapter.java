/*
 * Gson TypeAdapter that writes a ClockedTime as a JSON object with a TimeStamp string and a Type
 * code chosen from the clocking type. Reading is not supported and always yields null, so this
 * adapter only serializes.
 */
package de.meldalio.it.zeit.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import de.meldalio.it.zeit.models.ClockedTime;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Instructions regarding json data structure for the server
 */
public class TimeJsonAdapter extends TypeAdapter<ClockedTime> {

    /**
     * Json structure for a single time element
     */
    @Override
    public void write(JsonWriter out, ClockedTime timeModel) throws IOException {
        out.beginObject();
        Date date = timeModel.getDate();

        // ZZZ gives a numeric offset such as +0100 with no colon; Locale.US keeps the digits
        // ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US);
        // jsonValue writes raw text, so the surrounding quotes are added by hand.
        out.name("TimeStamp").jsonValue("\"" + dateFormat.format(date) + "\"");

        if (timeModel.getClockingType() == ClockedTime.ClockingType.COMING) {
            out.name("Type").jsonValue("\"P10\"");
        } else if (timeModel.getClockingType() == ClockedTime.ClockingType.GOING) {
            out.name("Type").jsonValue("\"P20\"");
        } else {
            // Any other clocking type, including null, writes an explicit JSON null for Type.
            out.name("Type").nullValue();
        }

        out.endObject();
    }

    /**
     * Not implemented
     */
    @Override
    public ClockedTime read(JsonReader in) throws IOException {
        return null;
    }
}
