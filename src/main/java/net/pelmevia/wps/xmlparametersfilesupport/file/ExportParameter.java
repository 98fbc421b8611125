/*
 * Exports the rows of a parameter tree to a CSV file that the user picks in a save dialog. export
 * sets up the chooser with defaults, reads the chosen separator and quote character, and writes a
 * localized header. Then, for each parameter in the visible list, it rebuilds the shared
 * rowModelList from the group tree, sorts it with sortParameters and writes the first row whose
 * variable name matches. rowModelList is the state both methods share, so it must be filled before
 * each sort. After the file is closed, the user may open it with the desktop's default
 * application.
 */
package net.pelmevia.wps.xmlparametersfilesupport.file;

import au.com.bytecode.opencsv.CSVWriter;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JFileChooser;

import net.pelmevia.wps.opencsv.ui.CSVFileChooserPanel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.ParameterPrintController;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

public class ExportParameter {

    /**
     * Lista de parâmetros selecionados para exportar.
     */
    private final List<ParameterVarmap> listVisibleParameters;
    /**
     * Árvore de grupos de parâmetros.
     */
    private final GroupNodeModel rootParameters;
    /**
     * Lista de linhas de parâmetros dos grupos visíveis da árvore.
     */
    private final List<GroupNodeModel.RowModel> rowModelList = new ArrayList<>();

    /**
     * Order of parameter rows by display name, shared by the export and the parameter table.
     */
    public static final Comparator<GroupNodeModel.RowModel> PARAMETER_ORDER = (t, t1) -> {
        String parameter1 = t.getParameterDisplayName();
        String parameter2 = t1.getParameterDisplayName();

        // The pattern accepts one word character followed by numbers joined by dots, such as
        // P100 or P1.10. The numeric ordering is used only when both names
        // match.
        String regex = "^\\w(\\d+\\.)*\\d+$";
        boolean matches1 = parameter1.matches(regex);
        boolean matches2 = parameter2.matches(regex);
        if (matches1 && matches2) {
            // The leading character decides first, so A5 sorts before P1 whatever the numbers
            // are.
            int compare = Character.compare(parameter1.charAt(0), parameter2.charAt(0));
            if (compare == 0) {
                // Numbers are split on dots after the leading character. P1.10 gives [1, 10]
                // and P1.5 gives [1, 5], so P1.5 sorts before P1.10, where plain string order
                // would put it after.
                BigInteger[] parameterSplit1 = Arrays.asList(parameter1.substring(1).split("\\.")).stream().map(BigInteger::new).toArray(BigInteger[]::new);
                BigInteger[] parameterSplit2 = Arrays.asList(parameter2.substring(1).split("\\.")).stream().map(BigInteger::new).toArray(BigInteger[]::new);

                // The common length is compared first; when it ties, the shorter list sorts
                // first, so P1 comes before P1.2.
                int maxIndex = parameterSplit1.length > parameterSplit2.length ? parameterSplit2.length : parameterSplit1.length;

                int index = 0;
                while (index < maxIndex && compare == 0) {
                    compare = parameterSplit1[index].compareTo(parameterSplit2[index]);
                    index++;
                }
                if (compare == 0) {
                    compare = Integer.compare(parameterSplit1.length, parameterSplit2.length);
                }
            }

            // For P2 against P100 the arrays are [2] and [100], giving a negative result, so
            // P2 comes first.
            return compare;
        } else if (matches1 != matches2) {
            // A matching name always sorts before a non-matching one.
            return matches1 ? -1 : 1;
        } else {
            // If neither name matches, plain case-sensitive string order applies, so
            // uppercase letters sort before lowercase ones.
            return parameter1.compareTo(parameter2);
        }
    };

    /**
     * Construtor da classe {@link ExportParameter}.
     * @param listVisibleParameters lista de parâmetros selecionados para
     * exportar
     * @param rootParameters árvore de grupos de parâmetros
     */
    private ExportParameter(List<ParameterVarmap> listVisibleParameters, GroupNodeModel rootParameters) {
        this.listVisibleParameters = listVisibleParameters;
        this.rootParameters = rootParameters;
    }

    /**
     * Cria instância da classe {@link ExportParameter}.
     * @param listVisibleParameters lista de parâmetros selecionados para
     * exportar
     * @param rootParameters árvore de grupos de parâmetros
     * @return instância da classe {@link ExportParameter}
     */
    public static ExportParameter create(List<ParameterVarmap> listVisibleParameters, GroupNodeModel rootParameters) {
        return new ExportParameter(listVisibleParameters, rootParameters);
    }

