/*
 * Shows a Swing window that lists RDM devices from a shared device tracker in a sortable, filtered
 * table, with device command buttons, an identify checkbox and a colour-coded status message list
 * below it. Most state is static: the tracker, table, model, selected device, selection count and
 * six sub-display windows. Other code can therefore drive the view through static methods such as
 * AddRdmDevice, RemoveDevice, UpdateTableRow and RefreshRDMDeviceTable, which fire model events
 * and restore the selection. A table selection change reaches valueChanged, which queues queries
 * on S400_Tools.myRDMThread, then calls RefreshButtonStates and UpdateStatusList. The constructor
 * must run before any static method.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.DatagramSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Acts as its own listener for button and checkbox actions, for selection changes in both the
 * table and the status list, and for window events; each handler tells its sources apart by
 * comparing the event source.
 */
public class RdmConfigDisplay extends JFrame implements ActionListener, ListSelectionListener, WindowListener {

// Members
	static final int kRdmTableFirstColumn = 0;
	/**
	 * Columns 0 through 6 span all seven table columns, so selecting this column interval makes
	 * any click or selection cover whole rows.
	 */
	static final int kRdmTableLastColumn = 6;

	/**
	 * These buttons start disabled and are switched by RefreshButtonStates and EnableSendButton,
	 * according to how many rows are selected and which parameters the selected device reports.
	 */
	private static JButton mButtonSetAddr, mButtonPersonality, mButtonSlots, mButtonSendMsgs;
	private static JButton mGetStatusMsgsButton;
	private JButton mClearListButton;
	private JPanel mStatusMsgsPanel;
	/**
	 * Model behind the status list; filled by the selected devices through DisplayStatusList and
	 * emptied by RepaintStatusMsgList.
	 */
	private static DefaultListModel mStatusMsgListModel;
	private static JList mStatusMsgList;
	private JScrollPane mStatusMsgListPane;
	/**
	 * Status packet last chosen in the status list, set by valueChanged.
	 */
	public static RdmStatusPacket mSelectedPacket;
	private static JCheckBox mStatusMonitoringBox;
	private JSplitPane mMainPanel;
	private JPanel mTablePanel;
	private JPanel mRdmInterfacePanel;
	
	public static RdmDeviceTracker mDeviceTracker;
	/**
	 * Device on the first selected view row; valueChanged compares the new selection against it to
	 * tell whether the single selection changed, and UpdateDeviceTable sets it to null when the
	 * selection is reset.
	 */
	public static RdmDevice mSelectedDevice;
	private static RdmSelfTestDisplay mRdmSelfTestDisplay;
	private static RdmSlotDescrDisplay mRdmSlotDescrDisplay;
	private static RdmMessageDisplay mRdmMessageDisplay;
	private static RdmSetAddress mRdmSetAddressDisplay;
	private static RdmPersonalityDisplay mRdmPersonalityDisplay;
	private static RdmMultiDeviceDisplay mRdmMultiDeviceDisplay;
	public static RdmDeviceCategoryTracker mDeviceCatTracker;	// Looks up the category of a device
	private RdmDeviceCategoryTracker mSelectedCategories;	// Categories of the currently selected devices

	/**
	 * Row count of the last selection handled by valueChanged; a value of 1 enables single-device
	 * actions such as Get Msgs and Clear List.
	 */
	static int mNumberOfSelectedDevices = 0;
	static boolean mRefreshingTable = false;	// set while RefreshRDMDeviceTable or UpdateTableRow restores the selection
	/**
	 * Devices whose basic parameters and queued messages were already requested on selection, so
	 * later selections query only devices not yet in this list; created on the first selection.
	 */
	List<RdmDevice> mPreviouslySelectedDevices;

	private static JCheckBox mIdentifyDeviceBox;
	/**
	 * Identify state as last set from this window; the checkbox handler toggles from this flag
	 * rather than from the checkbox, and selection refreshes reset it to false.
	 */
	private static boolean mUserToldDeviceToIdentify = false;
	
	private static JButton mSelfTestButton;

	private static JLabel mLabelNumSelectedDevices;
	/**
	 * 0 shows universes as numbers, 1 as letters through GetAlphaUniverse; read by
	 * ConfigListRenderer and IsUnivAlpha.
	 */
	private static int mUniverseDisplayType;

// Table Members
	static JTable mRdmDeviceTable;
	static RdmDeviceListTableModel mRdmTableModel;

	/**
	 * Named values for the boolean argument of UpdateDeviceTable and RefreshRDMDeviceTable.
	 */
	public static final boolean kKeepSelection = true;
	public static final boolean kDontKeepSelection = false;
	
	public static final boolean kCloseSingleDeviceDisplay = true;
	public static final boolean kDontCloseSingleDeviceDisplay = false;

	/**
	 * Document that keeps only the decimal digits of any inserted text; each other character is
	 * dropped with a console message, so inserting "1a2" stores "12".
	 */
	class DecDocument extends PlainDocument {
		
		private static final long serialVersionUID = -2270534342583257747L;

		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {

			char[] source = text.toCharArray();
			char[] result = new char[source.length];
			int j = 0;

			// source and result have the same length, so the loop walks every input character
			// while j counts the digits kept.
			for (int i = 0; i < result.length; i++) {
				if (Character.isDigit(source[i])) {
					result[j++] = source[i];
				}
				else
					System.out.println("RDM Send: Invalid text entry, decimal only");
			}
			// Only the first j characters of result are inserted; with no digits at all, an empty
			// string is passed on.
			super.insertString(offs,new String(result,0,j),attributes);
		}
	}

// CLASS CONSTRUCTOR

	public RdmConfigDisplay(DatagramSocket iSocket) {

		// The tracker is created before CreateMainPanel because the table model is built from it;
		// the sub-display windows are created afterwards and must exist before any selection
		// handler or HideYourChildren runs.
		super(" S400 RDM Device Interface ");
		super.setResizable(false);
		mDeviceTracker = new RdmDeviceTracker();
		CreateMainPanel();
		getContentPane().add(mMainPanel);
		setResizable(true);			
		pack();
		// Closing only hides the frame; windowClosing also hides the sub-displays, and Unhide
		// shows the frame again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		addWindowListener(this);
		mDeviceCatTracker = new RdmDeviceCategoryTracker();
		mRdmMessageDisplay = new RdmMessageDisplay();
		mRdmSelfTestDisplay = new RdmSelfTestDisplay();
		mRdmSlotDescrDisplay = new RdmSlotDescrDisplay();
		mRdmSetAddressDisplay = new RdmSetAddress();
		mRdmPersonalityDisplay = new RdmPersonalityDisplay();
		mRdmMultiDeviceDisplay = new RdmMultiDeviceDisplay();
		mSelectedDevice = null;
		mSelectedPacket = null;
		mUniverseDisplayType = 0;	// Initially show universe numerically
		// Reusable category set, reset and refilled each time Advanced RDM is pressed with several
		// rows selected.
		mSelectedCategories = new RdmDeviceCategoryTracker();
	}

// Defined Formatting Constants

	final int kRDMDeviceInfoPaneWidth = 405;
	/**
	 * Pixel sizes shared by the layout builders; kDeviceTableHeight also sets the split-pane
	 * divider position and the table panel's minimum height.
	 */
	final int kWindowHeight = 430;
	final int kDeviceTableHeight = 210;
	final int kStatusMsgPanelHeight = 220;

// ----------------------------------------------------------------------------------

