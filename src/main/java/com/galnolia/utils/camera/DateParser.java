package com.galnolia.utils.camera;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Util to convert strings <--> dates
 */
@SuppressLint("SimpleDateFormat") public class DateParser {

    /** The date format */
    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";

    /** UTC time zone */
    public static final TimeZone utc = TimeZone.getTimeZone("UTC");

    /**
     * @param date A date
     * @return The date as a string, or null if date is null
     */
    public static String dateToString(Date date)
    {
        String dateAsString;
        if (date == null)
        {
            dateAsString = null;
        }
        else
        {
            // A new SimpleDateFormat is built per call, so no formatter instance is shared between
            // threads.
            DateFormat dateFormatGmt = new SimpleDateFormat(dateFormat);
            // Formatting in UTC keeps the text independent of the device zone; the Z suffix then
            // always prints +0000.
            dateFormatGmt.setTimeZone(utc);
            dateAsString = dateFormatGmt.format(date);
        }

        return dateAsString;
    }

    /**
     * @param dateAsString A date string
     * @return A date, or null if unable to parse
     */
    public static Date stringToDate(String dateAsString)
    {
        Date date = null;
        try
        {
            // Parsing uses the same pattern and zone as dateToString, so a string it produced
            // reads back to the same instant.
            DateFormat dateFormatGmt = new SimpleDateFormat(dateFormat);
            dateFormatGmt.setTimeZone(utc);
            // A null argument throws NullPointerException here and is caught below, so null input
            // yields null like unparsable text.
            date = dateFormatGmt.parse(dateAsString);
        }
        catch (ParseException e)
        {
            // swallow this
        }
        catch (NullPointerException e)
        {
            // swallow this too
        }

        return date;
    }
}
