/*
 * Holds one event text together with the time it was recorded, and prints it as a timestamped log
 * line.
 */
package com.brivelia.textmymail;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EventHistoryItem {
    /**
     * Set to the current time when the object is constructed, unless setTimeSent replaces it.
     */
    Calendar timeSent = Calendar.getInstance();
    String strEvent;

    public EventHistoryItem(String strEvent) {
        this.strEvent = strEvent;
    }

    public Calendar getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(Calendar timeSent) {
        this.timeSent = timeSent;
    }

    public String getStrEvent() {
        return strEvent;
    }

    public void setStrEvent(String strEvent) {
        this.strEvent = strEvent;
    }

    @Override
    public String toString() {
        // Format: "yyyy-MM-dd HH:mm:ss <event>" followed by CRLF

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String rtn = fmt.format(timeSent.getTime()) + " " + strEvent + "\r\n";
        return rtn;
    }
}