	private void CreateTablePanel() {
		
		// Builds the device table over a model that reads rows from mDeviceTracker, wires its
		// sorter, filter, renderers, selection listener and double-click handler, and wraps it in
		// mTablePanel for CreateMainPanel.
		int kTableColWidthDescr = 180;

		String[] colNames = { "Universe", "DMX Addr", "Footprint", "Device Model", "Manufacturer", "Personality", "Status Msgs" };

		mRdmTableModel = new RdmDeviceListTableModel(colNames, mDeviceTracker);

		mRdmDeviceTable = new JTable(mRdmTableModel);
		mRdmDeviceTable.setPreferredScrollableViewportSize(new Dimension(860, kDeviceTableHeight));
		mRdmDeviceTable.setFillsViewportHeight(true);
		mRdmDeviceTable.setShowGrid(false);
		mRdmDeviceTable.setRowSelectionAllowed(true);
		mRdmDeviceTable.setColumnSelectionAllowed(false);
		// The model, manufacturer and personality columns (indices 3 to 5) hold text and get a
		// wider minimum width.
		mRdmDeviceTable.getColumnModel().getColumn(3).setMinWidth(kTableColWidthDescr);
		mRdmDeviceTable.getColumnModel().getColumn(4).setMinWidth(kTableColWidthDescr);
		mRdmDeviceTable.getColumnModel().getColumn(5).setMinWidth(kTableColWidthDescr);
		// Edits in the DMX address column go through DMXAddrEditor, given the bounds 1 and 512.
		mRdmDeviceTable.getColumnModel().getColumn(1).setCellEditor(new DMXAddrEditor(1, 512));
		
		// Configure row sorter for table
		mRdmDeviceTable.setAutoCreateRowSorter(true);
		// setAutoCreateRowSorter installs a TableRowSorter, so this cast holds; ValueComparator
		// then orders the universe, address, footprint and status-count columns, while the text
		// columns keep the sorter's default ordering.
		TableRowSorter<RdmDeviceListTableModel> thisSort = (TableRowSorter<RdmDeviceListTableModel>) mRdmDeviceTable.getRowSorter();
        ValueComparator vCompare = new ValueComparator();
		thisSort.setComparator(0, vCompare);
		thisSort.setComparator(1, vCompare);		
		thisSort.setComparator(2, vCompare);
		thisSort.setComparator(6, vCompare);
		// rows of devices on universes not active for RDM are left out
		thisSort.setRowFilter(new RowFilter<RdmDeviceListTableModel, Integer>() {
			// A model row is shown only when the model maps it to a device; rows whose lookup
			// returns null are hidden, which is why view and model indices must always be
			// converted.
			public boolean include(Entry<? extends RdmDeviceListTableModel, ? extends Integer> iEntry) {
				return iEntry.getModel().GetDeviceByModelRow(iEntry.getIdentifier()) != null;
			}
		});
		mRdmDeviceTable.setRowSorter(thisSort);
		
		// Map renderers to classes
		RdmDeviceRenderer myRenderer = new RdmDeviceRenderer();
		// One renderer serves every column whose class, as reported by the model, is byte, short,
		// int or String.
		mRdmDeviceTable.setDefaultRenderer(byte.class, myRenderer);
		mRdmDeviceTable.setDefaultRenderer(short.class, myRenderer);
		mRdmDeviceTable.setDefaultRenderer(int.class, myRenderer);		
		mRdmDeviceTable.setDefaultRenderer(String.class, myRenderer);
				
		// Cell selection is enabled, but the selection listener and mouse handler widen every
		// selection to all columns; SINGLE_INTERVAL_SELECTION keeps chosen rows contiguous,
		// matching the span that MaintainTableSelection restores.
		mRdmDeviceTable.setCellSelectionEnabled(true);
		ListSelectionModel cellSelectionModel = mRdmDeviceTable.getSelectionModel();
		cellSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		cellSelectionModel.addListSelectionListener(this);
		
		mRdmDeviceTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {

// select the whole row after a click
				mRdmDeviceTable.setColumnSelectionInterval(kRdmTableFirstColumn, kRdmTableLastColumn);

				// A double click queues requests for the device's supported parameters, status
				// messages and queued messages, then opens the message display; the display opens
				// even when no row resolves to a device.
				if (me.getClickCount() == 2) {

					mSelectedDevice = GetSelectedDevice();
					if (mSelectedDevice != null) {
						S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDSupportedParameters);
						S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDStatusMsgs, (byte) 2);
						S400_Tools.myRDMThread.QueueGetQueuedMsgs(mSelectedDevice);
					}
// Show the message display
					mRdmMessageDisplay.Unhide(mSelectedDevice);
				}
			}
		});

// Configure column sizing
		mRdmDeviceTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		JScrollPane scrollPane = new JScrollPane(mRdmDeviceTable);
		mTablePanel = new JPanel();
		mTablePanel.setLayout(new BorderLayout(10, 10));								
		mTablePanel.add(scrollPane, BorderLayout.CENTER);
	}

// ----------------------------------------------------------------------------------

	final int kRDMDeviceListMaxWidth = 2000;

// Create the Button Panels
	private void CreateDeviceInterfacePanel() {

		// Builds the lower half of the window: a Device Commands column with the identify
		// checkbox, two button rows, the selection label and the Advanced RDM button, placed
		// beside the status message panel from CreateStatusPanel.
		JPanel leftGroup, setgetGroup;

		int kButtonPanelMaxWidth = 320;

		mButtonSetAddr = new JButton("Set Address");
		mButtonSetAddr.addActionListener(this);
		// Every device command starts disabled; RefreshButtonStates enables them once a device is
		// selected.
		mButtonSetAddr.setEnabled(false);
		mButtonSetAddr.setToolTipText("Set DMX address of the selected device");

		mSelfTestButton = new JButton("Self Tests");
		mSelfTestButton.addActionListener(this);
		mSelfTestButton.setEnabled(false);
		mSelfTestButton.setToolTipText("Show self test options for the selected device");

		mButtonPersonality = new JButton("Set Personality");
		mButtonPersonality.addActionListener(this);
		mButtonPersonality.setEnabled(false);
		mButtonPersonality.setToolTipText("Select DMX personality for the selected device");

		mButtonSlots = new JButton("Slot Info");
		mButtonSlots.addActionListener(this);
		mButtonSlots.setEnabled(false);
		mButtonSlots.setToolTipText("Show table of DMX slot descriptions for the selected device");

		mIdentifyDeviceBox = new JCheckBox("Identify device");
		mIdentifyDeviceBox.addActionListener(this);
		mIdentifyDeviceBox.setEnabled(false);
		mIdentifyDeviceBox.setToolTipText("Make the selected device start/stop identifying");

// First Button Row (Basic Commands) Left
		JPanel upperButtons = new JPanel();
		upperButtons.setLayout(new BoxLayout(upperButtons, BoxLayout.X_AXIS));
		upperButtons.setMaximumSize(new Dimension(kRDMDeviceListMaxWidth, 40));
		upperButtons.add(mButtonSetAddr);						// addr button
		upperButtons.add(Box.createHorizontalStrut(5));			// buffer
		upperButtons.add(mSelfTestButton);
// Second Button Row (Config Commands) Left
		JPanel lowerButtons = new JPanel();
		lowerButtons.setLayout(new BoxLayout(lowerButtons, BoxLayout.X_AXIS));
		lowerButtons.setMaximumSize(new Dimension(kRDMDeviceListMaxWidth, 40));
		lowerButtons.add(mButtonPersonality);					// personality button
		lowerButtons.add(Box.createHorizontalStrut(5));			// buffer
		lowerButtons.add(mButtonSlots);	
// Identify Checkbox
		JPanel identifyPanel = new JPanel();
		identifyPanel.setLayout(new BoxLayout(identifyPanel, BoxLayout.X_AXIS));
		identifyPanel.add(Box.createHorizontalGlue());		// buffer
		identifyPanel.add(mIdentifyDeviceBox);
		identifyPanel.add(Box.createHorizontalGlue());		// buffer
// Advanced RDM button panel
		mLabelNumSelectedDevices = new JLabel("No devices selected");
		mButtonSendMsgs = new JButton("Select a device");
		mButtonSendMsgs.addActionListener(this);
		mButtonSendMsgs.setToolTipText("Show RDM comm options available for the selected device(s)");
		mButtonSendMsgs.setEnabled(false);
// Number of devices selected label
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.add(mLabelNumSelectedDevices);
		JPanel setgetButtonPanel = new JPanel();			// button to send messages
		setgetButtonPanel.setLayout(new BoxLayout(setgetButtonPanel, BoxLayout.X_AXIS));
		setgetButtonPanel.add(mButtonSendMsgs);
// Compound Panel
		setgetGroup = new JPanel();
		setgetGroup.setLayout(new BoxLayout(setgetGroup, BoxLayout.Y_AXIS));
		setgetGroup.setMaximumSize(new Dimension(kRDMDeviceListMaxWidth, 75));
		setgetGroup.add(labelPanel);
		setgetGroup.add(Box.createVerticalStrut(5));		// buffer
		setgetGroup.add(setgetButtonPanel);
// Left column in RDM Device Settings panel
		leftGroup = new JPanel();
		leftGroup.setLayout(new BoxLayout(leftGroup, BoxLayout.Y_AXIS));
		leftGroup.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Device Commands"),
                BorderFactory.createEmptyBorder(0,5,5,5)), leftGroup.getBorder()));
		leftGroup.setMaximumSize(new Dimension(kButtonPanelMaxWidth, kStatusMsgPanelHeight));
		leftGroup.add(Box.createVerticalStrut(10));			// buffer		
		leftGroup.add(identifyPanel);
		leftGroup.add(Box.createVerticalStrut(5));			// buffer
		leftGroup.add(upperButtons);
		leftGroup.add(Box.createVerticalStrut(5));			// buffer
		leftGroup.add(lowerButtons);
		leftGroup.add(Box.createVerticalStrut(10));			// buffer
		leftGroup.add(setgetGroup);

