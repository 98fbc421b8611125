/*
 * Exports the selected resource as two zip archives, one with parameter values and one with the
 * application binaries. If the resource is not compiled, it first offers to build everything. It
 * then shows the CreateSapFilesController panel in a dialog whose OK button follows the
 * controller's validity. On OK it takes a CreateSapFilesModel snapshot and writes a tab-separated
 * text file of the visible, writable user parameter values, zips it and deletes the text. It then
 * writes download.xml from the DownloadProvider entries, zips it together with their binary files
 * and deletes it. Every step reports to Log.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Download;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Provider;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.DownloadProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableLanguage;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersData;
import net.pelmevia.wps.xmlparametersapi.UserParameterProvider;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamGroup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameterGroupRef;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserParameters;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

@ActionID(category = "Tools", id = "net.pelmevia.wps.wpsutilitiesspecial.CreateSapFilesAction")
@ActionRegistration(displayName = "#CTL_CreateSapFiles")
@ActionReference(path = "Menu/Tools", position = 130)
public final class CreateSapFilesAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        CreateSapFilesController controller = new CreateSapFilesController();
        // The action works on whatever Resource is in the global selection context, and its
        // properties supply the compile status.
        Resource resource = Utilities.actionsGlobalContext().lookup(Resource.class);
        if (resource == null) {
            return;
        }
        ResourceProperties properties = resource.getLookup().lookup(ResourceProperties.class);
        
                
        // Records that the user declined the build, so the export dialog is not shown even if the
        // status check below would pass.
        boolean compileFail = false;
        // When the compile status key does not verify, ask before building. OK resets and shows
        // the log, then runs buildAll.
        if (!properties.verifyKeys(ResourceProperties.STATUS.COMPILE)) {
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(Bundle.DowloadAllAction_nd_edit(), NotifyDescriptor.OK_CANCEL_OPTION);
            if (DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.OK_OPTION) {
                Log.show();
                try {
                    Log.reset();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                CompileResourceProvider compiler = resource.getLookup().lookup(CompileResourceProvider.class);
                compiler.buildAll();
            } else {
                compileFail = true;
            }
        }
       
        // The compile status is checked again after a possible build, so a build that does not
        // leave the resource compiled also skips the dialog.
        if (!compileFail && properties.verifyKeys(ResourceProperties.STATUS.COMPILE)) {
            DialogDescriptor descriptor = new DialogDescriptor(controller.getComponent(), "Create SAP Files");
            // Keeps the dialog's OK button enabled only while the controller reports valid. The
            // controller fires after every output-update check.
            controller.addChangeListener(ce -> descriptor.setValid(controller.isValid()));
            // Loaded after the listener is attached, so a change fired by load already reaches the
            // descriptor.
            controller.load(resource);
            Object result = DialogDisplayer.getDefault().notify(descriptor);
            if (result == DialogDescriptor.OK_OPTION) {
                try {
                    // The snapshot fixes the file names, the folder and the model flag at the
                    // moment OK is pressed.
                    CreateSapFilesModel store = controller.store();
                    
                    Log.show();
                    Log.reset();
                    
                    // Parameter definitions come from the resource's parameter data. The user's
                    // values come from the UserParameterProvider of the main parameter file's
                    // node.
                    ParamParameters parameters = resource.getLookup().lookup(AbstractParametersData.class).getParameters();
                    DataObject dataobject = DataObject.find(resource.getMainParameter());
                    UserParameters userParameters = dataobject.getNodeDelegate().getLookup().lookup(UserParameterProvider.class).getUserParameters();
                       
                    FileObject outputFolder = FileUtil.toFileObject(new File(store.getOutputFolder()));
                    FileObject parFile = FileUtil.createData(outputFolder, store.getParFileName() + ".txt");
                    Log.putTitle("Parameter File");
                    // Opening with append false truncates any earlier file of the same name, so
                    // each export starts a new text file.
                    try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(parFile.getPath(), false), "UTF-8"))) {
                        ArrayList<ParamParameter> parametersGroupsNotHidden = new ArrayList<>();
                        // The walk starts below the first child of the root group. That group's
                        // own hidden state is never checked; only its descendants are filtered.
                        parametersGroupsNotHidden(parametersGroupsNotHidden, parameters.getParamGroup().getParamGroup().get(0), userParameters);
                        
                        // Read-only parameters are never written. Parameters marked as depending
                        // on the model are written only when the current-and-voltage option was
                        // selected.
                        parametersGroupsNotHidden
                        .stream()
                        .filter(pp -> !pp.isReadOnly())
                        .filter(pp -> store.isDependsOnModel() || !pp.isDependsOnModel())
                        .forEach(pp -> {
                            // Only the first user parameter whose reference equals the parameter
                            // id is used. Parameters with no user value produce no line.
                            userParameters.getUserParameter()
                                          .stream()
                                          .filter(up -> up.getParameterRef().equals(pp.getParameterId()))
                                          .findFirst()
                                          .ifPresent(p -> {
                                              try {
                                                  // Builds the line as modbus address, tab, raw value,
                                                  // tab, then "id = scaled value", unit, space and
                                                  // English text. For example, raw 1234 with 2 decimal
                                                  // digits gives "%.2f" of 12.34, which is "12.34".
                                                  // When there is no "en" entry, the variable text's
                                                  // own text is used.
                                                  String line = pp.getModbusAddress() + "\t" +
                                                                p.getUserValue() + "\t" +
                                                                pp.getParameterId() + " = " +
                                                                String.format(Locale.US, "%." + pp.getDecimalDigits() + "f", p.getUserValue().longValue() / Math.pow(10, pp.getDecimalDigits())) +
                                                                pp.getUnit() + " " +
                                                                pp.getVariableText().getVariableLanguage().stream().filter(l -> l.getLanguage().equals("en")).findAny().orElseGet(() -> {
                                                                    VariableLanguage l = new VariableLanguage();
                                                                    l.setText(pp.getVariableText().getText());
                                                                    return l;
                                                                }).getText();
                                                  Log.putString(line);
                                                  writer.write(line);
                                                  // Lines end with CR LF whatever the platform.
                                                  writer.write("\r\n");
                                              } catch (IOException ex) {
                                                  // A failed write is logged and the loop goes on with
                                                  // the next parameter, so the file can be incomplete
                                                  // without stopping the export.
                                                  Log.putErrorString(ex.getMessage());
                                              }
                                          });
                        });
                    }
                    FileObject parZipFile = FileUtil.createData(outputFolder, store.getParFileName() + ".zip");
                    // The text file is zipped into the parameter archive and then deleted, so only
                    // the .zip is left in the output folder.
                    ConfigurationUtil.zipPaths(outputFolder.getPath(), parZipFile.getPath(), new File[]{FileUtil.toFile(parFile)}, null, true);
                    parFile.delete();
                    // The application archive is created first so that its path can be passed as
                    // the zip destination once all its inputs exist.
                    String appPath = FileUtil.createData(outputFolder, store.getAppFileName() + ".zip").getPath();

                    Log.putTitle("Application File");
                    List<DownloadProvider> providers = new ArrayList<>(resource.getLookup().lookupAll(DownloadProvider.class));
                    providers.addAll(Resource.lookupResource(resource.getNodeDelegate(),DownloadProvider.class));
                    // download.xml is a temporary file in the resource work folder, and it is
                    // zipped relative to that folder.
                    FileObject downloadXml = FileUtil.createData(resource.getResourceWorkFolder(), "download.xml");

                    Download d = new Download();
                    List<File> files = new ArrayList<>();
                    // Each provider becomes one Provider entry. A provider with a binary file
                    // records its name and adds the file to the archive list; one without a binary
                    // gets an empty binfile.
                    providers.stream().map((dp) -> {
                        Provider p = new Provider();
                        p.setAddress(dp.getAddress());
                        if (dp.getBinFile()!=null) {
                            p.setBinfile(dp.getBinFile().getNameExt());
                            files.add(FileUtil.toFile(dp.getBinFile()));
                        } else {
                            p.setBinfile("");
                        }
                        p.setPoucallindex(dp.getPouCallIndex());
                        p.setSection(dp.getSection());
                        p.setDownloadorder(dp.getDownloadOrder());
                        p.setCandownload(dp.canDownload());
                        return p;
                    }).forEach((p) -> {
                        d.getProviders().add(p);
                    });
                    // Marshalling errors are only printed. The archive is still built and includes
                    // whatever download.xml contains.
                    try(OutputStream output = downloadXml.getOutputStream()) {
                        JAXBContext jaxbContext = JAXBContext.newInstance(Download.class);
                        Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                        jaxbMarshaller.marshal(d, output);
                    } catch (IOException | JAXBException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    // download.xml goes in after all provider binaries, so the archive holds those
                    // binaries plus the descriptor.
                    files.add(FileUtil.toFile(downloadXml));
                    ConfigurationUtil.zipPaths(resource.getResourceWorkFolder().getPath(), appPath, files.toArray(new File[files.size()]), null, true);
                    downloadXml.delete();
                    
                    Log.putTitle("Output Files");
                    Log.putString("Parameter: " + parZipFile.getPath());
                    Log.putString("Aplication: " + appPath);
                    
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        
    }

    /**
     * Depth-first walk that appends to the list parameters from every group below the given one. A
     * group whose id is in the user's hidden groups is skipped together with its whole subtree,
     * because the continue comes before the recursive call. Within a visible group, a parameter is
     * skipped when its group-parameter id is hidden. A group's own parameters are added before
     * those of its subgroups. A parameter referenced from several visible groups is added once per
     * reference.
     */
    private void parametersGroupsNotHidden(List<ParamParameter> parametersGroupsNotHidden, ParamGroup parameterGroup, UserParameters userParameters) {
        for (ParamGroup pg : parameterGroup.getParamGroup()) {
            if(!(userParameters.getUserHiddenGroup()
               .stream()
               .filter(hg -> pg.getGroupId().equals(hg.getGroupId()))
               .findFirst()
               .isEmpty())){
                continue;
            }
            for (ParamParameterGroupRef paramParameterGroup : pg.getParamParameterGroup()) {
                ParamParameter pp = (ParamParameter) paramParameterGroup.getParameterRef();
                if(!(userParameters.getUserHiddenGroupParameter()
                    .stream()
                    .filter(hgp -> paramParameterGroup.getParameterGroupId().equals(hgp.getGroupParameterId()))
                    .findFirst()
                    .isEmpty())){
                    continue;
                }
                parametersGroupsNotHidden.add(pp);
            }
            parametersGroupsNotHidden(parametersGroupsNotHidden, pg, userParameters);
        }
    }
}
