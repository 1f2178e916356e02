/*
 * Turns decimal degrees into sexagesimal text. RAconvert divides by 15 and gives
 * hours:minutes:seconds, and DECconvert gives degrees:minutes:seconds; both put a leading '-'
 * before negative input. Intermediate values live in static fields that each call overwrites.
 */
package org.renvivel.gasgano.tools;

import java.text.DecimalFormat;

/**
 * Converter for astronomical coordinates.
 */
public class RADECConverter {
    private static double     DEG     = 0;
    private static int        signCon = 1;
    private static int        hourCon;
    private static int        minCon  = 0;
    private static int        degCon;
    private static double     secCon;

    /**
     * "00.##" gives at least two whole digits and at most two decimals, so 5.5 prints as "05.5"
     * and 0 as "00"; formI pads to two digits, so 7 prints as "07".
     */
    private static DecimalFormat formD = new DecimalFormat("00.##");

    private static DecimalFormat formI = new DecimalFormat("00");

    /**
     * Convert RA.
     * 
     * @param DRA -
     *            Right ascension in decimal format
     * 
     * @return A right ascensionn
     */
    public static String RAconvert(String DRA) {
        String H = new String("");
        try {
            DEG = Double.valueOf(DRA).doubleValue();
        }
        catch (NumberFormatException ex) {
            System.out.println(ex);
            // Text that does not parse as a number is returned unchanged after the exception is
            // printed.
            return DRA;
        }
        if (DEG < 0) {
            signCon = -1;
            H = "-";
        }
        else
            signCon = 1;
        // The digits come from the absolute value and only the prefix carries the sign, so -187.5
        // gives "-12:30:00".
        DEG *= signCon;
        // One hour of right ascension is 15 degrees, so 187.5 gives 12.5 h, shown as "12:30:00".
        // Split the value rounded to the hundredths of a second shown, so that 59.999 s carries.
        long centis = Math.round(DEG / 15 * 360000);
        hourCon = (int) (centis / 360000);
        minCon = (int) (centis / 6000 % 60);
        secCon = centis % 6000 / 100.0;
        try {
            H += formI.format(hourCon) + ":" + formI.format(minCon) + ":"
                    + formD.format(secCon);
            return new String(H);
        }
        catch (IllegalArgumentException ex) {
            return (new String(H + String.valueOf(hourCon) + ":"
                    + String.valueOf(minCon) + ":" + String.valueOf(secCon)));
        }
    }

    /**
     * Convert DEC
     * 
     * @param DDEC -
     *            Declination in decimal format
     * 
     * @return Declination
     */
    public static String DECconvert(String DDEC) {
        String H = null;
        try {
            DEG = Double.valueOf(DDEC).doubleValue();
        }
        catch (NumberFormatException ex) {
            System.out.println(ex);
            return DDEC;
        }
        if (DEG < 0) {
            signCon = -1;
            H = "-";
        }
        else {
            signCon = 1;
            H = "";
        }
        DEG *= signCon;
        // Counts hundredths of an arcsecond: 10.5 becomes 3780000, i.e. 10 degrees, 30 minutes and
        // 0 seconds. Rounding first makes 0.9999999 give "01:00:00" rather than 60 in the seconds.
        long centis = Math.round(DEG * 360000);
        degCon = (int) (centis / 360000);
        minCon = (int) (centis / 6000 % 60);
        secCon = centis % 6000 / 100.0;
        try {
            H += formI.format(degCon) + ":" + formI.format(minCon) + ":"
                    + formD.format(secCon);
            return new String(H);
        }
        catch (IllegalArgumentException ex) {
            return (new String(H + String.valueOf(degCon) + ":"
                    + String.valueOf(minCon) + ":" + String.valueOf(secCon)));
        }
    }
}
