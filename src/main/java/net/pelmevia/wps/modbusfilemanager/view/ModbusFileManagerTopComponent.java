/*
 * Shows the files and folders on a device's storage card in a NetBeans window, using the
 * ModbusFileManagerProvider of the selected project resource. The left side is a folder tree and
 * the right side is a list of file names. Every view change first passes the selected tree path
 * through convertPathToFolder, which builds a backslash-separated device path. It then calls
 * fillModbusFileManager or fillDirTreeChildrens, which send openDir and then readDir and sort the
 * entries into tree nodes and list items. Toolbar buttons and popup menus create, delete and
 * rename folders and files, show file details, and copy whole files between the local disk and the
 * device as background tasks. The monitoring flag is switched by the ConnectionProvider lookup
 * listener and the window open and close hooks, and it gates every device action; on_send and
 * on_receive stop a second transfer from starting until the first one has reported back.
 */
package net.pelmevia.wps.modbusfilemanager.view;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.pelmevia.wcomm.modbus.util.SDCardFileObject;
import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider.ReadResult;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider.Status;
import net.pelmevia.wps.wpscommunicationsupport.ModbusFileManagerProvider;
import net.pelmevia.wps.wpscommunicationsupport.utils.SDCardFileStatusStruct;
import net.pelmevia.wps.wpscommunicationsupport.utils.SDFileReader;
import net.pelmevia.wps.wpscommunicationsupport.utils.SDFileWriter;
import net.pelmevia.wps.wpsprojectapi.ConnectionProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Singleton window that listens to the ConnectionProvider lookup result and runs resultChanged
 * when it changes. Every action handler decides which device path to use from two things: the
 * current dirTree selection and, for file actions, the fileList selection.
 */
@TopComponent.Description(preferredID = ModbusFileManagerTopComponent.PREFERRED_ID, persistenceType = TopComponent.PERSISTENCE_NEVER)
@TopComponent.Registration(mode = "editor", openAtStartup = false)
public final class ModbusFileManagerTopComponent extends TopComponent implements LookupListener {

    /**
     * Shared instance. getDefault creates it when it is missing, and readProperties adopts the
     * calling object if none exists yet. Both static accessors synchronize on the class, so
     * concurrent callers always see the same object.
     */
    private static ModbusFileManagerTopComponent instance;

    /**
     * Identifier the window system uses to register and find this component. findInstance searches
     * with it and preferredID returns it, so the two must stay the same string.
     */
    public static final String PREFERRED_ID = "ModbusFileManagerTopComponent";

    /**
     * True while a connection is known to exist. Every device action and both fill methods return
     * at once when it is false, so no openDir, readDir or transfer request goes out while the
     * window is not monitoring.
     */
    private boolean monitoring = false;
    /**
     * Set right after an SDFileReader has been posted. It is cleared by that reader's completion
     * listener or by an early return. While it is true, both transfer handlers return at once
     * without doing anything.
     */
    private boolean on_receive = false;
    /**
     * Send-side partner of on_receive. It is set once an SDFileWriter has been posted and cleared
     * in that writer's completion listener, so no further send or receive can start until the
     * running transfer has reported its status.
     */
    private boolean on_send = false;
    /**
     * Live lookup result for ConnectionProvider in the global action context. A non-empty result
     * means a connection is present. Changes reach resultChanged only while this component is
     * registered as the result's listener.
     */
    private final Lookup.Result<ConnectionProvider> result;

    /**
     * Registers for connection changes before it checks the current state. This order means a
     * connection that already exists when the window is built or opened still starts monitoring,
     * instead of waiting for a lookup event that may never come.
     */
    private void checkConnection() {
        result.removeLookupListener(this);
        result.addLookupListener(this);
        if (result.allInstances().iterator().hasNext()) {
            startMonitoring();
        }
    }

    /**
     * Tree node that is never a leaf, so every folder can be expanded and its
     * children loaded on demand.
     */
    private class MyDefaultMutableTreeRootNode extends DefaultMutableTreeNode {

        public MyDefaultMutableTreeRootNode(Object userObject) {
            super(userObject);
        }

        @Override
        public boolean isLeaf() {
            // Because no node ever reports itself as a leaf, JTree draws an expand handle even on
            // an empty folder. Expanding that folder therefore always fires dirTreeTreeWillExpand,
            // which asks the device for its subfolders.
            return false;
        }
    };

    /**
     * Root of the tree; its user object is a single backslash. convertPathToFolder skips the first
     * element of every path, so this node maps to the empty device path that initializeTree opens.
     */
    private final MyDefaultMutableTreeRootNode root = new MyDefaultMutableTreeRootNode("\\");
    /**
     * Backing model of fileList, holding the bare file names of the folder that was read last.
     * While not monitoring, it holds only the single hint message added by stopMonitoring or
     * componentOpened.
     */
    private final DefaultListModel<String> list = new DefaultListModel<String>();
    /**
     * Created in the constructor before initComponents runs, because initComponents installs it on
     * dirTree. The fill methods call reload on it after changing a node's children, so the JTree
     * redraws that subtree.
     */
    DefaultTreeModel treeModel = null;

    /**
     * Builds the tree model, lays out the Swing parts and sets the localized name and tooltip.
     * Only after that does it fetch the lookup result and check for a live connection. The order
     * matters because startMonitoring fills dirTree and fileList, which must already exist, and
     * checkConnection needs the final result field to be assigned.
     */
    public ModbusFileManagerTopComponent() {
        treeModel = new DefaultTreeModel(root);
        initComponents();
        setName(NbBundle.getMessage(ModbusFileManagerTopComponent.class, "CTL_ModbusFileManagerTopComponent"));
        setToolTipText(NbBundle.getMessage(ModbusFileManagerTopComponent.class, "HINT_ModbusFileManagerTopComponent"));
        // Makes this component the object of the window's own lookup, with the online objects of
        // the main resource's connection, so that the ConnectionProvider stays in the global
        // context while this window is the active one.
        associateLookup(new ProxyLookup(Lookups.singleton(this), Lookups.proxy(() -> {
            AbstractConnection connection = getFromProject(AbstractConnection.class);
            return connection != null ? connection.getLookup() : Lookup.EMPTY;
        })));
        // Watches ConnectionProvider objects in the context of the focused window. The result is
        // kept in a final field so that componentClosed can remove the same listener registration
        // later.
        result = Utilities.actionsGlobalContext().lookupResult(ConnectionProvider.class);
        checkConnection();
    }

    /**
     * Turns a tree path into a device folder path by adding a backslash and the name of every node
     * after the root. Root, A, B gives \A\B, and the root alone gives the empty string. Nodes do
     * not override equals, so indexOf finds each node by identity, and only the root at position 0
     * is left out.
     */
    private String convertPathToFolder(TreePath selectionPath) {

        List<Object> asList = Arrays.asList(selectionPath.getPath());
        String strDirName = "";

        for (Object obj : asList) {
            if (obj instanceof DefaultMutableTreeNode) {
                Object userObject = ((DefaultMutableTreeNode) obj).getUserObject();
                // the root node is not part of the device path
                if (asList.indexOf(obj) != 0) {
                    // Each name is added with a leading backslash and no trailing one. Callers
                    // therefore add their own backslash before appending a file name or a new
                    // folder name.
                    strDirName += "\\" + userObject.toString();
                }
            }
        }
        return strDirName;
    }

