package org.renvivel.gasgano.datamodel.filesystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * A text file of the data flow system. Its contents are held in memory
 * between readFile() and freeData(). The file is not read on construction.
 */
public class DFSTextFile extends DFSFile {

    /** Path of the file. */
    private String address = null;

    /** The text of the file, null when not in memory. */
    private String data = null;

    public DFSTextFile(String path) {
        address = path;
    }

    /**
     * The path of the file as given.
     */
    public String getAddress() {
        return address;
    }

    public File getPath() {
        return new File(address);
    }

    /**
     * Read the text of the file into memory.
     *
     * @return the status: 1 if the file is not found, 2 on a read error, 3 if read
     */
    public int readFile() {
        setStatus(3);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(address));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            setData(sb.toString());
        } catch (FileNotFoundException e) {
            setStatus(1);
        } catch (IOException e) {
            setStatus(2);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return getStatus();
    }

    /**
     * Read the file, then free its text again.
     *
     * @return the status of the read
     */
    public int readData() {
        dataRefreshed();
        int result = readFile();
        freeData();
        return result;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void freeData() {
        data = null;
    }
}
