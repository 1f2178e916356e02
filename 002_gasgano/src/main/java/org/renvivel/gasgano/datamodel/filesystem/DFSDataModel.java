package org.renvivel.gasgano.datamodel.filesystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.renvivel.gasgano.datamodel.DataModelChangeNotifier;
import org.renvivel.gasgano.datamodel.DataModelEvent;
import org.renvivel.gasgano.datamodel.FrameInfo;
import org.renvivel.gasgano.datamodel.InterContainer;
import org.renvivel.gasgano.datamodel.OBComponentFilter;
import org.renvivel.gasgano.datamodel.Observation;
import org.renvivel.gasgano.datamodel.Program;
import org.renvivel.gasgano.datamodel.ReductionBlock;
import org.renvivel.gasgano.datamodel.gui.DFSTextFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.FitsFileOBComponent;
import org.renvivel.gasgano.datamodel.gui.KeywordContainerOBComponent;
import org.renvivel.gasgano.datamodel.gui.OBComponent;
import org.renvivel.gasgano.datamodel.gui.ReductionBlockOBComponent;
import org.renvivel.gasgano.datamodel.gui.TFitsFileOBComponent;
import org.renvivel.gasgano.keyword.RuleTable;
import org.renvivel.gasgano.properties.GasProp;
import org.renvivel.gasgano.properties.PropertyDB;
import org.renvivel.gasgano.tools.DirUtils;
import org.renvivel.gasgano.tools.SortedHashtable;

/**
 * The data model of the files on disk. It reads the files and directories of
 * DATA_FILES (and files added to it), makes one component per file and files
 * the components by program and observation, by directory and by telescope.
 * Listeners are told of every file, program, observation, directory and
 * telescope added or deleted.
 */
public class DFSDataModel extends DataModelChangeNotifier {

    private static DFSDataModel dataModel = null;

    /** Programs by id, each holding its observations. */
    private SortedHashtable programs = new SortedHashtable();
    /** Directories by path, each holding programs by id. */
    private SortedHashtable directories = new SortedHashtable();
    /** Telescopes by name, each holding programs by id. */
    private SortedHashtable telescopes = new SortedHashtable();

    /** Every component made, by file path, whether in the model or not. */
    private Hashtable components = new Hashtable();
    /** Where each component of the model is filed: program, observation, directory, telescope. */
    private Hashtable placements = new Hashtable();
    /** Components of the model by id, by file name, by archive name, and lists by base name. */
    private Hashtable byName = new Hashtable();
    private Hashtable byFileName = new Hashtable();
    private Hashtable byArcname = new Hashtable();
    private Hashtable byBaseName = new Hashtable();

    /** Files added to the data besides DATA_FILES (e.g. dropped on the tree). */
    private Vector addedFiles = new Vector();

    private RuleTable ruleTable = null;
    private OBComponentFilter fileFilter = null;

    /** Events of the change in progress, sent once the change is complete. */
    private Vector events = new Vector();

    private boolean updating = false;
    private int filesToRead = 0;
    private int filesRead = 0;

    /** Kinds of files, in the order they are read: products first, then what refers to them. */
    private static final int FITS = 0;
    private static final int TFITS = 1;
    private static final int TEXT = 2;
    private static final int RB = 3;
    private static final int OTHER = 4;

    private DFSDataModel() {
        // The user's settings, unless a source was set before the data model was made.
        if (PropertyDB.getInstance().getPropertySource() == null) {
            PropertyDB.getInstance().setPropertySource(GasProp.getProperties());
        }
        String ruleFile = PropertyDB.getInstance().getProperty("CLASSRULE_FILE");
        if (ruleFile != null && !ruleFile.trim().equals("")) {
            ruleTable = RuleTable.readFile(DirUtils.convertAbsoluteDir(ruleFile.trim()));
        }
    }

    /**
     * The data model of the file system; the files are read by <code>update()</code>.
     */
    public static synchronized DFSDataModel getDataModel() {
        if (dataModel == null) {
            dataModel = new DFSDataModel();
        }
        return dataModel;
    }

    public RuleTable getRuleTable() {
        return ruleTable;
    }

    public void setRuleTable(RuleTable ruleTable) {
        this.ruleTable = ruleTable;
    }

    public OBComponentFilter getFileFilter() {
        return fileFilter;
    }