    /**
     * Formats a byte count in the largest binary unit that keeps the number at 1 or more, using
     * patern as a DecimalFormat pattern. For 1536 the first pass tests 2^0 <= 1536 < 2^10, which
     * fails. The second pass tests 2^10 <= 1536 < 2^20, which holds, so the unit is KB and the
     * result is 1.5 KB with the pattern used in btnFileInfoActionPerformed.
     */
    public static String convertPowerOfByte(long valor, String patern) {
        String powerOfByte[] = {"bytes", "KB", "MB", "GB", "TB"};

        boolean testaPotenciaActual, testaPotenciaSeguinte;
        int potencia = 0;
        // Each pass checks whether valor lies in [2^(10*potencia), 2^(10*(potencia+1))) and
        // increments potencia even on the pass that matches. The loop expects a non-negative valor
        // below 2^50, so the index stays within the five unit names. A valor of 0 stops it after
        // one pass.
        do {
            int proxima = potencia + 1;
            testaPotenciaActual = (Math.pow(2, (10 * potencia)) <= valor);
            testaPotenciaSeguinte = (valor < Math.pow(2, (10 * proxima)));
            potencia++;
        } while ((!testaPotenciaActual || !testaPotenciaSeguinte) && valor != 0);
        // Undoes the extra increment made on the last pass. This leaves 0 for 500 (bytes), 1 for
        // 1536 (KB), and 0 for a valor of 0, which prints as 0 bytes.
        potencia--;
        DecimalFormat myFormatter = new DecimalFormat(patern);
        // Divides by the chosen unit's size as a double. DecimalFormat rounds to the pattern's
        // fraction digits and adds grouping separators, and the unit name from the table is
        // appended after a space.
        return myFormatter.format(valor / (Math.pow(2, (10 * potencia)))) + " " + powerOfByte[potencia];
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Picks the local file that btnFileDownloadActionPerformed sends into the selected device
        // folder.
        openFileChooser = new javax.swing.JFileChooser();
        // Picks where btnFileUploadActionPerformed stores a file read from the device. It is
        // switched to save mode a few lines below.
        saveFileChooser = new javax.swing.JFileChooser();
        // Details dialog owned by the main IDE window. btnFileInfoActionPerformed fills its value
        // labels each time it shows the dialog.
        fileInfoDialog = new javax.swing.JDialog(WindowManager.getDefault().getMainWindow());
        jPanel1 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        stFileName = new javax.swing.JLabel();
        stFileSize = new javax.swing.JLabel();
        stFileDate = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        btnCloseInfoDialog = new javax.swing.JButton();
        dirTreePopupMenu = new javax.swing.JPopupMenu();
        folderNewMenuItem = new javax.swing.JMenuItem();
        folderDeleteMenuItem = new javax.swing.JMenuItem();
        folderRenameMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        fileDownloadMenuItem = new javax.swing.JMenuItem();
        fileListPopupMenu = new javax.swing.JPopupMenu();
        fileDeleteMenuItem = new javax.swing.JMenuItem();
        fileInfoMenuItem = new javax.swing.JMenuItem();
        fileRenameMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        fileUploadMenuItem = new javax.swing.JMenuItem();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        dirTree = new javax.swing.JTree();
        jScrollPane2 = new javax.swing.JScrollPane();
        fileList = new javax.swing.JList<>();
        jToolBar1 = new javax.swing.JToolBar();
        btnFolderNew = new javax.swing.JButton();
        btnFolderDelete = new javax.swing.JButton();
        btnFolderRename = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        btnFileDelete = new javax.swing.JButton();
        btnFileInfo = new javax.swing.JButton();
        btnFileRename = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        btnFileDownload = new javax.swing.JButton();
        btnFileUpload = new javax.swing.JButton();
        jSeparator5 = new javax.swing.JToolBar.Separator();
        btnFolderRefresh = new javax.swing.JButton();

        // A null current directory makes the chooser start in its default directory. The handlers
        // later preselect a file under user.home before each use anyway.
        openFileChooser.setCurrentDirectory(null);
        openFileChooser.setDialogTitle(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.openFileChooser.dialogTitle")); // NOI18N

        saveFileChooser.setCurrentDirectory(null);
        saveFileChooser.setDialogTitle(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.saveFileChooser.dialogTitle")); // NOI18N
        saveFileChooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);

        // Modal, so setVisible(true) in btnFileInfoActionPerformed blocks until the close button
        // or Escape disposes the dialog.
        fileInfoDialog.setMinimumSize(new java.awt.Dimension(400, 150));
        fileInfoDialog.setModal(true);
        // Escape pressed while the dialog itself has the key event closes it. A matching listener
        // on the close button covers the case where the button receives the key instead.
        fileInfoDialog.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                fileInfoDialogKeyPressed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.jLabel3.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.jLabel1.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.jLabel2.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(stFileName, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.stFileName.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(stFileSize, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.stFileSize.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(stFileDate, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.stFileDate.text")); // NOI18N

        // Three caption and value rows: jLabel3 with stFileName, jLabel1 with stFileSize, and
        // jLabel2 with stFileDate. The info handler sets only the three value labels.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addGap(18, 18, 18)
                        .addComponent(stFileName))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(stFileDate)
                            .addComponent(stFileSize))))
                .addContainerGap(221, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(stFileName))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(stFileSize))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(stFileDate))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The label panel sits at the top of the dialog's content pane, and the panel holding the
        // close button fills the centre.
        fileInfoDialog.getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_START);

        org.openide.awt.Mnemonics.setLocalizedText(btnCloseInfoDialog, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnCloseInfoDialog.text")); // NOI18N
        btnCloseInfoDialog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCloseInfoDialogActionPerformed(evt);
            }
        });
        btnCloseInfoDialog.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                btnCloseInfoDialogKeyPressed(evt);
            }
        });

        // Equal flexible gaps on both sides and above and below keep the close button centred
        // however wide the dialog becomes.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 375, Short.MAX_VALUE)
            .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(0, 155, Short.MAX_VALUE)
                    .addComponent(btnCloseInfoDialog)
                    .addGap(0, 155, Short.MAX_VALUE)))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 32, Short.MAX_VALUE)
            .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGap(0, 4, Short.MAX_VALUE)
                    .addComponent(btnCloseInfoDialog)
                    .addGap(0, 5, Short.MAX_VALUE)))
        );

        fileInfoDialog.getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        fileInfoDialog.getAccessibleContext().setAccessibleParent(null);

        // The folder popup items reuse the toolbar icons, and each one forwards to the matching
        // toolbar handler, so both routes run the same checks.
        folderNewMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/folder_new.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(folderNewMenuItem, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.folderNewMenuItem.text")); // NOI18N
        folderNewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                folderNewMenuItemActionPerformed(evt);
            }
        });
        dirTreePopupMenu.add(folderNewMenuItem);

        folderDeleteMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/folder_delete.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(folderDeleteMenuItem, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.folderDeleteMenuItem.text")); // NOI18N
        folderDeleteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                folderDeleteMenuItemActionPerformed(evt);
            }
        });
        dirTreePopupMenu.add(folderDeleteMenuItem);

        folderRenameMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/folder_rename.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(folderRenameMenuItem, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.folderRenameMenuItem.text")); // NOI18N
        folderRenameMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                folderRenameMenuItemActionPerformed(evt);
            }
        });
        dirTreePopupMenu.add(folderRenameMenuItem);
        dirTreePopupMenu.add(jSeparator3);

        // The send item is in the folder popup because sending needs only a target folder selected
        // in the tree, not a selected file.
        fileDownloadMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/download.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(fileDownloadMenuItem, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.fileDownloadMenuItem.text")); // NOI18N
        fileDownloadMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileDownloadMenuItemActionPerformed(evt);
            }
        });
        dirTreePopupMenu.add(fileDownloadMenuItem);

        // The file popup items act on the entry selected in fileList. The receive item is here
        // because it needs a selected device file to read.
        fileDeleteMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/document_delete.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(fileDeleteMenuItem, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.fileDeleteMenuItem.text")); // NOI18N
        fileDeleteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileDeleteMenuItemActionPerformed(evt);
            }
        });
        fileListPopupMenu.add(fileDeleteMenuItem);

        fileInfoMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/document_info.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(fileInfoMenuItem, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.fileInfoMenuItem.text")); // NOI18N
        fileInfoMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileInfoMenuItemActionPerformed(evt);
            }
        });
        fileListPopupMenu.add(fileInfoMenuItem);

        fileRenameMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/document_rename.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(fileRenameMenuItem, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.fileRenameMenuItem.text")); // NOI18N
        fileRenameMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileRenameMenuItemActionPerformed(evt);
            }
        });
        fileListPopupMenu.add(fileRenameMenuItem);
        fileListPopupMenu.add(jSeparator4);

        fileUploadMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/upload.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(fileUploadMenuItem, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.fileUploadMenuItem.text")); // NOI18N
        fileUploadMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileUploadMenuItemActionPerformed(evt);
            }
        });
        fileListPopupMenu.add(fileUploadMenuItem);

        // Starts the folder tree at 160 pixels wide; the file list takes the rest of the split
        // pane.
        jSplitPane1.setDividerLocation(160);

        // The model must already exist at this point, which is why the constructor creates
        // treeModel before calling initComponents.
        dirTree.setModel(treeModel);
        // Expansion loads a folder's subfolders on demand. Collapsing needs no device access, so
        // treeWillCollapse is left empty.
        dirTree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {
            public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt)throws javax.swing.tree.ExpandVetoException {
                dirTreeTreeWillExpand(evt);
            }
            public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt)throws javax.swing.tree.ExpandVetoException {
            }
        });
        // Right-click opens the folder popup, a selection change reloads the file list, and Enter
        // and Delete act as keyboard shortcuts on the selected folder.
        dirTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dirTreeMouseClicked(evt);
            }
        });
        dirTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                dirTreeValueChanged(evt);
            }
        });
        dirTree.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                dirTreeKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(dirTree);

        jSplitPane1.setLeftComponent(jScrollPane1);

        // Single selection matches the handlers, which act on the one value returned by
        // getSelectedValue.
        fileList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        fileList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                fileListMouseClicked(evt);
            }
        });
        fileList.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                fileListKeyPressed(evt);
            }
        });
        jScrollPane2.setViewportView(fileList);

        jSplitPane1.setRightComponent(jScrollPane2);

        // A fixed, non-floating toolbar aligned to the left edge above the split pane.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setAlignmentX(0.0F);

        btnFolderNew.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/folder_new.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFolderNew, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderNew.text")); // NOI18N
        btnFolderNew.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderNew.toolTipText")); // NOI18N
        // Toolbar buttons take no focus, so clicking one leaves the focus and selection on the
        // tree or list that the action uses.
        btnFolderNew.setFocusable(false);
        btnFolderNew.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFolderNew.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFolderNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFolderNewActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFolderNew);

        btnFolderDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/folder_delete.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFolderDelete, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderDelete.text")); // NOI18N
        btnFolderDelete.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderDelete.toolTipText")); // NOI18N
        btnFolderDelete.setFocusable(false);
        btnFolderDelete.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFolderDelete.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFolderDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFolderDeleteActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFolderDelete);

        btnFolderRename.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/folder_rename.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFolderRename, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderRename.text")); // NOI18N
        btnFolderRename.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderRename.toolTipText")); // NOI18N
        btnFolderRename.setFocusable(false);
        btnFolderRename.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFolderRename.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFolderRename.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFolderRenameActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFolderRename);
        jToolBar1.add(jSeparator1);

        btnFileDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/document_delete.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFileDelete, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileDelete.text")); // NOI18N
        btnFileDelete.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileDelete.toolTipText")); // NOI18N
        btnFileDelete.setFocusable(false);
        btnFileDelete.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFileDelete.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFileDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFileDeleteActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFileDelete);

        btnFileInfo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/document_info.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFileInfo, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileInfo.text")); // NOI18N
        btnFileInfo.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileInfo.toolTipText")); // NOI18N
        btnFileInfo.setFocusable(false);
        btnFileInfo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFileInfo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFileInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFileInfoActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFileInfo);

        btnFileRename.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/document_rename.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFileRename, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileRename.text")); // NOI18N
        btnFileRename.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileRename.toolTipText")); // NOI18N
        btnFileRename.setFocusable(false);
        btnFileRename.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFileRename.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFileRename.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFileRenameActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFileRename);
        jToolBar1.add(jSeparator2);

        btnFileDownload.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/download.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFileDownload, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileDownload.text")); // NOI18N
        btnFileDownload.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileDownload.toolTipText")); // NOI18N
        btnFileDownload.setFocusable(false);
        btnFileDownload.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFileDownload.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFileDownload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFileDownloadActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFileDownload);

        btnFileUpload.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/upload.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFileUpload, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileUpload.text")); // NOI18N
        btnFileUpload.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFileUpload.toolTipText")); // NOI18N
        btnFileUpload.setFocusable(false);
        btnFileUpload.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFileUpload.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFileUpload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFileUploadActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFileUpload);
        jToolBar1.add(jSeparator5);

        btnFolderRefresh.setIcon(new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/modbusfilemanager/view/resources/refresh.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(btnFolderRefresh, org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderRefresh.text")); // NOI18N
        btnFolderRefresh.setToolTipText(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderRefresh.toolTipText")); // NOI18N
        btnFolderRefresh.setFocusable(false);
        btnFolderRefresh.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFolderRefresh.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnFolderRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnFolderRefreshActionPerformed(evt);
            }
        });
        jToolBar1.add(btnFolderRefresh);
        btnFolderRefresh.getAccessibleContext().setAccessibleDescription(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ModbusFileManagerTopComponent.btnFolderRefresh.AccessibleContext.accessibleDescription")); // NOI18N

        // The toolbar keeps its fixed 25-pixel height, and the split pane takes all the remaining
        // vertical space.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
            .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 766, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Enter rereads the selected folder's subfolders and files. Delete routes to the folder delete
     * handler, which never reads its event argument, so null is passed.
     */
    private void dirTreeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_dirTreeKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            TreePath selectionPath = dirTree.getSelectionPath();
            if (selectionPath != null) {
                String strDirName = convertPathToFolder(selectionPath);
                // Every node in dirTree, including the root, is created as
                // MyDefaultMutableTreeRootNode, so this cast holds for any path taken from the
                // tree.
                MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionPath.getLastPathComponent();
                fillModbusFileManager(strDirName, nodeToRead);
            }
        } else if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            btnFolderDeleteActionPerformed(null);
        }
    }//GEN-LAST:event_dirTreeKeyPressed

    /**
     * Runs before a node opens and refreshes only that node's subfolders. The file list is left
     * alone, so expanding another branch does not replace the files shown for the selected folder.
     */
    private void dirTreeTreeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {//GEN-FIRST:event_dirTreeTreeWillExpand
        // The path comes from the expansion event, not from the selection, so the node being
        // expanded is the one read even when a different node is selected.
        TreePath selectionPath = evt.getPath();
        if (selectionPath != null) {
            String strDirName = convertPathToFolder(selectionPath);
            MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionPath.getLastPathComponent();
            fillDirTreeChildrens(strDirName, nodeToRead);
        }
    }//GEN-LAST:event_dirTreeTreeWillExpand

    /**
     * Reloads the listing only when the old and new lead paths both exist and are different
     * objects. The first selection, which has no old path, and a cleared selection send no request
     * to the device.
     */
    private void dirTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {//GEN-FIRST:event_dirTreeValueChanged
        boolean boChanged = false;
        if (evt.getNewLeadSelectionPath() != null && evt.getOldLeadSelectionPath() != null) {
            // This is a reference comparison, so a newly built TreePath that equals the old one
            // still counts as a change.
            if (evt.getNewLeadSelectionPath() != evt.getOldLeadSelectionPath()) {
                boChanged = true;
            }
        }
        if (boChanged) {
            TreePath selectionPath = evt.getNewLeadSelectionPath();
            if (selectionPath != null) {
                String strDirName = convertPathToFolder(selectionPath);
                MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionPath.getLastPathComponent();
                fillModbusFileManager(strDirName, nodeToRead);
            }
        }
    }//GEN-LAST:event_dirTreeValueChanged

    /**
     * Asks for a folder name and creates that folder inside the selected one, then rereads the
     * parent. openDir on the parent must succeed before createDir is sent, and either failure
     * shows the same create error. With \A selected and the input NEW, the request is
     * createDir(\A\NEW).
     */
    private void btnFolderNewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFolderNewActionPerformed
        if (!monitoring) {
            return;
        }

        TreePath selectionPath = dirTree.getSelectionPath();
        // Without a selected folder there is no parent for the new one, so the handler reports an
        // error and stops before asking for a name.
        if (selectionPath == null) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_CREATE_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
            return;
        }

        NotifyDescriptor.InputLine question = new NotifyDescriptor.InputLine(
                org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_NEW_FOLDER_1"),
                org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_NEW_FOLDER_2"),
                NotifyDescriptor.OK_CANCEL_OPTION,
                NotifyDescriptor.QUESTION_MESSAGE);
        Object result1 = DialogDisplayer.getDefault().notify(question);

        // Cancel or closing the dialog leaves result1 different from OK_OPTION, so nothing is sent
        // to the device.
        if (result1 == NotifyDescriptor.OK_OPTION) {
            String strNewDir = question.getInputText();
            String strDirName = convertPathToFolder(selectionPath);
            // The provider is fetched again from the selected main resource on every call. That
            // resource must exist whenever monitoring is true.
            Status com_status = getFileManagerProvider().getCommunicationSupportProvider().openDir(strDirName);
            if (com_status == Status.OK) {
                com_status = getFileManagerProvider().getCommunicationSupportProvider().createDir(strDirName + "\\" + strNewDir);
                if (com_status != Status.OK) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_CREATE_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
                } else {
                    MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionPath.getLastPathComponent();
                    // Rereading the parent rebuilds its child nodes, so the new folder appears in
                    // the tree, and the file list is refreshed for the same folder.
                    fillModbusFileManager(strDirName, nodeToRead);
                }
            } else {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_CREATE_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
            }
        }
    }//GEN-LAST:event_btnFolderNewActionPerformed

    /**
     * Deletes the selected folder after a Yes or No confirmation. On success it rereads the parent
     * folder, so the deleted node disappears and the parent becomes the selection.
     */
    private void btnFolderDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFolderDeleteActionPerformed
        if (!monitoring) {
            return;
        }

        TreePath selectionPath = dirTree.getSelectionPath();
        // A missing selection is reported with the create-folder error text, the same text the
        // other folder handlers use.
        if (selectionPath == null) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_CREATE_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
            return;
        }

        NotifyDescriptor.Confirmation question = new NotifyDescriptor.Confirmation(
                org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_DELETE_FOLDER_1"),
                org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_DELETE_FOLDER_2"),
                NotifyDescriptor.YES_NO_OPTION,
                NotifyDescriptor.QUESTION_MESSAGE);
        Object result1 = DialogDisplayer.getDefault().notify(question);

        if (result1 == NotifyDescriptor.YES_OPTION) {
            String strDirName = convertPathToFolder(selectionPath);
            // The folder itself is opened before deleteDir is sent. A failure in either step shows
            // the delete error and leaves the tree unchanged.
            Status com_status = getFileManagerProvider().getCommunicationSupportProvider().openDir(strDirName);
            if (com_status == Status.OK) {
                com_status = getFileManagerProvider().getCommunicationSupportProvider().deleteDir(strDirName);
                if (com_status != Status.OK) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                            org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_DELETE_FOLDER_1"),
                            NotifyDescriptor.ERROR_MESSAGE));
                } else {
                    // The parent comes from the original selection. For \A\B the parent is \A, and
                    // that node is rebuilt and selected.
                    TreePath selectionParentPath = selectionPath.getParentPath();
                    String strParentDirName = convertPathToFolder(selectionParentPath);
                    MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionParentPath.getLastPathComponent();
                    fillModbusFileManager(strParentDirName, nodeToRead);
                }
            } else {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_DELETE_FOLDER_1"),
                        NotifyDescriptor.ERROR_MESSAGE));
            }
        }
    }//GEN-LAST:event_btnFolderDeleteActionPerformed

    /**
     * Deletes the file selected in fileList from the selected folder after confirmation. The
     * device name is the folder path, a backslash and the list entry, so folder \A and entry
     * LOG.TXT give \A\LOG.TXT. A successful delete rereads the folder so the list drops the entry.
     */
    private void btnFileDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFileDeleteActionPerformed
        if (!monitoring) {
            return;
        }

        TreePath selectionPath = dirTree.getSelectionPath();
        Object selectedValue = fileList.getSelectedValue();
        // Both a folder and a file must be selected; otherwise the select-file error is shown and
        // no confirmation is asked.
        if (selectionPath != null && selectedValue != null) {

            NotifyDescriptor.Confirmation question = new NotifyDescriptor.Confirmation(
                    org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_DELETE_FILE_1"),
                    org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_DELETE_FILE_2"),
                    NotifyDescriptor.YES_NO_OPTION,
                    NotifyDescriptor.QUESTION_MESSAGE);
            Object result1 = DialogDisplayer.getDefault().notify(question);

            if (result1 == NotifyDescriptor.YES_OPTION) {
                String strDirName = convertPathToFolder(selectionPath);
                // The list model holds only Strings, so this cast holds.
                String strFileName = (String) selectedValue;
                Status com_status = getFileManagerProvider().getCommunicationSupportProvider().openDir(strDirName);
                if (com_status == Status.OK) {
                    com_status = getFileManagerProvider().getCommunicationSupportProvider().deleteFile(strDirName + "\\" + strFileName);
                    if (com_status != Status.OK) {
                        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_DELETE_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
                    } else {
                        MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionPath.getLastPathComponent();
                        fillModbusFileManager(strDirName, nodeToRead);
                    }
                } else {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_DELETE_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
                }
            }
        } else {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_SELECT_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
        }
    }//GEN-LAST:event_btnFileDeleteActionPerformed

    /**
     * Sends a local file into the selected device folder. The file is read fully into memory and
     * handed to an SDFileWriter posted on the default RequestProcessor. The writer's completion
     * listener rereads the folder and reports success or failure. on_send stays true from posting
     * until that listener runs, so other send or receive requests are ignored meanwhile.
     */
    private void btnFileDownloadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFileDownloadActionPerformed
        if (!monitoring) {
            return;
        }
        // Only one transfer may run at a time, in either direction, so a running receive also
        // blocks a new send.
        if (on_send) {
            return;
        }
        if (on_receive) {
            return;
        }

        TreePath selectionPath = dirTree.getSelectionPath();
        if (selectionPath == null) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_CREATE_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
            on_send = false;
            return;
        }

        try {
            // Preselects the canonical user home so the chooser opens there. If that path cannot
            // be resolved, the request ends with the send error.
            File f = new File(new File(System.getProperty("user.home")).getCanonicalPath());
            openFileChooser.setSelectedFile(f);
        } catch (IOException ex) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_SEND_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
            on_send = false;
            return;
        }

        int returnVal = openFileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = openFileChooser.getSelectedFile();
            // The device file keeps the local file's name. Choosing C:\data\log.csv while \A is
            // selected writes \A\log.csv on the device.
            String strSaveFileName = selectedFile.getName();

            // A name typed into the chooser that does not exist locally is rejected before
            // anything is read or sent.
            if (!selectedFile.exists()) {

                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_SEND_FILE_2"), NotifyDescriptor.ERROR_MESSAGE));
                on_send = false;
                return;
            }

            String strDirName = convertPathToFolder(selectionPath);
            String strOpenFileName = strDirName + "\\" + strSaveFileName;
            // The whole file goes into one array sized from its length, and the cast means that
            // length must fit in an int.
            int length = (int) selectedFile.length();
            byte[] bytes = new byte[length];
            try (FileInputStream fis = new FileInputStream(selectedFile)) {
                fis.read(bytes);
            } catch (IOException ex) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_SEND_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
                on_send = false;
                return;
            }

            // The writer receives the provider, the full device path, the bare name and the
            // complete content.
            SDFileWriter fileWriter = new SDFileWriter(getFileManagerProvider().getCommunicationSupportProvider(), strOpenFileName, strSaveFileName, bytes);
            // The writer signals completion through a vetoable change event. The listener reads
            // getSendStatus, refreshes the folder and reports success on OK, reports the send
            // error otherwise, and in both cases clears on_send so later transfers are accepted.
            fileWriter.addVetoableChangeListener(vetoEvent -> java.awt.EventQueue.invokeLater(() -> {
                Status com_status = fileWriter.getSendStatus();
                if (com_status == Status.OK) {
                    MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionPath.getLastPathComponent();
                    fillModbusFileManager(strDirName, nodeToRead);
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_SEND_FILE_1"), NotifyDescriptor.INFORMATION_MESSAGE));
                } else {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_SEND_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
                }
                on_send = false;
            }));
            // The transfer runs as a RequestProcessor task, and on_send is set right before
            // posting.
            on_send = true;
            RequestProcessor.getDefault().post(fileWriter);
        }
    }//GEN-LAST:event_btnFileDownloadActionPerformed

    /**
     * Reads the selected device file and stores it on the local disk. The save chooser proposes
     * user.home plus the device file name, and an existing target needs an overwrite confirmation.
     * An SDFileReader posted on the default RequestProcessor then fetches the data, and its
     * listener writes the bytes, offers to open the file, and clears on_receive.
     */
    private void btnFileUploadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFileUploadActionPerformed
        if (!monitoring) {
            return;
        }
        if (on_send) {
            return;
        }
        if (on_receive) {
            return;
        }

        TreePath selectionPath = dirTree.getSelectionPath();
        Object selectedValue = fileList.getSelectedValue();
        if (selectionPath != null && selectedValue != null) {

            String strFileName = (String) selectedValue;
            try {
                // For the entry LOG.TXT the proposed target is LOG.TXT inside the canonical user
                // home.
                File f = new File(System.getProperty("user.home"), strFileName).getCanonicalFile();
                saveFileChooser.setSelectedFile(f);
            } catch (IOException ex) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_READ_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
                on_receive = false;
                return;
            }

            int returnVal = saveFileChooser.showSaveDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File selectedFile = saveFileChooser.getSelectedFile();
                String strSaveFileName = selectedFile.getName();
                // Only an existing target asks for confirmation. Any answer but Yes abandons the
                // request before any device traffic.
                if (selectedFile.exists()) {
                    NotifyDescriptor.Confirmation question = new NotifyDescriptor.Confirmation(
                            org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_OVERWRITE_FILE_1"),
                            org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_OVERWRITE_FILE_2"),
                            NotifyDescriptor.YES_NO_OPTION,
                            NotifyDescriptor.QUESTION_MESSAGE);
                    Object result1 = DialogDisplayer.getDefault().notify(question);

                    if (result1 != NotifyDescriptor.YES_OPTION) {
                        on_receive = false;
                        return;
                    }
                }

                String strDirName = convertPathToFolder(selectionPath);
                // The device source path is built from the folder selection and the list entry,
                // while strSaveFileName is the local name the user chose.
                String strOpenFileName = strDirName + "\\" + strFileName;

                SDFileReader fileReader = new SDFileReader(getFileManagerProvider().getCommunicationSupportProvider(), strOpenFileName, strSaveFileName);
                fileReader.addVetoableChangeListener(vetoEvent -> {
                    // Null data means the read delivered no content and is reported as a read
                    // error. Otherwise the bytes are written to the chosen path, replacing any
                    // earlier content there.
                    byte[] receiveFileData = fileReader.getReceiveFileData();
                    if (receiveFileData != null) {
                        try (FileOutputStream fos = new FileOutputStream(selectedFile.getPath())) {
                            fos.write(receiveFileData);
                        } catch (IOException ex) {
                            // Clears on_receive here because this early return skips the clearing
                            // at the end of the listener.
                            on_receive = false;
                            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_READ_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
                            return;
                        }
                        // After a successful write the user may open the file. Declining ends the
                        // request without a further message.
                        NotifyDescriptor.Confirmation readQuestion = new NotifyDescriptor.Confirmation(
                                org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_READ_FILE_1"),
                                org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_READ_FILE_2"),
                                NotifyDescriptor.YES_NO_OPTION,
                                NotifyDescriptor.QUESTION_MESSAGE);
                        Object readResult = DialogDisplayer.getDefault().notify(readQuestion);
                        if (readResult == NotifyDescriptor.YES_OPTION) {
                            try {
                                // opens the saved file with its associated application
                                java.awt.Desktop.getDesktop().open(selectedFile);
                            } catch (IOException | UnsupportedOperationException ex) {
                                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_READ_FILE_2"), NotifyDescriptor.ERROR_MESSAGE));
                            }
                        }
                    } else {
                        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_READ_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
                    }
                    // Reached on every path except the write failure, which clears the flag itself
                    // before returning.
                    on_receive = false;
                });
                on_receive = true;
                RequestProcessor.getDefault().post(fileReader);
            }
        } else {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_SELECT_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
        }
    }//GEN-LAST:event_btnFileUploadActionPerformed

    /**
     * Reads the status record of the selected file and shows its full device path, size and date
     * in the modal info dialog. The size is shown both in a binary unit and in bytes, unless the
     * two strings are identical. For 500 the dialog shows 500 bytes; for 1536 it shows 1.5 KB
     * (1,536 bytes) with the default grouping symbols.
     */
    private void btnFileInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFileInfoActionPerformed
        if (!monitoring) {
            return;
        }

        TreePath selectionPath = dirTree.getSelectionPath();
        Object selectedValue = fileList.getSelectedValue();
        if (selectionPath != null && selectedValue != null) {
            String strDirName = convertPathToFolder(selectionPath);
            String strFileName = (String) selectedValue;
            String strInfoFileName = strDirName + "\\" + strFileName;
            ReadResult readFileStatus = getFileManagerProvider().getCommunicationSupportProvider().readFileStatus(strInfoFileName);

            if (readFileStatus.getStatus() != Status.OK) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_INFO_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
            } else {
                byte[] fileStatusResult = readFileStatus.getResult();

                SDCardFileStatusStruct fs = new SDCardFileStatusStruct();
                // SDCardFileStatusStruct decodes the raw status bytes from readFileStatus and
                // supplies the size as a long and the date as a ready-made string.
                fs.setByteBuffer(fileStatusResult);
                long fileSize = fs.getFileSize();
                String strFileDate = fs.getFileDate();
                String strFileSizeInPower = convertPowerOfByte(fileSize, "#,###,###,###,###,###,###.##");
                DecimalFormat df = new DecimalFormat("#,###,###,###,###,###,###");
                String strFileSizeInBytes = df.format(fileSize) + " bytes";
                String strFileSize;
                // Below 1 KB both strings read the same n bytes, so only one copy is shown.
                if (strFileSizeInPower.contentEquals(strFileSizeInBytes)) {
                    strFileSize = strFileSizeInBytes;
                } else {
                    strFileSize = strFileSizeInPower + " (" + strFileSizeInBytes + ")";
                }

                // Places the dialog 50 pixels right of and below this window's top left corner on
                // screen.
                fileInfoDialog.setLocation(getLocationOnScreen().x + 50, getLocationOnScreen().y + 50);
                fileInfoDialog.setTitle(strFileName);
                stFileName.setText(strInfoFileName);
                stFileSize.setText(strFileSize);
                stFileDate.setText(strFileDate);
                // Blocks here, because the dialog is modal, until the button or Escape disposes
                // it.
                fileInfoDialog.setVisible(true);
            }
        } else {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_SELECT_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
        }
    }//GEN-LAST:event_btnFileInfoActionPerformed

    private void btnCloseInfoDialogActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCloseInfoDialogActionPerformed
        fileInfoDialog.dispose();
    }//GEN-LAST:event_btnCloseInfoDialogActionPerformed

    /**
     * Escape closes the dialog whether the key event reaches the dialog itself or its close
     * button.
     */
    private void fileInfoDialogKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_fileInfoDialogKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            fileInfoDialog.dispose();
        }
    }//GEN-LAST:event_fileInfoDialogKeyPressed

    private void btnCloseInfoDialogKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_btnCloseInfoDialogKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            fileInfoDialog.dispose();
        }
    }//GEN-LAST:event_btnCloseInfoDialogKeyPressed

    /**
     * Renames the selected file, with the input box starting on the current name. renameFileOrDir
     * receives the full old path and only the new bare name. Renaming \A\LOG.TXT to OLD.TXT passes
     * (\A\LOG.TXT, OLD.TXT), unlike the folder rename, which passes a full new path.
     */
    private void btnFileRenameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFileRenameActionPerformed
        if (!monitoring) {
            return;
        }

        TreePath selectionPath = dirTree.getSelectionPath();
        Object selectedValue = fileList.getSelectedValue();
        if (selectionPath != null && selectedValue != null) {
            String strFileName = (String) selectedValue;
            NotifyDescriptor.InputLine question = new NotifyDescriptor.InputLine(
                    org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_RENAME_FILE_1"),
                    org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_RENAME_FILE_2"),
                    NotifyDescriptor.OK_CANCEL_OPTION,
                    NotifyDescriptor.QUESTION_MESSAGE);
            question.setInputText(strFileName);
            Object result1 = DialogDisplayer.getDefault().notify(question);

            if (result1 == NotifyDescriptor.OK_OPTION) {
                String strDirName = convertPathToFolder(selectionPath);
                String strOldFileName = strDirName + "\\" + strFileName;
                Status com_status = getFileManagerProvider().getCommunicationSupportProvider().renameFileOrDir(strOldFileName, question.getInputText());
                if (com_status == Status.OK) {
                    MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionPath.getLastPathComponent();
                    fillModbusFileManager(strDirName, nodeToRead);
                } else {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_RENAME_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
                }
            }
        } else {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_SELECT_FILE_1"), NotifyDescriptor.ERROR_MESSAGE));
        }
    }//GEN-LAST:event_btnFileRenameActionPerformed

    /**
     * Renames the selected folder in place. The new path is made by cutting the old path at the
     * last occurrence of the folder's own name and appending the input. Old \A\B with input C
     * gives lastIndexOf 3 and the new path \A\C. On success the parent is reread so the renamed
     * node is rebuilt.
     */
    private void btnFolderRenameActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFolderRenameActionPerformed
        if (!monitoring) {
            return;
        }

        TreePath selectionPath = dirTree.getSelectionPath();
        if (selectionPath == null || selectionPath.getParentPath() == null) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_CREATE_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
            return;
        }
        // A tree node's toString returns its user object's text, which is the folder name the node
        // was created with.
        String strOldFolderName = selectionPath.getLastPathComponent().toString();
        NotifyDescriptor.InputLine question = new NotifyDescriptor.InputLine(
                org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_RENAME_FOLDER_1"),
                org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_RENAME_FOLDER_2"),
                NotifyDescriptor.OK_CANCEL_OPTION,
                NotifyDescriptor.QUESTION_MESSAGE);
        question.setInputText(selectionPath.getLastPathComponent().toString());
        Object result1 = DialogDisplayer.getDefault().notify(question);

        if (result1 == NotifyDescriptor.OK_OPTION) {
            String strOldFolder = convertPathToFolder(selectionPath);
            // lastIndexOf is used because the same text may also appear in earlier path parts, and
            // only the final part must change.
            int lastIndexOf = strOldFolder.lastIndexOf(strOldFolderName);
            String strNewFolder = strOldFolder.substring(0, lastIndexOf) + question.getInputText();
            Status com_status = getFileManagerProvider().getCommunicationSupportProvider().renameFileOrDir(strOldFolder, strNewFolder);
            if (com_status == Status.OK) {
                TreePath selectionParentPath = selectionPath.getParentPath();
                String strParentDirName = convertPathToFolder(selectionParentPath);
                MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionParentPath.getLastPathComponent();
                fillModbusFileManager(strParentDirName, nodeToRead);
            } else {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_RENAME_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
            }
        }
    }//GEN-LAST:event_btnFolderRenameActionPerformed

    /**
     * Popup items forward to the toolbar handlers, which ignore the event, so both routes behave
     * alike.
     */
    private void folderNewMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_folderNewMenuItemActionPerformed
        btnFolderNewActionPerformed(evt);
    }//GEN-LAST:event_folderNewMenuItemActionPerformed

    private void folderDeleteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_folderDeleteMenuItemActionPerformed
        btnFolderDeleteActionPerformed(evt);
    }//GEN-LAST:event_folderDeleteMenuItemActionPerformed

    private void folderRenameMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_folderRenameMenuItemActionPerformed
        btnFolderRenameActionPerformed(evt);
    }//GEN-LAST:event_folderRenameMenuItemActionPerformed

    /**
     * Right-click selects the folder under the pointer before showing the folder popup, so the
     * popup's actions apply to that folder. A click on empty space finds no path and shows no
     * popup.
     */
    private void dirTreeMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_dirTreeMouseClicked
        if (!monitoring) {
            return;
        }
        // The modifier mask identifies a right-button click; other clicks are left to JTree's
        // default handling.
        if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
            TreePath selPath = dirTree.getPathForLocation(evt.getX(), evt.getY());
            if (selPath != null) {
                dirTree.scrollPathToVisible(selPath);
                dirTree.setSelectionPath(selPath);
                dirTreePopupMenu.show(dirTree, evt.getX(), evt.getY());
            }
        }
    }//GEN-LAST:event_dirTreeMouseClicked

    private void fileDownloadMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileDownloadMenuItemActionPerformed
        btnFileDownloadActionPerformed(evt);
    }//GEN-LAST:event_fileDownloadMenuItemActionPerformed

    /**
     * Right-click on a list row selects that row and shows the file popup. locationToIndex returns
     * the nearest row even for clicks below the last one, so the click is checked against the
     * bounds covering rows 0 through index before anything is selected.
     */
    private void fileListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_fileListMouseClicked
        if (!monitoring) {
            return;
        }
        if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
            int index = fileList.locationToIndex(evt.getPoint());
            Rectangle cellBounds = fileList.getCellBounds(0, index);
            if (cellBounds != null && cellBounds.contains(evt.getPoint())) {
                fileList.ensureIndexIsVisible(index);
                fileList.setSelectedIndex(index);
                fileListPopupMenu.show(fileList, evt.getX(), evt.getY());
            }
        }
    }//GEN-LAST:event_fileListMouseClicked

    private void fileDeleteMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileDeleteMenuItemActionPerformed
        btnFileDeleteActionPerformed(evt);
    }//GEN-LAST:event_fileDeleteMenuItemActionPerformed

    private void fileInfoMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileInfoMenuItemActionPerformed
        btnFileInfoActionPerformed(evt);
    }//GEN-LAST:event_fileInfoMenuItemActionPerformed

    private void fileRenameMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileRenameMenuItemActionPerformed
        btnFileRenameActionPerformed(evt);
    }//GEN-LAST:event_fileRenameMenuItemActionPerformed

    private void fileUploadMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fileUploadMenuItemActionPerformed
        btnFileUploadActionPerformed(evt);
    }//GEN-LAST:event_fileUploadMenuItemActionPerformed

    /**
     * Delete on the list removes the selected file through the same confirmation as the toolbar
     * button; null is passed because the handler never reads its event.
     */
    private void fileListKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_fileListKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            btnFileDeleteActionPerformed(null);
        }
    }//GEN-LAST:event_fileListKeyPressed

    /**
     * Rereads the selected folder. No monitoring check is needed here because
     * fillModbusFileManager makes its own.
     */
    private void btnFolderRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnFolderRefreshActionPerformed
        TreePath selectionPath = dirTree.getSelectionPath();
        if (selectionPath != null) {
            String strDirName = convertPathToFolder(selectionPath);
            MyDefaultMutableTreeRootNode nodeToRead = (MyDefaultMutableTreeRootNode) selectionPath.getLastPathComponent();
            fillModbusFileManager(strDirName, nodeToRead);
        }
    }//GEN-LAST:event_btnFolderRefreshActionPerformed

    /**
     * Gets default instance. To obtain the singleton instance, use
     * {@link #findInstance}.
     */
    public static synchronized ModbusFileManagerTopComponent getDefault() {
        // Creation happens once under the class lock, so every caller gets the same object.
        if (instance == null) {
            instance = new ModbusFileManagerTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the ModbusFileManagerTopComponent instance.
     */
    public static synchronized ModbusFileManagerTopComponent findInstance() {
        // Asks the window system for the component registered under PREFERRED_ID. If none is
        // found, or the found component is of another type, it logs a warning and falls back to
        // getDefault.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(ModbusFileManagerTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof ModbusFileManagerTopComponent) {
            return (ModbusFileManagerTopComponent) win;
        }
        Logger.getLogger(ModbusFileManagerTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window's state is never stored between sessions.
        return TopComponent.PERSISTENCE_NEVER;
    }

    /**
     * Looks up a service in the selected main resource and returns null when no resource is
     * selected. Unlike getFileManagerProvider, it passes false to getSelectedMainResource and
     * checks the result for null.
     */
    private <T> T getFromProject(Class<T> clazz) {
        T result;

        final Resource resource = Resource.getSelectedMainResource(false);
        if (resource != null) {
            result = resource.getLookup().lookup(clazz);
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public void componentOpened() {
        // Re-attaches the connection listener that componentClosed removed, and starts monitoring
        // if a provider is already present.
        checkConnection();
        // Clears the tree and the list so nothing from an earlier opening remains, then attaches
        // the list model to fileList.
        root.removeAllChildren();
        treeModel.reload();
        list.clear();
        fileList.setModel(list);

        Resource equipResource = Resource.getSelectedMainResource(true);
        if (equipResource != null) {
            AbstractConnection connection = getFromProject(AbstractConnection.class);
            // A connected AbstractConnection starts monitoring. Otherwise the list shows the
            // online-monitoring hint in place of file names.
            if (connection != null && connection.isConnected()) {
                startMonitoring();
            } else {
                list.addElement(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_NEED_ONLINE_MONITORING"));
            }
        }
    }

    /**
     * Fetches the file manager from the selected main resource every time, so it follows resource
     * changes. A resource must be selected whenever a caller reaches this method.
     */
    private ModbusFileManagerProvider getFileManagerProvider() {
        return Resource.getSelectedMainResource(true).getLookup().lookup(ModbusFileManagerProvider.class);
    }

    @Override
    public void componentClosed() {
        // Stops monitoring only if it is running, then detaches the listener so a closed window
        // does not react to connection changes.
        if (monitoring) {
            stopMonitoring();
        }
        result.removeLookupListener(this);
    }

    /**
     * Only a version stamp is written to the properties.
     */
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    /**
     * Adopts this object as the shared instance when none exists yet, and returns the shared one,
     * so the singleton and the window system refer to the same object.
     */
    Object readProperties(java.util.Properties p) {
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(java.util.Properties p) {
        p.getProperty("version");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Clears the tree and list, leaves only the hint message, and turns monitoring off. Because
     * every file handler checks monitoring first, the hint entry is never sent to the device as a
     * file name.
     */
    public void stopMonitoring() {
        root.removeAllChildren();
        treeModel.reload();
        list.clear();
        fileList.setModel(list);
        list.addElement(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "MESSAGE_NEED_ONLINE_MONITORING"));
        monitoring = false;
    }

    /**
     * Sets the flag before filling, because fillModbusFileManager returns at once while monitoring
     * is false.
     */
    public void startMonitoring() {
        monitoring = true;
        initializeTree();
    }

    /**
     * Reads the device root, the empty path, into the root node.
     */
    private void initializeTree() {
        fillModbusFileManager("", root);
    }

    /**
     * Refreshes one folder. It clears the node's children and the whole file list, opens
     * strDirName, reads its entries, and puts subfolders under fillRoot and files into list. It
     * then reloads, expands and selects the node, so after any successful action the tree shows
     * and selects the folder that was reread. A failed open or read shows the folder read error
     * but still leaves the node empty and selected.
     */
    private void fillModbusFileManager(String strDirName, MyDefaultMutableTreeRootNode fillRoot) {
        if (!monitoring) {
            return;
        }
        // Clearing first means a failed read leaves an empty folder rather than stale entries from
        // the previous listing.
        fillRoot.removeAllChildren();
        list.clear();
        // readDir takes no path, so it depends on the openDir call made just before it.
        Status com_status = getFileManagerProvider().getCommunicationSupportProvider().openDir(strDirName);
        if (com_status == Status.OK) {
            ReadResult readStatus = getFileManagerProvider().getCommunicationSupportProvider().readDir();
            if (readStatus.getStatus() == CommunicationSupportProvider.Status.OK) {
                ArrayList<SDCardFileObject> arrFileNameOrDirName = readStatus.getArrFileNameOrDirName();
                for (SDCardFileObject objFileNameOrDirName : arrFileNameOrDirName) {
                    Byte fileAttrib = objFileNameOrDirName.getFileAttrib();
                    // attribute bit 0x10 marks a directory entry
                    boolean directory = (fileAttrib & 0x10) != 0;
                    String strFileNameOrDirName = objFileNameOrDirName.getFileName();
                    if (directory == true) {
                        // The . and .. entries are skipped so the tree holds only real subfolders
                        // and cannot loop back to a parent.
                        if (!strFileNameOrDirName.contentEquals(".") && !strFileNameOrDirName.contentEquals("..")) {
                            fillRoot.add(new MyDefaultMutableTreeRootNode(strFileNameOrDirName));
                        }
                    } else {
                        // Every entry without the directory bit appears in the list as a file, by
                        // name only.
                        list.addElement(strFileNameOrDirName);
                    }
                }
            } else {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_READ_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
            }
        } else {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_READ_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
        }
        // reload(fillRoot) tells the JTree that this subtree changed. Expanding a collapsed node
        // afterwards fires dirTreeTreeWillExpand, which reads the same folder again for its
        // subfolders.
        treeModel.reload(fillRoot);
        TreePath treePath = new TreePath(fillRoot.getPath());
        // Focus moves to the tree so the Enter and Delete keys act on the folder that was just
        // selected.
        dirTree.requestFocus();
        dirTree.scrollPathToVisible(treePath);
        dirTree.expandPath(treePath);
        dirTree.setSelectionPath(treePath);
    }

    /**
     * Lighter version of fillModbusFileManager, used on expansion. It replaces only the node's
     * subfolders and ignores file entries, leaving the file list, focus and selection untouched.
     */
    private void fillDirTreeChildrens(String strDirName, MyDefaultMutableTreeRootNode fillRoot) {
        if (!monitoring) {
            return;
        }
        fillRoot.removeAllChildren();
        Status com_status = getFileManagerProvider().getCommunicationSupportProvider().openDir(strDirName);
        if (com_status == Status.OK) {
            ReadResult readStatus = getFileManagerProvider().getCommunicationSupportProvider().readDir();
            if (readStatus.getStatus() == Status.OK) {
                ArrayList<SDCardFileObject> arrFileNameOrDirName = readStatus.getArrFileNameOrDirName();
                for (SDCardFileObject objFileNameOrDirName : arrFileNameOrDirName) {
                    Byte fileAttrib = objFileNameOrDirName.getFileAttrib();
                    // attribute bit 0x10 marks a directory entry
                    boolean directory = (fileAttrib & 0x10) != 0;
                    String strFileNameOrDirName = objFileNameOrDirName.getFileName();
                    if (directory == true) {
                        if (!strFileNameOrDirName.contentEquals(".") && !strFileNameOrDirName.contentEquals("..")) {
                            fillRoot.add(new MyDefaultMutableTreeRootNode(strFileNameOrDirName));
                        }
                    }
                }
            } else {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_READ_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
            }
        } else {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(org.openide.util.NbBundle.getMessage(ModbusFileManagerTopComponent.class, "ERROR_READ_FOLDER_1"), NotifyDescriptor.ERROR_MESSAGE));
        }
        // Only the expanded subtree is reloaded, so nodes elsewhere keep their expansion state.
        treeModel.reload(fillRoot);
    }

    /**
     * Follows the lookup result carried by the event. Any ConnectionProvider present starts
     * monitoring and reloads the root; none left stops monitoring and clears both views.
     */
    @Override
    public final void resultChanged(LookupEvent ev) {
        Lookup.Result<ConnectionProvider> result = (Lookup.Result<ConnectionProvider>) ev.getSource();

        if (result.allInstances().iterator().hasNext()) {
            startMonitoring();
        } else {
            stopMonitoring();
        }
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCloseInfoDialog;
    private javax.swing.JButton btnFileDelete;
    private javax.swing.JButton btnFileDownload;
    private javax.swing.JButton btnFileInfo;
    private javax.swing.JButton btnFileRename;
    private javax.swing.JButton btnFileUpload;
    private javax.swing.JButton btnFolderDelete;
    private javax.swing.JButton btnFolderNew;
    private javax.swing.JButton btnFolderRefresh;
    private javax.swing.JButton btnFolderRename;
    /**
     * Folder tree whose nodes are all MyDefaultMutableTreeRootNode. Its selection decides the
     * device folder for every action.
     */
    private javax.swing.JTree dirTree;
    private javax.swing.JPopupMenu dirTreePopupMenu;
    private javax.swing.JMenuItem fileDeleteMenuItem;
    private javax.swing.JMenuItem fileDownloadMenuItem;
    /**
     * Modal details dialog, filled anew on each request and disposed on close.
     */
    private javax.swing.JDialog fileInfoDialog;
    private javax.swing.JMenuItem fileInfoMenuItem;
    /**
     * Names of the files in the selected folder; its model is list, attached in componentOpened
     * and stopMonitoring.
     */
    private javax.swing.JList<String> fileList;
    private javax.swing.JPopupMenu fileListPopupMenu;
    private javax.swing.JMenuItem fileRenameMenuItem;
    private javax.swing.JMenuItem fileUploadMenuItem;
    private javax.swing.JMenuItem folderDeleteMenuItem;
    private javax.swing.JMenuItem folderNewMenuItem;
    private javax.swing.JMenuItem folderRenameMenuItem;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator3;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JToolBar.Separator jSeparator5;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JToolBar jToolBar1;
    /**
     * Used only to pick the local source file of a send.
     */
    private javax.swing.JFileChooser openFileChooser;
    /**
     * Used only to pick the local target file of a receive.
     */
    private javax.swing.JFileChooser saveFileChooser;
    /**
     * The date, full path and size value labels of the details dialog, set just before it is
     * shown.
     */
    private javax.swing.JLabel stFileDate;
    private javax.swing.JLabel stFileName;
    private javax.swing.JLabel stFileSize;
    // End of variables declaration//GEN-END:variables
}
