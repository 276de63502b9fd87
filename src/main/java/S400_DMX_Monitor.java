/*
 * Shows the DMX channel levels of one chosen universe, taken from Art-Net or sACN packets, in a
 * Swing window. Incoming packets go to RunDmxMonitor or RunDmxMonitorsACN, which register the
 * universe with the shared Universe_Tracker. Channel values are copied into mDMXData only when the
 * tracker returns true for that packet. A 200 ms timer redraws changed values from that array, and
 * a 5 s timer has the tracker prune inactive universes and rebuild the list. List selection, the
 * source filter and the radio buttons set mUpdateAll, so the next refresh rewrites every value
 * label.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One actionPerformed serves both timers, the filter combo and all four radio buttons, telling
 * them apart by event source or action command.
 */
public class S400_DMX_Monitor extends JFrame implements ActionListener, ListSelectionListener {

	private static final long 	serialVersionUID = 14L;
	
	/**
	 * The tick handler restarts this timer, so a check runs every 5 s.
	 */
	private static final int  	kInactiveUniverseTimeout = 5000;	// 5000 = 5 second timeout
	/**
	 * With kSteadyLimit of 5, a changed value stays blue for six unchanged ticks, about 1.2 s,
	 * before turning black.
	 */
	private static final int  	kMonitorDisplayRefreshTime = 200;	// 200 = 200mSec, 5 Hz.
	/**
	 * 512 / 20 gives 25 full rows and a last row of 12. Each row needs 23 grid cells: an address
	 * label, a spacer, 20 values and one extra spacer.
	 */
	private static final int  	kItemsPerRow = 20;

	private int					mLength;
	private int					mSystemOrPriority;	// mSystemOrPriority stores the Art-Net System or sACN Priority
	private int					mUniverse;
	private int					mPort;
	/**
	 * Overwritten with the sender's address bytes on every packet, only to build the numeric
	 * address passed to the tracker.
	 */
	private byte[]				mIpArray;
	/**
	 * 0 shows raw 0-255 values and 1 shows percent, as read by DisplayValue.
	 */
	private int					mDisplay;
	private InetAddress			mIpAddr;
	private DefaultListModel	mListModel;
	/**
	 * Static so that RefreshList can repaint without an instance; it holds the list of the most
	 * recently constructed frame.
	 */
	private static JList		mList;
	private JScrollPane			mListPane;
	private JComboBox			mFilter;
	int							mCurrentFilter;			// stored here to detect a change of the source filter
	JLabel						mUniverseLabel;
	JLabel						mSourceLabel1;
	JLabel						mSourceLabel2;
	JLabel						mChannelsLabel;
	JLabel						mCommTypeLabel;
	private Timer				mInactiveUniverseTimer;
	private Timer				mRefreshDisplayTimer;
	/**
	 * Static so that other code can reach the tracker; each constructor replaces it.
	 */
	public static Universe_Tracker				mUniverseDB;
	/**
	 * Latest channel values written by the packet handlers. The value 1000 marks a channel not yet
	 * received and is drawn blank.
	 */
	private int[]				mDMXData;
	/**
	 * Value last drawn per channel, compared with mDMXData so that only changed labels are
	 * rewritten.
	 */
	private int[]				mDmxValue;
	/**
	 * Refresh ticks since each channel last changed, which decides when blue turns black.
	 */
	private int[]				mDmxSteady;
	private JLabel[]			mValueLabel;
	private static final int	kSteadyLimit = 5;		// Limit for steady value to display as black
	/**
	 * Forces every label to be rewritten on the next visible refresh without turning it blue; the
	 * refresh clears it afterwards.
	 */
	private boolean				mUpdateAll;
	JRadioButton				mButtonAlpha;
	JRadioButton				mButtonNumeric;
	static boolean				mDisplayUniversesAlpha;		// Are we displaying universes as Alphas or Digits?
	/**
	 * Source name from the last accepted sACN packet, shown on the first source line.
	 */
	private String				msACNName;


