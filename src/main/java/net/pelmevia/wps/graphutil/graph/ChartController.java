/*
 * Adds pan, box-zoom and interval-select mouse handling, plus a set of Swing actions, to a
 * JFreeChart ChartPanel and replaces the panel's own mouse zoom. Mouse events from the panel are
 * routed by the current MODE to press, drag and release handlers, which turn screen points into
 * axis values and reset axis ranges. The actions and a custom popup menu switch modes, zoom, fit,
 * export, print, and toggle the legend and data point shapes. Actions and modes are enabled only
 * while at least one AxisBounds entry is registered; these entries are kept per axis unit and
 * supply the ranges that the restore action writes back to range axes whose label matches. Drag
 * state lives in m_startPoint, m_zoomRectangle and m_diffStartPoint: a press sets it, each drag
 * uses it and the release clears it.
 */
package net.pelmevia.wps.graphutil.graph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.LengthAdjustmentType;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.chart.util.RelativeDateFormat;
import org.jfree.data.Range;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Controls a ChartPanel with pan, zoom and select modes. It is created in inactive state for the given ChartPanel. For configuration there are actions available which could be added
 * to a toolbar or menu. The actions and modes are enabled as soon as bounds are registered with addAxisBounds. The AxisBounds are added/removed from a list per axis unit and used for
 * restoring the ranges of the range axes.
 * <li>Pan Mode: Drag the data with left-click
 * <li>Zoom Mode: Drag a region with left-click to zoom in on it.
 * <li>Select Mode: Drag with left-click to mark a domain interval and show its length.
 * <li>Legend: Show a legend to ascribe the data to the corresponding data series.
 * <li>Markers: Show or hide the shapes of the data points.
 */
