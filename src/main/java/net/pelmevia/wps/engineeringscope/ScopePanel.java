/*
 * Builds and drives the scope window: a toolbar of recording, zoom and cursor buttons, boxes for
 * sampling rate, horizontal scale and position, readouts for two measuring points, and a split
 * pane with the chart on top and the channel table below. The panel acquires nothing itself; every
 * button, spinner and combo box change becomes a property change event named by one of the PROP_
 * constants, and the owner reacts to it. The owner reports back through updateStatus,
 * updateNumberOfDevice, updateChannelTable and the scaling methods. Each state change runs
 * updateComponents, which derives the started, monitoring and paused flags from status and enables
 * every control from them. The sampling rate lives twice: live in its combo box, and as the
 * samplingRate snapshot used for scale labels and measuring readouts.
 */
package net.pelmevia.wps.engineeringscope;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import net.pelmevia.wps.xmltrendapi.ChannelColor;
import net.pelmevia.wps.xmltrendapi.ui.ColorCellRenderer;

import org.openide.awt.Mnemonics;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Painel principal do Scope.
 */
public final class ScopePanel extends javax.swing.JPanel implements ActionListener, ChangeListener,
        ItemListener {

    /**
     * Sinaliza que deve ser editado o device.
     */
    public static final String PROP_EDIT_DEVICE = "editDevice";

    /**
     * Sinaliza que deve ser adicionado um novo device.
     */
    public static final String PROP_ADD_DEVICE = "addDevice";

    /**
     * Sinaliza que deve ser removido um novo device.
     */
    public static final String PROP_REMOVE_DEVICE = "removeDevice";

    /**
     * Sinaliza que deve iniciar o monitoramento.
     */
    public static final String PROP_START = "start";

    /**
     * Sinaliza que dever ser parado o monitoramento.
     */
    public static final String PROP_STOP = "stop";

    /**
     * Sinaliza que deve ser continuado o monitoramento.
     */
    public static final String PROP_RESUME = "resume";

    /**
     * Sinaliza que deve ser pausado o monitoramento.
     */
    public static final String PROP_PAUSE = "pause";

    /**
     * Sinaliza que deve ser apagado os dados existentes.
     */
    public static final String PROP_ERASE_ALL = "eraseAll";

    /**
     * Sinaliza que deve ser feito o zoom nos medidores com base no t√≠tulo.
     */
    public static final String PROP_ZOOM_FIT = "fitRange";

    /**
     * Sinaliza que deve ser feito o zoom automatico nos medidores.
     */
    public static final String PROP_ZOOM_AUTO = "fitAuto";

    /**
     * Sinaliza que deve ser feito o zoom nos medidores.
     */
    public static final String PROP_ZOOM_IN = "zoomIn";

    /**
     * Sinaliza que deve ser feito o dezoom nos medidores.
     */
    public static final String PROP_ZOOM_OUT = "zoomOut";

    /**
     * Sinaliza que deve ser importado o arquivo.
     */
    public static final String PROP_IMPORT = "import";

    /**
     * Sinaliza que deve ser exportado o arquivo.
     */
    public static final String PROP_EXPORT = "export";

    /**
     * Sinaliza que deve ser ativado o cursor de medi√ß√£o simples.
     */
    public static final String PROP_CHART_MEASUREMENT = "chartMeasurement";

    /**
     * Sinaliza que deve ser ativado o cursor de medi√ß√£o dudla.
     */
    public static final String PROP_CHART_MEASUREMENT_DUAL = "chartMeasurementDual";

    /**
     * Sinaliza que a escala horizontal do gr√°fico foi alterada.
     */
    public static final String PROP_HORIZONTAL_SCALE = "horizontalScale";

    /**
     * Sinaliza que a posi√ß√£o horizontal do gr√°fico foi alterada.
     */
    public static final String PROP_HORIZONTAL_POSITION = "horizontalPosition";

    /**
     * Sinaliza que a taxa de amostragem do gr√°fico foi alterada.
     */
    public static final String PROP_SAMPLING_RATE = "samplingRate";

    /**
     * Sinaliza que a taxa de amostragem do gr√°fico foi alterada.
     */
    public static final String PROP_SAMPLING_RATE_AFTER_START = "samplingRateAfterStart";

    /**
     * A escala de tempo dispon√≠vel.
     */
    private final Map<String, Double> timeScale;

    /**
     * O limite de dispositivos monitorados.
     */
    private final int deviceLimit;

    /**
     * Se o monitoramento foi iniciado.
     */
    private boolean started;

    /**
     * Se o monitoramento est√° pausado.
     */
    private boolean paused;

    /**
     * Se o monitoramento est√° em monitoramento.
     */
    private boolean monitoring;

    /**
     * O n√∫mero de dispositivos monitorados.
     */
    private int numberOfDevices;

    /**
     * @see ScopeStatus
     */
    private ScopeStatus status;

    /**
     * Painel que armazena os gr√°ficos.
     */
    private final ScopeChartPanel scopeChartPanel;

    /**
     * Atributo que guarda a taxa de amostragem em ms.
     */
    private int samplingRate;

    /**
     * Atributo que guarda a taxa de amostragem em ms.
     */
    private int samplingRateNew;
    /**
     * The field has the same name as the Swing class, and the Java rules for names apply: in
     * expressions such as JSplitPane.setDividerLocation the name means this field, while in new
     * JSplitPane() it means the class. Renaming either one changes which of the two each use
     * refers to.
     */
    private JSplitPane JSplitPane;
    private JButton btnAddDevice;
    private JButton btnEditDevice;
    private JButton btnErase;
    private JButton btnExport;
    private JButton btnFitAuto;
    private JButton btnFitRange;
    private JButton btnForward;
    private JButton btnImport;
    /**
     * The two cursor toggles are kept mutually exclusive by actionPerformed: selecting one clears
     * the other, though both may be off at once. disableMeasuremenCursos relies on this and clears
     * only the first one it finds selected.
     */
    private JToggleButton btnMeasuring;
    private JToggleButton btnMeasuringDual;
    private JButton btnPause;
    private JButton btnRemoveDevice;
    private JButton btnStart;
    private JButton btnStop;
    private JButton btnZoomIn;
    private JButton btnZoomOut;
    /**
     * Its items are the labels built by addScalingOptions. Each label is also a key into
     * timeScale, which turns the current selection into the number sent with
     * PROP_HORIZONTAL_SCALE.
     */
    private JComboBox<String> jComboBoxHorizontalScaling;
    /**
     * Holds the SamplingRate labels. getSamplingRate maps the selected label back to milliseconds,
     * and each new selection fires PROP_SAMPLING_RATE.
     */
    private JComboBox<String> jComboBoxSamplingRate;
    private JLabel jLabelHorizontalMeasuringA;
    private JLabel jLabelHorizontalMeasuringB;
    private JLabel jLabelHorizontalMeasuringDelta;
    private JLabel jLabelHorizontalPosition;
    private JLabel jLabelHorizontalScaling;
    private JLabel jLabelSamplingRate;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JToolBar.Separator jSeparator;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;
    /**
     * Once the constructor replaces its model, it ranges from 0.0 to 20.0 in steps of 0.1. Every
     * change of its value, whether made by the user or by setHorizontalOffset, is forwarded as
     * PROP_HORIZONTAL_POSITION.
     */
    private JSpinner jSpinnerHorizontalPosition;
    /**
     * After prepareTable its model is always a ChannelTableModel. The table helper methods and all
     * three renderers cast to that type without checking.
     */
    private JTable jTableChannels;
    /**
     * The measuring fields are read-only displays. setHorizontalMeasuringPointB parses A and B
     * back from their text to compute the delta, so their text must remain a number in the
     * Locale.ENGLISH form written by the setters.
     */
    private JTextField jTextFieldHorizontalMeasuringA;
    private JTextField jTextFieldHorizontalMeasuringB;
    private JTextField jTextFieldHorizontalMeasuringDelta;
    private JToolBar jToolBar1;
    private JToolBar jToolBar2;
    /**
     * Lower part of the split pane: the channel table fills the centre and the vertical device
     * toolbar runs along its leading edge.
     */
    private JPanel m_trendChannelPanel;

    /**
     * Flags da taxa de amostragem.
     */
    public enum SamplingRate {
        /**
         * Taxa de amostragem de am 1ms.
         */
        MS_1 ("1 ms", 1),
        /**
         * Taxa de amostragem de am 2ms.
         */
        MS_2 ("2 ms", 2),
        /**
         * Taxa de amostragem de am 5ms.
         */
        MS_5 ("5 ms", 5),
        /**
         * Taxa de amostragem de am 10ms.
         */
        MS_10 ("10 ms", 10);

        /**
         * Atributo que guarda a String da taxa de amostragem em ms.
         */
        private final String name;

        /**
         * Atributo que guarda o valor em Integer da taxa de amostragem em ms.
         */
        private final int value;

        /**
         * Construtor.
         *
         * @param name String da taxa de amostragem em ms
         * @param value Valor da taxa de amostragem em ms
         */
        SamplingRate(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Retorna o valor String da taxa de amostragem em ms.
         *
         * @return String da taxa de amostragem em ms
         */
        public String getString() {
            // This label is what the combo box shows and also the key getSamplingRate matches
            // against. Every label must therefore be unique, and changing one changes the lookup.
            return name;
        }

        /**
         * Retorna o valor Integer da taxa de amostragem em ms.
         *
         * @return Valor da taxa de amostragem em ms
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Flags que representam o estado do painel principal.
     */
    public enum ScopeStatus {
        /**
         * Estado inicial do c√≥digo quando ocorre a cria√ß√£o do Scopo. Todos os estados como,
         * monitoring, paused e started iniciam falsos.
         */
        INITIAL,
        /**
         * Estado que indica que um monitoriamento est√° em progesso. Caso n√£o corra nehum erro e o
         * resultado seja o esperado, os estados paused e started tamb√©m somente, por tito monitoring =
         * true, paused = false e started = true.
         */
        MONITORING,
        /**
         * Assim como em MONITORING o monitoramento est√° correndo, mas mudando a variavel paused para
         * true, todas as leituras atualmente feitas ser√£o pausadas da visualiza√ß√£o, sendo continuadas
         * caso o estado mude para MONITORING
         */
        PAUSED,
        /**
         * Nesse estado, todo o monitoramento √© cancelando e finalizado e caso um novo monitoramento
         * seja iniciado, uma nova sess√£o de leitura dos dados ser√° iniciada.
         */
        STOPED
    }

    /**
     * Construtor.
     *
     * @param scopeChartPanel Painel que armazena os gr√°ficos
     * @param channelTableModel Modelo da tabela com os dispositivos
     * @param deviceLimit Limite de dispositivos monitorados
     */
    public ScopePanel(
        ScopeChartPanel scopeChartPanel,
        ChannelTableModel channelTableModel,
        int deviceLimit) {
        // Must come first: it creates every Swing component the following lines configure, and all
        // of those fields are null until it returns.
        initComponents();

        this.scopeChartPanel = scopeChartPanel;
        this.deviceLimit = deviceLimit;
        numberOfDevices = 0;

        // Each button gets its action listener, localized tooltip and icon here. For the device
        // buttons this repeats the tooltip and icon that initComponents already set, and these
        // later values are the ones kept.
        btnImport.addActionListener(this);
        btnImport.setToolTipText(Bundle.ScopePanel_btnImport_toolTipText());
        btnImport.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/import.png")));

        btnExport.addActionListener(this);
        btnExport.setToolTipText(Bundle.ScopePanel_btnExport_toolTipText());
        btnExport.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/export.png")));

        btnAddDevice.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/wpsutilities/resources/add.png")));
        btnAddDevice.setToolTipText(Bundle.ScopePanel_btnAddDevice_toolTipText());
        btnAddDevice.addActionListener(this);

        btnRemoveDevice.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/wpsutilities/resources/remove.png")));
        btnRemoveDevice.setToolTipText(Bundle.ScopePanel_btnRemoveDevice_toolTipText());
        btnRemoveDevice.addActionListener(this);

        btnEditDevice.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/wpsutilities/resources/edit.png")));
        btnEditDevice.setToolTipText(Bundle.ScopePanel_btnEditDevice_toolTipText());
        btnEditDevice.addActionListener(this);

        btnZoomIn.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/zoom-in.png")));
        btnZoomIn.setToolTipText(Bundle.ScopePanel_btnZoomIn_toolTipText());
        btnZoomIn.addActionListener(this);

        btnZoomOut.setToolTipText(Bundle.ScopePanel_btnZoomOut_toolTipText());
        btnZoomOut.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/zoom-out.png")));
        btnZoomOut.addActionListener(this);

        btnFitRange.setToolTipText(Bundle.ScopePanel_btnFitRange_toolTipText());
        btnFitRange.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/fit-range.png")));
        btnFitRange.addActionListener(this);

        btnFitAuto.setToolTipText(Bundle.ScopePanel_btnFitAuto_toolTipText());
        btnFitAuto.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/fit-all.png")));
        btnFitAuto.addActionListener(this);

        btnMeasuring.addActionListener(this);
        btnMeasuring.setToolTipText(Bundle.ScopePanel_btnMeasuring_toolTipText());
        btnMeasuring.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/measuring_single.png")));

        btnMeasuringDual.addActionListener(this);
        btnMeasuringDual.setToolTipText(Bundle.ScopePanel_btnMeasuringDual_toolTipText());
        btnMeasuringDual.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/measuring_dual.png")));

        btnStart.addActionListener(this);
        btnStart.setToolTipText(Bundle.ScopePanel_btnStart_toolTipText());
        btnStart.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/record.png")));

        btnStop.addActionListener(this);
        btnStop.setToolTipText(Bundle.ScopePanel_btnStop_toolTipText());
        btnStop.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/stop.png")));

        btnForward.addActionListener(this);
        btnForward.setToolTipText(Bundle.ScopePanel_btnForward_toolTipText());
        btnForward.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/play.png")));

        btnPause.addActionListener(this);
        btnPause.setToolTipText(Bundle.ScopePanel_btnPause_toolTipText());
        btnPause.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/pause.png")));

        btnErase.addActionListener(this);
        btnErase.setToolTipText(Bundle.ScopePanel_btnErase_toolTipText());
        btnErase.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage(
            "net/pelmevia/wps/engineeringscope/resources/delete.png")));

        // Puts the chart in the upper half of the vertical split pane; initComponents has already
        // placed the channel panel in the lower half.
        JSplitPane.setTopComponent(this.scopeChartPanel);

        // Both combo boxes and the spinner report to this panel, which tells them apart by event
        // source in itemStateChanged and stateChanged.
        jComboBoxHorizontalScaling.addItemListener(this);
        jComboBoxSamplingRate.addItemListener(this);

        jSpinnerHorizontalPosition.addChangeListener(this);
        // Replaces the spinner's default integer model with a double model that starts at 0.0 and
        // ranges from 0.0 to 20.0 in steps of 0.1.
        jSpinnerHorizontalPosition.setModel(new SpinnerNumberModel(0.0, 0.0, 20.0, 0.1));

        // itemStateChanged looks up the selected scaling label in this map. The map is created
        // before prepareComponents starts changing combo box contents, so no item event can reach
        // it before it exists.
        timeScale = new HashMap<>();

        // Must run before prepareComponents and updateComponents, because from here on the table
        // holds the real ChannelTableModel whose row count drives button enablement.
        prepareTable(channelTableModel);

        prepareComponents();

        // status must be set before updateComponents, because a switch on a null enum throws
        // NullPointerException. With INITIAL and an empty channel table, the only controls left
        // enabled are add device (when deviceLimit is above zero), import and the sampling rate.
        status = ScopeStatus.INITIAL;
        updateComponents();

        started = false;
        paused = false;
        monitoring = false;

        // Takes the first snapshot, which is 1 because setupSamplingRate selected "1 ms". Until
        // this line samplingRate is still 0, so the readouts written by prepareComponents show
        // "0.000".
        samplingRate = getSamplingRate();
    }

    /**
     * Metodo respons√°vel por preparar a tabela que lista os canais de comunica√ß√£o.
     *
     * @param channelTableModel Modelo de dados da tabela
     */
    private void prepareTable(ChannelTableModel channelTableModel) {
        // Installs the shared model. JTable picks one of the renderers registered below according
        // to the class the model reports for each column.
        jTableChannels.setModel(channelTableModel);

        // Column selection is left at its default of off, so JTable reports no cell as selected
        // and the renderers below always take their unselected branch.
        jTableChannels.setRowSelectionAllowed(false);

        // The choices offered when a channel colour is edited come from
        // ChannelColor.m_channelColors. ColorCellRenderer paints them inside the drop-down list.
        JComboBox<Color> comboBox = new JComboBox<>(ChannelColor.m_channelColors);

        // One renderer instance serves Object, Integer and Double columns. It greys out read-only
        // cells and turns text red for rows whose status is not OK.
        ScopeTableRenderer scopeTableRenderer = new ScopeTableRenderer();
        jTableChannels.setDefaultRenderer(Object.class, scopeTableRenderer);

        jTableChannels.setDefaultRenderer(Integer.class, scopeTableRenderer);

        jTableChannels.setDefaultRenderer(Double.class, scopeTableRenderer);

        // Boolean columns are drawn as centred check boxes, greyed out when the cell cannot be
        // edited.
        CheckBoxRenderer checkBoxRenderer = new CheckBoxRenderer();
        jTableChannels.setDefaultRenderer(Boolean.class, checkBoxRenderer);

        comboBox.setRenderer(new ColorCellRenderer());
        // The table cell shows a colour as a filled swatch, while the combo box editor below
        // handles changes.
        jTableChannels.setDefaultRenderer(Color.class, new ColorTableCellRenderer());
        jTableChannels.setDefaultEditor(Color.class, new DefaultCellEditor(comboBox));

        // One editor instance serves MAXIMUM, MINIMUM and STATUS. It turns typed text into a
        // Double and accepts a comma as the decimal separator.
        DoubleEditor editor = new DoubleEditor();
        // Column indexes come from the ordinals of ChannelTableModel.Columns, which assumes the
        // enum order matches the model's column order.
        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.MAXIMUM.ordinal()).
                setCellEditor(editor);
        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.MINIMUM.ordinal()).
                setCellEditor(editor);
        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.STATUS.ordinal()).
                setCellEditor(editor);

        // Widths are applied only after the model is in place, because the columns they address
        // belong to that model.
        updateTablePreferredWidth();
    }

    /**
     * Respons√°vel por atualizar as informa√ß√µes exibidas na tabela de canais.
     */
    private void updateTablePreferredWidth() {
        // These are preferred widths only; JTable still stretches or shrinks columns to fill the
        // viewport under its auto-resize mode. The method is called again whenever the channel
        // list is replaced or a channel is removed.
        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.NUMBER.ordinal()).
                setPreferredWidth(50);

        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.VISIBLE.ordinal()).
                setPreferredWidth(50);

        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.AXIS_VISIBLE.ordinal()).
                setPreferredWidth(50);

        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.ADDRESS.ordinal()).
                setPreferredWidth(50);

        // The minimum of 40 keeps the colour swatch visible when the table is narrowed.
        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.COLOR.ordinal()).
                setMinWidth(40);
        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.COLOR.ordinal()).
                setPreferredWidth(40);

        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.STATUS.ordinal()).
                setPreferredWidth(50);

        // VARIABLE gets by far the largest preference, so it takes most of the width when columns
        // are stretched.
        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.VARIABLE.ordinal()).
                setPreferredWidth(400);

        // This second setting for ADDRESS replaces the 50 given above, so the column's preferred
        // width ends at 100.
        jTableChannels.getColumnModel().getColumn(ChannelTableModel.Columns.ADDRESS.ordinal()).
                setPreferredWidth(100);
    }

    /**
     * Metodo respons√°vel por preparar todos os atributos da tela.
     */
    private void prepareComponents() {
        // Drops the placeholder items from initComponents. Horizontal scaling stays empty and
        // disabled until addScalingOptions fills it and updateComponents enables it along with
        // started.
        jComboBoxHorizontalScaling.removeAllItems();
        jComboBoxHorizontalScaling.setEnabled(false);

        // The placeholder items must be gone before setupSamplingRate adds the real labels;
        // otherwise getSamplingRate could meet labels it cannot match.
        jComboBoxSamplingRate.removeAllItems();
        setSamplingRateEnabled(true);

        jTextFieldHorizontalMeasuringA.setEditable(false);
        // Zero readouts; samplingRate is still 0 here, so both fields show "0.000".
        setHorizontalMeasuringPointA(0.0);

        jTextFieldHorizontalMeasuringB.setEditable(false);
        setHorizontalMeasuringPointB(0.0);

        // The delta field is never typed into; only setHorizontalMeasuringPointB writes it.
        jTextFieldHorizontalMeasuringDelta.setEditable(false);
        jSpinnerHorizontalPosition.setEnabled(false);

        // Selecting the default label fires PROP_SAMPLING_RATE through itemStateChanged, but this
        // happens during construction, before the owner has had a chance to register any listener.
        setupSamplingRate();
    }

    /**
     * Metodo respons√°vel por organizar a exibi√ß√£o das taxas de amostragem.
     */
    private void setupSamplingRate() {
        // Enum order gives the list order 1, 2, 5, 10 ms. The first addItem into the empty box
        // already selects "1 ms", so the explicit selection below leaves 1 ms as the default.
        for (SamplingRate enumItem : SamplingRate.values()) {
            jComboBoxSamplingRate.addItem(enumItem.getString());
        }
        jComboBoxSamplingRate.setSelectedItem(SamplingRate.MS_1.getString());
    }

    /**
     * Metodo respons√°vel por habilitar, ou desabilitar, a taxa de amostragem.
     *
     * @param enable Atributo que indica se a taxa de amostragem deve ser habilitada (true) ou
     * desabilitada (false)
     */
    public void setSamplingRateEnabled(boolean enable) {
        // Public so the owner can lock or unlock the box directly; updateComponents overwrites
        // this setting on every state change.
        jComboBoxSamplingRate.setEnabled(enable);
    }

    /**
     * Metodo respons√°vel por atualizar os componentes da tela.
     */
    private void updateComponents() {
        // The three flags are derived only from status and the table row count, never set
        // elsewhere except by the constructor, so every enable rule below depends on this mapping.
        switch (status) {
            case MONITORING:
                // Any active measuring cursor is switched off when acquisition runs, and the
                // measuring buttons below are disabled while monitoring is not paused.
                started = true;
                monitoring = true;
                paused = false;
                disableMeasuremenCursos();
                break;
            case STOPED:
                monitoring = false;
                paused = false;
                // After a stop, started depends on the table: with zero rows, started becomes
                // false, so zooming and export go off and import becomes available again.
                started = jTableChannels.getRowCount() >= 1;
                break;
            case PAUSED:
                // Paused counts as still monitoring, which keeps device editing and the sampling
                // rate locked while paused.
                monitoring = true;
                paused = true;
                started = jTableChannels.getRowCount() >= 1;
                break;
            // Covers INITIAL: all three flags are cleared.
            default:
                paused = false;
                started = false;
                monitoring = false;
                break;
        }

        // Example: PAUSED with three rows gives monitoring true, paused true and started true, so
        // Start is off, Stop and Forward are on, and Pause is off.
        btnStart.setEnabled(!monitoring && jTableChannels.getRowCount() >= 1);
        btnStop.setEnabled(monitoring);
        btnForward.setEnabled(paused);
        btnPause.setEnabled(!paused && monitoring);

        // The limit compares numberOfDevices, which changes only through updateNumberOfDevice, not
        // the table rows. For example, with deviceLimit 4 and numberOfDevices 4, Add is disabled.
        btnAddDevice.setEnabled(!monitoring && numberOfDevices < deviceLimit);
        btnEditDevice.setEnabled(!monitoring && jTableChannels.getRowCount() > 0);
        btnRemoveDevice.setEnabled(!monitoring && jTableChannels.getRowCount() > 0);

        // Chart navigation tools are usable only once data exists, meaning started is true.
        btnZoomIn.setEnabled(started);
        btnZoomOut.setEnabled(started);
        btnFitRange.setEnabled(started);
        btnFitAuto.setEnabled(started);

        // Cursors can be used only when the trace is not moving, that is, when paused or when
        // stopped with data.
        btnMeasuring.setEnabled(started && (paused || !monitoring));
        btnMeasuringDual.setEnabled(started && (paused || !monitoring));

        setHorizontalOffsetEnabled(started);
        setHorizontalScalingEnabled(started);
        // Locked while monitoring after a start, which includes PAUSED. It is free in INITIAL and
        // in STOPED.
        setSamplingRateEnabled(!started || !monitoring);

        // Erasing needs data that is fully stopped: not paused, not monitoring, and started true.
        btnErase.setEnabled(!paused && !monitoring && started);
        // Import is offered only when started is false, meaning INITIAL, or STOPED with an empty
        // table.
        btnImport.setEnabled(!started);
        btnExport.setEnabled(started && (paused || !monitoring));

        // Mouse zooming on the chart follows the same started rule as the zoom buttons.
        scopeChartPanel.getChartPanel().setRangeZoomable(started);
        scopeChartPanel.getChartPanel().setDomainZoomable(started);
    }

    /**
     * Metodo respons√°vel por retornar a taxa de amostragem atual.
     *
     * @return Valor, em Integer, da taxa de amostragem
     */
    public int getCurrentSamplingRate() {
        // Returns the snapshot, not the combo box. A user change in the box is taken into account
        // only after setSamplingRate or cleanScalingOptions refreshes it, so scale labels and
        // readouts keep using the rate of the current session.
        return samplingRate;
    }

    /**
     * Metodo respons√°vel por retornar o valor da taxa de amostragem.
     *
     * @return Taxa de amostragem, em Integer
     */
    public int getSamplingRate() {
        // Reads the combo box live. When nothing is selected, or the label matches no SamplingRate
        // (such as a placeholder "Item 1"), it falls back to 1.
        if (jComboBoxSamplingRate.getSelectedItem() != null) {
            String name = (String) jComboBoxSamplingRate.getSelectedItem();

            for (SamplingRate enumItem : SamplingRate.values()) {
                if (enumItem.getString().equals(name)) {
                    return enumItem.getValue();
                }
            }
        }       
        return 1;
    }

    /**
     * Metodo respons√°vel por definir a taxa de amostragem.
     *
     * @param sampling Taxa de amostragem, em Integer
     */
    public void setSamplingRate(int sampling) {
        // An unknown value, such as 3, matches nothing and leaves both the snapshot and the box
        // unchanged. The snapshot is updated before the selection, so a PROP_SAMPLING_RATE
        // listener triggered by the selection already sees the new current rate.
        for (SamplingRate enumItem : SamplingRate.values()) {
            if (enumItem.getValue() == sampling) {
                samplingRate = enumItem.getValue();
                jComboBoxSamplingRate.setSelectedItem(enumItem.getString());
                break;
            }
        }
    }

    /**
     * Metodo respons√°vel por limpar a lista de dados do scopo.
     */
    public void cleanScalingOptions() {
        // Refreshes the snapshot from the box, so labels added afterwards use the rate the user
        // chose. Old entries in timeScale are not removed; a later label with the same text
        // overwrites its value.
        samplingRate = getSamplingRate();

        // Clearing leaves the selection null, which itemStateChanged ignores, so no
        // PROP_HORIZONTAL_SCALE is fired here.
        jComboBoxHorizontalScaling.removeAllItems();

        updateComponents();
    }

    /**
     * Metodo respons√°vel por adicionar tabela de dados.
     *
     * @param value Atributo recebido para definir qual dado deve ser adicionado
     */
    public void addScalingOptions(double value) {
        // The cast binds to value alone, so the fraction is dropped before multiplying. With value
        // 2.7 and samplingRate 5, the label is 2 * 5 = "10 ms".
        String description = ((int) value * samplingRate) + " ms";
        // The value stored is the unrounded input times 20; with value 2.7 it is 54.0, and that
        // number is what PROP_HORIZONTAL_SCALE carries when the label is selected.
        timeScale.put(description, value * 20);
        // The first item added to the empty box is selected automatically and fires an event. Each
        // call then moves the selection to its own label, so the newest option becomes current. A
        // repeated label adds a second identical item while the map keeps a single entry.
        jComboBoxHorizontalScaling.addItem(description);
        selectHorizontalScaling(description);
    }

    /**
     * Metodo respons√°vel por definir o item selecionado.
     *
     * @param anObject Atributo recebido para defini√ß√£o do item
     */
    public void selectHorizontalScaling(Object anObject) {
        // For this non-editable box, an object not in the list leaves the selection unchanged. An
        // actual change fires PROP_HORIZONTAL_SCALE through itemStateChanged.
        jComboBoxHorizontalScaling.setSelectedItem(anObject);
    }

    /**
     * Metodo respons√°vel informa o valor do deslocamento da associa√ß√£o horizontal.
     *
     * @param value Valor associado ao deslocamento horizontal
     */
    public void setHorizontalOffset(double value) {
        // Setting the value programmatically reaches listeners as PROP_HORIZONTAL_POSITION, just
        // like a user edit. If the new value equals the current one, SpinnerNumberModel fires
        // nothing.
        jSpinnerHorizontalPosition.setValue(value);
    }

    /**
     * Metodo respons√°vel por habilitar o deslocamento horizontal.
     *
     * @param value Atributo que indica se o deslocamento horizontal deve ser habilitado (true), ou
     * desabilitado (false)
     */
    public void setHorizontalOffsetEnabled(boolean value) {
        // updateComponents overwrites this on every state change, using started.
        jSpinnerHorizontalPosition.setEnabled(value);
    }

    /**
     * Metodo respons√°vel por habilitar a escala horizontal.
     *
     * @param value Atributo que indica se a escala horizontal deve ser habilitadas (true), ou
     * desabilitadas (false)
     */
    public void setHorizontalScalingEnabled(boolean value) {
        jComboBoxHorizontalScaling.setEnabled(value);
    }

    /**
     * Metodo respons√°vel por definir o ponto A da medi√ß√£o horizontal.
     *
     * @param value Valor, em ponto flutuante, a ser associado ao ponto A
     */
    public void setHorizontalMeasuringPointA(double value) {
        // The input is scaled by the samplingRate snapshot and shown with three decimals. For
        // example, 250 at 2 ms shows "500.000".
        jTextFieldHorizontalMeasuringA.setText(String.format(Locale.ENGLISH, "%.3f", value * samplingRate));
    }

    /**
     * Metodo respons√°vel por definir o ponto B da medi√ß√£o horizontal.
     *
     * @param value Valor, em ponto flutuante, a ser associado ao ponto B
     */
    public void setHorizontalMeasuringPointB(double value) {
        // Must be called after A has been set for the delta to be current, because the delta is
        // read from the text of A.
        jTextFieldHorizontalMeasuringB.setText(String.format(Locale.ENGLISH, "%.3f", value * samplingRate));

        double delta = 0.0;
        // A zero or negative B leaves the delta at 0 whatever A shows, which is how
        // prepareComponents clears all three fields.
        if (value > 0.0) {
            // Both values come from the three-decimal text, not from the raw inputs. For example,
            // at 2 ms, A = 10 shows "20.000" and B = 15 shows "30.000", giving a delta of "10.000"
            // whichever point is larger.
            delta = Math.abs(Double.valueOf(jTextFieldHorizontalMeasuringA.getText())
                    - Double.valueOf(jTextFieldHorizontalMeasuringB.getText()));
        }
        jTextFieldHorizontalMeasuringDelta.setText(String.format(Locale.ENGLISH, "%.3f", delta));
    }

    /**
     * Metodo respons√°vel por criar a lista de dispositivos atrav√©s dos dados recebidos.
     *
     * @param devices Atributo de dispositivos recebido como base para consulta
     */
    public void updateChannelTable(Map<String, Device> devices) {
        // Rebuilds the rows from the devices' enabled channels, in the iteration order of the
        // map's keys and then of each device's channel list.
        List<Channel> updateChannels = new ArrayList<>();
        List<Channel> currentChannels = ((ChannelTableModel) jTableChannels.getModel()).getChannels();

        for (String address : devices.keySet()) {
            for (Channel newChannel : devices.get(address).getEnabledChannels()) {
                Channel updateChannel = newChannel;
                for (Channel currentChannel : currentChannels) {
                    // Matches by reference, not by equals: a table channel is reused only when it
                    // is the very same object the device returns.
                    if (currentChannel == newChannel) {
                        updateChannel = currentChannel;
                        break;
                    }
                }
                updateChannels.add(updateChannel);
            }
        }

        // The old rows are cleared before the new list is added, so the table ends with exactly
        // the enabled channels. Widths are then applied again.
        removeAllChannelsTable();
        addChannelsTable(updateChannels);
        updateTablePreferredWidth();
    }

    /**
     * Metodo respons√°vel por adicionar os dados recebidos a tabela de dados.
     *
     * @param channels Atributo de onde os dados devem ser recebidos
     */
    private void addChannelsTable(List<Channel> channels) {
        ((ChannelTableModel) jTableChannels.getModel()).addChannels(channels);
    }

    /**
     * Metodo respons√°vel por remover o canal espec√≠fico da tabela de dados.
     *
     * @param channel Atributo relacionado ao canal que deve ser removido
     */
    public void removeChannelTable(Channel channel) {
        ((ChannelTableModel) jTableChannels.getModel()).removeChannel(channel);
        // Widths are applied again after every removal.
        updateTablePreferredWidth();
    }

    /**
     * Metodo respons√°vel por limpar a tabela de dados.
     */
    private void removeAllChannelsTable() {
        ((ChannelTableModel) jTableChannels.getModel()).removeAllChannels();
    }

    /**
     * Metodo respons√°vel por desabilitar os cursos para medi√ß√£o.
     */
    public void disableMeasuremenCursos() {
        // Because the toggles are exclusive, clearing the first selected one is enough. Each clear
        // fires its cursor event; when neither toggle is selected, nothing fires.
        if (isMeasurementSelected()) {
            setMeasurementSelected(false);
        } else if (isMeasurementDualSelected()) {
            setMeasurementDualSelected(false);
        }
    }

    /**
     * Retorna constante que indica se foi feita uma medi√ß√£o, se foi pressionado o bot√£o 'Medir'.
     *
     * @return Boolean que indica se a medi√ß√£o foi selecionada
     */
    public boolean isMeasurementSelected() {
        return btnMeasuring.isSelected();
    }

    /**
     * Retorna constante que indica se foi feita uma medi√ß√£o dupla, se foi pressionado o bot√£o
     * 'Medir duplo'.
     *
     * @return Boolean que indica se a medi√ß√£o dupla foi selecionada
     */
    public boolean isMeasurementDualSelected() {
        return btnMeasuringDual.isSelected();
    }

    /**
     * Metodo respons√°vel por modificar o estado da medi√ß√£o.
     *
     * @param select Atributo relacionado ao estado de sele√ß√£o
     */
    public void setMeasurementSelected(boolean select) {
        // The event fires on every call, even when the selection did not change, because the old
        // and new values false and true always differ. Listeners should read isMeasurementSelected
        // for the actual state.
        btnMeasuring.setSelected(select);
        firePropertyChange(PROP_CHART_MEASUREMENT, false, true);
    }

    /**
     * Metodo respons√°vel por modificar o estado da medi√ß√£o dupla.
     *
     * @param select Atributo relacionado ao estado de sele√ß√£o
     */
    public void setMeasurementDualSelected(boolean select) {
        // Fires PROP_CHART_MEASUREMENT_DUAL on every call, for the same reason as
        // setMeasurementSelected.
        btnMeasuringDual.setSelected(select);
        firePropertyChange(PROP_CHART_MEASUREMENT_DUAL, false, true);
    }

    /**
     * Metodo respons√°vel por atualizar o estado do painel.
     *
     * @param status Atributo relacionado ao estado
     */
    public void updateStatus(ScopeStatus status) {
        // The only place status changes after construction. Controls are recomputed immediately.
        this.status = status;
        updateComponents();
    }

    /**
     * Metodo respons√°vel por retornar a sinaliza√ß√£o de estado.
     *
     * @return Valor constante
     */
    public ScopeStatus getStatus() {
        return status;
    }

    /**
     * Metodo respons√°vel por atualizar o n√∫mero de dispositivos.
     *
     * @param numberOfDevices Atributo relacionado ao n√∫mero de device
     */
    public void updateNumberOfDevice(int numberOfDevices) {
        // Only the owner supplies this count; it decides whether Add device stays enabled.
        this.numberOfDevices = numberOfDevices;
        updateComponents();
    }

    /**
     * Inicializa os componentes da tela.
     */
    private void initComponents() {
        // Creates every component before any of them is configured, because the layout code below
        // refers to all of them.
        JSplitPane = new JSplitPane();
        m_trendChannelPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTableChannels = new JTable();
        jToolBar2 = new JToolBar();
        btnEditDevice = new JButton();
        btnAddDevice = new JButton();
        btnRemoveDevice = new JButton();
        jSeparator = new JToolBar.Separator();
        btnImport = new JButton();
        btnExport = new JButton();
        jToolBar1 = new JToolBar();
        btnStart = new JButton();
        btnStop = new JButton();
        btnForward = new JButton();
        btnPause = new JButton();
        jSeparator1 = new JToolBar.Separator();
        btnErase = new JButton();
        jSeparator2 = new JToolBar.Separator();
        btnZoomIn = new JButton();
        btnZoomOut = new JButton();
        btnFitRange = new JButton();
        btnFitAuto = new JButton();
        btnMeasuring = new JToggleButton();
        btnMeasuringDual = new JToggleButton();
        jPanel1 = new JPanel();
        jPanel4 = new JPanel();
        jLabelSamplingRate = new JLabel();
        jComboBoxSamplingRate = new JComboBox<>();
        jPanel2 = new JPanel();
        jComboBoxHorizontalScaling = new JComboBox<>();
        jLabelHorizontalScaling = new JLabel();
        jLabelHorizontalPosition = new JLabel();
        jSpinnerHorizontalPosition = new JSpinner();
        jPanel3 = new JPanel();
        jLabelHorizontalMeasuringA = new JLabel();
        jTextFieldHorizontalMeasuringA = new JTextField();
        jLabelHorizontalMeasuringB = new JLabel();
        jTextFieldHorizontalMeasuringB = new JTextField();
        jTextFieldHorizontalMeasuringDelta = new JTextField();
        jLabelHorizontalMeasuringDelta = new JLabel();

        // With resizeWeight 1.0, all extra height goes to the top component, which is the chart,
        // while the channel panel keeps its size.
        JSplitPane.setDividerLocation(400);
        JSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        JSplitPane.setResizeWeight(1.0);

        m_trendChannelPanel.setLayout(new BorderLayout());

        // Placeholder model, replaced by the ChannelTableModel in prepareTable.
        jTableChannels.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        jTableChannels.setRowHeight(20);
        jScrollPane1.setViewportView(jTableChannels);

        m_trendChannelPanel.add(jScrollPane1, BorderLayout.CENTER);

        // Device and file buttons stack vertically at the leading edge of the channel panel and
        // cannot be torn off.
        jToolBar2.setFloatable(false);
        jToolBar2.setOrientation(SwingConstants.VERTICAL);
        jToolBar2.setRollover(true);

        btnEditDevice.setIcon(new ImageIcon(
            ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/edit.png"))); // NOI18N
        btnEditDevice.setToolTipText(
            org.openide.util.NbBundle.getMessage(ScopePanel.class,
                "ScopePanel.btnEditDevice.toolTipText")); // NOI18N
        btnEditDevice.setFocusable(false);
        btnEditDevice.setHorizontalTextPosition(SwingConstants.CENTER);
        // Device buttons are held to 22 by 22 pixels, while the other toolbar buttons use 25 by
        // 25.
        btnEditDevice.setMaximumSize(new Dimension(22, 22));
        btnEditDevice.setMinimumSize(new Dimension(22, 22));
        jToolBar2.add(btnEditDevice);

        btnAddDevice.setIcon(new ImageIcon(
            ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/add.png"))); // NOI18N
        btnAddDevice.setToolTipText(
            org.openide.util.NbBundle.getMessage(ScopePanel.class,
                "ScopePanel.btnAddDevice.toolTipText")); // NOI18N
        btnAddDevice.setFocusable(false);
        btnAddDevice.setHorizontalTextPosition(SwingConstants.CENTER);
        btnAddDevice.setMaximumSize(new Dimension(22, 22));
        btnAddDevice.setMinimumSize(new Dimension(22, 22));
        jToolBar2.add(btnAddDevice);

        btnRemoveDevice.setIcon(new ImageIcon(
            ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/remove.png"))); // NOI18N
        btnRemoveDevice.setToolTipText(
            org.openide.util.NbBundle.getMessage(ScopePanel.class,
                "ScopePanel.btnRemoveDevice.toolTipText")); // NOI18N
        btnRemoveDevice.setFocusable(false);
        btnRemoveDevice.setHorizontalTextPosition(SwingConstants.CENTER);
        btnRemoveDevice.setMaximumSize(new Dimension(22, 22));
        btnRemoveDevice.setMinimumSize(new Dimension(22, 22));
        jToolBar2.add(btnRemoveDevice);

        jToolBar2.add(jSeparator);

        btnImport.setFocusable(false);
        btnImport.setHorizontalTextPosition(SwingConstants.CENTER);
        btnImport.setMaximumSize(new Dimension(25, 25));
        btnImport.setMinimumSize(new Dimension(25, 25));
        btnImport.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar2.add(btnImport);

        btnExport.setFocusable(false);
        btnExport.setHorizontalTextPosition(SwingConstants.CENTER);
        btnExport.setMaximumSize(new Dimension(25, 25));
        btnExport.setMinimumSize(new Dimension(25, 25));
        btnExport.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar2.add(btnExport);

        m_trendChannelPanel.add(jToolBar2, java.awt.BorderLayout.LINE_START);

        // In a vertical split the right component is the bottom one, so the channel panel sits
        // below the chart.
        JSplitPane.setRightComponent(m_trendChannelPanel);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        // Start, Stop, Forward, Pause and Erase begin disabled; updateComponents then sets their
        // real state at the end of the constructor.
        btnStart.setEnabled(false);
        btnStart.setFocusable(false);
        btnStart.setHorizontalTextPosition(SwingConstants.CENTER);
        btnStart.setMaximumSize(new Dimension(25, 25));
        btnStart.setMinimumSize(new Dimension(25, 25));
        btnStart.setOpaque(false);
        btnStart.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnStart);

        btnStop.setEnabled(false);
        btnStop.setFocusable(false);
        btnStop.setHorizontalTextPosition(SwingConstants.CENTER);
        btnStop.setMaximumSize(new Dimension(25, 25));
        btnStop.setMinimumSize(new Dimension(25, 25));
        btnStop.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnStop);

        btnForward.setEnabled(false);
        btnForward.setFocusable(false);
        btnForward.setHorizontalTextPosition(SwingConstants.CENTER);
        btnForward.setMaximumSize(new Dimension(25, 25));
        btnForward.setMinimumSize(new Dimension(25, 25));
        btnForward.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnForward);

        btnPause.setEnabled(false);
        btnPause.setFocusable(false);
        btnPause.setHorizontalTextPosition(SwingConstants.CENTER);
        btnPause.setMaximumSize(new Dimension(25, 25));
        btnPause.setMinimumSize(new Dimension(25, 25));
        btnPause.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnPause);

        jToolBar1.add(jSeparator1);

        btnErase.setEnabled(false);
        btnErase.setFocusable(false);
        btnErase.setHorizontalTextPosition(SwingConstants.CENTER);
        btnErase.setMaximumSize(new Dimension(25, 25));
        btnErase.setMinimumSize(new Dimension(25, 25));
        btnErase.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnErase);

        jToolBar1.add(jSeparator2);

        btnZoomIn.setFocusable(false);
        btnZoomIn.setHorizontalTextPosition(SwingConstants.CENTER);
        btnZoomIn.setMaximumSize(new Dimension(25, 25));
        btnZoomIn.setMinimumSize(new Dimension(25, 25));
        btnZoomIn.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnZoomIn);

        btnZoomOut.setFocusable(false);
        btnZoomOut.setHorizontalTextPosition(SwingConstants.CENTER);
        btnZoomOut.setMaximumSize(new Dimension(25, 25));
        btnZoomOut.setMinimumSize(new Dimension(25, 25));
        btnZoomOut.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnZoomOut);

        btnFitRange.setFocusable(false);
        btnFitRange.setHorizontalTextPosition(SwingConstants.CENTER);
        btnFitRange.setMaximumSize(new Dimension(25, 25));
        btnFitRange.setMinimumSize(new Dimension(25, 25));
        btnFitRange.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnFitRange);

        btnFitAuto.setFocusable(false);
        btnFitAuto.setHorizontalTextPosition(SwingConstants.CENTER);
        btnFitAuto.setMaximumSize(new Dimension(25, 25));
        btnFitAuto.setMinimumSize(new Dimension(25, 25));
        btnFitAuto.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnFitAuto);

        btnMeasuring.setFocusable(false);
        btnMeasuring.setHorizontalTextPosition(SwingConstants.CENTER);
        btnMeasuring.setMaximumSize(new Dimension(25, 25));
        btnMeasuring.setMinimumSize(new Dimension(25, 25));
        btnMeasuring.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnMeasuring);

        btnMeasuringDual.setFocusable(false);
        btnMeasuringDual.setHorizontalTextPosition(SwingConstants.CENTER);
        btnMeasuringDual.setMaximumSize(new Dimension(25, 25));
        btnMeasuringDual.setMinimumSize(new Dimension(25, 25));
        btnMeasuringDual.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(btnMeasuringDual);

        // Sampling rate group, titled from the resource bundle. Mnemonics.setLocalizedText also
        // processes any mnemonic marker in the label text.
        jPanel4.setBorder(BorderFactory.createTitledBorder(org.openide.util.NbBundle.
            getMessage(ScopePanel.class, "ScopePanel.jPanel4.border.title"))); // NOI18N

        jLabelSamplingRate.setHorizontalAlignment(
            SwingConstants.CENTER);
        org.openide.awt.Mnemonics.setLocalizedText(jLabelSamplingRate, org.openide.util.NbBundle.
            getMessage(ScopePanel.class, "ScopePanel.jLabelSamplingRate.text")); // NOI18N

        // Placeholder items, replaced with the SamplingRate labels in prepareComponents.
        jComboBoxSamplingRate.setModel(new DefaultComboBoxModel<>(new String[] {"Item 1",
            "Item 2", "Item 3", "Item 4"}));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Label fixed at 54 pixels, combo box preferring 100 pixels and able to grow.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING).
                addGroup(jPanel4Layout.createSequentialGroup().
                    addContainerGap().
                    addComponent(jLabelSamplingRate, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jComboBoxSamplingRate, 0, 100, Short.MAX_VALUE).
                    addContainerGap()));
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING).
                addGroup(jPanel4Layout.createSequentialGroup().
                    addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE).
                        addComponent(jLabelSamplingRate).
                        addComponent(jComboBoxSamplingRate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                    addGap(0, 6, Short.MAX_VALUE)));

        // jPanel1 only wraps the sampling group with a 3 pixel leading gap.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING).
                addGroup(jPanel1Layout.createSequentialGroup().
                    addGap(3, 3, 3).
                    addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                    addContainerGap()));
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING).
                addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));

        jPanel2.setBorder(BorderFactory.createTitledBorder(
            org.openide.util.NbBundle.
                getMessage(ScopePanel.class, "ScopePanel.jPanel2.border.title"))); // NOI18N

        // Placeholder items, removed by prepareComponents before any scaling label is added.
        jComboBoxHorizontalScaling.setModel(new DefaultComboBoxModel<>(new String[] {"Item 1",
            "Item 2", "Item 3", "Item 4"}));

        jLabelHorizontalScaling.setHorizontalAlignment(SwingConstants.RIGHT);
        org.openide.awt.Mnemonics.setLocalizedText(jLabelHorizontalScaling, org.openide.util.
            NbBundle.getMessage(ScopePanel.class, "ScopePanel.jLabelHorizontalScaling.text")); // NOI18N

        jLabelHorizontalPosition.setHorizontalAlignment(SwingConstants.RIGHT);
        org.openide.awt.Mnemonics.setLocalizedText(jLabelHorizontalPosition, org.openide.util.
            NbBundle.getMessage(ScopePanel.class, "ScopePanel.jLabelHorizontalPosition.text")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Scale label 60 pixels, scale box 75, position label 54, and a spinner preferring 75
        // pixels that can grow.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING).
                addGroup(jPanel2Layout.createSequentialGroup().
                    addComponent(jLabelHorizontalScaling, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jComboBoxHorizontalScaling, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jLabelHorizontalPosition, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jSpinnerHorizontalPosition, -1, 75, Short.MAX_VALUE).
                    addContainerGap()));
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING).
                addGroup(jPanel2Layout.createSequentialGroup().
                    addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE).
                        addComponent(jLabelHorizontalScaling).
                        addComponent(jComboBoxHorizontalScaling, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                        addComponent(jLabelHorizontalPosition).
                        addComponent(jSpinnerHorizontalPosition, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                    addGap(0, 0, Short.MAX_VALUE)));

        jPanel3.setBorder(BorderFactory.createTitledBorder(
            org.openide.util.NbBundle.getMessage(ScopePanel.class, "ScopePanel.jPanel3.border.title"))); // NOI18N

        jLabelHorizontalMeasuringA.setHorizontalAlignment(SwingConstants.RIGHT);
        org.openide.awt.Mnemonics.setLocalizedText(jLabelHorizontalMeasuringA, org.openide.
            util.NbBundle.getMessage(ScopePanel.class, "ScopePanel.jLabelHorizontalMeasuringA.text")); // NOI18N

        // The bundle text is temporary; prepareComponents overwrites it with "0.000".
        jTextFieldHorizontalMeasuringA.setText(
            org.openide.util.NbBundle.
                getMessage(ScopePanel.class, "ScopePanel.jTextFieldHorizontalMeasuringA.text")); // NOI18N
        // Each measuring field passes its action event to the matching private handler below.
        jTextFieldHorizontalMeasuringA.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextFieldHorizontalMeasuringAActionPerformed(evt);
            }
        });

        jLabelHorizontalMeasuringB.setHorizontalAlignment(SwingConstants.RIGHT);
        org.openide.awt.Mnemonics.setLocalizedText(jLabelHorizontalMeasuringB, org.openide.
            util.NbBundle.getMessage(ScopePanel.class, "ScopePanel.jLabelHorizontalMeasuringB.text")); // NOI18N

        jTextFieldHorizontalMeasuringB.setText(
            org.openide.util.NbBundle.
                getMessage(ScopePanel.class, "ScopePanel.jTextFieldHorizontalMeasuringB.text")); // NOI18N
        jTextFieldHorizontalMeasuringB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextFieldHorizontalMeasuringBActionPerformed(evt);
            }
        });

        jTextFieldHorizontalMeasuringDelta.setText(
            org.openide.util.NbBundle.getMessage(ScopePanel.class, "ScopePanel.jTextFieldHorizontalMeasuringDelta.text")); // NOI18N
        jTextFieldHorizontalMeasuringDelta.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextFieldHorizontalMeasuringDeltaActionPerformed(evt);
            }
        });

        // Style 0 is Font.PLAIN, at size 11.
        jLabelHorizontalMeasuringDelta.setFont(new Font("Arial", 0, 11));        // NOI18N
        jLabelHorizontalMeasuringDelta.setHorizontalAlignment(SwingConstants.RIGHT);
        org.openide.awt.Mnemonics.setLocalizedText(jLabelHorizontalMeasuringDelta, org.openide.
            util.NbBundle.getMessage(ScopePanel.class, "ScopePanel.jLabelHorizontalMeasuringDelta.text")); // NOI18N

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Three label and field pairs in one row: labels 19 pixels wide, fields 75 pixels wide.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING).
                addGroup(jPanel3Layout.createSequentialGroup().
                    addComponent(jLabelHorizontalMeasuringA, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jTextFieldHorizontalMeasuringA, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jLabelHorizontalMeasuringB, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jTextFieldHorizontalMeasuringB, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jLabelHorizontalMeasuringDelta, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(jTextFieldHorizontalMeasuringDelta, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE).
                    addGap(0, 3, Short.MAX_VALUE)));
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING).
                addGroup(jPanel3Layout.createSequentialGroup().
                    addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING).
                        addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE).
                            addComponent(jLabelHorizontalMeasuringDelta).
                            addComponent(jTextFieldHorizontalMeasuringDelta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                        addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE).
                            addComponent(jTextFieldHorizontalMeasuringA, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                            addComponent(jLabelHorizontalMeasuringA).
                            addComponent(jLabelHorizontalMeasuringB).
                            addComponent(jTextFieldHorizontalMeasuringB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).
                    addGap(0, 0, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Top row: main toolbar fixed at 333 pixels, a flexible gap of at least 107, then the
        // scaling, measuring and sampling groups. The split pane spans the full width below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING).
                addGroup(layout.createSequentialGroup().
                    addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE).
                    addPreferredGap(ComponentPlacement.RELATED, 107, Short.MAX_VALUE).
                    addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                    addGap(4, 4, 4).
                    addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).
                    addGap(0, 0, 0).
                    addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).
                addComponent(JSplitPane));
        // The toolbar sits 12 pixels down, level with the titled groups beside it. The split pane
        // prefers 429 pixels and takes all remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING).
                addGroup(layout.createSequentialGroup().
                    addGroup(layout.createParallelGroup(Alignment.LEADING).
                        addGroup(layout.createParallelGroup(Alignment.LEADING, false).
                            addComponent(jPanel2, -1, -1, Short.MAX_VALUE).
                            addComponent(jPanel3, -1, -1, Short.MAX_VALUE).
                            addComponent(jPanel1, -1, -1, Short.MAX_VALUE)).
                        addGroup(layout.createSequentialGroup().
                            addGap(12, 12, 12).
                            addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))).
                    addPreferredGap(ComponentPlacement.RELATED).
                    addComponent(JSplitPane, -1, 429, Short.MAX_VALUE).
                    addGap(0, 0, 0)));
    }

    /**
     * Evento de acionamento no campo de medi√ß√£o quando clicar.
     *
     * @param evt Atributo relacionado ao clique
     */
    private void jTextFieldHorizontalMeasuringAActionPerformed(
        ActionEvent evt) {
        // TODO adicionar a l√≥gica necess√°ria para altera√ß√£o no momento do clique
    }

    /**
     * Evento de acionamento no campo de medi√ß√£o quando clicar.
     *
     * @param evt Atributo relacionado ao clique
     */
    private void jTextFieldHorizontalMeasuringBActionPerformed(
        ActionEvent evt) {
        // TODO adicionar a l√≥gica necess√°ria para altera√ß√£o no momento do clique
    }

    /**
     * Evento de acionamento no campo de medi√ß√£o ao acionar o campo Delta.
     *
     * @param evt Atributo relacionado ao clique
     */
    private void jTextFieldHorizontalMeasuringDeltaActionPerformed(
        ActionEvent evt) {
        // TODO adicionar a l√≥gica necess√°ria para altera√ß√£o no momento do clique
    }

    /**
     * Metodo respons√°vel por organizar as a√ß√µes que ocorrer√£o ao clicar em algum bot√£o.
     *
     * @param e Atributo relacionado ao objeto que chamou o evento
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Buttons are told apart by identity with the event source; each one maps to exactly one
        // PROP_ event.
        if (e.getSource() == btnStart) {
            btnStart.setEnabled(false);
            btnStop.setEnabled(true);
            btnPause.setEnabled(true);
            btnForward.setEnabled(false);
            // The false/true pair always differs, so the event fires on every click.
            firePropertyChange(PROP_START, false, true);
        } else if (e.getSource() == btnStop) {
            btnStart.setEnabled(true);
            btnStop.setEnabled(false);
            btnPause.setEnabled(false);
            btnForward.setEnabled(false);
            firePropertyChange(PROP_STOP, false, true);
        } else if (e.getSource() == btnPause) {
            btnPause.setEnabled(false);
            btnForward.setEnabled(true);
            firePropertyChange(PROP_PAUSE, false, true);
        } else if (e.getSource() == btnForward) {
            btnPause.setEnabled(true);
            btnForward.setEnabled(false);
            firePropertyChange(PROP_RESUME, false, true);
        } else if (e.getSource() == btnErase) {
            firePropertyChange(PROP_ERASE_ALL, false, true);
        } else if (e.getSource() == btnImport) {
            firePropertyChange(PROP_IMPORT, false, true);
        } else if (e.getSource() == btnExport) {
            firePropertyChange(PROP_EXPORT, false, true);
        } else if (e.getSource() == btnZoomIn) {
            firePropertyChange(PROP_ZOOM_IN, false, true);
        } else if (e.getSource() == btnZoomOut) {
            firePropertyChange(PROP_ZOOM_OUT, false, true);
        } else if (e.getSource() == btnFitRange) {
            firePropertyChange(PROP_ZOOM_FIT, false, true);
        } else if (e.getSource() == btnFitAuto) {
            firePropertyChange(PROP_ZOOM_AUTO, false, true);
        } else if (e.getSource() == btnAddDevice) {
            firePropertyChange(PROP_ADD_DEVICE, false, true);
        } else if (e.getSource() == btnEditDevice) {
            firePropertyChange(PROP_EDIT_DEVICE, false, true);
        } else if (e.getSource() == btnRemoveDevice) {
            firePropertyChange(PROP_REMOVE_DEVICE, false, true);
        } else if (e.getSource() == btnMeasuring) {
            if (btnMeasuring.isSelected()) {
                // Selecting single clears dual, since isMeasurementSelected is true here.
                // Deselecting single leaves dual untouched.
                btnMeasuringDual.setSelected(!isMeasurementSelected());
            }
            firePropertyChange(PROP_CHART_MEASUREMENT, false, true);

        } else if (e.getSource() == btnMeasuringDual) {
            if (btnMeasuringDual.isSelected()) {
                // Selecting dual clears single in the same way; deselecting dual changes nothing
                // else.
                btnMeasuring.setSelected(!isMeasurementDualSelected());
            }
            firePropertyChange(PROP_CHART_MEASUREMENT_DUAL, false, true);
        }

        // The enable states set in the branches are recomputed here from status. The buttons
        // therefore end up showing whatever status a listener set through updateStatus while
        // handling the fired event.
        updateComponents();
    }

    /**
     * Evento de alterar o estado do componentes, quando ocorrido alguma mudan√ßa de valor em algum
     * spinner.
     *
     * @param e Atributo relacionado ao objeto que chamou o evento
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == jSpinnerHorizontalPosition) {
            // The old value is null, so the event always fires; the new value is the spinner's
            // Double.
            firePropertyChange(PROP_HORIZONTAL_POSITION, null, jSpinnerHorizontalPosition.getValue());
        }
    }

    /**
     * Metodo que define as modifica√ß√µes que podem ser feitas nos comboboxs.
     *
     * @param e Objeto que chamou o evento
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == jComboBoxHorizontalScaling) {
            if (jComboBoxHorizontalScaling.getSelectedItem() != null && (e.getStateChange() == ItemEvent.SELECTED)) {
                // Only SELECTED events count, so a change fires the mapped time scale once.
                firePropertyChange(PROP_HORIZONTAL_SCALE, null, timeScale.get((String) jComboBoxHorizontalScaling.getSelectedItem()));
            }
        } else if (e.getSource() == jComboBoxSamplingRate) {
            // Only SELECTED events count, so the DESELECTED half of a change does not fire a
            // second event. The value comes from the live box, not from the snapshot.
            if (jComboBoxSamplingRate.getSelectedItem() != null && (e.getStateChange() == ItemEvent.SELECTED)) {
                firePropertyChange(PROP_SAMPLING_RATE, null, getSamplingRate());
            }
        }
    }

    /**
     * Classe respons√°vel pela formata√ß√£o de campos com tipo Double.
     */
    public final class DoubleEditor extends DefaultCellEditor {

        /**
         * Metodo respons√°vel por definir o padr√£o do campo quando selecionado.
         */
        public DoubleEditor() {
            // A DefaultCellEditor built on a JTextField starts editing on a double click.
            super(new JTextField());

            JTextField ftf = ((JTextField) getComponent());
            // The text is replaced with the cell's value each time editing starts.
            ftf.setText("0");
            ftf.setHorizontalAlignment(JTextField.LEFT);
        }

        /**
         * Metodo respons√°vel por definir regras de preenchimento.
         *
         * @return Atributo definido para preenchimento
         */
        @Override
        public Object getCellEditorValue() {
            JTextField ftf1 = ((JTextField) getComponent());
            try {
                // A comma is turned into a dot, so "1,5" becomes 1.5. "1.234,5" becomes "1.234.5"
                // and fails to parse.
                return Double.valueOf(ftf1.getText().replaceAll(",", "."));
            } catch (NumberFormatException ex) {
                // Empty or unparseable text gives null as the edited value instead of an
                // exception.
                return null;
            }
        }
    }

    /**
     * Classe em respons√°vel por definir m√©todos de formata√ß√£o.
     */
    private static final class ScopeTableRenderer extends DefaultTableCellRenderer {

        /**
         * Light grey marks cells the model reports as read-only.
         */
        public final Color ROW_EDITABLE_FALSE = new Color(232, 232, 232);

        /**
         * Metodo respons√°vel por definir regras de formata√ß√£o.
         *
         * @param table Atributo relacionado ao objeto que chamou o evento
         * @param value Atributo relacionado ao valor da celula
         * @param isSelected Flag que indica se a celula est√° selecionada
         * @param hasFocus Flag que indica se a celula est√° com foco
         * @param row Atributo relacionado a linha
         * @param viewColumn Atributo relacionado a coluna
         *
         * @return Modelo de celula de tabela aplicado com base nas regras definidas
         */
        @Override
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int viewColumn) {
            ChannelTableModel model = (ChannelTableModel) table.getModel();
            // The model is queried with the model column index, so editability stays correct if
            // the user drags columns.
            int column = table.convertColumnIndexToModel(viewColumn);
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Colours are set only for unselected cells; a selected cell keeps the selection
            // colours from the superclass.
            if (!isSelected) {
                boolean columnDisabled = !model.isCellEditable(row, column);
                Color backgroundColor = columnDisabled ? ROW_EDITABLE_FALSE : Color.WHITE;
                c.setBackground(backgroundColor);
                // The whole row is drawn in red when the model reports its status as not OK.
                if (model.isStatusOK(row)) {
                    c.setForeground(Color.BLACK);
                } else {
                    c.setForeground(Color.RED);
                }
            }
            if (value instanceof Boolean) {
                value = ((Boolean) value);
            }
            return c;
        }
    }

    /**
     * Classe privada para apoio na estiliza√ß√£o do campo de cor do canal.
     */
    private final class ColorTableCellRenderer implements TableCellRenderer {

        private DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();
        private final Color ROW_EDITABLE_FALSE = new Color(232, 232, 232);

        /**
         * Metodo respons√°vel por definir regras de formata√ß√£o.
         *
         * @param table Atributo relacionado ao objeto que chamou o evento
         * @param value Atributo relacionado ao valor da celula
         * @param isSelected Flag que indica se a celula est√° selecionada
         * @param hasFocus Flag que indica se a celula est√° com foco
         * @param row Atributo relacionado a linha
         * @param column Atributo relacionado a coluna
         *
         * @return Modelo de celula de tabela aplicado com base nas regras definidas
         */
        @Override
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // One DefaultTableCellRenderer is reused for every cell; it returns itself, which is
            // why the cast holds.
            tableRenderer = (DefaultTableCellRenderer) tableRenderer.
                    getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);

            ChannelTableModel model = (ChannelTableModel) table.getModel();
            boolean columnDisabled = !model.isCellEditable(row, table.convertColumnIndexToModel(column));
            // Read-only colour cells show a blank grey cell with no swatch.
            if (columnDisabled) {
                tableRenderer.setBackground(ROW_EDITABLE_FALSE);
                tableRenderer.setText(" ");
            } else if ((value != null) && (value instanceof Color)) {
                // The cell is filled with the channel colour; this replaces any selection
                // background, and the single space keeps the text empty.
                tableRenderer.setBackground((Color) value);
                tableRenderer.setText(" ");
            } else {
                // Any other value is shown as text, which expects a String or null.
                tableRenderer.setText((String) value);
            }

            return tableRenderer;
        }

    }

    /**
     * Classe privada para apoio na estiliza√ß√£o do campo de "checkbox" do canal.
     */
    private class CheckBoxRenderer // this class will support the various JCheckBoxes in the table
            extends JCheckBox implements TableCellRenderer {

        private final Color ROW_EDITABLE_FALSE = new Color(232, 232, 232);

        /**
         * Metodo construtor.
         */
        CheckBoxRenderer() {
            // Centres the box within the cell.
            setHorizontalAlignment(JLabel.CENTER);
        }

        /**
         * Metodo respons√°vel por definir regras de formata√ß√£o.
         *
         * @param table Atributo relacionado ao objeto que chamou o evento
         * @param value Atributo relacionado ao valor da celula
         * @param isSelected Flag que indica se a celula est√° selecionada
         * @param hasFocus Flag que indica se a celula est√° com foco
         * @param row Atributo relacionado a linha
         * @param column Atributo relacionado a coluna
         *
         * @return Modelo de celula de tabela aplicado com base nas regras definidas
         */
        @Override
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // As in ScopeTableRenderer, the view column is converted to the model column.
            ChannelTableModel modelCheckBox = (ChannelTableModel) table.getModel();
            boolean columnDisabled = !modelCheckBox.isCellEditable(row, table.convertColumnIndexToModel(column));
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                if (columnDisabled) {
                    setBackground(ROW_EDITABLE_FALSE);
                } else {
                    setBackground(table.getBackground());
                }
            }
            // A null value is shown as unchecked.
            setSelected((value != null && ((Boolean) value)));
            return this;
        }
    }

}