	/**
	 * Builds all panels, then packs the frame, and starts the timers last so that their handlers
	 * find the labels and tracker already in place.
	 */
	public S400_DMX_Monitor() {
		super(" DMX Monitor ");
		JPanel					listPanel, filterPanel, dmxPanel, labelsPanel, dataPanel, lMainPanel, bottomPanel, infoPanel, formatPanel, displayPanel;
		JRadioButton			buttonRaw, buttonPercent;
		ButtonGroup				displayGroup, formatGroup;
		// The index chosen here is passed to the tracker's DisplayList as the filter, so the order
		// of entries matters.
		String[]				srcStrings = { "All Sources", "Source a", "Source b", "Source c", "Universal" };

		// Left panel to hold list of possible universes to select
		listPanel = new JPanel();
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Universes"),
						BorderFactory.createEmptyBorder(5,5,5,5)),
				listPanel.getBorder()));
		mListModel = new DefaultListModel();
		mList = new JList(mListModel);
		mList.setFixedCellWidth(80);
		mList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		mList.setSelectedIndex(0);
		mList.addListSelectionListener(this);
		mList.setVisibleRowCount(23);
		// Colours each entry by conflict and protocol, as shown in DmxListRenderer.
		mList.setCellRenderer(new DmxListRenderer());
		mListPane = new JScrollPane(mList);
		listPanel.add(mListPane);
		// filter box
		filterPanel = new JPanel();
		mFilter = new JComboBox(srcStrings);
		mFilter.setSelectedIndex(0);
		mFilter.addActionListener(this);
		filterPanel.add(mFilter);
		listPanel.add(filterPanel);
		
		// Center panel to hold DMX data
		mDMXData = new int[513];
		mDmxValue = new int[512];
		mDmxSteady = new int[512];
		mValueLabel = new JLabel[512];
		// Initialize arrays
		for(int lIdx = 0; lIdx < 512; lIdx++) {
			mValueLabel[lIdx] = new JLabel("");
			// 1000 lies outside the 0-255 byte range, so the first refresh sees a difference and
			// draws a blank until real data arrives.
			mDMXData[lIdx] = 1000;		// Illegal value to initiate screen display
		}
		// Now add them to the display
		dmxPanel = new JPanel();
		// 23 columns per row, matching the cell count per row worked out for kItemsPerRow.
		dmxPanel.setLayout(new GridLayout(0,23));
		dmxPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Data"),
						BorderFactory.createEmptyBorder(5,5,5,5)),
				dmxPanel.getBorder()));
		// OK, we want kItemsPerRow across and 512 / kItemsPerRow down.
		for(int lIdx = 0; lIdx < 512 / kItemsPerRow + (512 % kItemsPerRow != 0 ? 1 : 0); lIdx++) {	// loop down
			// 1-based number of the row's first channel; for example, row 3 gives 3 * 20 + 1 =
			// "061".
			dmxPanel.add(new JLabel(String.format("%03d:  ", lIdx * kItemsPerRow + 1)));
			dmxPanel.add(new JLabel(" "));
			for(int lIdx2 = 0; lIdx2 < kItemsPerRow && lIdx * kItemsPerRow + lIdx2 < 512; lIdx2++) {	// loop across
				dmxPanel.add(mValueLabel[lIdx * kItemsPerRow + lIdx2]);
				// Adds a spacer after the 10th value so each row is split into halves.
				if(lIdx2 == 9)
					dmxPanel.add(new JLabel(" "));		// every 10th value, put a space after it
			}
		}
		
		// Info panel
		labelsPanel = new JPanel();
		labelsPanel.setLayout(new BoxLayout(labelsPanel, BoxLayout.Y_AXIS));
		labelsPanel.add(new JLabel("Universe"));
		labelsPanel.add(new JLabel("Source"));
		labelsPanel.add(new JLabel(" "));
		labelsPanel.add(new JLabel("Channels"));
		labelsPanel.add(new JLabel("Eth Type"));
		mUniverseLabel   = new JLabel(" ");
		mUniverseLabel.setHorizontalAlignment(SwingConstants.LEFT);
		mSourceLabel1    = new JLabel(" ");
		mSourceLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		mSourceLabel2    = new JLabel(" ");
		mSourceLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		mChannelsLabel   = new JLabel(" ");
		mChannelsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		mCommTypeLabel   = new JLabel(" ");
		mCommTypeLabel.setHorizontalAlignment(SwingConstants.LEFT);
		dataPanel = new JPanel();
		dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
		dataPanel.add(mUniverseLabel);
		dataPanel.add(mSourceLabel1);
		dataPanel.add(mSourceLabel2);
		dataPanel.add(mChannelsLabel);
		dataPanel.add(mCommTypeLabel);
		infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
		infoPanel.setBorder(BorderFactory.createTitledBorder(infoPanel.getBorder(), "Info"));
		infoPanel.setMinimumSize(new Dimension(300, 30));
		infoPanel.add(labelsPanel);
		infoPanel.add(Box.createHorizontalStrut(15));
		infoPanel.add(dataPanel);
		infoPanel.add(Box.createGlue());

		// Format panel
		formatPanel = new JPanel();
		formatPanel.setLayout(new BoxLayout(formatPanel, BoxLayout.Y_AXIS));
		formatPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Universe Display Format"),
						BorderFactory.createEmptyBorder(15,40,15,40)),
				formatPanel.getBorder()));
		mButtonAlpha  = new JRadioButton("Alpha");
		mButtonAlpha.addActionListener(this);
		formatPanel.add(mButtonAlpha);
		mButtonNumeric = new JRadioButton("Numeric");
		mButtonNumeric.addActionListener(this);
		formatPanel.add(mButtonNumeric);
		formatGroup = new ButtonGroup();
		formatGroup.add(mButtonAlpha);
		formatGroup.add(mButtonNumeric);
		// Set radio buttons according to current display
		mDisplayUniversesAlpha = S400_Configuration_Manager.mDisplayUniversesAlpha;
		if(mDisplayUniversesAlpha)
			mButtonAlpha.setSelected(true);
		else
			mButtonNumeric.setSelected(true);
		
		// Panel to hold Display buttons
		displayPanel = new JPanel();
		displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
		displayPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Display"),
						BorderFactory.createEmptyBorder(15,20,15,20)),
				displayPanel.getBorder()));
		
		//Create the radio buttons.
		buttonRaw     = new JRadioButton("Raw");
		// These command strings are the ones tested in actionPerformed.
		buttonRaw.setActionCommand("dR");
		buttonRaw.addActionListener(this);
		displayPanel.add(buttonRaw);
		buttonPercent = new JRadioButton("Percent");
		buttonPercent.setActionCommand("dP");
		buttonPercent.addActionListener(this);
		displayPanel.add(buttonPercent);
		// Matches the Raw button selected just below.
		mDisplay = 0;
		buttonRaw.setSelected(true);
		//Group the radio buttons.
		displayGroup = new ButtonGroup();
		displayGroup.add(buttonRaw);
		displayGroup.add(buttonPercent);
		
		// Lay out bottom panel
		bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.add(infoPanel);
		bottomPanel.add(formatPanel);
		bottomPanel.add(displayPanel);
		
		// Lay out panels
		lMainPanel = new JPanel();
		lMainPanel.setLayout(new BorderLayout());
		lMainPanel.add(listPanel, BorderLayout.WEST);
		lMainPanel.add(dmxPanel, BorderLayout.CENTER);
		lMainPanel.add(bottomPanel, BorderLayout.SOUTH);
		getContentPane().add(lMainPanel);

		pack();
		// Hiding keeps the frame and its timers alive, so Unhide can show it again with its data
		// intact; DisplayDMX skips its work while the frame is hidden.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		mIpArray  = new byte[4];
		mUniverseDB = new Universe_Tracker();
		mInactiveUniverseTimer = new Timer(kInactiveUniverseTimeout, this);
		mInactiveUniverseTimer.start();
		mRefreshDisplayTimer = new Timer(kMonitorDisplayRefreshTime, this);
		mRefreshDisplayTimer.start();
		}
	
	/**
	 * Copies the alpha/numeric setting again and syncs the radio buttons before showing the frame.
	 * setSelected fires no ActionEvent, so the tracker is not refreshed here.
	 */
	public void Unhide() {
		if(mDisplayUniversesAlpha != S400_Configuration_Manager.mDisplayUniversesAlpha) {
			mDisplayUniversesAlpha = S400_Configuration_Manager.mDisplayUniversesAlpha;
			if(S400_Configuration_Manager.mDisplayUniversesAlpha)
				mButtonAlpha.setSelected(true);	// Set radio buttons according to current display
			else
				mButtonNumeric.setSelected(true);
			}
		setVisible(true);
		}
	
	public int	GetArtnetSystemCount (int iSystem) {
		return mUniverseDB.GetArtnetSystemCount(iSystem);
	}
	public int	GetsACNUniverseCount (int iSystem) {
		// The tracker counts sACN universes by priority, so the source index is converted first.
		int thisPriority = S400_Tools.ConvertSourceToPriority((short)iSystem);
		return mUniverseDB.GetsACNUniverseCount(thisPriority);
	}

	/**
	 * Registers every Art-Net packet with the tracker, but copies data and sender details only
	 * when AddArtnetUniverse returns true. Lengths above 512 are cut to 512 first.
	 */
	public void RunDmxMonitor (ArtnetMessage iMsg, InetAddress iIpAddr) {
		ArtnetOpMessage				lOpMsg = new ArtnetOpMessage();
		int							lUniverse;
		int							lSystem;
		int							lPhysical;
		int							lLength;
		long						lIpLong;		// IP Address in numeric form
		boolean						selected;

		lOpMsg.Copy(iMsg);
		lUniverse = lOpMsg.GetUniverse();
		lSystem   = lOpMsg.GetSystem();
		lPhysical = lOpMsg.GetPhysical();
		lLength   = lOpMsg.GetLength();

		// Limit the length to 512 channels
		if(lLength>512) lLength = 512;
		
		mIpArray = iIpAddr.getAddress();
		lIpLong  = (long)(0xff & mIpArray[0]) << 24;
		lIpLong |= (long)(0xff & mIpArray[1]) << 16;
		lIpLong |= (long)(0xff & mIpArray[2]) << 8;
		lIpLong |= (long)(0xff & mIpArray[3]);
		selected = mUniverseDB.AddArtnetUniverse(lLength, lUniverse, lSystem, lIpLong, lPhysical);
		if(selected) {
			// A different universe forces a full redraw so that values from the previous one are
			// overwritten.
			if(lUniverse != mUniverse)
				mUpdateAll = true;
			mUniverse = lUniverse;
			mSystemOrPriority = lSystem;
			mPort = lPhysical;
			mIpAddr = iIpAddr;
			mLength = lLength;
			// Only the first mLength channels are copied; DisplayDMX blanks any labels beyond the
			// selected length.
			for(int lIdx = 0; lIdx < mLength; lIdx++)
				mDMXData[lIdx] = lOpMsg.GetDMXChannel(lIdx);
			mCommTypeLabel.setText("Art-Net");
		}
	} // RunDMXMonitor

	/**
	 * The sACN counterpart of RunDmxMonitor: it takes priority instead of system and also records
	 * the source name.
	 */
	public void RunDmxMonitorsACN (StreamingACNMessage iMsg, InetAddress iIpAddr) {
		StreamingACNMessage	sACNMsg = new StreamingACNMessage();	// Internal sACN message class
		int							lUniverse;
		int							thisPriority;
		int							lLength;
		int							thisPort;
		long						lIpLong;		// IP Address in numeric form
		boolean						selected;

		sACNMsg.Copy(iMsg);
		lUniverse = sACNMsg.GetUniverse();
		thisPriority   = sACNMsg.GetPriority();
		thisPort = sACNMsg.GetPort();
		// In E1.31 the first property value is the start code, so, for example, 513 values give
		// 512 channels.
		lLength   = sACNMsg.GetPropertyValueCount() - 1;
		if(lLength > 512) lLength = 512;
		mIpArray = iIpAddr.getAddress();
		lIpLong  = (long)(0xff & mIpArray[0]) << 24;
		lIpLong |= (long)(0xff & mIpArray[1]) << 16;
		lIpLong |= (long)(0xff & mIpArray[2]) << 8;
		lIpLong |= (long)(0xff & mIpArray[3]);
		selected = mUniverseDB.AddsACNUniverse(lLength, lUniverse, thisPriority, lIpLong, thisPort);
		if(selected) {
			if(lUniverse != mUniverse)
				mUpdateAll = true;
			mUniverse = lUniverse;
			mSystemOrPriority = thisPriority;
			mPort = thisPort;
			mIpAddr = iIpAddr;
			mLength = lLength;
			msACNName = iMsg.GetSourceName();
			for(int lIdx = 0; lIdx < mLength; lIdx++)
				mDMXData[lIdx] = sACNMsg.GetDMXChannel(lIdx);
			mCommTypeLabel.setText("sACN");
		}
	} // RunDMXMonitor Streaming ACN

	/**
	 * Static so that code without a monitor instance can redraw the list colours; this works only
	 * after a constructor has set mList.
	 */
	public static void RefreshList() {
		mList.repaint();
	}

	// Called when a new selection is made on mList.
	public void valueChanged(ListSelectionEvent e) {
		// Skips events that fire while the selection is still changing. A cleared selection hands
		// -1 to the tracker.
		if (e.getSource() == mList && !e.getValueIsAdjusting()) {
			// A new selection to be made, so prepare to redraw all values.
			mUpdateAll = true;
			mUniverseDB.SetDisplayIndex(mList.getSelectedIndex());
		}
	}

	public void actionPerformed(ActionEvent e) 	{
		// Refresh tick: redraw changed channel values.
		if(e.getSource() == mRefreshDisplayTimer) {
			DisplayDMX();
		}
		else
			if(e.getSource() == mInactiveUniverseTimer) {
				// Check for inactive universes and redraw the display
				mInactiveUniverseTimer.restart();
				// When the tracker reports that universes changed, S400_Tools is asked to check
				// them as well.
				if(mUniverseDB.CheckUniverses()) {
					S400_Tools.CheckUniverses();
				}
				// -1 means the tracker no longer has a selected universe, so the display fields
				// and labels are cleared.
				int lSelectedUniverse = mUniverseDB.GetSelectedUniverse();
				// if we removed currently selected universe from the list, clear it!
				if(lSelectedUniverse == -1)
					ClearSelected();
				DisplayDMX();
				DmxUniverse lSelected = mUniverseDB.mSelectedUniverse;	// a rebuild empties the list and its selection
				mUniverseDB.DisplayList(mListModel, mFilter.getSelectedIndex());
				// Restores the earlier selection by matching the object in the rebuilt list; the
				// resulting valueChanged hands the new index to the tracker.
				mList.setSelectedValue(lSelected, false);
			}
			else
				if(e.getSource() == mFilter) {
					// The combo fires even when the same entry is chosen again, so nothing happens
					// unless the index actually changed.
					if(mFilter.getSelectedIndex() != mCurrentFilter) {
						// Filter changed, deselect selected universe.
						ClearSelected();
						mUniverseDB.DisplayList(mListModel, mFilter.getSelectedIndex());
						mCurrentFilter = mFilter.getSelectedIndex();
					}
				}

		// This second chain runs for every event. Timer and combo events match none of its cases,
		// since their commands are not "dR" or "dP" and their sources are not the format buttons.
		if(e.getActionCommand() == "dR") {
			// dR = Display Raw, DMX values, 0-255
			mDisplay = 0;
			mUpdateAll = true;
		}
		else
			if(e.getActionCommand() == "dP") {
				// dP = Display Percent, XX%, Level scaled to 0-100%
				mDisplay = 1;
				mUpdateAll = true;
			}
			else {
				if(e.getSource() == mButtonAlpha) {
					// Change of format alpha vs. numeric, redraw universes
					mDisplayUniversesAlpha = true;
					// Has the tracker redraw the universe names in the new format.
					mUniverseDB.Refresh();
				}
				else
					if(e.getSource() == mButtonNumeric) {
						// Change of format alpha vs. numeric, redraw universes
						mDisplayUniversesAlpha = false;
						mUniverseDB.Refresh();
					}	
			}
	} // actionPerformed

	/**
	 * Compares each channel up to the tracker's selected length with its last drawn value. It then
	 * blanks the rest and updates the info labels; it does nothing while the frame is hidden.
	 */
	private void DisplayDMX() {
		if(isVisible()) {	// Only update display if visible
			for(int lIdx = 0; lIdx < mUniverseDB.GetSelectedLength(); lIdx++) {
				// On a full redraw the colour is left as it was; only real changes turn a value
				// blue.
				if(mDmxValue[lIdx] != mDMXData[lIdx] || mUpdateAll) {
					mDmxValue[lIdx] = mDMXData[lIdx];
					mDmxSteady[lIdx] = 0;
					mValueLabel[lIdx].setText(DisplayValue(mDMXData[lIdx]));
					if(!mUpdateAll)
						mValueLabel[lIdx].setForeground(Color.blue);
				}
				else
					// No change, if we've been steady long enough, switch to black
					if(++mDmxSteady[lIdx] > kSteadyLimit)
						mValueLabel[lIdx].setForeground(Color.black);
			}
			// Just in case # of channels has shrunk for this universe...
			for(int lIdx = mUniverseDB.GetSelectedLength(); lIdx < 512; lIdx++)
				mValueLabel[lIdx].setText(" ");
			// Cleared only after a visible pass, so a full redraw requested while hidden waits
			// until the frame is shown.
			mUpdateAll = false;
			// A temporary DmxUniverse with zero address and port is built only to reuse its
			// toString formatting.
			mUniverseLabel.setText(new DmxUniverse(mUniverseDB.GetSelectedLength(), mUniverse, mSystemOrPriority, (long)0, 0, mUniverseDB.GetSelectedIsArtnet()).toString());
			mChannelsLabel.setText(String.format("%3d", mLength));
			// Lets update the IP name...
			if(!mUniverseDB.GetSelectedIsArtnet()) {
				mSourceLabel1.setText(msACNName);
				if(mIpAddr != null) {
					// ...and the correct port
					mSourceLabel2.setText(S400_Configuration_Manager.mDeviceTracker.GetNameByIpAddr(mIpAddr) + ", port " + (mPort + 1));
				} else {
					// No IP address known, just show the port
					mSourceLabel2.setText("port " + (mPort + 1));
				}
			} else {
				// Art-Net shows the device name and port on the first line and blanks the second.
				if(mIpAddr != null) {
					// ...and the correct port
					mSourceLabel1.setText(S400_Configuration_Manager.mDeviceTracker.GetNameByIpAddr(mIpAddr) + ", port " + (mPort + 1));
					mSourceLabel2.setText(" ");
				}
			}
		}
	}
	
	/**
	 * Raw shows three digits. Percent truncates value * 100 / 255, so 128 gives " 50" and 1 gives
	 * " 00". The value 255 is shown as " FF" instead of 100, and the 1000 marker gives a blank.
	 */
	private String DisplayValue(int iValue) {
		if(iValue == 1000)
			return " ";
		if(mDisplay == 0)
			return String.format("%03d", iValue);
		else
			if(iValue == 255)
				return " FF";
			else
				return String.format(" %02d", iValue * 100 / 255);
	}	
	/**
	 * Sets the tracker's display index to -1, resets the shown universe details and blanks every
	 * value label; the next refresh draws nothing.
	 */
	private void ClearSelected() {
		mUniverseDB.SetDisplayIndex(-1);
		mUniverse = -1;
		mSystemOrPriority = -1;
		mIpAddr = null;
		mLength = 0;
		for(int lIdx = 0; lIdx < 512; lIdx++)
			mValueLabel[lIdx].setText(" ");
	}
	
	// A class to define and display the universes, as well as indicate adds and drops.
	class DmxListRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 18L;

		/**
		 * Opaque is needed for the background set in the renderer to be painted.
		 */
		public DmxListRenderer() {
			setOpaque(true);
		}

		// Set the attributes of the list item
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			String		labelText;
			DmxUniverse	dmx;

			// The list model holds DmxUniverse entries, filled by the tracker's DisplayList.
			dmx = (DmxUniverse)value;
			labelText = dmx.toString();
			setText(labelText);
			// The background always matches the list, so the selection is shown only by the bold
			// 14-point font.
			setBackground(list.getBackground());
			if(isSelected)
				setFont(new Font("SansSerif", Font.BOLD, 14));
			else
				setFont(new Font("SansSerif", Font.PLAIN, 12));
			// A source conflict makes the entry red ahead of the protocol colours: black for
			// Art-Net and blue for sACN.
			if(mUniverseDB.DoesSourceHaveConflict(dmx))
				setForeground(Color.red);
			else
				if(dmx.mIsArtnet)
					setForeground(Color.black);
				else
					setForeground(Color.blue);
			return this;
		}

	}

}