    public void setFileFilter(OBComponentFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /**
     * @return true if there is no filter or the component passes it.
     */
    public boolean passFilter(OBComponent component) {
        return (fileFilter == null) || fileFilter.accept(component);
    }

    /**
     * Classifies the files of the model again with the rule table, e.g. after
     * the rules changed.
     */
    public void reclassify() {
        Vector all;
        synchronized (this) {
            all = new Vector(components.values());
        }
        for (int i = 0; i < all.size(); i++) {
            synchronized (this) {
                OBComponent c = (OBComponent) all.elementAt(i);
                if (c instanceof KeywordContainerOBComponent && c.getStatus() == 3) {
                    ((KeywordContainerOBComponent) c).classify();
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Reading the files

    /**
     * @return true while the files are being read.
     */
    public boolean isUpdating() {
        return updating;
    }

    public int getFilesRead() {
        return filesRead;
    }

    /**
     * Adds files (or directories) to the data and reads them.
     * @param files <code>File</code>s
     */
    public void addFiles(List files) {
        for (Iterator it = files.iterator(); it.hasNext(); ) {
            String path = canonical(it.next().toString());
            if (!addedFiles.contains(path)) {
                addedFiles.addElement(path);
            }
        }
        update();
    }

    /**
     * Reads the files of DATA_FILES and the added files: new files become
     * components, changed files are read again, vanished files leave the model.
     */
    public void update() {
        synchronized (this) {
            if (updating) {
                return;
            }
            updating = true;
        }
        try {
            List paths = getFileList();
            filesToRead = paths.size();
            filesRead = 0;

            Vector gone = new Vector();
            for (Enumeration e = components.keys(); e.hasMoreElements(); ) {
                Object path = e.nextElement();
                if (!paths.contains(path)) {
                    gone.addElement(path);
                }
            }
            for (int i = 0; i < gone.size(); i++) {
                synchronized (this) {
                    OBComponent c = (OBComponent) components.remove(gone.elementAt(i));
                    // Quiet first: a reduction block told of its own removal would file itself again.
                    c.cleanup();
                    c.removeFromDataModel();
                }
            }

            for (Iterator it = paths.iterator(); it.hasNext(); ) {
                String path = (String) it.next();
                synchronized (this) {
                    OBComponent c = (OBComponent) components.get(path);
                    if (c == null) {
                        c = createComponent(path);
                        if (c != null) {
                            components.put(path, c);
                        }
                    }
                    // A text file or reduction block is read here; a FITS file is
                    // read again only if it changed.
                    if (c != null) {
                        c.update();
                    }
                }
                filesRead++;
            }
        } finally {
            updating = false;
        }
    }

    /**
     * Takes every file out of the model and reads them all again (e.g. with
     * new display columns).
     */
    public void reload() {
        synchronized (this) {
            if (updating) {
                return;
            }
            for (Enumeration e = components.elements(); e.hasMoreElements(); ) {
                OBComponent c = (OBComponent) e.nextElement();
                c.cleanup();
                c.removeFromDataModel();
            }
            components.clear();
        }
        update();
    }

    /**
     * The paths of the files to read, canonical, products first.
     */
    public List getFileList() {
        Vector entries = GasProp.stringScanner(PropertyDB.getInstance().getProperty("DATA_FILES"), ';');
        List result = new ArrayList();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                String entry = entries.elementAt(i).toString().trim();
                if (!entry.equals("")) {
                    addPaths(new File(DirUtils.convertAbsoluteDir(entry)), result);
                }
            }
        }
        for (int i = 0; i < addedFiles.size(); i++) {
            addPaths(new File((String) addedFiles.elementAt(i)), result);
        }
        Collections.sort(result, new Comparator() {
            public int compare(Object a, Object b) {
                int k = kindOf((String) a) - kindOf((String) b);
                return (k != 0) ? k : ((String) a).compareTo((String) b);
            }
        });
        return result;
    }

    /** Adds a file, or the files of a directory, that the model can show. */
    private void addPaths(File f, List result) {
        File[] files = f.isDirectory() ? f.listFiles() : new File[] {f};
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                String path = canonical(files[i].getPath());
                if (kindOf(path) != OTHER && !result.contains(path)) {
                    result.add(path);
                }
            }
        }
    }

    private static String canonical(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return new File(path).getAbsolutePath();
        }
    }

    private int kindOf(String path) {
        if (path.endsWith(".fits")) {
            return FITS;
        }
        if (path.endsWith(".tfits")) {
            return TFITS;
        }
        if (path.endsWith(ReductionBlock.RB_NOT_EXEC) || path.endsWith(ReductionBlock.RB_EXEC_OK)
            || path.endsWith(ReductionBlock.RB_EXEC_ERR_1) || path.endsWith(ReductionBlock.RB_EXEC_ERR_2)) {
            return RB;
        }
        Vector ext = GasProp.stringScanner(PropertyDB.getInstance().getProperty("TEXTFILE_EXTENSIONS"), ';');
        for (int i = 0; ext != null && i < ext.size(); i++) {
            String e = ext.elementAt(i).toString().trim();
            if (!e.equals("") && path.endsWith(e)) {
                return TEXT;
            }
        }
        return OTHER;
    }