// Right panel with status messages
		CreateStatusPanel();
// Combined Left and Right panel
		JPanel horizontalButtonPanel = new JPanel();
		horizontalButtonPanel.setLayout(new BoxLayout(horizontalButtonPanel, BoxLayout.X_AXIS));		
		horizontalButtonPanel.add(Box.createHorizontalStrut(5));			// buffer
		horizontalButtonPanel.add(leftGroup);
		// mStatusMsgsPanel exists only after CreateStatusPanel has run, so that call must stay
		// before this add.
		horizontalButtonPanel.add(mStatusMsgsPanel);

// Bottom Panel
		mRdmInterfacePanel = new JPanel();
		mRdmInterfacePanel.setLayout(new BoxLayout(mRdmInterfacePanel, BoxLayout.Y_AXIS));
		mRdmInterfacePanel.add(Box.createVerticalStrut(10));	// buffer		
		mRdmInterfacePanel.add(horizontalButtonPanel);		
	}

// ----------------------------------------------------------------------------------

	private void CreateStatusPanel() {

		// Builds the status message list with its renderer and selection listener, plus the
		// monitoring checkbox, the Get Msgs and Clear List buttons and a help icon whose tooltip
		// explains the colours StatusListRenderer uses.
		mStatusMsgListModel = new DefaultListModel<RdmStatusPacket>();

		RdmStatusPacket firstElement;
		// A single placeholder packet, described as None with the advisory-cleared type, fills the
		// list until a device supplies its own messages; index 0 is selected so the list starts
		// with a selection.
		firstElement = new RdmStatusPacket();
		firstElement.SetDescription("None");
		firstElement.SetStatusType(RDMMsgThread.kStatusAdvisoryCleared);
		mStatusMsgListModel.addElement(firstElement);
		mStatusMsgList = new JList<RdmStatusPacket>(mStatusMsgListModel);
		mStatusMsgList.setFixedCellWidth(125);
		mStatusMsgList.setFixedCellHeight(18);
		mStatusMsgList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mStatusMsgList.setSelectedIndex(0);		
		// Selections here reach valueChanged, which stores the chosen packet in mSelectedPacket.
		mStatusMsgList.addListSelectionListener(this);
		mStatusMsgList.setVisibleRowCount(12);
		mStatusMsgList.setCellRenderer(new StatusListRenderer());
		mStatusMsgList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					mStatusMsgList.locationToIndex(me.getPoint());
				}
			}
		});
		
		// Add a scroller
		mStatusMsgListPane = new JScrollPane(mStatusMsgList);	

		// Add checkbox for status message monitoring
		mStatusMonitoringBox = new JCheckBox("Enable status monitoring");
		// Toggling this box starts or stops the queued-message timer in actionPerformed; it starts
		// unticked, so no continuous polling runs until the user asks for it.
		mStatusMonitoringBox.addActionListener(this);
		mStatusMonitoringBox.setSelected(false);
		mStatusMonitoringBox.setToolTipText("Whether to continuously retrieve status information from all RDM devices (adds significant traffic)");
		
		// Get messages button
		mGetStatusMsgsButton = new JButton("Get Msgs");
		mGetStatusMsgsButton.addActionListener(this);
		mGetStatusMsgsButton.setToolTipText("Get status messages from device");
		// Get Msgs starts disabled and is enabled only when exactly one device is selected and
		// that device's status-messages parameter is not unknown.
		mGetStatusMsgsButton.setEnabled(false);
		// Clear list button
		mClearListButton = new JButton("Clear List");
		// Clear List stays enabled, but actionPerformed ignores it unless exactly one device is
		// selected.
		mClearListButton.addActionListener(this);
		mClearListButton.setToolTipText("Clear status message list");
		// Question mark image
		JLabel question = new JLabel(LoadIcon("rsc/Question.png"));
        // The colour legend here must match the colour StatusListRenderer chooses for each status
        // type.
        question.setToolTipText(String.format("<html>Red : Error<br>Orange : Warning<br>" +
        		"Magenta : Advisory<br>Black : Advisory Cleared<br>Blue : Warning Cleared<br>" +
        		"Green : Error Cleared<br>Yellow : Unknown</html>"));
		// Status message button panel
    	JPanel statusButtonPanel = new JPanel();
    	statusButtonPanel.setLayout(new BoxLayout(statusButtonPanel, BoxLayout.X_AXIS));
    	statusButtonPanel.add(mStatusMonitoringBox);
    	statusButtonPanel.add(Box.createHorizontalGlue());    	
    	statusButtonPanel.add(mGetStatusMsgsButton);
    	statusButtonPanel.add(Box.createHorizontalStrut(5));
    	statusButtonPanel.add(mClearListButton);
    	statusButtonPanel.add(Box.createHorizontalStrut(5));
    	statusButtonPanel.add(question);
    	statusButtonPanel.add(Box.createHorizontalStrut(50));    	
    	statusButtonPanel.add(Box.createHorizontalGlue());
		// Add scrolled list and button panel to panel
    	mStatusMsgsPanel = new JPanel();
    	mStatusMsgsPanel.setLayout(new BoxLayout(mStatusMsgsPanel, BoxLayout.Y_AXIS));
    	mStatusMsgsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Status Messages"),
                BorderFactory.createEmptyBorder(0,5,5,5)), mStatusMsgsPanel.getBorder()));
    	mStatusMsgsPanel.setPreferredSize(new Dimension(320, kStatusMsgPanelHeight));
    	mStatusMsgsPanel.add(mStatusMsgListPane);
    	mStatusMsgsPanel.add(statusButtonPanel);
	}

// ----------------------------------------------------------------------------------

	private void CreateMainPanel() {

		// Stacks the table above the command panel in a vertical split. The divider sits at the
		// table height, and both halves get minimum sizes so neither can be squeezed out.
		// CreateTablePanel and CreateDeviceInterfacePanel must run first, because the split pane
		// is built from the panels they create.
		int kListPanelWidth = 900;
		int kDividerHeight = kDeviceTableHeight;	
		CreateTablePanel();
		CreateDeviceInterfacePanel();
		mMainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mTablePanel, mRdmInterfacePanel);
		mMainPanel.setDividerLocation(kDividerHeight);
		mMainPanel.setDividerSize(5);
		mMainPanel.setBorder(BorderFactory.createTitledBorder("Devices"));
		Dimension minimumSize = new Dimension(kListPanelWidth, kDividerHeight);
		mTablePanel.setMinimumSize(minimumSize);
		minimumSize = new Dimension(kListPanelWidth, kStatusMsgPanelHeight);
		mRdmInterfacePanel.setMinimumSize(minimumSize);
		mMainPanel.setPreferredSize(new Dimension(kListPanelWidth, kWindowHeight));		
	}

