package org.renvivel.gasgano.datamodel.database;

import java.util.Vector;

import org.renvivel.gasgano.datamodel.FileDescription;
import org.renvivel.gasgano.datamodel.gui.DBOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.keyword.Keyword;
import org.renvivel.gasgano.properties.GasProp;

/**
 * Describes the frames of the observations database: fills the columns the
 * database tree shows (the keywords of the setting DB_DISPLAY_COLUMNS) while
 * a frame's keywords are loaded. Set with
 * {@link DBDataModel#setDefaultFileDescription}.
 */
public class DBFileDescription implements FileDescription {

    public void setDescription(DBOBComponent component) {
        Vector columns = GasProp.getProperties().dbDisplayColumns;
        String[] data = new String[columns.size()];

        for (int i = 0; i < data.length; i++) {
            Keyword keyword = component.getKeyword(
                Keyword.convertFullNameToDot((String) columns.elementAt(i)));
            data[i] = (keyword == null || keyword.getValue() == null) ? "" : keyword.getValue();
        }
        component.setDisplayData(data);
    }

    /**
     * Database frames are classified once, when they are read: nothing to do.
     */
    public void classificationChanged(OBComponent component) {
    }
}