    /**
     * Exporta parâmetros selecionados para arquivo externo de formato .CSV.
     * @param isOnline status de conexão (não utilizado)
     */
    public void export(boolean isOnline) {
        CSVFileChooserPanel csvFileChooser = new CSVFileChooserPanel();
        String strExportFileName = "Export.csv";

        csvFileChooser.getFileChooser().setDialogTitle(NbBundle.getMessage(ExportParameter.class, "ExportParameter.csvFileChooser.exportTitle")); // NOI18N

        try {
            // The default file is in the user's home folder, joined with a backslash and resolved
            // to a canonical path. If that resolution throws, an error message is shown and the
            // export stops before any dialog opens.
            File f = new File(new File(System.getProperty("user.home"), strExportFileName).getCanonicalPath());
            csvFileChooser.getFileChooser().setSelectedFile(f);
        } catch (IOException ex) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(ExportParameter.class, "ERROR_EXPORT_VARIABLES_1"), NotifyDescriptor.Message.ERROR_MESSAGE));
            return;
        }
        // Semicolon and double quote are preselected, and the no-quote option is disabled in this
        // dialog.
        csvFileChooser.getBtnComma1().setSelected(false);
        csvFileChooser.getBtnSemiColon1().setSelected(true);
        csvFileChooser.getBtnDoubleQuote1().setSelected(true);
        csvFileChooser.getBtnNoQuote1().setSelected(false);
        csvFileChooser.getBtnNoQuote1().setEnabled(false);

        // Any result other than approve, such as cancel, ends the method without writing anything.
        int returnVal = csvFileChooser.getFileChooser().showSaveDialog(WindowManager.getDefault().getMainWindow());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selectedFile = csvFileChooser.getFileChooser().getSelectedFile();

            String strSavePathFileName = selectedFile.getPath();
            // Any state other than comma selected gives a semicolon, so the separator is always
            // one of these two characters.
            char separator = (csvFileChooser.getBtnComma1().isSelected()) ? ',' : ';';
            // '\0' is opencsv's no-quote character, so fields are written unquoted when double
            // quote is not selected.
            char quotechar = (csvFileChooser.getBtnDoubleQuote1().isSelected()) ? '\"' : '\0';

            // The chooser's current file filter decides whether the chosen file is acceptable. A
            // rejected file shows an error and nothing is written.
            if (!csvFileChooser.getFileChooser().accept(selectedFile)) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(ExportParameter.class, "ERROR_EXPORT_VARIABLES_2"), NotifyDescriptor.Message.ERROR_MESSAGE));
                return;
            }

            ArrayList<String> strList = new ArrayList<>();

            try (OutputStream outputStream = new FileOutputStream(strSavePathFileName);
                    // Text is encoded as ISO-8859-1, so the writer replaces characters outside Latin-1
                    // instead of writing them as themselves.
                    Writer outputWriter = new OutputStreamWriter(outputStream, Charset.forName("ISO-8859-1"))) {
                CSVWriter csvWriter = new CSVWriter(outputWriter, separator, quotechar);

                // The eleven header labels come from ParameterPrintController's bundle and line
                // up, in order, with the eleven columns built in sortParameters.
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Id"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Name"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Type"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Unit"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Min"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Max"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Default"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Digits"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Value"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "ReadOnly"));
                strList.add(NbBundle.getMessage(ParameterPrintController.class, "Compare"));

                String[] varLine = strList.toArray(new String[strList.size()]);

                csvWriter.writeNext(varLine);

                // Output rows follow the order of listVisibleParameters, not the sorted order. A
                // parameter with no row whose variable name matches produces no line.
                listVisibleParameters.forEach(new Consumer<ParameterVarmap>() {

                    /**
                     * Percorre a árvore de grupos de parâmetros e grava no
                     * arquivo externo a linha correspondente ao parâmetro
                     * selecionado.
                     * @param visibleParam parâmetro selecionado para exportar
                     */
                    @Override
                    public void accept(ParameterVarmap visibleParam) {
                        // The list is emptied and refilled from the whole tree on every call,
                        // because sortParameters works on this field and the previous pass left it
                        // filled.
                        rowModelList.clear();
                        printChildren(rootParameters);

                        // readIds is local to one call and only ever receives this parameter's id,
                        // so at most one matching row is written per visible parameter. When
                        // several rows share the name, the one that sorts first is written.
                        // Entries repeated in listVisibleParameters are written again.
                        List<String> readIds = new ArrayList<>();
                        for (Object line : sortParameters().toArray()) {
                            String[] newLine = (String[]) line;

                            // Column 1 holds the variable name, as built in sortParameters.
                            if (Objects.equals(visibleParam.getVariableName(), newLine[1])) {
                                if (!readIds.contains(visibleParam.getParameterId())) {
                                    csvWriter.writeNext(newLine);
                                    readIds.add(visibleParam.getParameterId());
                                }

                            }
                        }
                    }

                    /**
                     * Percorre a árvore de grupos de parâmetros se o grupo do
                     * parâmetro não for oculto para o usuário.
                     * @param node um grupo de parâmetros da árvore de grupos de
                     * parâmetros
                     */
                    private void printChildren(GroupNodeModel node) {
                        // The node's own rows are always added, including the root's. Descendants
                        // are visited depth first, and a hidden group is skipped together with its
                        // whole subtree, even if some of its children are visible.
                        Object[] lines = node.getTable().toArray();
                        for (Object line : lines) {
                            rowModelList.add((GroupNodeModel.RowModel) line);
                        }
                        List<GroupNodeModel> nodeList = node.getChildren();
                        nodeList.stream().forEach((node2) -> {
                            if (node2.isUserVisible()) {
                                printChildren(node2);
                            }
                        });
                    }
                });
                // Closing the CSV writer flushes what it buffered, so the file is complete before
                // the user is asked whether to open it.
                csvWriter.close();
                outputWriter.close();

                NotifyDescriptor.Confirmation question
                        = new NotifyDescriptor.Confirmation(NbBundle.getMessage(ExportParameter.class, "INFO_EXPORT_VARIABLES_1"),
                                NbBundle.getMessage(ExportParameter.class, "INFO_EXPORT_VARIABLES_2"),
                                NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.QUESTION_MESSAGE);

                // Only a yes answer opens the file. Platforms without the open action skip it
                // without a message, and an IOException from opening shows the same error as a
                // failed write.
                if (DialogDisplayer.getDefault().notify(question) == NotifyDescriptor.YES_OPTION) {
                    try {
                        Desktop desktop = Desktop.getDesktop();
                        if (desktop.isSupported(Desktop.Action.OPEN)) {
                            desktop.open(new File(selectedFile.getPath()));
                        }
                    } catch (IOException ex) {
                        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(ExportParameter.class, "ERROR_EXPORT_VARIABLES_1"), NotifyDescriptor.Message.ERROR_MESSAGE));
                    }
                }
            } catch (IOException ex) {
                // Any IOException while creating or writing the file ends up here and shows the
                // generic export error.
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(ExportParameter.class, "ERROR_EXPORT_VARIABLES_1"), NotifyDescriptor.Message.ERROR_MESSAGE));
            }
        }
    }

    /**
     * Ordena a lista de parâmetros considerando as comparações tipo numéricas,
     * alfanuméricas, caracteres maiúsculos e minúsculos e números.
     * @return linhas dos parâmetros ordenados
     */
    public List<String[]> sortParameters() {
        List<String[]> lines = new ArrayList<>();

        // rowModelList is sorted in place, so the field's order changes for every later reader.
        // The returned list holds new arrays in that sorted order.
        Collections.sort(rowModelList, PARAMETER_ORDER);

        rowModelList.forEach(rowModel -> {
            ArrayList<String> strListData = new ArrayList<>();
            strListData.add(rowModel.getParameterDisplayName());
            strListData.add(rowModel.getVariableName());
            strListData.add(rowModel.getDatatype());
            strListData.add(rowModel.getUnit());
            strListData.add(rowModel.getMinimum());
            strListData.add(rowModel.getMaximum());
            strListData.add(rowModel.getDefaultSettings());
            strListData.add(String.valueOf(rowModel.getDecimalDigits()));
            strListData.add(rowModel.getUser());
            // Read-only rows are marked X, and other rows leave the cell empty.
            strListData.add(rowModel.isReadOnly() ? "X" : "");
            // Compare is marked X when the user value differs from the default. Objects.equals
            // treats two nulls as equal, so a row missing both values gets an empty cell.
            strListData.add(Objects.equals(rowModel.getUser(), rowModel.getDefaultSettings()) ? "" : "X");

            lines.add(strListData.toArray(new String[strListData.size()]));
        });
        return lines;
    }
}
