package org.renvivel.dfs.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfers lists of files (drag and drop, copy and paste) between a
 * component and others, as <code>DataFlavor.javaFileListFlavor</code>.
 * Subclasses give the files to export and take the files imported.
 */
public abstract class FileListTransferHandler extends TransferHandler {

    private boolean move;
    private boolean copy;

    /**
     * @param move the files exported may be moved
     * @param copy the files exported may be copied
     */
    public FileListTransferHandler(boolean move, boolean copy) {
        this.move = move;
        this.copy = copy;
    }

    /**
     * @return the files to export (<code>java.io.File</code>s), null if none.
     */
    protected abstract List exportFileList(JComponent c);

    /**
     * Takes the files imported into the component.
     */
    protected abstract void importFileList(JComponent c, List files);

    public int getSourceActions(JComponent c) {
        return (move ? MOVE : NONE) | (copy ? COPY : NONE);
    }

    protected Transferable createTransferable(JComponent c) {
        final List files = exportFileList(c);
        if (files == null) {
            return null;
        }
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return files;
            }
        };
    }

    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        try {
            List files = (List) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            importFileList((JComponent) support.getComponent(), new ArrayList(files));
            return true;
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
