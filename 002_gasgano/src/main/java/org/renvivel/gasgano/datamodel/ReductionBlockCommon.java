package org.renvivel.gasgano.datamodel;

import java.util.Vector;

/**
 * The files a reduction block names: its products, inputs and master calibrations.
 */
public interface ReductionBlockCommon {

    public Vector getProductFileNames();

    public Vector getInputFileNames();

    public Vector getMasterCalibFileNames();
}
