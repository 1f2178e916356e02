package org.renvivel.gasgano.datamodel.database;

import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * Translates FITS keyword names (in dotted form) into the column labels of the
 * observations database table data_products. Every column named here must
 * exist in that table.
 */
public class DBTranslation extends SortedHashtable {

    static final long serialVersionUID = 1L;

    /** Keyword name, column label. */
    private static final String[][] translation = {
        { "ARCFILE",      "dp_id" },
        { "OBS.PROG.ID",  "prog_id" },
        { "OBS.ID",       "ob_id" },
        { "OBS.NAME",     "obs_name" },
        { "TELESCOP",     "tel_id" },
        { "INSTRUME",     "ins_id" },
        { "ORIGFILE",     "origfile" },
        { "OBJECT",       "object" },
        { "DATE-OBS",     "date_obs" },
        { "MJD-OBS",      "mjd_obs" },
        { "EXPTIME",      "exptime" },
        { "RA",           "ra" },
        { "DEC",          "dec" },
        { "DPR.CATG",     "dp_cat" },
        { "DPR.TYPE",     "dp_type" },
        { "DPR.TECH",     "dp_tech" },
        { "TPL.ID",       "tpl_id" },
    };

    public DBTranslation() {
        super();
        for (int i = 0; i < translation.length; i++) {
            put(translation[i][0], translation[i][1]);
        }
    }

    /**
     * @param index position, starting from zero.
     * @return the keyword name at the given position.
     */
    public synchronized String getKeyAt(int index) {
        return (String) super.getKeyAt(index);
    }
}