public final class ChartController implements
        Serializable,
        MouseListener,
        MouseMotionListener,
        ChartProgressListener {

    /**
     * Used twice with different units: zoomIn refuses to act once the domain axis spans fewer than
     * this many axis units, and zoomOut acts only while the data area is wider than this many
     * pixels.
     */
    private static final int LIM_ZOOM = 150;

    /** Possible modes of this panel. */
    enum MODE {

        /**
         * INACTIVE ignores presses, drags and releases; each of the other three selects which
         * handler mousePressed, mouseDragged and mouseReleased call.
         */
        INACTIVE, ZOOM, PAN, SELECT
    }

    /** Chart related fields. */
    private final ChartPanel m_chartPanel;
    /**
     * Java2D point of the last press or drag, in panel coordinates. Pan moves it forward on every
     * drag so each step shifts by the increment only; zoom keeps it as the fixed corner of the
     * box. Null means no pan or zoom gesture is in progress.
     */
    private Point2D m_startPoint;
    /**
     * Zoom box in panel coordinates. It is non-null only once a drag reaches the panel's zoom
     * trigger distance, and while it exists zoomingStart will not reset the start corner.
     */
    private transient Rectangle2D m_zoomRectangle;
    /**
     * True while the XOR box is on screen. Drawing in XOR twice erases, so this flag decides
     * whether the next drag must first redraw the old box to wipe it.
     */
    private boolean m_blnZoomBoxVisible;
    /**
     * Always false here, so the domain axis is clipped to the data range on pan and zoom; range
     * axes are panned with true instead.
     */
    private final boolean m_blnShowOutOfRangeData;
    /**
     * A single marker instance is reused for every selection. It is removed before each re-add so
     * the plot never holds it twice.
     */
    private final IntervalMarker m_diffMarker;
    /**
     * Domain-axis value where the select drag began. It is null when the press was outside the
     * data area, which makes doDiff ignore the drag.
     */
    private Double m_diffStartPoint;

    /** Current and last active mode. */
    private MODE m_currentMode;
    /**
     * Never INACTIVE. setEnabled(true) returns to this mode, so disabling and re-enabling keeps
     * the mode the user chose.
     */
    private MODE m_lastActiveMode;
    /**
     * The legend the chart owned at construction, kept so it can be attached again after
     * removeLegend.
     */
    private LegendTitle m_legendTitle;

    /** Registered bounds per axis unit. */
    private final List<AxisBounds> m_axisBounds;

    /**
     * Instantiated with given ChartPanel initializing the ChartController.
     *
     * @param chartPanel
     *            A given ChartPanel for this ChartController instance.
     */
    public ChartController(final ChartPanel chartPanel) {
        // Initialize fields.
        m_chartPanel = chartPanel;
        m_axisBounds = new ArrayList<>();
        // Zero-width at first; doDiff sets the real interval before the marker is first added to
        // the plot.
        m_diffMarker = new IntervalMarker(0.0, 0.0);

        // Other chart members.
        m_startPoint = null;
        m_zoomRectangle = null;
        m_blnZoomBoxVisible = false;
        m_blnShowOutOfRangeData = false;
        m_diffStartPoint = null;
        m_currentMode = MODE.INACTIVE;
        // Because of this, the first enabling through addAxisBounds lands in zoom mode.
        m_lastActiveMode = MODE.ZOOM;

        // Instance field initializers, including all the action fields below, run before this
        // constructor body, so init can already enable, disable and read the actions.
        init();
    }

    /**
     * Initialize all components, fields and listeners of the ChartController and set initial states.
     */
    public void init() {
        // This ends with clearAxisBounds, so after init every action is disabled and the mode is
        // INACTIVE until bounds are registered.
        initChartPanel();

        // Other initializations.
        setLegendVisible(false);
    }

    /**
     * Initialize all components, fields and listeners of the ChartPanel and set initial states.
     */
    private void initChartPanel() {
        // The controller receives the raw mouse events. The chart progress listener lets it learn
        // when a redraw has wiped the XOR zoom box.
        m_chartPanel.addMouseListener(this);
        m_chartPanel.addMouseMotionListener(this);
        m_chartPanel.getChart().addProgressListener(this);

        // Set customized popup menu.
        m_chartPanel.setPopupMenu(new PopupMenu());

        // Disable the mouse zooming of the ChartPanel; zooming is handled here.
        // The fillZoomRectangle flag is kept.
        m_chartPanel.setMouseZoomable(false, m_chartPanel.getFillZoomRectangle());

        // Remember the Legend Title.
        m_legendTitle = m_chartPanel.getChart().getLegend();

        // Clear registered AxisBounds.
        clearAxisBounds();
    }

    /**
     * Remove all listener from this ChartPanel before cleaning.
     */
    public void removeListeners() {
        // Remove all registered listeners.
        m_chartPanel.removeMouseListener(this);
        // These undo the three registrations made in initChartPanel; the popup menu and the
        // mouse-zoom setting stay as they are.
        m_chartPanel.removeMouseMotionListener(this);
        m_chartPanel.getChart().removeProgressListener(this);
    }

    /**
     * Set enabled/disabled state for actions and modes of the ChartController.
     *
     * @param blnEnable
     *            Enabled flag.
     */
    private void setEnabled(final boolean blnEnable) {
        showPropertiesAction.setEnabled(blnEnable);
        exportAction.setEnabled(blnEnable);
        printAction.setEnabled(blnEnable);
        panAction.setEnabled(blnEnable);
        zoomBoxAction.setEnabled(blnEnable);
        zoomInAction.setEnabled(blnEnable);
        zoomOutAction.setEnabled(blnEnable);
        fitDomainAction.setEnabled(blnEnable);
        fitRangeAction.setEnabled(blnEnable);
        fitAllAction.setEnabled(blnEnable);
        restoreRangeAction.setEnabled(blnEnable);
        legendAction.setEnabled(blnEnable);
        selectAction.setEnabled(blnEnable);

        // The mode is switched after the enabled flags, which also refreshes the cursor and the
        // selected state of the mode actions. Going INACTIVE leaves m_lastActiveMode untouched, so
        // SELECT stays SELECT across a clear and a new registration.
        if (!blnEnable) {
            setMode(MODE.INACTIVE);
        } else {
            setMode(m_lastActiveMode);
        }
    }

    /**
     * Activates the mode for the given mode.
     *
     * @param mode
     *            The mode to activate.
     */
    private void setMode(final MODE mode) {
        // INACTIVE is not remembered, so m_lastActiveMode always holds one of the three working
        // modes.
        if (mode != MODE.INACTIVE) {
            m_lastActiveMode = mode;
        }

        // Reset the cursor.
        m_chartPanel.setCursor(Cursor.getDefaultCursor());

        // The default cursor is set just above, and each helper replaces it only when its mode
        // matches, so exactly one cursor wins. All three helpers always update their action's
        // selected state, which keeps the radio menu items in step.
        setZoomMode(mode);
        setPanMode(mode);
        setSelectMode(mode);
        // This is set last, after the helpers; the mouse handlers read only this field.
        m_currentMode = mode;
    }

    /**
     * Activates the zoom mode and its actions.
     *
     * @param mode
     *            The mode to activate.
     */
    private void setZoomMode(final MODE mode) {
        if (mode == MODE.ZOOM) {
            m_chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        }
        // SELECTED_KEY drives the radio item that is bound to this action in the popup menu.
        zoomBoxAction.putValue(Action.SELECTED_KEY, mode == MODE.ZOOM);
    }

    /**
     * Activates the pan mode and its actions.
     *
     * @param mode
     *            The mode to activate.
     */
    private void setPanMode(final MODE mode) {
        if (mode == MODE.PAN) {
            m_chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
        panAction.putValue(Action.SELECTED_KEY, mode == MODE.PAN);
    }

    /**
     * Activates the select mode and its actions.
     *
     * @param mode
     *            The mode to activate.
     */
    private void setSelectMode(final MODE mode) {
        // Any other mode, INACTIVE included, removes the interval marker so it does not stay on
        // the chart after leaving select mode.
        if (mode == MODE.SELECT) {
            m_chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            // Remove the diff marker from the plot.
            m_chartPanel.getChart().getXYPlot().removeDomainMarker(m_diffMarker);
        }
        selectAction.putValue(Action.SELECTED_KEY, mode == MODE.SELECT);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        // Ignore popup trigger events.
        if (e.isPopupTrigger()) {
            return;
        }

        // In every mode, including INACTIVE, a click shows or hides the domain crosshair depending
        // on whether it landed inside the data area.
        domainCrosshairControl(e.getPoint());
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // Ignore popup trigger events.
        if (e.isPopupTrigger()) {
            // Returning here keeps a press that opens the popup menu from also starting a pan,
            // zoom or selection.
            return;
        }

        // Fire begin of activity according to set mode.
        switch (m_currentMode) {
            case PAN:
                panningStart(e.getPoint());
                break;
            case ZOOM:
                zoomingStart(e.getPoint());
                break;
            case SELECT:
                selectStart(e.getPoint());
                break;
            default:
                // Inactive: Do nothing.
                break;
        }
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        // Fire end of activity according to set mode.
        switch (m_currentMode) {
            // Release always ends the gesture. For ZOOM the rectangle built during the drag is
            // applied; a drag shorter than the trigger distance leaves it null, so nothing zooms.
            case PAN:
                panningFinished();
                break;
            case ZOOM:
                doZooming(e.getPoint());
                break;
            case SELECT:
                selectFinished();
                break;
            default:
                // Inactive: Do nothing.
                break;
        }
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        // Do nothing.
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        // Do nothing.
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
        // Fire continuing activity according to set mode.
        switch (m_currentMode) {
            // Drag events carry the gesture forward. Each handler returns early when its press did
            // not set up the needed state.
            case PAN:
                doPanning(e.getPoint());
                break;
            case ZOOM:
                doZoomingBox(e.getPoint());
                break;
            case SELECT:
                doDiff(e.getPoint());
                break;
            default:
                // Inactive: Do nothing.
                break;
        }
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        // Do nothing.
    }

    /**
     * Store the start point for panning.
     *
     * @param startPoint
     *            The start point for panning.
     */
    private void panningStart(final Point2D startPoint) {
        // A press outside the plot's data area clears m_startPoint, which turns the following
        // drags into no-ops.
        try {
            final Rectangle2D screenDataArea = m_chartPanel.getScreenDataArea();
            if (screenDataArea.contains(startPoint)) {
                m_startPoint = startPoint;
            } else {
                m_startPoint = null;
            }
        } catch (final Exception ex) {
            // Any failure also cancels the pan, so a half-set-up gesture cannot move the axes.
            m_startPoint = null;
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Disable the panning to finish the act of panning.
     */
    private void panningFinished() {
        // Disable panning.
        m_startPoint = null;
    }

    /**
     * Execute the panning to simultaneously change the domain axis and all range axes.
     *
     * @param endPoint
     *            The end point of a requested panning.
     */
    private void doPanning(final Point2D endPoint) {
        // Null when the press was outside the data area or the gesture has ended.
        if (m_startPoint == null) {
            return;
        }

        try {
            final Rectangle2D screenDataArea = m_chartPanel.getScreenDataArea();
            final XYPlot xyplot = m_chartPanel.getChart().getXYPlot();
            ValueAxis valueAxis = xyplot.getDomainAxis();

            // Pan if the axis is available.
            if (isDomainAxisToPan(valueAxis)) {
                // Both points are converted to domain values against the domain axis edge. In a
                // horizontal plot the domain axis runs vertically, so the y coordinates are used
                // instead of x.
                final double translatedStartPoint = valueAxis
                        .java2DToValue((float) (!isHorizontalPlot(xyplot) ? m_startPoint.getX() : m_startPoint.getY()), screenDataArea, xyplot.getDomainAxisEdge());
                final double translatedEndPoint = valueAxis
                        .java2DToValue((float) (!isHorizontalPlot(xyplot) ? endPoint.getX() : endPoint.getY()), screenDataArea, xyplot.getDomainAxisEdge());
                // The domain axis honours m_blnShowOutOfRangeData and so is held inside the data
                // range.
                panAxis(valueAxis, translatedStartPoint, translatedEndPoint, m_blnShowOutOfRangeData);
            }

            // Every range axis is shifted by its own value delta, converted against its own edge,
            // so axes with different scales move by the same screen distance.
            for (int i = 0; i < xyplot.getRangeAxisCount(); i++) {
                valueAxis = xyplot.getRangeAxis(i);

                // Pan if the axis is available.
                if (isRangeAxisToPan(valueAxis)) {
                    final double translatedStartPoint = valueAxis
                            .java2DToValue((float) (!isHorizontalPlot(xyplot) ? m_startPoint.getY() : m_startPoint.getX()), screenDataArea, xyplot.getRangeAxisEdge(i));
                    final double translatedEndPoint = valueAxis
                            .java2DToValue((float) (!isHorizontalPlot(xyplot) ? endPoint.getY() : endPoint.getX()), screenDataArea, xyplot.getRangeAxisEdge(i));
                    // Passing true leaves range axes unclipped, so they may pan past their data.
                    panAxis(valueAxis, translatedStartPoint, translatedEndPoint, true);
                }
            }

            // save current mouse position
            m_startPoint = endPoint;
        } catch (final Exception ex) {
            // The error is reported and the next drag event tries again; in that case m_startPoint
            // has not moved forward.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Pan the given axis according to the difference between start and end point. Unless out of range data is to be shown, the shifted range is clipped to the data range of the plot.
     *
     * @param axis
     *            The given axis for panning.
     * @param translatedStartPoint
     *            The startPoint for panning.
     * @param translatedEndPoint
     *            The endPoint for panning.
     * @param blnShowOutOfRangeData
     *            Flag to show out of bounds data.
     */
    private void panAxis(final ValueAxis axis, final double translatedStartPoint, final double translatedEndPoint, final boolean blnShowOutOfRangeData) {
        if (axis != null) {
            // Start minus end: dragging from value 10 to value 12 gives -2, so an axis showing
            // 0..100 becomes -2..98 and the data follows the cursor.
            final double dblDelta = translatedStartPoint - translatedEndPoint;
            double dblNewMin = axis.getLowerBound() + dblDelta;
            double dblNewMax = axis.getUpperBound() + dblDelta;
            // Null when the plot has no data for this axis, in which case no clipping happens.
            Range dataRange = ((XYPlot) axis.getPlot()).getDataRange(axis);

            // Unless out of range data is shown, keep the axis within the data range.
            if (!blnShowOutOfRangeData && dataRange != null) {
                final double dblLowerLimit = dataRange.getLowerBound();
                // The upper limit includes the axis upper margin, so data from 0 to 100 with a
                // margin of 0.05 gives 105; the lower limit has no margin.
                final double dblUpperLimit = (dataRange.getUpperBound() + (dataRange.getLength() * axis.getUpperMargin()));

                // Limit axis range for out of data bounds.
                if (dblNewMin <= dblLowerLimit) {
                    dblNewMin = dblLowerLimit;
                    dblNewMax = dblNewMin + axis.getRange().getLength();
                } else if (dblNewMax >= dblUpperLimit) {
                    dblNewMax = dblUpperLimit;
                    dblNewMin = dblNewMax - axis.getRange().getLength();
                }
            }

            // Passing isAutoRange() as the turn-off flag switches an auto-ranged axis to a fixed
            // range, so it keeps the panned range instead of being recomputed; an axis that is
            // already fixed stays fixed.
            axis.setRange(new Range(dblNewMin, dblNewMax), axis.isAutoRange(), true);
        }
    }

    @Override
    public void chartProgress(final ChartProgressEvent evt) {
        // A finished redraw has repainted the panel without the XOR box. The flag must drop, or
        // the next drag would XOR the old box back onto the screen.
        if (evt.getType() == ChartProgressEvent.DRAWING_FINISHED) {
            m_blnZoomBoxVisible = false;
        }
    }

    /**
     * Start a border region for zooming at the given start point.
     *
     * @param startPoint
     *            The start point for zooming.
     */
    private void zoomingStart(final Point2D startPoint) {
        // A rectangle exists only in the middle of a gesture; returning keeps a repeated press
        // from moving the first corner.
        if (m_zoomRectangle != null) {
            return;
        }

        // Asks for the data area under the press point. Outside any data area this is null, which
        // leaves m_startPoint null and disables the drag.
        final Rectangle2D screenDataArea = m_chartPanel.getScreenDataArea((int) startPoint.getX(), (int) startPoint.getY());
        if (screenDataArea != null) {
            // The start corner is clamped into the data area, so the box never begins outside it.
            m_startPoint = getPointInRectangle(startPoint.getX(), startPoint.getY(), screenDataArea);
        } else {
            m_startPoint = null;
        }
    }

    /**
     * Execute requested zooming the given rectangle at end point.
     *
     * @param endPoint
     *            The end point to continue zooming to.
     */
    private void doZooming(final Point2D endPoint) {
        // No rectangle means the drag never reached the trigger distance, so a plain click in zoom
        // mode does not zoom.
        if (m_zoomRectangle == null) {
            return;
        }

        // ChartPanel.zoom maps the screen rectangle back to axis ranges. Both fields are cleared
        // afterwards so the next press starts fresh.
        m_chartPanel.zoom(m_zoomRectangle);
        m_startPoint = null;
        m_zoomRectangle = null;
    }

    /**
     * Execute requested zooming drawing a zoom box at the given end point.
     *
     * @param endPoint
     *            The given end point to continue to zoom in a box.
     */
    private void doZoomingBox(Point2D endPoint) {
        if (m_startPoint == null) {
            return;
        }

        // Draws straight onto the panel outside of painting, so the box appears at once without a
        // full chart redraw; the context is disposed at the end.
        final Graphics2D graphics2D = (Graphics2D) m_chartPanel.getGraphics();

        // Does a previous zoom box exist? Hide it.
        if ((m_zoomRectangle != null) && m_blnZoomBoxVisible) {
            drawZoomBox(graphics2D);
            m_blnZoomBoxVisible = false;
        }

        // The end point is clamped into the data area that holds the start corner, so the box
        // stays inside one data area.
        final Rectangle2D screenDataArea = m_chartPanel.getScreenDataArea((int) m_startPoint.getX(), (int) m_startPoint.getY());
        if (endPoint != null) {
            endPoint = getPointInRectangle(endPoint.getX(), endPoint.getY(), screenDataArea);
        } else {
            return;
        }

        // Reaching the trigger distance in either direction alone is enough. With a distance of
        // 10, a drag of 12 px right and 2 px down shows a 12 by 2 box.
        final boolean blnZoomTriggerX = Math.abs(endPoint.getX() - m_startPoint.getX()) >= m_chartPanel.getZoomTriggerDistance();
        final boolean blnZoomTriggerY = Math.abs(endPoint.getY() - m_startPoint.getY()) >= m_chartPanel.getZoomTriggerDistance();

        // Don't show a zoom box below the trigger distance.
        if (blnZoomTriggerX || blnZoomTriggerY) {
            // Taking the minimum and the absolute difference normalises the rectangle, so dragging
            // up or left still gives a positive width and height.
            final double x = Math.min(m_startPoint.getX(), endPoint.getX());
            final double y = Math.min(m_startPoint.getY(), endPoint.getY());
            final double w = Math.abs(endPoint.getX() - m_startPoint.getX());
            final double h = Math.abs(endPoint.getY() - m_startPoint.getY());
            m_zoomRectangle = new Rectangle2D.Double(x, y, w, h);

            // Draw a new zoom box and remember it.
            drawZoomBox(graphics2D);
            // Remember the zoom box visibility
            m_blnZoomBoxVisible = true;
        } else {
            // Below the trigger distance the rectangle is dropped, so releasing at this point
            // zooms nothing.
            m_zoomRectangle = null;
        }

        graphics2D.dispose();
    }

    /**
     * Draw the zoom rectangle in XOR mode.
     *
     * @param graphics2D
     *            The given 2D graphics for drawing to.
     */
    private void drawZoomBox(final Graphics2D graphics2D) {
        // XOR mode with gray makes a second draw of the same shape undo the first. The panel's
        // fill setting decides between a filled box and an outlined one.
        graphics2D.setXORMode(Color.gray);
        if (m_chartPanel.getFillZoomRectangle()) {
            graphics2D.fill(m_zoomRectangle);
        } else {
            graphics2D.draw(m_zoomRectangle);
        }
    }

    /**
     * Paint the current zoom box, if any, onto the given graphics.
     *
     * @param g
     *            Graphics2D context of ChartPanel.
     */
    public void paintZoomBox(final Graphics g) {
        // Lets calling paint code put the current box back onto a fresh graphics context; the flag
        // then records whether a box is now on screen.
        if ((m_zoomRectangle != null) && (g != null)) {
            drawZoomBox((Graphics2D) g);
            // Remember zoom box visibility
            m_blnZoomBoxVisible = true;
        } else {
            m_blnZoomBoxVisible = false;
        }
    }

    /**
     * Zoom in the view at the center of the data area.
     */
    private void zoomIn() {
        // check the domain range
        try {
            // Domain span in axis units. Below LIM_ZOOM, zooming in is refused, which sets a floor
            // on how far the view can zoom.
            ValueAxis axis = m_chartPanel.getChart().getXYPlot().getDomainAxis();
            final double dblDiff = axis.getRange().getUpperBound() - axis.getRange().getLowerBound();
            if (dblDiff < LIM_ZOOM) {
                return;
            }

            final ChartRenderingInfo info = m_chartPanel.getChartRenderingInfo();
            final Rectangle2D rect = info.getPlotInfo().getDataArea();

            if ((rect.getCenterX() > 0) && (rect.getHeight() > 0)) {
                // Zoom in at rectangle-center and repaint.
                m_chartPanel.zoomInBoth(rect.getCenterX(), rect.getCenterY());
            }

            // After zooming, the domain axis is trimmed to the data range. Data from 0 to 100 with
            // margin 0.1 gives limits 0..110, so an axis at -5..60 becomes 0..60; unlike panAxis,
            // the range shrinks rather than shifts.
            if (!m_blnShowOutOfRangeData) {
                axis = m_chartPanel.getChart().getXYPlot().getDomainAxis();
                // getDataRange can return null when there is no data, and the Range constructor
                // rejects a lower bound above the upper one. Both exceptions reach the catch below
                // and leave the axis as the zoom left it.
                final Range dataRange = m_chartPanel.getChart().getXYPlot().getDataRange(axis);
                double dblLowerLimit = dataRange.getLowerBound();
                double dblUpperLimit = dataRange.getUpperBound() + (dataRange.getLength() * axis.getUpperMargin());

                // limit axis range for out of data bounds
                if (axis.getLowerBound() < dblLowerLimit || axis.getUpperBound() > dblUpperLimit) {
                    dblLowerLimit = Math.max(axis.getLowerBound(), dblLowerLimit);
                    dblUpperLimit = Math.min(axis.getUpperBound(), dblUpperLimit);

                    axis.setRange(new Range(dblLowerLimit, dblUpperLimit), axis.isAutoRange(), true);
                }
            }
        } catch (final NullPointerException | IllegalArgumentException ex) {
            // do nothing
        }
    }

    /**
     * Zoom out the view at the center of the data area.
     */
    private void zoomOut() {
        try {
            // Zooming out happens only while the data area is wider than LIM_ZOOM pixels and has a
            // height; otherwise nothing changes.
            final ChartRenderingInfo info = m_chartPanel.getChartRenderingInfo();
            final Rectangle2D rect = info.getPlotInfo().getDataArea();

            // check dimensions
            if ((rect.getWidth() > LIM_ZOOM) && (rect.getHeight() > 0)) {
                // Zoom out at rectangle-center and repaint.
                m_chartPanel.zoomOutBoth(rect.getCenterX(), rect.getCenterY());

                // The same trimming as in zoomIn. The inner catch covers only a null data range,
                // so the zoom-out itself is kept.
                if (!m_blnShowOutOfRangeData) {
                    try {
                        ValueAxis axis = m_chartPanel.getChart().getXYPlot().getDomainAxis();
                        final Range dataRange = m_chartPanel.getChart().getXYPlot().getDataRange(axis);
                        double dblLowerLimit = dataRange.getLowerBound();
                        double dblUpperLimit = dataRange.getUpperBound() + (dataRange.getLength() * axis.getUpperMargin());

                        // limit axis range for out of data bounds
                        if (axis.getLowerBound() < dblLowerLimit || axis.getUpperBound() > dblUpperLimit) {
                            dblLowerLimit = Math.max(axis.getLowerBound(), dblLowerLimit);
                            dblUpperLimit = Math.min(axis.getUpperBound(), dblUpperLimit);

                            axis.setRange(new Range(dblLowerLimit, dblUpperLimit), axis.isAutoRange(), true);
                        }
                    } catch (final NullPointerException ex) {
                        // do nothing
                    }
                }
            }
        } catch (final IllegalArgumentException ex) {
            // do nothing
        }
    }

    /**
     * Restore the default view of the domain axis.
     */
    private void fitDomain() {
        // These three fit actions delegate to ChartPanel's auto-bounds restore and ignore the
        // registered AxisBounds, unlike restoreDefaultRangeBounds.
        m_chartPanel.restoreAutoDomainBounds();
    }

    /**
     * Restore the default view of the value (range) axis; applies to all range axes.
     */
    private void fitRange() {
        m_chartPanel.restoreAutoRangeBounds();
    }

    /**
     * Restore the default view of both the domain axis and the value (range) axis.
     */
    private void fitAll() {
        m_chartPanel.restoreAutoBounds();
    }

    /**
     * Start selecting mode at the given point.
     *
     * @param startPoint
     *            The start point for selecting.
     */
    private void selectStart(final Point2D startPoint) {
        try {
            final Rectangle2D screenDataArea = m_chartPanel.getScreenDataArea();
            // Only a press inside the data area starts a selection; a press elsewhere clears
            // m_diffStartPoint so the drag draws nothing.
            if (screenDataArea.contains(startPoint)) {
                try {
                    final XYPlot xyplot = m_chartPanel.getChart().getXYPlot();
                    ValueAxis valueAxis = xyplot.getDomainAxis();

                    // Stores the domain value rather than the screen point, so the start of the
                    // marker stays tied to the data.
                    m_diffStartPoint = valueAxis
                            .java2DToValue((float) (!isHorizontalPlot(xyplot) ? startPoint.getX() : startPoint.getY()), screenDataArea, xyplot.getDomainAxisEdge());
                } catch (final Exception ex) {
                    Exceptions.printStackTrace(ex);
                }
            } else {
                m_diffStartPoint = null;
            }
        } catch (final Exception ex) {
            Exceptions.printStackTrace(ex);
            m_diffStartPoint = null;
        }
    }

    /**
     * Finish selecting progress.
     */
    private void selectFinished() {
        // The marker itself stays on the plot after release. It is removed on the next drag or
        // when leaving select mode.
        m_diffStartPoint = null;
    }

    /**
     * Execute requested selecting and drawing a marker difference at the given mouse end point.
     *
     * @param endPoint
     *            The mouse end point of an requested selection.
     */
    private void doDiff(final Point2D endPoint) {
        if (m_diffStartPoint == null) {
            return;
        }

        try {
            final XYPlot xyplot = m_chartPanel.getChart().getXYPlot();
            final ValueAxis valueAxis = xyplot.getDomainAxis();

            // Check that the axis is valid.
            if (valueAxis != null) {
                final Rectangle2D screenDataArea = m_chartPanel.getScreenDataArea();
                // The start is already a domain value; only the end is converted from screen
                // coordinates.
                final double translatedStartPoint = m_diffStartPoint;
                final double translatedEndPoint = valueAxis
                        .java2DToValue((float) (!isHorizontalPlot(xyplot) ? endPoint.getX() : endPoint.getY()), screenDataArea, xyplot.getDomainAxisEdge());

                // Always remove older interval marker.
                xyplot.removeDomainMarker(m_diffMarker);

                // Set new diff data area.
                m_diffMarker.setStartValue(Math.min(translatedStartPoint, translatedEndPoint));
                // Ordering the two ends with min and max keeps the interval valid when dragging
                // leftward.
                m_diffMarker.setEndValue(Math.max(translatedStartPoint, translatedEndPoint));

                // Create and format new diff label.
                final RelativeDateFormat format = new RelativeDateFormat((long) Math.min(translatedStartPoint, translatedEndPoint));
                // The format is relative to the earlier value, so formatting the later one shows
                // the time elapsed between them, with domain values treated as milliseconds. For
                // example, 1000 and 62500 give 61500 ms, shown as 1 minute and 1.500 seconds, with
                // days hidden and hours and minutes ended by colons.
                format.setShowZeroDays(false);
                format.setHourSuffix(":");
                format.setMinuteSuffix(":");
                format.setSecondSuffix("");
                // Seconds get three decimals, so milliseconds stay visible.
                format.setSecondFormatter(new DecimalFormat("00.000"));

                final String str = format.format(new Date(Double.valueOf(Math.max(translatedStartPoint, translatedEndPoint)).longValue()));
                m_diffMarker.setLabel(str);

                // Set marker visual attributes.
                m_diffMarker.setPaint(xyplot.getDomainCrosshairPaint());
                // A translucent fill in the crosshair colour keeps the data under the interval
                // readable.
                m_diffMarker.setAlpha(0.3f);
                m_diffMarker.setLabelOffsetType(LengthAdjustmentType.EXPAND);
                m_diffMarker.setLabelAnchor(RectangleAnchor.BOTTOM);
                m_diffMarker.setLabelTextAnchor(TextAnchor.BOTTOM_CENTER);
                // Adding the marker notifies the plot, so the chart redraws with the new interval.
                xyplot.addDomainMarker(m_diffMarker);
            }
        } catch (final Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Control the display of the domain crosshair, based on the current mouse position.
     *
     * @param point
     *            The current cursor position.
     */
    private void domainCrosshairControl(final Point2D point) {
        final XYPlot xyplot = m_chartPanel.getChart().getXYPlot();
        final Rectangle2D screenDataArea = m_chartPanel.getScreenDataArea();
        // Inside the data area only the visibility is changed; the crosshair value is left as the
        // plot sets it.
        if (screenDataArea.contains(point)) {
            xyplot.setDomainCrosshairVisible(true);
        } else {
            // Hide the domain crosshair and move it to the right end.
            xyplot.setDomainCrosshairVisible(false);
            // Outside the area, the hidden crosshair is parked at the domain upper bound.
            final double dblUpperBound = xyplot.getDomainAxis().getRange().getUpperBound();
            xyplot.setDomainCrosshairValue(dblUpperBound);
        }
    }

    /**
     * Set legend visibility depending on flag blnVisible; a visible legend takes its items from the plot.
     *
     * @param blnVisible
     *            Flag to set the legend visible or not.
     */
    public void setLegendVisible(final boolean blnVisible) {
        if (blnVisible) {
            // Removing first keeps the chart from holding two legends if the legend is shown
            // twice. The stored title is pointed at the current plot as its item source before it
            // is added again.
            m_chartPanel.getChart().removeLegend();
            m_legendTitle.setSources(new LegendItemSource[] { m_chartPanel.getChart().getPlot() });
            m_chartPanel.getChart().addLegend(m_legendTitle);
        } else {
            m_chartPanel.getChart().removeLegend();
        }
        // Updating the action state keeps the check box in step when this method is called from
        // code rather than from the menu.
        legendAction.putValue(Action.SELECTED_KEY, blnVisible);
    }

    /**
     * Set markers visibility depending on flag blnVisible.
     *
     * @param blnVisible
     *            Flag to set the markers visible or not.
     */
    public void setMarkersVisible(final boolean blnVisible) {
        // GraphUtils receives the plot and the flag. The action state is updated too, so the check
        // box follows when the method is called from code.
        GraphUtils.toggleShapes(m_chartPanel.getChart().getXYPlot(), blnVisible);
        markersAction.putValue(Action.SELECTED_KEY, blnVisible);
    }

    /** Export the diagram to the user file system. */
    private void export() {
        try {
            // doSaveAs asks the user for a file; an IO failure is only reported.
            m_chartPanel.doSaveAs();
        } catch (final IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /** Print the current chart. */
    private void print() {
        m_chartPanel.createChartPrintJob();
    }

    /**
     * Restore the ranges of the axes to the previously set default values according to the given AxisBounds.
     */
    private void restoreDefaultRangeBounds() {
        // The cast expects the chart's plot to be an XYPlot, as the getXYPlot calls elsewhere in
        // this class do.
        XYPlot xypLocalPlot = (XYPlot) m_chartPanel.getChart().getPlot();
        ValueAxis axis;

        for (int i = 0; i < xypLocalPlot.getRangeAxisCount(); i++) {
            axis = xypLocalPlot.getRangeAxis(i);
            // The axis label is the key: a registered unit restores only range axes whose label
            // matches it, ignoring case. An axis with a null label never matches, because
            // equalsIgnoreCase returns false for null.
            String strAxisUnit = axis.getLabel();

            for (final AxisBounds axisBounds : m_axisBounds) {
                // restore boundaries for this axis
                if (axisBounds.m_strAxisUnit.equalsIgnoreCase(strAxisUnit)) {
                    // Passing true turns auto range off, so the restored range stays until the
                    // user zooms, pans or fits.
                    axis.setRange(new Range(axisBounds.m_dblMin, axisBounds.m_dblMax), true, true);
                    break;
                }
            }
        }
    }

    /**
     * For a given double point and rectangle calculates the nearest point within the given area.
     *
     * @param x
     *            The x-axis to check for points in window.
     * @param y
     *            The y-axis to check for points in window.
     * @param area
     *            The relative screen data area to contain the point.
     * @return The point within the given area.
     */
    private Point getPointInRectangle(double x, double y, final Rectangle2D area) {
        // Clamps into the area and rounds the edges inward to whole pixels: with an area from 10.5
        // to 200.7, x of 250 becomes 200 and x of 5 becomes 11.
        x = Math.max(Math.ceil(area.getMinX()), Math.min(x, Math.floor(area.getMaxX())));
        y = Math.max(Math.ceil(area.getMinY()), Math.min(y, Math.floor(area.getMaxY())));
        return new Point((int) x, (int) y);
    }

    /**
     * Is the plot a Horizontal plot?
     *
     * @param plot
     *            The plot to check.
     * @return True for an XYPlot with horizontal orientation. Else false.
     */
    protected boolean isHorizontalPlot(final Plot plot) {
        // Plots that are not XYPlots count as vertical, so their x coordinates feed the domain
        // axis.
        if (plot instanceof XYPlot) {
            return ((XYPlot) plot).getOrientation() == PlotOrientation.HORIZONTAL;
        }
        return false;
    }

    /**
     * Returns whether the given domain axis is defined.
     *
     * @param valueAxis
     *            The given domain valueAxis to check.
     */
    private boolean isDomainAxisToPan(final ValueAxis valueAxis) {
        // A null domain axis is skipped while panning.
        return valueAxis != null;
    }

    /**
     * Returns whether the given range axis is defined.
     *
     * @param valueAxis
     *            The given range valueAxis to check.
     */
    private boolean isRangeAxisToPan(final ValueAxis valueAxis) {
        // A null range axis is skipped while panning, and the loop goes on to the next index.
        return valueAxis != null;
    }

    /**
     * Recalculate and set the new bounds for this axis; register or add the bounds to the list depending on exist of the given axisUnit.
     *
     * @param strAxisUnit
     *            The axis to set the lower/upper bounds for.
     * @param dblMinimum
     *            The value to set as new lower bound.
     * @param dblMaximum
     *            The value to set as new upper bound.
     */
    public void addAxisBounds(final String strAxisUnit, final double dblMinimum, final double dblMaximum) {
        final String strUnit;
        // A null unit is normalised so that every stored entry has a non-null unit to compare.
        strUnit = strAxisUnit != null ? strAxisUnit : "";

        // There is at most one entry per unit, matched ignoring case. A repeated unit is merged
        // into its entry and does not touch the enabled state.
        for (final AxisBounds axisBounds : m_axisBounds) {
            if (axisBounds.m_strAxisUnit.equalsIgnoreCase(strUnit)) {
                axisBounds.addAxisBounds(dblMinimum, dblMaximum);
                return;
            }
        }

        // A new unit is appended and everything is enabled, which also applies m_lastActiveMode
        // again; the first registration after construction therefore activates zoom mode.
        m_axisBounds.add(new AxisBounds(strUnit, dblMinimum, dblMaximum));
        setEnabled(true);// Enable all actions and modes.
    }

    /**
     * Remove the given dimension from the list of AxisBounds if exists; recalculate and set the new bounds for the also given axisUnit.
     *
     * @param strAxisUnit
     *            The axis to set the lower/upper bounds for.
     * @param dblMinimum
     *            The value to set as new lower bound.
     * @param dblMaximum
     *            The value to set as new upper bound.
     */
    public void removeAxisBounds(final String strAxisUnit, final double dblMinimum, final double dblMaximum) {
        final String strUnit;
        strUnit = strAxisUnit != null ? strAxisUnit : "";

        // Removing through the iterator lets an emptied entry be dropped during the scan.
        final Iterator<AxisBounds> it = m_axisBounds.iterator();
        while (it.hasNext()) {
            final AxisBounds axisBounds = it.next();
            if (axisBounds.m_strAxisUnit.equalsIgnoreCase(strUnit)) {
                // Removes one stored pair. The entry is dropped only once all its pairs are gone,
                // so a unit added twice needs two removals.
                axisBounds.removeAxisBounds(dblMinimum, dblMaximum);
                if (axisBounds.isEmpty()) {
                    it.remove();
                    // Disable all actions and modes and deactivate if necessary.
                    setEnabled(!m_axisBounds.isEmpty());
                }
                // Only the first matching entry is handled, which is enough because addAxisBounds
                // keeps units unique.
                return;
            }
        }
    }

    /**
     * Clear axis bounds.
     */
    public void clearAxisBounds() {
        // Also called from init, so a newly built controller is inactive with all actions
        // disabled.
        m_axisBounds.clear();
        // Disable all actions and modes and deactivate if necessary.
        setEnabled(false);
    }

    /**
     * AxisBounds entry which is used for recalculating the new minimum/maximum bounds of an axis. The entry holds min-/max-bounds of axis and a list with further axis bounds for this axis name.
     */
    private static final class AxisBounds {

        /**
         * Unit name this entry is keyed by. m_dblMin and m_dblMax are the extremes over all added
         * pairs, and the two lists keep every pair so that removals can recompute the extremes.
         */
        private String m_strAxisUnit = "";
        private double m_dblMin = 0.0;
        private double m_dblMax = 0.0;
        private final List<Double> m_lowerBounds;
        private final List<Double> m_upperBounds;

        public AxisBounds(final String strAxisUnit, final double dblMinimum, final double dblMaximum) {
            m_lowerBounds = new ArrayList<>();
            m_upperBounds = new ArrayList<>();

            this.m_strAxisUnit = strAxisUnit;
            addAxisBounds(dblMinimum, dblMaximum);
        }

        /**
         * Add axis bounds to this.
         *
         * @param dblMinimum
         *            The lower bound to add.
         * @param dblMaximum
         *            The upper bound to add.
         */
        public void addAxisBounds(final double dblMinimum, final double dblMaximum) {
            // Widens the stored extremes: pairs 0..10 and then 2..20 give 0..20. Each value is
            // also listed so it can be removed later.
            this.m_dblMin = m_lowerBounds.isEmpty() ? dblMinimum : Math.min(dblMinimum, m_dblMin);
            this.m_dblMax = m_upperBounds.isEmpty() ? dblMaximum : Math.max(dblMaximum, m_dblMax);
            m_lowerBounds.add(dblMinimum);
            m_upperBounds.add(dblMaximum);
        }

        /**
         * Remove axis bounds from this.
         *
         * @param dblMinimum
         *            The bound to remove from the list of bounds.
         * @param dblMaximum
         *            The bound to remove from the list of bounds.
         */
        public void removeAxisBounds(final double dblMinimum, final double dblMaximum) {
            // The double arguments box to Double, so remove(Object) runs and deletes the first
            // equal value, not an index. A value never added leaves the list unchanged.
            m_lowerBounds.remove(dblMinimum);
            m_upperBounds.remove(dblMaximum);

            // When no pairs remain, the extremes go back to zero and the caller drops the entry.
            if (isEmpty()) {
                m_dblMin = 0.0;
                m_dblMax = 0.0;
                return;
            }

            // BigDecimal.compareTo tests exact numeric equality, and an extreme is recomputed from
            // the remaining list only when the removed value was that extreme. With pairs 0..10
            // and 2..20, removing 2..20 resets the maximum to 10 and keeps the minimum at 0.
            if (BigDecimal.valueOf(dblMinimum).compareTo(BigDecimal.valueOf(m_dblMin)) == 0) {
                m_dblMin = Math.min(Collections.min(m_lowerBounds), Double.MAX_VALUE);
            }
            if (BigDecimal.valueOf(dblMaximum).compareTo(BigDecimal.valueOf(m_dblMax)) == 0) {
                m_dblMax = Math.max(Collections.max(m_upperBounds), Double.MIN_VALUE);
            }
        }

        /**
         * Is this empty without bounds.
         *
         * @return True if empty. Else false.
         */
        private boolean isEmpty() {
            // Each add puts one value into each list and each remove takes at most one from each.
            return m_lowerBounds.isEmpty() && m_upperBounds.isEmpty();
        }

    }

    /**
     * Popup menu with user selectable actions. The selectable options refer to the action fields of this.
     */
    private class PopupMenu extends JPopupMenu {

        /**
         * Menu items built from actions follow their enabled state, so the whole menu greys out
         * while no bounds are registered.
         */
        public PopupMenu() {
            // Visible enabled actions.
            add(showPropertiesAction);
            addSeparator();
            add(exportAction);
            add(printAction);
            addSeparator();
            // The group makes pan, zoom and select mutually exclusive in the menu, which matches
            // the single mode held by setMode.
            final ButtonGroup group = new ButtonGroup();
            group.add(add(new JRadioButtonMenuItem(panAction)));
            group.add(add(new JRadioButtonMenuItem(zoomBoxAction)));
            group.add(add(new JRadioButtonMenuItem(selectAction)));

            addSeparator();
            add(zoomInAction);
            add(zoomOutAction);
            add(fitDomainAction);// Restore domain axis.
            add(fitRangeAction);// Restore range axes.
            add(fitAllAction);// Restore both axes.
            add(restoreRangeAction);
            addSeparator();
            // Check box items update the action's SELECTED_KEY before calling it, and LegendAction
            // and MarkersAction read that value.
            add(new JCheckBoxMenuItem(legendAction));
            add(new JCheckBoxMenuItem(markersAction));
        }

    }

    /**
     * Opens all Chart Properties dialog.
     */
    public Action showPropertiesAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Properties")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Opens JFreeChart's chart property editor for the panel's chart.
            m_chartPanel.doEditChartProperties();
        }

    };

    /**
     * Export this Chart to some file.
     */
    public Action exportAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Export")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            export();
        }

    };

    /**
     * Print this chart.
     */
    public Action printAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Print")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            print();
        }

    };

    /**
     * Pan: Drag the data with left-click.
     */
    public Action panAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Pan")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Setting the mode also stores it as m_lastActiveMode and changes the cursor.
            setMode(MODE.PAN);
        }

    };

    /**
     * Zoom Mode: Box: Drag a region with left-click to zoom in on it.
     */
    public Action zoomBoxAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Zoom")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            setMode(MODE.ZOOM);
        }

    };

    /**
     * Zoom in: Zooming in on the chart.
     */
    public Action zoomInAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Zoom_In")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            zoomIn();
        }

    };

    /**
     * Zoom out: Zooming out on the chart.
     */
    public Action zoomOutAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Zoom_Out")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            zoomOut();
        }

    };

    /**
     * Fit Domain: Restore the default scale of the domain axis.
     */
    public Action fitDomainAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Restore_Width")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            fitDomain();
        }

    };

    /**
     * Fit Range: Restore the default scale of all range axes.
     */
    public Action fitRangeAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Restore_Height")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            fitRange();
        }

    };

    /**
     * Fit All: Restore the default scale of the domain axis and all range axes.
     */
    public Action fitAllAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Fit_All")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            fitAll();
        }

    };

    /**
     * Restore Axis Range: Restore the registered bounds of all range axes.
     */
    public Action restoreRangeAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Restore_Range")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Uses the registered AxisBounds, unlike the three fit actions.
            restoreDefaultRangeBounds();
        }

    };

    /**
     * Legend: Explain and describe details of data to assign to the respective data series.
     */
    public Action legendAction = new LegendAction();

    private class LegendAction extends AbstractAction {

        public LegendAction() {
            super(NbBundle.getMessage(ChartController.class, "Legend"));
            // Starts unchecked, which matches the legend that init hides.
            putValue(Action.SELECTED_KEY, false);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Holds the new check state, already toggled by the menu item before this call.
            final Boolean selected = (Boolean) getValue(Action.SELECTED_KEY);
            setLegendVisible(selected);
        }

    };

    /**
     * Select: Drag with left-click to mark a domain interval and show its length.
     */
    public Action selectAction = new AbstractAction(NbBundle.getMessage(ChartController.class, "Diff")) {

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Switching to another mode later removes the interval marker from the plot.
            setMode(MODE.SELECT);
        }

    };

    /**
     * Show/Hide Markers: Visibility of the data point shapes.
     */
    public Action markersAction = new MarkersAction();

    private class MarkersAction extends AbstractAction {

        public MarkersAction() {
            super(NbBundle.getMessage(ChartController.class, "Show/Hide_Markers"));
            // Starts unchecked; no shapes are changed until the first toggle.
            putValue(Action.SELECTED_KEY, false);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // Holds the new check state set by the check box item, which is passed on unchanged.
            final Boolean selected = (Boolean) getValue(Action.SELECTED_KEY);
            setMarkersVisible(selected);
        }

    };
}
