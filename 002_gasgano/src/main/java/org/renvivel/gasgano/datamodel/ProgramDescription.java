package org.renvivel.gasgano.datamodel;

/**
 * Gives programs their description (the type of a data model's program description factory).
 */
public interface ProgramDescription {
}
