package org.renvivel.gasgano.tools;

/**
 * This class arranges access to the program ID associated with each file.
 */
public class ProgId {
    /**
     * Convert from ProgId specific to thenew Gasgano scheme (NNECxxx Num)
     * 
     * @param input_progId
     *            Original progId
     * 
     * @return new styleNumeric progId
     */
    public static String convertProgId(String input_progId) {
        String output_progId = null;
        try {
            // For example "060.A-9001(B)" gives "060" + "9001" + "0" + "1" = "060900101"; letters
            // past 'J' give two-digit offsets, so 'K' adds "010".
            int dot_first_index = input_progId.indexOf('.');
            // offset from 'A' of the letter following '('
            int alpha_index = input_progId.charAt(input_progId.indexOf('(') + 1)
                    - 65;
            // With no '.' this substring throws and the result is "00000".
            String substr1 = input_progId.substring(0, dot_first_index);
            String substr2 = input_progId.substring(dot_first_index + 3,
                    dot_first_index + 7);

            output_progId = new String(substr1 + substr2 + "0"
                    + String.valueOf(alpha_index));
        }
        catch (StringIndexOutOfBoundsException err) {
            // in case we do not get something we expect just return an
            // ambiguous "00000" progId
            output_progId = new String("00000");
        }
        return output_progId;
    }

    /**
     * Match input progId with the expected "standard" format
     * 
     * @param input_progId
     *            the input progId
     * @param expected_progId
     *            the progId to be match against
     * 
     * @return TRUE if match, FALSE otherwise
     */
    public static boolean matchNumericProgId(String input_progId,
            String expected_progId) {
        // Any malformed input maps to "00000", so it matches an expected "00000".
        String id = convertProgId(input_progId);
        if (id.equals(expected_progId)) {
            return true;
        }
        else {
            return false;
        }
    }
}