    private OBComponent createComponent(String path) {
        switch (kindOf(path)) {
            case FITS:  return new FitsFileOBComponent(path);
            case TFITS: return new TFitsFileOBComponent(path);
            case TEXT:  return new DFSTextFileOBComponent(path);
            case RB:    return new ReductionBlockOBComponent(path);
            default:    return null;
        }
    }

    // ------------------------------------------------------------------
    // Filing the components

    /**
     * Files a component under its program and observation, its directory and its telescope.
     */
    public synchronized void addObComponent(String programId, String obsId, String directory,
                                            String telescopeId, OBComponent component) {
        if (placements.get(component) != null) {
            removeObComponent(component);
        }
        placements.put(component, new String[] {programId, obsId, directory, telescopeId});

        Program program = (Program) programs.get(programId);
        if (program == null) {
            program = new Program(programId);
            programs.put(programId, program);
            events.addElement(new DataModelEvent(DataModelEvent.PROGRAM_ADDED, program));
        }
        addToProgram(program, obsId, component);

        SortedHashtable dir = (SortedHashtable) directories.get(directory);
        if (dir == null) {
            dir = new SortedHashtable(directory);
            directories.put(directory, dir);
            events.addElement(new DataModelEvent(DataModelEvent.DIRECTORY_ADDED, dir));
        }
        Program dirProgram = (Program) dir.get(programId);
        if (dirProgram == null) {
            dirProgram = new Program(programId);
            dirProgram.setDirectory(dir);
            dir.put(programId, dirProgram);
        }
        addToProgram(dirProgram, obsId, component);

        SortedHashtable tel = (SortedHashtable) telescopes.get(telescopeId);
        if (tel == null) {
            tel = new SortedHashtable(telescopeId);
            telescopes.put(telescopeId, tel);
            events.addElement(new DataModelEvent(DataModelEvent.TELESCOPE_ADDED, tel));
        }
        Program telProgram = (Program) tel.get(programId);
        if (telProgram == null) {
            telProgram = new Program(programId);
            telProgram.setTelescope(tel);
            tel.put(programId, telProgram);
        }
        addToProgram(telProgram, obsId, component);

        byName.put(component.getId(), component);
        byFileName.put(component.getSourceFile().getFileName(), component);
        if (component instanceof KeywordContainerOBComponent) {
            String arc = ((KeywordContainerOBComponent) component).getArcfile();
            if (arc != null && !arc.equals("")) {
                byArcname.put(arc, component);
            }
        }
        String base = component.getSourceFile().getBaseName();
        Vector same = (Vector) byBaseName.get(base);
        if (same == null) {
            same = new Vector();
            byBaseName.put(base, same);
        }
        same.addElement(component);

        events.addElement(new DataModelEvent(DataModelEvent.FILE_ADDED, component));
        fireEvents();
    }

    /** Sends the events of the change just made. */
    private void fireEvents() {
        Vector toFire = events;
        events = new Vector();
        for (int i = 0; i < toFire.size(); i++) {
            fireDataModelChangeEvent((DataModelEvent) toFire.elementAt(i));
        }
    }

    private void addToProgram(Program program, String obsId, OBComponent component) {
        Observation obs = program.findObservation(obsId);
        if (obs == null) {
            obs = program.addObservation(obsId, component);
            obs.setProgram(program);
            if (program.getDirectory() == null && program.getTelescope() == null) {
                events.addElement(new DataModelEvent(DataModelEvent.OBSERVATION_ADDED, obs));
            }
        }
        // A FITS file of an instrument with grouping keywords goes into the group of its values.
        String group = (component instanceof KeywordContainerOBComponent)
            ? ((KeywordContainerOBComponent) component).getIntermediateGrouping() : null;
        if (group != null && !group.equals("")) {
            obs.addIntermediate(group).put(component.getId(), component);
        } else {
            obs.addObComponent(component);
        }
    }