// ----------------------------------------------------------------------------------

	protected static RdmDevice[] GetSelectedDevices() {
		// Maps each selected view row to its model index, because sorting and the row filter
		// reorder and hide rows, then asks the tracker for the devices at those indices; returns
		// null when no row is selected.
		synchronized (mRdmDeviceTable) {	
			int[] visualRows = mRdmDeviceTable.getSelectedRows();
			if (visualRows.length > 0) {
				int[] modelRows = new int[visualRows.length];
				for (int i = 0; i < visualRows.length; i++) {
					modelRows[i] = mRdmDeviceTable.convertRowIndexToModel(visualRows[i]);
				}
				return mDeviceTracker.GetDevices(modelRows);
			}
		}
		return null;
	}

	/**
	 * Looks the file up on the class path first, which for this class, declared without a package,
	 * resolves from the class-path root; otherwise the same string is used as a file-system path.
	 */
	private ImageIcon LoadIcon(String iFile) {
		 
		URL imgURL = getClass().getResource(iFile);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		}
		else {
			return new ImageIcon(iFile);
		}
	}
	
	/**
	 * Shows the window and resets it: UpdateDeviceTable(false) drops the selection and hides every
	 * sub-display, and the button refresh then shows the no-selection state; UpdateStatusList does
	 * nothing while no device is stored.
	 */
	public void Unhide() {
		setVisible(true);			
		UpdateDeviceTable(false);
		RefreshButtonStates(0, false);
		UpdateStatusList();
	}

	/**
	 * Sub-displays are hidden first so none stay open once the main window is gone.
	 */
	public void Hide() {
		HideYourChildren();
		setVisible(false);
	}
	
	/**
	 * Returns the view row of a device, or -1 when the device is null, is absent from the model,
	 * or is hidden by the row filter, in which case convertRowIndexToView itself yields -1. The
	 * model is locked during the conversion, as other methods here lock it while firing changes.
	 */
	private static int GetVisualRowIndex(RdmDevice iDevice) {
		
		int visualRow = -1;
		if (iDevice != null) {
			synchronized (mRdmTableModel) {
				int modelRow = mRdmTableModel.FindModelRow(iDevice);	// Get model index of the provided device
				if (modelRow >= 0) {
					synchronized (mRdmDeviceTable) {
						visualRow = mRdmDeviceTable.convertRowIndexToView(modelRow);	// Convert model index of row to view index
					}
				}
			}
		}
		return visualRow;
	}
	
	/**
	 * Refreshes one device's row: the selection is captured as devices before the update event and
	 * restored afterwards, with mRefreshingTable set so valueChanged skips any selection events
	 * this causes.
	 */
	protected static void UpdateTableRow(RdmDevice iDevice) {
		
		RdmDevice[] selDev = null;
				
		synchronized (mRdmDeviceTable) {
			if (mRdmDeviceTable != null) {
				if (mRdmDeviceTable.getSelectedRowCount() > 0) {
					selDev = GetSelectedDevices();
				}
			}
		}
		synchronized (mRdmTableModel) {
			// A device missing from the model (row -1) fires no event, but the selection is still
			// restored.
			int modelRow = mRdmTableModel.FindModelRow(iDevice);
			if (modelRow >= 0) {
				mRdmTableModel.fireTableRowsUpdated(modelRow, modelRow);
			}
		}
		mRefreshingTable = true;
		MaintainTableSelection(selDev);	
		mRefreshingTable = false;
	}
	
	/**
	 * Adds a device to the tracker and announces the change according to the tracker's result: 0
	 * changes nothing in the table, 1 fires an insert for the device's row, 2 refreshes that row
	 * through UpdateTableRow, and any other nonzero value repaints the whole table, keeping the
	 * selection. The result is returned unchanged.
	 */
	protected static int AddRdmDevice(byte iUniverse, byte[] iUid) {

// Add the device to our device tracker
		int addResult = mDeviceTracker.AddRdmDevice(iUniverse, iUid);
		if (addResult != 0) {
			RdmDevice thisDev = mDeviceTracker.FindDeviceByUid(iUid);
// Repaint the table
			if (addResult == 1) {
// Get index of the new device in the Model and inform the table of the update
				synchronized (mRdmTableModel) {
					int modelRow = mRdmTableModel.FindModelRow(thisDev);
					if (modelRow >= 0) {
						mRdmTableModel.fireTableRowsInserted(modelRow, modelRow);
					}
				}
			}
			else if (addResult == 2) {
				UpdateTableRow(thisDev);
			}
			else {
				RefreshRDMDeviceTable(true);
			}
		}
		return addResult;
	}

	/**
	 * Reselects the rows of the given devices after a model change. It finds the lowest and
	 * highest visual rows among them and selects that whole span; for rows 5, 2 and 7 it selects 2
	 * through 7. Devices that are null, gone or filtered out are skipped, and if none is found the
	 * selection is left as it is.
	 */
	private static void MaintainTableSelection(RdmDevice[] iDevices) {

		if (iDevices != null) {
			int lowRow = -1, highRow = -1;
			int[] selRow = new int[iDevices.length];
			for (int i = 0; i < iDevices.length; i++) {
				if (iDevices[i] != null) {
					selRow[i] = GetVisualRowIndex(iDevices[i]);
					if (selRow[i] >= 0) {
						if (lowRow == -1 && highRow == -1) {
							lowRow = highRow = selRow[i];
						}
						else if (selRow[i] < lowRow) {
							lowRow = selRow[i];
						}
						else if (selRow[i] > highRow) {
							highRow = selRow[i];
						}
					}
				}
			}
			synchronized (mRdmDeviceTable) {
				if (lowRow >= 0 && highRow >= 0) {
					mRdmDeviceTable.setRowSelectionInterval(lowRow, highRow);
				}
			}
		}
	}

	/**
	 * The model row is looked up while the device is still in the tracker; the deletion is
	 * announced once it is removed, so the sorter reads the new row count.
	 */
	protected static void RemoveDevice(RdmDevice iDevice) {

		synchronized (mRdmTableModel) {
// Find the device's row, remove the device and inform the table of the removal
			int modelRow = mRdmTableModel.FindModelRow(iDevice);
			// The tracker is asked to remove the device even when no row was found; only the table
			// event depends on the row.
			mDeviceTracker.RemoveDevice(iDevice);
			if (modelRow >= 0) {
				mRdmTableModel.fireTableRowsDeleted(modelRow, modelRow);
			}
		}
	}

	/**
	 * Resets the tracker, then tells the table that all data changed, so every row is read again.
	 */
	protected static void ResetDeviceTracker() {
		
		mDeviceTracker.ResetTracker();
		synchronized (mRdmTableModel) {
			mRdmTableModel.fireTableDataChanged();
		}
	}

	protected static void SetDeviceIdentifying(RdmDevice iDevice, byte iIsIdentifying) {
		mDeviceTracker.SetDeviceIdentifying(iDevice, iIsIdentifying);
	}
	
	/**
	 * Broadcasts a stop-identify command to each active RDM universe, but only when the tracker
	 * reports a device identifying. The tracker fills a 256-byte buffer, with room for every byte
	 * value, and the loop reads the first GetActiveRDMUnivCount entries. Returns true if at least
	 * one broadcast reported success, which tells callers to read the identify state back.
	 */
	private static boolean BroadcastStopIdentifying() {

		if (mDeviceTracker.IsADeviceIdentifying()) {
			byte[] lUniverses = new byte[256];
			mDeviceTracker.GetActiveRdmUniverses(lUniverses);
			boolean sentOne = false;
// Broadcast the stop identifying command to all known universes.
			for (int i = 0; i < mDeviceTracker.GetActiveRDMUnivCount(); i++) {
				if (S400_Tools.myRDMThread.BroadcastStopIdentifying(lUniverses[i])) {
					sentOne = true;
				}
			}
			return sentOne;
		}
		return false;	// nothing was identifying, so nothing has been done
	}

	/**
	 * Clears the identify flag and checkbox before broadcasting, so the window shows identify off
	 * even when nothing had to be sent.
	 */
	private static boolean StopAllIdentifies() {

		mUserToldDeviceToIdentify = false;
		mIdentifyDeviceBox.setSelected(false);
		return BroadcastStopIdentifying();
	}
	
	public static void UpdateMessageCount(RdmDevice iDevice, byte iCount) {

		if (iDevice != null) {
			iDevice.SetMessageCount(iCount);	// every byte is a valid count, 0 to 255 read unsigned
		}
	}

	/**
	 * Returns the device on the first selected view row, converted to its model index, or null
	 * when no row is selected. Single-device actions and the identify logic use this device even
	 * when several rows are selected.
	 */
	private static RdmDevice GetSelectedDevice() {
		synchronized (mRdmDeviceTable) {		
			if (mRdmDeviceTable != null) {
				int selIdx = mRdmDeviceTable.getSelectedRow();
				if (selIdx >= 0) {
					return (mDeviceTracker.GetDeviceByIndex(mRdmDeviceTable.convertRowIndexToModel(selIdx)));
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}
		}
	}
	
	/**
	 * With iKeepSelection true and a row selected, sub-displays stay open and nothing else
	 * changes. Otherwise all sub-displays are hidden. When iKeepSelection is false, any identify
	 * is also stopped, the selection cleared, mSelectedDevice reset, and the buttons shown in
	 * their no-selection state.
	 */
	public static void UpdateDeviceTable(boolean iKeepSelection) {
		
		RdmDevice selDev = null;
		if (iKeepSelection && mRdmDeviceTable != null) {
			selDev = GetSelectedDevice();
		}
		
// Hide everything
		if (selDev == null || (!iKeepSelection)) {
			HideYourChildren();
		}
// Keep any sub-displays if we're just maintaining the selected device
		if (!iKeepSelection) {
// If not keeping selection, reset everything
			if (mSelectedDevice != null) {
				// If a stop broadcast went out, the previously selected device is queried for its
				// identify state so that state is read back.
				if (StopAllIdentifies()) {	// stop identifying & clear identify button
// make sure we're not identifying anything
					S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDIdentifyDevice);
					S400_Tools.myRDMThread.CheckUIDAndSend();
				}
				synchronized (mRdmDeviceTable) {
					// clearSelection fires valueChanged with an empty selection while
					// mSelectedDevice is still set; that pass hides the sub-displays and zeroes
					// the count, and the button reset below then runs with the device cleared.
					mRdmDeviceTable.clearSelection();
				}
			}
			// mSelectedDevice must be null before RefreshButtonStates, because only then does it
			// take the branch that disables every button.
			mSelectedDevice = null;						// clear stored device
			RefreshButtonStates(0, true);				// Hide Device Panel
		}
	}
	
	/**
	 * Repaints the whole table. The selected devices are captured first, but only when some column
	 * is selected, and are restored afterwards when iKeepSelection is true. mRefreshingTable
	 * follows iKeepSelection, so valueChanged skips selection events from fireTableDataChanged
	 * when the selection will be restored, and handles them normally otherwise.
	 */
	public static void RefreshRDMDeviceTable(boolean iKeepSelection) {

		RdmDevice[] selDev = null;
		synchronized (mRdmDeviceTable) {
			if (mRdmDeviceTable != null) {
				if (mRdmDeviceTable.getSelectedColumnCount() > 0) {
					selDev = GetSelectedDevices();
				}
			}
		}
		mRefreshingTable = iKeepSelection;
		synchronized (mRdmTableModel) {
			mRdmTableModel.fireTableDataChanged();
		}
// Restore the previously selected rows
		if (iKeepSelection) {
			MaintainTableSelection(selDev);	
		}
		mRefreshingTable = false;
	}

	/**
	 * Sends a DMX start address set only when the new address differs from the device's current
	 * one; a null device or an unchanged address sends nothing.
	 */
	protected static void ProcessNewDmxAddress(RdmDevice iDevice, int iNewAddr) {

		if (iDevice != null && iNewAddr != iDevice.GetDmxAddress()) {
			S400_Tools.myRDMThread.SetParameter(iDevice, RDMMsgThread.kPIDDmxStartAddress, (byte) 2, iNewAddr);
		}
	}

	/**
	 * Handles selection events from both the table and the status list. For the table, every event
	 * first widens the column selection to full rows; real work happens only once the user stops
	 * adjusting and no refresh is restoring the selection.
	 */
	public void valueChanged(ListSelectionEvent e) {

		if (e.getSource() == mRdmDeviceTable.getSelectionModel()) {
			synchronized (mRdmDeviceTable) {
				mRdmDeviceTable.setColumnSelectionInterval(kRdmTableFirstColumn, kRdmTableLastColumn);	// Select all columns
			}
		}
		if (!e.getValueIsAdjusting() && !mRefreshingTable) {
			if (e.getSource() == mRdmDeviceTable.getSelectionModel()) {

				boolean singleSelectionChanged = false;

				mRdmMultiDeviceDisplay.Hide();
				// GetSelectedDevice returns the first selected row, so with several rows selected,
				// select is the topmost one.
				RdmDevice select = GetSelectedDevice();	// only single device

				if (select != null) {	// true when a cell in a table is selected
					int selTableRows = 0;
					synchronized (mRdmDeviceTable) {
						selTableRows = mRdmDeviceTable.getSelectedRows().length;	// number of selected rows
					}
// Selected device changed
					if (!select.equals(mSelectedDevice)) {
						// When the single device changes and a stop-identify broadcast went out,
						// the newly selected device is queried for its identify state.
						if (mSelectedDevice != null && StopAllIdentifies()) {
// make sure we're not identifying anything
							S400_Tools.myRDMThread.QueueGetCmd(select, RDMMsgThread.kPIDIdentifyDevice);
							S400_Tools.myRDMThread.CheckUIDAndSend();
						}
						singleSelectionChanged = true;
						RdmConfigDisplay.HideYourChildren();
						mSelectedDevice = select;
					}
					else {
						// Same first device but several rows now: the single-device sub-displays
						// are closed.
						if (selTableRows > 1) {
							RdmConfigDisplay.HideYourChildren();
						}
					}
// First selection
					if (mPreviouslySelectedDevices == null) {
						// A new ArrayList wraps the fixed-size Arrays.asList view so later
						// selections can add to it. Every selected device gets basic-parameter and
						// queued-message requests, then a kPIDFinishedAcquiringData placeholder is
						// queued for the first selected device.
						mPreviouslySelectedDevices = new ArrayList<RdmDevice>(Arrays.asList(RdmConfigDisplay.GetSelectedDevices()));
						for (RdmDevice selDev : mPreviouslySelectedDevices) {
							S400_Tools.myRDMThread.QueueGetBasicParameters(selDev, false);
							S400_Tools.myRDMThread.QueueGetQueuedMsgs(selDev);
							S400_Tools.myRDMThread.CheckUIDAndSend();
						}
// Queue a placeholder for the selected device
						S400_Tools.myRDMThread.InsertQueuePlaceholder(GetSelectedDevice(), RDMMsgThread.kPIDFinishedAcquiringData);
					}
// Later selections: query only devices not seen before
					else {
						List<RdmDevice> selDevList;
						boolean newDevsAdded = false;
						// Only devices not yet in mPreviouslySelectedDevices are queried and
						// added, so reselecting a known device sends no new parameter requests
						// here.
						selDevList = Arrays.asList(RdmConfigDisplay.GetSelectedDevices());
						for (RdmDevice selDev : selDevList) {
							if (!mPreviouslySelectedDevices.contains(selDev)) {
								S400_Tools.myRDMThread.QueueGetBasicParameters(selDev, false);
								S400_Tools.myRDMThread.QueueGetQueuedMsgs(selDev);
								S400_Tools.myRDMThread.CheckUIDAndSend();
								mPreviouslySelectedDevices.add(selDev);
								newDevsAdded = true;
							}
						}
// Queue a placeholder for the selected device
						if (newDevsAdded) {
							S400_Tools.myRDMThread.InsertQueuePlaceholder(GetSelectedDevice(), RDMMsgThread.kPIDFinishedAcquiringData);
						}
// If one device is selected then go ahead and get its status messages
						else if (selTableRows == 1 && mSelectedDevice != null) {
							// With no new devices and exactly one row selected, only that device's
							// queued messages are requested again.
							S400_Tools.myRDMThread.QueueGetQueuedMsgs(mSelectedDevice);
						}
					}
					mNumberOfSelectedDevices = selTableRows;	// update selected device counter
				}
				else {	// Deselected all
					HideYourChildren();
					mNumberOfSelectedDevices = 0;
				}
				// Runs even when the first device did not change; singleSelectionChanged decides
				// whether the parameter-dependent buttons are re-evaluated.
				RefreshButtonStates(mNumberOfSelectedDevices, singleSelectionChanged);	// update label in single and multiple device panels
				UpdateStatusList();	// repaint the Message Box
				
			} else if (e.getSource() == mStatusMsgList) {
				// A null selection keeps the earlier mSelectedPacket.
				RdmStatusPacket select = (RdmStatusPacket) mStatusMsgList.getSelectedValue();
				if (select != null) {
					mSelectedPacket = select;
				}
			}
		}
	}
	
	/**
	 * Enables Advanced RDM whenever a device is stored, and Get Msgs only when exactly one row was
	 * selected at the last selection change; with no device stored, nothing changes.
	 */
	public static void EnableSendButton() {
		
		if (mSelectedDevice != null) {
			mButtonSendMsgs.setEnabled(true);
			if (mNumberOfSelectedDevices == 1) {
				mGetStatusMsgsButton.setEnabled(true);		
			}
			else {
				mGetStatusMsgsButton.setEnabled(false);						
			}
		}
	}
	
	/**
	 * Sets labels and button states from the selection count. With one device, the
	 * parameter-dependent buttons are re-evaluated only when iSingleSelectionChanged is true, each
	 * disabled when the device reports that parameter as unknown. Several devices disable every
	 * single-device control and empty the status list. No stored device disables everything, while
	 * a stored device with a count of 0 leaves all controls unchanged.
	 */
	public static void RefreshButtonStates(int iNumSelected, boolean iSingleSelectionChanged) {
		
		if (mSelectedDevice != null) {
// Select one
			if (iNumSelected == 1) {
				if (iSingleSelectionChanged) {
// Enable device specific buttons
					mRdmMessageDisplay.Hide();
					if (mSelectedDevice.GetPIDStatus(RDMMsgThread.kPIDDmxPersonality) == RdmParameter.kParamStatusPIDUnknown) {
						mButtonPersonality.setEnabled(false);
					}
					else {
						mButtonPersonality.setEnabled(true);						
					}
					// Slot Info stays enabled if either the slot-info or the slot-description
					// parameter is known; it is disabled only when both are unknown.
					if (mSelectedDevice.GetPIDStatus(RDMMsgThread.kPIDSlotInfo) == RdmParameter.kParamStatusPIDUnknown && 
							mSelectedDevice.GetPIDStatus(RDMMsgThread.kPIDSlotDescription) == RdmParameter.kParamStatusPIDUnknown) {
						mButtonSlots.setEnabled(false);
					}
					else {
						mButtonSlots.setEnabled(true);
					}				
					if (mSelectedDevice.GetPIDStatus(RDMMsgThread.kPIDPerformSelfTest) == RdmParameter.kParamStatusPIDUnknown) {
						mSelfTestButton.setEnabled(false);	// greyed out
					}
					else {
						mSelfTestButton.setEnabled(true);
					}
					if (mSelectedDevice.GetPIDStatus(RDMMsgThread.kPIDStatusMsgs) == RdmParameter.kParamStatusPIDUnknown) {
						mGetStatusMsgsButton.setEnabled(false);	// greyed out
					}
					else {
						mGetStatusMsgsButton.setEnabled(true);
					}
				}
				mButtonSetAddr.setEnabled(true);
				mIdentifyDeviceBox.setEnabled(true);
				mLabelNumSelectedDevices.setText("1 device selected");
				mButtonSendMsgs.setText("Advanced RDM");
				mButtonSendMsgs.setEnabled(true);
				// The identify state is cleared on every single-device refresh, even when the same
				// device stays selected.
				mUserToldDeviceToIdentify = false;	// clear the identify state
				mIdentifyDeviceBox.setSelected(false);	
			}
// Select more than one
			else if (iNumSelected > 0) {
				mRdmMessageDisplay.Hide();
// Update label and button to show query is for selected devices
				mLabelNumSelectedDevices.setText(String.format("%d devices selected", iNumSelected));
				mButtonSendMsgs.setText("Advanced RDM");
// Enable the query button
				mButtonSendMsgs.setEnabled(true);
// Disable device specific buttons
				mButtonSetAddr.setEnabled(false);
				mButtonPersonality.setEnabled(false);
				mButtonSlots.setEnabled(false);
				mSelfTestButton.setEnabled(false);	// greyed out
				mIdentifyDeviceBox.setEnabled(false);	
				mGetStatusMsgsButton.setEnabled(false);
// Clear status messages list
				RdmConfigDisplay.RepaintStatusMsgList();
				mUserToldDeviceToIdentify = false;	// clear the identify state
				mIdentifyDeviceBox.setSelected(false);
				mIdentifyDeviceBox.setEnabled(false);
			}
		}
// Nothing selected
		else {
// Update label and button
			mLabelNumSelectedDevices.setText("No devices selected");
			mButtonSendMsgs.setText("Select a device");
			mButtonSendMsgs.setEnabled(false);
// Disable device specific buttons
			mButtonSetAddr.setEnabled(false);
			mButtonPersonality.setEnabled(false);
			mButtonSlots.setEnabled(false);
			mSelfTestButton.setEnabled(false);	// greyed out
			mUserToldDeviceToIdentify = false;	// clear the identify state
			mIdentifyDeviceBox.setEnabled(false);	
			mGetStatusMsgsButton.setEnabled(false);
// Clear status messages list
			RdmConfigDisplay.RepaintStatusMsgList();
		}
	}
	
	/**
	 * Refills the status list for the current selection. With one device selected, the device
	 * writes its own list into the model; with several, the model is emptied and each selected
	 * device appends its messages. Nothing happens when no device is stored, or when the count is
	 * not 1 and no row is selected.
	 */
	public static void UpdateStatusList() {
		if (mSelectedDevice != null) {
			int selTableRows = 0;
			synchronized (mRdmDeviceTable) {
				if (mRdmDeviceTable != null) {
					selTableRows = mRdmDeviceTable.getSelectedRowCount();
				}
			}
			if (mNumberOfSelectedDevices == 1) {
				mSelectedDevice.DisplayStatusList(mStatusMsgListModel);
			}
			else {
				if (selTableRows > 0) {
					RdmDevice[] devices = GetSelectedDevices();		
					mStatusMsgListModel.clear();
					for (RdmDevice thisDev : devices) {
						thisDev.DisplayStatusList(mStatusMsgListModel, false);				
					}
				}
			}
		}
	}
	
	public static boolean IsStatusMonitoringEnabled() {
		
		return mStatusMonitoringBox.isSelected();
	}
	
	/**
	 * Dispatches every button and checkbox action by its source; single-device actions act on
	 * mSelectedDevice, the device on the first selected row.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == mButtonSetAddr) {
			mRdmSetAddressDisplay.Unhide(mSelectedDevice);	// show Set DMX Address panel
		}
		else if (e.getSource() == mButtonPersonality) {
			mRdmPersonalityDisplay.Unhide(mSelectedDevice);	// show Set DMX Personality panel	
		}
// Send Identify commands to the device
		else if (e.getSource() == mIdentifyDeviceBox) {
			// The toggle follows mUserToldDeviceToIdentify rather than the checkbox's own state:
			// it sets identify off (0) when the flag is on and on (1) otherwise, forces the
			// checkbox to match the flag, and queues a read of the identify state.
			if (mUserToldDeviceToIdentify) {	// We need to stop identify mode
				S400_Tools.myRDMThread.SendSetIdentify(mSelectedDevice, (byte) 0);
				mUserToldDeviceToIdentify = false;
			}
			else {	// We need to start identify mode.
				S400_Tools.myRDMThread.SendSetIdentify(mSelectedDevice, (byte) 1);
				mUserToldDeviceToIdentify = true;
			}
			mIdentifyDeviceBox.setSelected(mUserToldDeviceToIdentify);
// query the device's identify state
			S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDIdentifyDevice);
			S400_Tools.myRDMThread.CheckUIDAndSend();
		}
		else if (e.getSource() == mButtonSlots) {	// show slots descriptions panel
// get slot info for the device
			byte[] slotData = new byte[2];
			// Requests the slot descriptions with two zero bytes of data and sends the queue
			// before showing the slot panel.
			slotData[1] = slotData[0] = 0;
			S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDSlotDescription, (byte) 2, slotData);
			S400_Tools.myRDMThread.CheckUIDAndSend();
			mRdmSlotDescrDisplay.Unhide(mSelectedDevice);
		}
// Query self test info from the device
		else if (e.getSource() == mSelfTestButton) {
			// Queues a self-test description request and sends the queue before the self-test
			// panel opens.
			S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDSelfTestDescription, (byte) 1);
			S400_Tools.myRDMThread.CheckUIDAndSend();
			mRdmSelfTestDisplay.Unhide(mSelectedDevice);	// show self test panel
		}
		else if (e.getSource() == mStatusMonitoringBox) {
			// Continuous polling runs only while the box is ticked; unticking stops the timer.
			if (mStatusMonitoringBox.isSelected()) {
				RDMMsgThread.StartQueuedMsgTimer();					
			}
			else {
				RDMMsgThread.StopQueuedMsgTimer();
			}					
		}
// Get status messages from the device
		else if (e.getSource() == mGetStatusMsgsButton) {
			// Get Msgs acts only when exactly one device is selected.
			if ((mSelectedDevice != null) && (mNumberOfSelectedDevices == 1)) {	// Just selected one device
				S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDStatusMsgs, (byte) 2);
				S400_Tools.myRDMThread.CheckUIDAndSend();
			}
		}
		else if (e.getSource() == mClearListButton) {
			if ((mSelectedDevice != null) && (mNumberOfSelectedDevices == 1)) {	// Just selected one device
				// Clear the status messages list
				mSelectedDevice.ClearStatusMessages();
				
				// Update the device count display for the current universe if no errors remain
				if (!mDeviceTracker.UniverseHasError(mSelectedDevice.GetUniverse())) {
					// Once the universe no longer reports an error, its device count is
					// republished through S400_Tools.SetRdmDeviceCount, passing false.
					S400_Tools.SetRdmDeviceCount(mSelectedDevice.GetUniverse(), mDeviceTracker.GetDeviceCount(mSelectedDevice.GetUniverse()), false);
				}
				// Repaint the status list and update the main display			
				UpdateStatusList();
				// The row is redrawn after clearing, because the table shows each device's
				// status-message count.
				UpdateTableRow(mSelectedDevice);
			}
		}
		else if (e.getSource() == mButtonSendMsgs) {
			// Uses the number of rows selected at click time rather than mNumberOfSelectedDevices.
			int selTableRows = 0;
			synchronized (mRdmDeviceTable) {
				selTableRows = mRdmDeviceTable.getSelectedRows().length;	// number of selected rows
			}
			if (selTableRows > 1) {	// Show the multi-selection panel
// Reset the current list of selected categories
				mSelectedCategories.ResetTracker();
// Get list of selected devices
				List<RdmDevice> selDevices = Arrays.asList(RdmConfigDisplay.GetSelectedDevices());
// Build the list of known device categories represented by the selected devices
				for (RdmDevice thisDev : selDevices) {
					// Collects the category of every selected device, looked up through
					// mDeviceCatTracker, into the reset category set that is passed to the
					// multi-device display along with the row count.
					mSelectedCategories.AddCategory(mDeviceCatTracker.GetCategory(thisDev));
				}
// Display the device categories in the Multi-Device panel
				mRdmMultiDeviceDisplay.Unhide(mSelectedCategories, selTableRows);
			}
			else if (selTableRows == 1) {	// Just selected one device
				// One row: the same queries as a table double-click, after which the message
				// display opens.
				if (mSelectedDevice != null) {
					S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDSupportedParameters);
					S400_Tools.myRDMThread.QueueGetCmd(mSelectedDevice, RDMMsgThread.kPIDStatusMsgs, (byte) 2);
					S400_Tools.myRDMThread.QueueGetQueuedMsgs(mSelectedDevice);
				}
// Show the message display
				mRdmMessageDisplay.Unhide(mSelectedDevice);
			}
		}
	}

	/**
	 * Switches the universe format and hides the message display, then repaints the whole table,
	 * keeping the selection, so every row is drawn in the new format.
	 */
	public static void ChangeUnivDisplay(int iAlpha) {
		mRdmMessageDisplay.Hide();
		mUniverseDisplayType = iAlpha;
		RefreshRDMDeviceTable(true);
	}

	/**
	 * Only 1 counts as lettered; any other value shows universes as numbers.
	 */
	public static boolean IsUnivAlpha() {
		if (mUniverseDisplayType == 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Converts a universe to letters: 0 to 25 give A to Z, and larger values give two letters. The
	 * first is the letter at index iUniverse / 26 moved back one place, the second the letter at
	 * iUniverse % 26, so 26 gives AA, 30 gives AE and 255 gives IV.
	 */
	public static String GetAlphaUniverse(int iUniverse) {
		iUniverse &= 0xFF;	// callers may hand in the signed universe byte
		char[] upperLetters = new char[26];
		// Fills the array with A to Z, starting from character code 65.
		for (int i = 0; i < 26; i++) {
			upperLetters[i] = (char) (65+i);
		}
		String universe;
		if (iUniverse > 25) {
			// The subtraction yields an int, which %c accepts as a character code.
			universe = String.format("%c%c", upperLetters[iUniverse / 26] - 1, upperLetters[iUniverse % 26]);
		}
		else {
			universe = String.format("%c", upperLetters[iUniverse]);				
		}
		return universe;
	}
	
	/**
	 * List renderer that draws an RdmDevice as one row of seven labels matching the table's
	 * columns. It formats the universe according to mUniverseDisplayType, bolds and highlights a
	 * selected row, and turns all text red when the device has an error.
	 */
	class ConfigListRenderer extends JPanel implements ListCellRenderer {
		
		private static final long serialVersionUID = 18L;
		
		private JLabel mUniverse;
		private JLabel mDmxAddr;
		private JLabel mFootprint;
		private JLabel mDeviceModelID;
		private JLabel mManufacturer;
		private JLabel mDmxPersonality;
		private JLabel mStsMsgs;
		
		public ConfigListRenderer() {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		}
		
// This method builds a row of labels for the device, with fonts and colors
// reflecting the selection and error state
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {

			// New labels are made on every call, so no font or colour carries over from an earlier
			// row; removeAll below drops the labels from the previous call.
			RdmDevice dev = (RdmDevice)value;
// Add Text to each panel member
			if (mUniverseDisplayType == 1) {
				mUniverse = new JLabel(GetAlphaUniverse(dev.GetUniverse()));
			}
			else {
				mUniverse = new JLabel(String.format("%d", dev.GetUniverse()));				
			}
			mDmxAddr = new JLabel(String.format("%d", dev.GetDmxAddress()));
			mFootprint = new JLabel(String.format("%d", dev.GetDeviceInfo().GetDmxFootprint()));
			mDeviceModelID = new JLabel(dev.GetDeviceModelDescr());
			mManufacturer = new JLabel(dev.GetManufacturer());
			mDmxPersonality = new JLabel(dev.GetDeviceInfo().GetDmxPersonalityDescr(dev.GetDeviceInfo().GetCurrentDmxPersonality()));
			mStsMsgs = new JLabel(String.valueOf(dev.GetNumStatusMsgs()));	// status messages
			
			setBackground(Color.white);
// When the Panel is selected, set bold text and background
			if (isSelected) {
				  setBackground(Color.CYAN);
				  mUniverse.setFont(new Font("SansSerif", Font.BOLD, 14));
				  mUniverse.setOpaque(true);
				  mUniverse.setBackground(Color.CYAN);
				  mDmxAddr.setFont(new Font("SansSerif", Font.BOLD, 14));
				  mDmxAddr.setOpaque(true);
				  mDmxAddr.setBackground(Color.CYAN);
				  mFootprint.setFont(new Font("SansSerif", Font.BOLD, 14));
				  mFootprint.setOpaque(true);
				  mFootprint.setBackground(Color.CYAN);
				  mDeviceModelID.setFont(new Font("SansSerif", Font.BOLD, 14));
				  mDeviceModelID.setOpaque(true);
				  mDeviceModelID.setBackground(Color.CYAN);
				  mManufacturer.setFont(new Font("SansSerif", Font.BOLD, 14));
				  mManufacturer.setOpaque(true);
				  mManufacturer.setBackground(Color.CYAN);
				  mDmxPersonality.setFont(new Font("SansSerif", Font.BOLD, 14));
				  mDmxPersonality.setOpaque(true);
				  mDmxPersonality.setBackground(Color.CYAN);
				  mStsMsgs.setFont(new Font("SansSerif", Font.BOLD, 14));
				  mStsMsgs.setOpaque(true);
				  mStsMsgs.setBackground(Color.CYAN);
			}
// Not Selected - regular text
			else {
				  mUniverse.setFont(new Font("SansSerif", Font.PLAIN, 12));
				  mDmxAddr.setFont(new Font("SansSerif", Font.PLAIN, 12));		
				  mFootprint.setFont(new Font("SansSerif", Font.PLAIN, 12));		
				  mDeviceModelID.setFont(new Font("SansSerif", Font.PLAIN, 12));		
				  mManufacturer.setFont(new Font("SansSerif", Font.PLAIN, 12));		
				  mDmxPersonality.setFont(new Font("SansSerif", Font.PLAIN, 12));		
				  mStsMsgs.setFont(new Font("SansSerif", Font.PLAIN, 12));		
			}
			
// Display Red Text if Device has an error
			if (dev.HasError()) {
				mUniverse.setForeground(Color.RED);
				mDmxAddr.setForeground(Color.RED);
				mFootprint.setForeground(Color.RED);
				mDeviceModelID.setForeground(Color.RED);
				mManufacturer.setForeground(Color.RED);
				mDmxPersonality.setForeground(Color.RED);
				mStsMsgs.setForeground(Color.RED);
			}
			// The panel is emptied and its layout reset before the new labels are added, so labels
			// from the previous call do not stay in the row.
			removeAll();
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
// Formatting for each panel
			mUniverse.setPreferredSize(new Dimension(60, mUniverse.getPreferredSize().height));
			// Fixed widths for the numeric columns and wider ones for the text columns keep
			// columns aligned from row to row; heights stay those of the labels.
			mDmxAddr.setPreferredSize(new Dimension(75, mDmxAddr.getPreferredSize().height));
			mFootprint.setPreferredSize(new Dimension(75, mFootprint.getPreferredSize().height));
			mStsMsgs.setPreferredSize(new Dimension(50, mStsMsgs.getPreferredSize().height));
			mUniverse.setHorizontalAlignment(SwingConstants.CENTER);
			mDmxAddr.setHorizontalAlignment(SwingConstants.CENTER);
			mFootprint.setHorizontalAlignment(SwingConstants.CENTER);
			mStsMsgs.setHorizontalAlignment(SwingConstants.CENTER);
			mDeviceModelID.setPreferredSize(new Dimension(200, mDeviceModelID.getPreferredSize().height));
			mDeviceModelID.setHorizontalAlignment(SwingConstants.CENTER);

			mManufacturer.setPreferredSize(new Dimension(200, mManufacturer.getPreferredSize().height));
			mManufacturer.setHorizontalAlignment(SwingConstants.CENTER);
			mDmxPersonality.setPreferredSize(new Dimension(200, mDmxPersonality.getPreferredSize().height));
			mDmxPersonality.setHorizontalAlignment(SwingConstants.CENTER);

// Limit the panel size
			setMaximumSize(new Dimension(2000, 10));	

// Add text and glue
			add(mUniverse);
			// Glue between the text labels spreads spare width evenly among them.
			add(mDmxAddr);
			add(mFootprint);
			add(Box.createHorizontalGlue());
			add(mDeviceModelID);
			add(Box.createHorizontalGlue());
			add(mManufacturer);
			add(Box.createHorizontalGlue());
			add(mDmxPersonality);
			add(Box.createHorizontalGlue());
			add(mStsMsgs);  

			return this;
		}
	}

//-------------------------------------------------------------------------------------

	class StatusListRenderer extends JPanel implements ListCellRenderer {

		private static final long serialVersionUID = 5892690986020359555L;

		private JLabel mDescription;

		public StatusListRenderer() {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		}

// This method finds the type of packet, sets appropriate fonts and colors,
// and sets the text of the JLabel to reflect the status message type
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {

			// Draws a status packet only while a device is stored and at least one row is
			// selected; otherwise the panel is returned empty, so the list shows blank rows.
			if ((mSelectedDevice != null) && (mNumberOfSelectedDevices >= 1)) {			
			
				RdmStatusPacket pkt = (RdmStatusPacket) value;

				// Packets with a description show it. Others show their type, the message ID as
				// four hex digits, and two data values; for ID 18 with data 3 and 0, the text
				// reads "<type>: ID # 0x0012 with data 3 and 0".
				if (pkt.HasDescription()) {
					mDescription = new JLabel(pkt.GetDescription());
				}
				else {
					mDescription = new JLabel(String.format("%s: ID # 0x%04X with data %d and %d", 
							pkt.GetStatusTypeString(), pkt.GetMsgId(), pkt.GetData(1), pkt.GetData(2)));		
				}
	
				if (isSelected) {
					setFont(new Font("SansSerif", Font.BOLD, 13));
					setBackground(Color.LIGHT_GRAY);
				}
				else {
					setFont(new Font("SansSerif", Font.PLAIN, 12));
					setBackground(Color.WHITE);
				}	
				Color fore = new Color(0x0);
	
				// Colour follows the status type, matching the legend in the help tooltip; any
				// type outside the six listed values is drawn yellow.
				byte msgSeverity = pkt.GetStatusType();
				if (msgSeverity == RDMMsgThread.kStatusAdvisory) {
					fore = Color.MAGENTA;
				}
				else if (msgSeverity == RDMMsgThread.kStatusWarning) {
					fore = Color.ORANGE;
				}
				else if (msgSeverity == RDMMsgThread.kStatusError) {
					fore = Color.RED;
				}
				else if (msgSeverity == RDMMsgThread.kStatusAdvisoryCleared) {
					fore = Color.BLACK;
				}
				else if (msgSeverity == RDMMsgThread.kStatusWarningCleared) {
					fore = Color.BLUE;
				}
				else if (msgSeverity == RDMMsgThread.kStatusErrorCleared) {
					fore = Color.GREEN;
				}
				else {
					fore = Color.YELLOW;					
				}
				mDescription.setForeground(fore);
				removeAll();
				add(mDescription);
			}
			else {
				removeAll();
			}
			return this;
		}
	}
//-------------------------------------------------------------------------------------

	public static void RepaintStatusMsgList() {

		// Clearing also removes the None placeholder added in CreateStatusPanel, so the list is
		// empty afterwards.
		mStatusMsgListModel.clear();
		mStatusMsgList.repaint();
	}
	
	/**
	 * Hides all six sub-displays; the constructor creates them, so it must have run first.
	 */
	public static void HideYourChildren() {

		mRdmSetAddressDisplay.Hide();	// hide the DMX addressing panel
		mRdmPersonalityDisplay.Hide();	// hide the DMX personality panel
		mRdmSlotDescrDisplay.Hide();
		mRdmSelfTestDisplay.Hide();
		mRdmMessageDisplay.Hide();
		mRdmMultiDeviceDisplay.Hide();
	}
	
// WINDOW LISTENER METHODS

	public void windowActivated(WindowEvent e) {	
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * HIDE_ON_CLOSE hides the frame itself; this also hides every sub-display window.
	 */
	public void windowClosing(WindowEvent e) {
		HideYourChildren();
	}
	
	public void windowDeactivated(WindowEvent e) {		

	}

	public void windowDeiconified(WindowEvent e) {

	}

	public void windowIconified(WindowEvent e) {

	}

	public void windowOpened(WindowEvent e) {

	}
}