    /**
     * Takes a component out of the model.
     * @return true if it was in the model.
     */
    public synchronized boolean removeObComponent(OBComponent component) {
        String[] p = (String[]) placements.remove(component);
        if (p == null) {
            return false;
        }
        Program program = (Program) programs.get(p[0]);
        if (removeFromProgram(program, p[1], component, true) && program.isEmpty()) {
            programs.remove(p[0]);
            events.addElement(new DataModelEvent(DataModelEvent.PROGRAM_DELETED, program));
        }
        SortedHashtable dir = (SortedHashtable) directories.get(p[2]);
        if (dir != null) {
            Program dirProgram = (Program) dir.get(p[0]);
            if (removeFromProgram(dirProgram, p[1], component, false) && dirProgram.isEmpty()) {
                dir.remove(p[0]);
            }
            if (dir.isEmpty()) {
                directories.remove(p[2]);
                events.addElement(new DataModelEvent(DataModelEvent.DIRECTORY_DELETED, dir));
            }
        }
        SortedHashtable tel = (SortedHashtable) telescopes.get(p[3]);
        if (tel != null) {
            Program telProgram = (Program) tel.get(p[0]);
            if (removeFromProgram(telProgram, p[1], component, false) && telProgram.isEmpty()) {
                tel.remove(p[0]);
            }
            if (tel.isEmpty()) {
                telescopes.remove(p[3]);
                events.addElement(new DataModelEvent(DataModelEvent.TELESCOPE_DELETED, tel));
            }
        }

        if (byName.get(component.getId()) == component) {
            byName.remove(component.getId());
        }
        String fileName = component.getSourceFile().getFileName();
        if (byFileName.get(fileName) == component) {
            byFileName.remove(fileName);
        }
        for (Iterator it = byArcname.values().iterator(); it.hasNext(); ) {
            if (it.next() == component) {
                it.remove();
            }
        }
        Vector same = (Vector) byBaseName.get(component.getSourceFile().getBaseName());
        if (same != null) {
            same.removeElement(component);
            if (same.isEmpty()) {
                byBaseName.remove(component.getSourceFile().getBaseName());
            }
        }
        events.addElement(new DataModelEvent(DataModelEvent.FILE_DELETED, component));
        fireEvents();
        return true;
    }

    /** @return true if the program holds the component's observation. */
    private boolean removeFromProgram(Program program, String obsId, OBComponent component,
                                      boolean notify) {
        if (program == null) {
            return false;
        }
        Observation obs = program.findObservation(obsId);
        if (obs == null) {
            return false;
        }
        obs.removeObComponent(component);
        for (Enumeration e = obs.getIntermediates().elements(); e.hasMoreElements(); ) {
            InterContainer group = (InterContainer) e.nextElement();
            if (group.remove(component.getId()) != null && group.isEmpty()) {
                obs.removeIntermediate(group);
            }
        }
        if (obs.isEmpty()) {
            program.removeObservation(obsId);
            if (notify) {
                events.addElement(new DataModelEvent(DataModelEvent.OBSERVATION_DELETED, obs));
            }
        }
        return true;
    }

    /**
     * Tells where a component is filed.
     */
    public synchronized void provideFrameInfo(KeywordContainerOBComponent component, FrameInfo info) {
        String[] p = (String[]) placements.get(component);
        if (p != null) {
            info.programId = p[0];
            info.obsId = p[1];
            info.telescopeId = p[3];
        }
    }

    // ------------------------------------------------------------------
    // Looking components up

    /** @return the components of the model with this base name, null if none. */
    public synchronized Vector getObComponentByBaseName(String baseName) {
        if (baseName == null) {
            return null;
        }
        Vector same = (Vector) byBaseName.get(baseName);
        return (same == null) ? null : new Vector(same);
    }

    /** @return the components of the model with this base name in this directory, null if none. */
    public synchronized Vector getObComponentByBaseName(String baseName, String directory) {
        Vector same = getObComponentByBaseName(baseName);
        if (same == null || directory == null) {
            return null;
        }
        Vector result = new Vector();
        String dir = canonical(directory);
        for (int i = 0; i < same.size(); i++) {
            OBComponent c = (OBComponent) same.elementAt(i);
            if (dir.equals(c.getSourceFile().getPath().getParent())) {
                result.addElement(c);
            }
        }
        return result;
    }

    /**
     * @param name an archive name, or a path whose file name is one.
     * @return the component with that archive name (or file name), null if none.
     */
    public synchronized OBComponent getObComponentByArcname(String name) {
        String fileName = new File(name).getName();
        OBComponent c = (OBComponent) byArcname.get(fileName);
        if (c == null) {
            c = (OBComponent) byFileName.get(fileName);
        }
        return c;
    }

    /** @return the component of the file at this path, null if none. */
    public synchronized OBComponent getObComponentByName(String path) {
        OBComponent c = (OBComponent) byName.get(path);
        if (c == null) {
            c = (OBComponent) byName.get(canonical(path));
        }
        return c;
    }

    /** @return the component of the file with this name (no directory), null if none. */
    public synchronized OBComponent getObComponentByFilesystemBaseName(String fileName) {
        return (OBComponent) byFileName.get(fileName);
    }

    // ------------------------------------------------------------------
    // The groupings

    public int getProgramCount() {
        return programs.size();
    }

    /** Programs by id. */
    public SortedHashtable getProgramSet() {
        return programs;
    }

    /** Directories by path; each holds its programs by id. */
    public SortedHashtable getDirectorySet() {
        return directories;
    }

    /** Telescopes by name; each holds its programs by id. */
    public SortedHashtable getTelescopesSet() {
        return telescopes;
    }

    /** @return the telescope of this name, null if none. */
    public SortedHashtable findTelescope(String name) {
        return (SortedHashtable) telescopes.get(name);
    }
}
