/*
 * Runs the Series 400 system monitor: it picks the network interface, opens one shared UDP socket,
 * builds the main window and its sub-windows, and then stays in a receive loop for the life of the
 * program. Two socket threads and the merge-label updater post into one mailbox, which the
 * constructor drains. DMX data updates the universe counts, device info updates the device counts,
 * and source, setup and RDM packets update the source buttons, the merge label and the RDM thread.
 * Button clicks and the settings-reply timer all arrive through actionPerformed. The counts,
 * labels, selection flags and the set-source message are static, so other classes read and change
 * them through the static methods here.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

/*** This is the main class, which checks the network connection and
 * provides all buttons for other (sub)windows to be displayed.
 * The entry point where execution begins is main().
 */

public class S400_Tools extends JFrame implements ActionListener {

	private static final long serialVersionUID = 10L;

	/*------------ Class/Static Constants/Variables: --------------- */
	public static final int kMaxBufferSize			= 1000;
	public static final int kMajorVersion			= 5;
	public static final int kMinorVersion			= 1;
	public static final int kRevVersion				= 36;	

	/**
	 * Source indices 0 to 2 are the a, b and c radio buttons and count columns. Index 3 is the
	 * wildcard column, which has counts but no button, and index 4 is never used as an array index
	 * in this class.
	 */
	public static final short kSystemSourceA = 0;
	public static final short kSystemSourceB = 1;
	public static final short kSystemSourceC = 2;
	public static final short kSystemSourceAny = 3;
	public static final short kSystemSourceNone  = 4;

	/**
	 * A source whose radio button is selected reports kPriorityCurrent instead of its own value,
	 * as worked out in ConvertSourceToPriority.
	 */
	public final static short kPriorityNone     =    0; 	// sACN priorities (in values)
	public final static short kPriorityA        =   90;
	public final static short kPriorityB        =   80;
	public final static short kPriorityC        =   70;
	public final static short kPriorityAny      =  100;
	public final static short kPriorityCurrent  =  110;
	
	public static final int kMaxUniverseArtnet		= 255;
	public static final int kMaxUniverseS400		= 701;
	
	/**
	 * Period in milliseconds of mSettingsRxdTimer. The timer keeps firing at this interval until a
	 * setup reply stops it.
	 */
	public static final short kWaitTimeSystemSettings = 5000;

	/*------------ Private data members -----------------------------*/
	private JPanel		mSystemSourcePanel;
	private JPanel		mOnlineDevicesPanel;
	private JPanel		mRDMPanel;
	
	/**
	 * Created hidden in CreateOnlineDevicesPanel, with red text.
	 */
	public static JButton 		mUpdateButton;									// 'Load Software'
	private JButton 		mConfigButton;				                  		// 'Configure'
	private JButton			mStatusButton;
	
	private static JButton 		mRdmButton;							// "RDM Info"
	private JButton 		mAllUnivsButton;									// 'All'
	private JButton 		mNoUnivsButton;									// 'None'
	private static JButton 		mRdmDiscoveryButton;								// 'Discover'
	private JCheckBox 		mIncrementalCheckBox;								// 'Incremental'


	// RDM universe list support:
	private static DefaultListModel mListModel;
	private static JList	mCheckboxList;
	private JList	mLabelList;
	private JScrollPane mUnivListPane;


	// System Source/Online Universes Panel Support:
	private JButton 		mDmxButton;
	private JButton 		mRDMButton;						
	private boolean 		mIsRDMPanelVisible = false;

	private JButton			mViewNetStatus;


	private static final int kSourceCount = 4;

	//	Artnet		sACN
	//
	private static int[]			mCount;				// holds # of Artnet universes
	/**
	 * Both count arrays and both label arrays have kSourceCount entries, for columns a, b, c and
	 * the wildcard. CheckUniverses rewrites a label only when its cached count differs from the
	 * monitor's count.
	 */
	private static int[]			msACNCount;			// holds # of sACN universes

	private static JLabel[]	mCountText;			// labels for Artnet
	private static JLabel[]	msACNCountText;		// labels for sACN

	/**
	 * Holds only three buttons, for sources a to c. Index 3 must therefore never reach this array
	 * or mSrcButtonSelected, and IsCurrentSource and ConvertSourceToPriority test for it before
	 * indexing.
	 */
	static JRadioButton[]	mSrcButton;
	/**
	 * Mirrors which radio button is selected. Priority mapping reads this array, not the buttons,
	 * so SwitchSystem and ShowSource must keep it in step with the buttons.
	 */
	private static boolean[]	mSrcButtonSelected;
	
	// Online Devices Panel:
	private static int mCountRI;
	private static int mCountBO;
	private static int mCountFOH;
	private static int mCountNode;
	
	private static JLabel mCountRILabel;
	private static JLabel mCountBOLabel;
	private static JLabel mCountFOHLabel;
	private static JLabel mCountNodeLabel;

	private JLabel mMergeLabel;
	public static int mMergeStatus;
	/**
	 * One flag per universe 0 to 255, kept equal to the checked state of the matching CheckBoxItem
	 * in mCheckboxList by every handler that toggles it.
	 */
	private static boolean mRdmActive[];

	private static S400_Configuration_Manager mConfigManager;
	private RdmConfigDisplay 		mRdmConfig;
	private static S400_DMX_Monitor mDmxMonitor;
	private S400_Loader				mLoader;
	private S400PortStatusDisplay	mPortStatusDisplay;

	/**
	 * Unbound socket made by CreateSocket and handed to the loader, the configuration manager, the
	 * RDM display and the RDM thread. It stays null if CreateSocket caught an exception.
	 */
	private static DatagramSocket		mSocket;
	/**
	 * Holds the latest source setting, either received or chosen by the user. Its source, merge
	 * and master ID feed GetCurrentSource, GetSettingsMasterID and every later set-source
	 * broadcast.
	 */
	private static ArtnetSourceMessage  mSetSourceMsg;
	private ArtnetSourceMessage  		mReqSourceMsg;

	/**
	 * Set by CreateSocket to the S400 broadcast address or the all-ones broadcast address, unless
	 * the s400.broadcast property replaces it.
	 */
	public static String				mBroadcastAddress;
	public static String				mMulticastAddress;
	public static String          		mMyInterface;
	/**
	 * Address of the local interface on the 10.66 network, or null when none was found. It decides
	 * which own-address filter the main loop applies.
	 */
	private static InetAddress			myInetAddr;

	public static final String	kS400NetAddress = "10.66.255.255";

	/**
	 * Single queue into the main loop. The two socket threads and UpdateMergeLabel post to it, and
	 * only the constructor's loop pends on it.
	 */
	private static Mailbox				mInbox = new Mailbox();

	static RDMMsgThread                  myRDMThread;

	static boolean mIncrementalDiscoveryEnabled = false;
	boolean		mDiscoveryHasBeenInitiated = false;
	public static String kUnknownString;
	/**
	 * Local IPv4, non-loopback addresses outside the 10.66 network, without duplicates. It stays
	 * null when there are none.
	 */
	private List<InetAddress>	mIPAddressList;
	public static boolean		mSuperNodeDownloadPerformed = false;

	/**
	 * The settings-request handshake: each timer tick bumps mSettingsReqCounter. Once the count
	 * passes this limit and a rack module is online, a takeover request goes straight to one rack,
	 * and its ID is kept in mReqSentToRackID, where 0 means no such request was sent.
	 */
	private static final int	kTooManySettingsReqs = 4;
	private boolean				mSystemSettingsRxd = false;
	private byte				mSettingsReqCounter = 0;
	private short				mReqSentToRackID = 0;
	private Timer				mSettingsRxdTimer;

	
	public S400_Tools() {
		super("System Monitor");
		
		super.setResizable(false);
		
		kUnknownString = new String("unknown");
		
		// CreateSocket must run first. The loader, the configuration manager and the RDM parts
		// receive mSocket, and the source request below needs mBroadcastAddress.
		CreateSocket();

		// Create other windows early in construction, s.t. they're available to all methods:
		mDmxMonitor = new S400_DMX_Monitor();
		mLoader = new S400_Loader(mSocket);

		// Later phases of console construction:
		mConfigManager = new S400_Configuration_Manager(mSocket, mLoader);
		mRdmConfig = new RdmConfigDisplay(mSocket);
		// The port status window shares the configuration manager's device tracker, so the manager
		// must already exist.
		mPortStatusDisplay = new S400PortStatusDisplay(mConfigManager.mDeviceTracker);
		
		// The panels and labels must exist before the loop starts, because every handler in the
		// loop writes to them.
		CreateMainPanel();

		// Both threads feed the same mailbox. The boolean picks the sACN path, which the loop
		// later tells apart with IsArtnet.
		SocketThread		artnetThread = new SocketThread(mInbox, ArtnetMessage.kArtnetPort, false);	// Art-Net port
		artnetThread.start();
		SocketThread		sACNThread = new SocketThread(mInbox, StreamingACNMessage.ksACN_SDT_MULTICAST_PORT, true);		// sACN port
		sACNThread.start();

		myRDMThread = new RDMMsgThread(mSocket);
		myRDMThread.start();

		mSetSourceMsg = new ArtnetSourceMessage(ArtnetSourceMessage.kSetSourceOpcode);
		mReqSourceMsg = new ArtnetSourceMessage(ArtnetSourceMessage.kReqSourceOpcode);

		// Wait for the system settings reply:
		mSystemSettingsRxd = false;
		// A Swing Timer repeats by default, with this frame as its listener. Its ticks run the
		// settings branch of actionPerformed until a setup reply sets mSystemSettingsRxd and stops
		// it.
		mSettingsRxdTimer = new Timer(kWaitTimeSystemSettings, this);
		mSettingsRxdTimer.start();

		// The broadcast asks the devices for the current source setting. Set-source and setup
		// replies come back through the loop below.
		try {	// Request the current source setting (UDP broadcast):
			InetAddress addr = InetAddress.getByName(mBroadcastAddress);
			mReqSourceMsg.Send(mSocket, mReqSourceMsg.mMsgSize, addr);
		} catch (UnknownHostException ex) {
			System.out.println("S400_Tools: unknown host");
		}

		ArtnetMessage 		artMsg			= new ArtnetMessage(ArtnetOpMessage.kOpcode, S400_Tools.kMaxBufferSize);
		// The merge state the label shows. 0xFE lies outside the valid merge states 0..3, so the
		// first merge item rewrites the label unless a reply has already shown that state.
		int					shownMergeSetting	= 0xFE;

		// Start work:
		StreamingACNMessage sACNMsg			= new StreamingACNMessage();
		
		while(true) {							// **** MAIN PROGRAM LOOP **** waits till a packet is pended in mailbox
			
			// Pend blocks until an item is posted, so the loop uses no time while the network is
			// quiet.
			MailboxItem	thisItem = mInbox.Pend();
			InetAddress lIpAddr = thisItem.GetAddress();

			// A merge item carries no packet. It only asks the loop to redraw the label for the
			// mMergeStatus that UpdateMergeLabel stored, and the redraw is skipped when that state
			// is already shown.
			if (thisItem.IsMergeSetting()) {
				if (shownMergeSetting != mMergeStatus) {
					mMergeLabel.setText(CreateMergeLabel(mMergeStatus));
					shownMergeSetting = mMergeStatus;
				}
			} else if (lIpAddr!= null) {

				boolean lProcessMsg = false;
				byte[] msgAddr = new byte[4];
				byte[] lAddr = new byte[4];

				msgAddr = lIpAddr.getAddress();

				// With an S400 interface known, the packet is processed when any of the four
				// address bytes differs from that interface. Only packets from its exact address
				// are dropped.
				if (myInetAddr!= null) {
					lAddr = myInetAddr.getAddress();
					// process only messages not sent from our own S400 interface
					for(int i=0; i<4; i++){
						if (lAddr[i] != msgAddr[i]) {
							lProcessMsg = true;
							i = 4;
						}
					}
				} else { // ignore messages sent from one of our other interfaces
					// Without an S400 interface, a packet is dropped if it matches any other local
					// address. If no other local address exists at all, every packet is dropped,
					// and the loop only refreshes the counts.
					boolean addrMatch = true;
					if (mIPAddressList != null) {
						for(InetAddress thisIP : mIPAddressList) {
							addrMatch = true;
							lAddr = thisIP.getAddress();
							for(int i=0; i<4; i++){
								if (lAddr[i] != msgAddr[i]) {
									addrMatch = false;
									i = 4;
								}
							}
							if (addrMatch){
								lProcessMsg = false;
								break; // sent from one of our interfaces; disregard.
							}
						}
					} else {
						addrMatch = true;
						lProcessMsg = false;
					}
					if (!addrMatch) {
						lProcessMsg = true;
					}
				}

				// The else branch at the bottom also runs for dropped packets, so the counts still
				// refresh when traffic comes only from this host.
				if (lProcessMsg) {
					if(!thisItem.IsArtnet()){ // goes directly to sACN routine

						// Verify valid sACN packet
						sACNMsg.Copy(thisItem.GetBuffer());
						// Packets that fail the sACN check are dropped without refreshing the
						// counts.
						if(sACNMsg.IsValidsACNPacket()!=true) {
							continue;
						} else {
							mDmxMonitor.RunDmxMonitorsACN(sACNMsg,lIpAddr);
							CheckUniverses();
						}
					} else {
						artMsg.Copy(thisItem.GetBuffer(), kMaxBufferSize);
						int lOpcode = artMsg.GetOpcode();

						// After each DMX packet the universe counts are checked again.
						// CheckUniverses changes labels only where a count or conflict state
						// differs.
						if (lOpcode == ArtnetOpMessage.kOpcode) {			// DMX data
							mDmxMonitor.RunDmxMonitor(artMsg, lIpAddr);
							CheckUniverses();
						}

						else if ((lOpcode == ArtnetInfoMessage.kFOH_Opcode) || (lOpcode == ArtnetInfoMessage.kRI_Opcode)
								|| (lOpcode == ArtnetStatusMessage.kStatusOpcode)) {	// device info / IP programming
							// Device info, and the status messages from programming an IP address,
							// go to the configuration manager. The port status list is rebuilt
							// only while its window is shown, and the device counts are refreshed.
							mConfigManager.ProcessInfoMsg(artMsg, lIpAddr);
							if (mPortStatusDisplay.isVisible()) {
								mPortStatusDisplay.GenerateListUpdate();
						    }
							CheckDevices();
						}

						else if (lOpcode == ArtnetSourceMessage.kSetSourceOpcode) {		// source setting
							// A negative merge value means the message carries no merge state, so
							// only the source buttons change in that case.
							mSetSourceMsg.Copy(artMsg);

							int lSource = mSetSourceMsg.GetSource();
							ShowSource(lSource);
							if (mSetSourceMsg.GetMerge() >= 0){
								mMergeLabel.setText(CreateMergeLabel(mSetSourceMsg.GetMerge()));
								shownMergeSetting = mMergeStatus;	// the state now shown
								mConfigManager.SetMergeSelectedIndex(mSetSourceMsg.GetMerge());
							}
						}

						else if (lOpcode == ArtnetSetupMessage.kSetupOpcode) {	// system settings
							// Any setup reply ends the retry timer, whichever device sent it.
							mSystemSettingsRxd = true;
							mSettingsRxdTimer.stop();
							
							ArtnetSetupMessage 	setup = new ArtnetSetupMessage();

							setup.Copy(artMsg);
							mMergeLabel.setText(CreateMergeLabel(setup.GetMergeSetting()));
							shownMergeSetting = mMergeStatus;	// the state now shown
							mSetSourceMsg.SetMerge((byte) setup.GetMergeSetting());	// later 0x220D sends carry this merge
							mConfigManager.ProcessSetupMsg(setup);
							short thisSerialNum = (short) (((lIpAddr.getAddress()[2]) & 0x000F)<<8 | (lIpAddr.getAddress()[3] & 0x00FF));
							// Only the rack that got the direct takeover request is then announced
							// as settings master, by a broadcast set-source message.
							if ((mReqSentToRackID > 0) && (thisSerialNum == mReqSentToRackID)){
								try {// Send Artnet source message to tell the rack which device is the settings master
									InetAddress addr = InetAddress.getByName(mBroadcastAddress);
									mSetSourceMsg.SetMasterID(mReqSentToRackID);
									mSetSourceMsg.Send(mSocket, mSetSourceMsg.mMsgSize, addr);
								} catch (UnknownHostException e) {
									System.out.println("Err: Send settings master " + e);
								}
							}
						}

						else if (lOpcode == ArtnetRdmTodData.kRdmTodDataOpCodeSwap) {	// RDM TOD data
							ArtnetRdmTodData 		todData = new ArtnetRdmTodData(artMsg.mMsgBuffer[27]);
							todData.Copy(artMsg);
							myRDMThread.ProcessTODData(todData);
						}

						else if ((lOpcode == ArtnetRdmMessage.kRdmPacketOpCodeSwap) && !lIpAddr.toString().substring(1).equals(mMyInterface)) {	// RDM message
							// RDM packets whose address, minus the leading "/" of
							// InetAddress.toString, equals our own S400 interface are skipped. All
							// other RDM packets are wrapped and queued as responses for the RDM
							// thread.
							ArtnetRdmMessage	rdmMsg = new ArtnetRdmMessage();
							rdmMsg.Copy(artMsg);
							MailboxItem rdmItem = new MailboxItem(rdmMsg);
							myRDMThread.PostResponse(rdmItem);
						}
					}
				} else{
					CheckUniverses(); // refresh counts, e.g. when old data has timed out
					CheckDevices();
				}
			}
		}
	}

	/**
	 * The icon is first looked up as a classpath resource. If that fails, the same path is tried
	 * relative to the working directory, which gives an empty icon when the file is absent.
	 */
	private ImageIcon LoadIcon(String iFile){

		URL imgURL = getClass().getResource(iFile);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else { // try w/o resource folder
			return new ImageIcon(iFile);
		}
	}

	/**
	 * Builds the source grid: a label column, one column for each of sources a to c with a radio
	 * button and two count labels, then the wildcard column split into an Art-Net count and an
	 * "other" sACN-priority count. The merge label and the DMX and RDM buttons sit on the right.
	 */
	private void CreateSystemSourcePanel() {
		Font lButtonFont = new Font("Serif", Font.PLAIN, 20);

		// Sized 3 while the count arrays are sized kSourceCount, because the wildcard column gets
		// no button.
		mSrcButton = new JRadioButton[3];

		mCount = new int[kSourceCount];
		msACNCount = new int[kSourceCount];
		mCountText = new JLabel[kSourceCount];
		msACNCountText = new JLabel[kSourceCount];


		ButtonGroup sourceGroup = new ButtonGroup();
		JPanel[] sysSrcButtonPanel = new JPanel[kSourceCount+1];
		JPanel sysSrcAllButtonPanel = new JPanel();
		sysSrcAllButtonPanel.setLayout(new BoxLayout(sysSrcAllButtonPanel, BoxLayout.X_AXIS));

		// Art-Net vs sACN labels column:
		JPanel commLabelPanel = new JPanel();
		commLabelPanel.setLayout(new BoxLayout(commLabelPanel, BoxLayout.Y_AXIS));
		commLabelPanel.add(Box.createVerticalStrut(38));
		commLabelPanel.add(new JLabel("Art-Net"));
		commLabelPanel.add(new JLabel("sACN"));
		sysSrcAllButtonPanel.add(commLabelPanel);

		mSrcButtonSelected = new boolean[3];

		for (int i = 0; i < kSourceCount; i++) {
			mCount[i] = 0;
			mCountText[i] = new JLabel(String.format("  %d", mCount[i]));
			msACNCountText[i] = new JLabel(String.format("  %d", msACNCount[i]));

			// Source a starts selected, matching the initial contents of mSrcButtonSelected and
			// the priority mapping, until a set-source reply calls ShowSource.
			if(i < (kSourceCount-1)) {	// sources a..c; the last column is the wildcard
				String src = String.format("%c", 'a' + i);
				mSrcButton[i] = new JRadioButton(src);
				mSrcButton[i].setFont(lButtonFont);
				mSrcButton[i].addActionListener(this);
				mSrcButton[i].setPreferredSize(new Dimension(50, 40));
				mSrcButtonSelected[i] = false;
				if (i == 0) { // i.e., if source is a, ...
					mSrcButton[i].setSelected(true);
					mSrcButtonSelected[i] = true;
					mSrcButton[i].setToolTipText(String.format("<html>Select source " + src + "<br>Current sACN priority: " + kPriorityCurrent + "</html>"));
				} else {
					// Gives the fixed priority of a source that is not selected. For i=1 it is 70
					// + (4-1-2)*10 = 80, which is kPriorityB, and for i=2 it is 70 + 0 = 70, which
					// is kPriorityC.
					mSrcButton[i].setToolTipText(String.format("<html>Select source " + src + "<br>Current sACN priority: " + (kPriorityC+((kSourceCount-i-2)*10)) + "</html>"));
				}
				sourceGroup.add(mSrcButton[i]);

				sysSrcButtonPanel[i] = new JPanel();
				sysSrcButtonPanel[i].setLayout(new BoxLayout(sysSrcButtonPanel[i], BoxLayout.Y_AXIS));

				sysSrcButtonPanel[i].add(mSrcButton[i]);	// button itself
				sysSrcButtonPanel[i].add(mCountText[i]);			// Artnet based on button/tab
				sysSrcButtonPanel[i].add(msACNCountText[i]);		// sACN based on button/tab
				sysSrcButtonPanel[i].add(Box.createHorizontalStrut(30));

				sysSrcAllButtonPanel.add(sysSrcButtonPanel[i]);
				sysSrcAllButtonPanel.add(Box.createHorizontalGlue());
				mCountText[i].setToolTipText("Number of online Artnet universes from source " + src);
				// This tooltip is set once at build time, so it keeps the priority that held when
				// the window was created.
				msACNCountText[i].setToolTipText("Number of online sACN universes of priority " + ConvertSourceToPriority((short)i));
			} else {	// wildcard (a.k.a. 'other') column, split for other sACN priorities:
				JLabel astLabel = new JLabel(" *");
				astLabel.setFont(lButtonFont);
				astLabel.setToolTipText("Universal source");
				sysSrcButtonPanel[i] = new JPanel();
				sysSrcButtonPanel[i].setLayout(new BoxLayout(sysSrcButtonPanel[i], BoxLayout.Y_AXIS));

				sysSrcButtonPanel[i].add(Box.createVerticalStrut(14));
				sysSrcButtonPanel[i].add(astLabel);
				sysSrcButtonPanel[i].add(Box.createVerticalStrut(6));
				sysSrcButtonPanel[i].add(mCountText[i]);			// Artnet based on button/tab
				sysSrcButtonPanel[i].add(new JLabel(" --"));		// nothing so it lines up better
				sysSrcAllButtonPanel.add(sysSrcButtonPanel[i]);

				//	Other priorities:
				JLabel otherPriorityLabel = new JLabel("other");
				otherPriorityLabel.setFont(lButtonFont);
				otherPriorityLabel.setToolTipText("Other sACN priorities");
				// Replaces the label made at the top of the loop for index 3, so CheckUniverses
				// updates the label that is actually in the "other" panel.
				msACNCountText[i] = new JLabel(String.format("%6d", msACNCount[i]));
				JPanel otherPriorityPanel = new JPanel();
				otherPriorityPanel.setLayout(new BoxLayout(otherPriorityPanel, BoxLayout.Y_AXIS));
				otherPriorityPanel.add(Box.createVerticalStrut(7));
				otherPriorityPanel.add(otherPriorityLabel);
				otherPriorityPanel.add(Box.createVerticalStrut(8));
				otherPriorityPanel.add(new JLabel("    --"));  	// nothing so it lines up better
				otherPriorityPanel.add(Box.createVerticalStrut(2));
				otherPriorityPanel.add(msACNCountText[i]);
				sysSrcAllButtonPanel.add(otherPriorityPanel);

				mCountText[i].setToolTipText("Number of online universes with universal source");
				msACNCountText[i].setToolTipText("Number of online sACN universes from other priorities");
			}
		}

		// State 0 shows "disabled" until a setup or source reply arrives. This call also resets
		// mMergeStatus to 0.
		mMergeLabel = new JLabel(CreateMergeLabel(0));
		mMergeLabel.setToolTipText("Current system merge setting");

		mDmxButton = new JButton("DMX Monitor", LoadIcon("rsc/viewmag.png"));
		mDmxButton.addActionListener(this);
		mDmxButton.setToolTipText("Open DMX monitor window");

		mRDMButton = new JButton("RDM", LoadIcon("rsc/settings.png"));
		mRDMButton.addActionListener(this);
		mRDMButton.setToolTipText("Show RDM options");

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(3,0));
		buttonPanel.setPreferredSize(new Dimension(110,50));
		buttonPanel.add(mMergeLabel);
		buttonPanel.add(mDmxButton);		// functionality connected via actionPerformed()
		buttonPanel.add(mRDMButton);		// "

		JPanel mergePanel = new JPanel();
		mergePanel.setLayout(new BoxLayout(mergePanel,BoxLayout.Y_AXIS));
		mergePanel.add(buttonPanel);

		// System Button Panel:
		mSystemSourcePanel = new JPanel();
		mSystemSourcePanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(0,5,5,5),
						BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("System Source/Online Universes"),
								BorderFactory.createEmptyBorder(0,5,5,5))), mSystemSourcePanel.getBorder()));
		mSystemSourcePanel.setLayout(new BoxLayout(mSystemSourcePanel,BoxLayout.X_AXIS));

		mSystemSourcePanel.add(sysSrcAllButtonPanel);
		mSystemSourcePanel.add(Box.createHorizontalGlue());
		mSystemSourcePanel.add(mergePanel);
	}

	/**
	 * Builds the FOH, MOD, BO and NODE count row with the Load Software, Status and Configure
	 * buttons. Counts start at 0 and change only through CheckDevices.
	 */
	private void CreateOnlineDevicesPanel() {
		Font lButtonFont = new Font("Serif", Font.PLAIN, 20);

		mCountRI   = 0;
		mCountRILabel = new JLabel(String.format("%4d",mCountRI));
		mCountRILabel.setToolTipText("Number of online rack modules");

		mCountFOH  = 0;
		mCountFOHLabel = new JLabel(String.format("%4d",mCountFOH));
		mCountFOHLabel.setToolTipText("Number of online front of house modules");

		mCountBO   = 0;
		mCountBOLabel = new JLabel(String.format("%4d",mCountBO));
		mCountBOLabel.setToolTipText("Number of online break out boxes");
		
		mCountNode = 0;
		mCountNodeLabel = new JLabel(String.format("%4d",mCountNode));
		mCountNodeLabel.setToolTipText("Number of online nodes");

		mOnlineDevicesPanel = new JPanel();
		mOnlineDevicesPanel.setLayout(new BoxLayout(mOnlineDevicesPanel,BoxLayout.X_AXIS));

		mOnlineDevicesPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(0,5,5,5),
						BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("Online Devices"),
								BorderFactory.createEmptyBorder(0,5,5,5))), mOnlineDevicesPanel.getBorder()));

		mOnlineDevicesPanel.setPreferredSize(new Dimension(560,120));

		JLabel labelFOH = new JLabel("FOH");
		labelFOH.setFont(lButtonFont);
		JLabel labelRI = new JLabel("MOD");
		labelRI.setFont(lButtonFont);
		JLabel labelBO = new JLabel("BO");
		labelBO.setFont(lButtonFont);
		JLabel labelNode = new JLabel("NODE");
		labelNode.setFont(lButtonFont);
		
		JPanel devLabelPanel = new JPanel();
		devLabelPanel.setLayout(new BoxLayout(devLabelPanel, BoxLayout.X_AXIS));
		devLabelPanel.add(Box.createHorizontalStrut(10));
		devLabelPanel.add(labelFOH);
		devLabelPanel.add(Box.createHorizontalGlue());
		devLabelPanel.add(labelRI);
		devLabelPanel.add(Box.createHorizontalGlue());
		devLabelPanel.add(labelBO);
		devLabelPanel.add(Box.createHorizontalGlue());
		devLabelPanel.add(labelNode);
		devLabelPanel.add(Box.createHorizontalStrut(25));
		
		JPanel countPanel = new JPanel();
		countPanel.setLayout(new BoxLayout(countPanel, BoxLayout.X_AXIS));
		countPanel.add(Box.createHorizontalStrut(20));
		countPanel.add(mCountFOHLabel);
		countPanel.add(Box.createHorizontalGlue());
		countPanel.add(mCountRILabel);
		countPanel.add(Box.createHorizontalGlue());
		countPanel.add(mCountBOLabel);
		countPanel.add(Box.createHorizontalGlue());
		countPanel.add(mCountNodeLabel);
		countPanel.add(Box.createHorizontalStrut(55));
		

		mUpdateButton = new JButton("Load Software", LoadIcon("rsc/reload_all_tabs.png"));
		mUpdateButton.addActionListener(this);
		mUpdateButton.setToolTipText("Update system software");
		mUpdateButton.setVisible(false);
		mUpdateButton.setForeground(Color.red);

		mConfigButton = new JButton("Configure", LoadIcon("rsc/configure.png"));
		mConfigButton.addActionListener(this);
		mConfigButton.setToolTipText("Open configuration window");

		mStatusButton = new JButton("Status", LoadIcon("rsc/info.png"));
		mStatusButton.addActionListener(this);
		mStatusButton.setToolTipText("Open DMX port status window");

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(3,0));
		buttonPanel.setPreferredSize(new Dimension(60,100));
		buttonPanel.add(mUpdateButton);
		buttonPanel.add(mStatusButton);		// functionality connected via actionPerformed()
		buttonPanel.add(mConfigButton);		// "

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel,BoxLayout.Y_AXIS));
		leftPanel.add(devLabelPanel);
		leftPanel.add(countPanel);

		mOnlineDevicesPanel.add(leftPanel);
		mOnlineDevicesPanel.add(buttonPanel);

	}

	/**
	 * Check state of one RDM universe row. An item is shared by the checkbox list model, the
	 * renderer and IsRdmActive.
	 */
	class CheckBoxItem {
		private boolean isChecked;

		public CheckBoxItem() {
			isChecked = false;
		}

		public boolean isChecked(){
			return isChecked;
		}
		public void setChecked(boolean iValue){
			isChecked = iValue;
		}
	}

	private CheckBoxItem[] buildCheckBoxItems(int totalItems){
		CheckBoxItem[] checkboxItems = new CheckBoxItem[totalItems];
		for(int i = 0; i<totalItems; i++){
			checkboxItems[i] = new CheckBoxItem();
		}
		return checkboxItems;
	}
	/**
	 * Runs after a click has toggled an item. It refreshes the RDM device table, and resets it if
	 * that window is on screen, so the table follows the active universes. Unchecking a universe
	 * disables the RDM controls and hides the RDM window only when no universe remains active.
	 */
	private void CheckBoxListMouseListener(CheckBoxItem item){
		// Refreshes the RDM device table (its rows follow the active universes), then resets it if
		// its window is on screen.
		RdmConfigDisplay.RefreshRDMDeviceTable(false);
		if (mRdmConfig.isShowing()) {
			mRdmConfig.UpdateDeviceTable(false);
		}
		if (!item.isChecked()) {
			// disable RDM controls if no universe is active any more
			int i = 0;
			// If an active universe is found, i is set to 257 and the loop's increment makes it
			// 258. If none is found, i ends at 256, so the test below reads "none active" as i <=
			// 256.
			for (i=0;i<256;i++) {
				if(mRdmActive[i]==true) {
					mRdmDiscoveryButton.setEnabled(true);
					mIncrementalCheckBox.setEnabled(true);
					i = 257;	// ends the loop and marks that an active universe was found
				}
			}
			if (i <= 256) {
				mRdmDiscoveryButton.setEnabled(false);
				mRdmButton.setEnabled(false);
				mRdmConfig.Hide();
				mIncrementalCheckBox.setEnabled(false);
			}
		} else {
			mRdmDiscoveryButton.setEnabled(true);
			mRdmButton.setEnabled(true);
			mIncrementalCheckBox.setEnabled(true);
		}
		mCheckboxList.repaint();
	}

	/**
	 * Builds the hidden RDM panel: two aligned lists of 256 rows, the checkbox list as a row
	 * header and the label list as the scrolled view, plus All/None and Discover/Incremental/RDM
	 * Info controls. The controls stay disabled until a universe is checked.
	 */
	private void CreateRDMPanel() {
		int kWidthRDMComm = 280;
		int kWidthUnivList = 135;
		int kWidthRDMButtons = 145;

		mRDMPanel = new JPanel();
		mRDMPanel.setLayout(new BoxLayout(mRDMPanel, BoxLayout.X_AXIS));
		mRDMPanel.setPreferredSize(new Dimension(kWidthRDMComm,245));
		mRDMPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5,5,5,5),
						BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("RDM Communication"),
								BorderFactory.createEmptyBorder(5,5,5,5))), mRDMPanel.getBorder()));

		mRDMPanel.setVisible(false);

		// *** RDM active universe panel ***
		mRdmActive = new boolean[256];
		for (int i=0;i<256;i++){
			mRdmActive[i] = false;
		}

		JPanel rdmUnivPanel = new JPanel();
		rdmUnivPanel.setLayout(new BoxLayout(rdmUnivPanel, BoxLayout.Y_AXIS));

		mListModel = new DefaultListModel<String>();
		char[] upperLetters = new char[26];
		for(int i=0;i<26;i++){
			upperLetters[i] = (char)('A'+i);
		}
		String[] univLabels = new String[256];
		for (int i=0;i<256;i++){
			// Labels run in base 26. For i=26, i/26=1 gives 'B'-1='A' and i%26=0 gives 'A', so the
			// label is "(AA) 26". For i=100 the letters are 'D'-1='C' and 'W', giving "(CW) 100",
			// and for i=255 the label is "(IV) 255".
			if(i>25){ // two-letter prefix from universe 26 on
				univLabels[i] = String.format("(%c%c) %d", (char)(upperLetters[i/26]-1),upperLetters[i%26],i);
			}else{
				univLabels[i] = String.format("(%c) %d",upperLetters[i],i);
			}
			mListModel.addElement(univLabels[i]);
		}

		short kUnivCount = (short) (univLabels.length); 		// Number of universes
		CheckBoxItem items[] = buildCheckBoxItems(kUnivCount);

    	// Row i of this list and row i of mLabelList both stand for universe i, and the mouse
    	// handlers rely on that shared index.
    	mCheckboxList = new JList<CheckBoxItem>(items);
		mCheckboxList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		mLabelList = new JList<String>(mListModel);
		mLabelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    	// Now mouselistener for both lists...
    	mCheckboxList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				// A click that maps to no row returns -1 and is ignored. Otherwise the item is
				// toggled, mRdmActive is updated, and the label row is selected so both columns
				// highlight the same universe.
				int selectedIndex = mCheckboxList.locationToIndex(me.getPoint());
				if(selectedIndex < 0) { return; }
				CheckBoxItem item = (CheckBoxItem)mCheckboxList.getModel().getElementAt(selectedIndex);
				item.setChecked(!item.isChecked());
				mRdmActive[selectedIndex] = item.isChecked();
				mLabelList.setSelectedIndex(selectedIndex);
    			CheckBoxListMouseListener(item);
    		}
    	});
    	mLabelList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				int selectedIndex = mLabelList.locationToIndex(me.getPoint());
				if(selectedIndex < 0) { return; }
				// A click on the label toggles the same CheckBoxItem, so either column can switch
				// a universe.
				CheckBoxItem item = (CheckBoxItem)mCheckboxList.getModel().getElementAt(selectedIndex);
				item.setChecked(!item.isChecked());
				mRdmActive[selectedIndex] = item.isChecked();
    			CheckBoxListMouseListener(item);
    		}
    	});

		JPanel rdmUnivLabelPanel = new JPanel();
		rdmUnivLabelPanel.setLayout(new GridLayout(1,1));
		JLabel rdmUnivLabel = new JLabel("Active universe(s):");
		rdmUnivLabel.setToolTipText("Select which universes allow RDM comm; number in green or red indicates # devices on universe and error state");
		rdmUnivLabelPanel.add(rdmUnivLabel);
		rdmUnivPanel.add(rdmUnivLabelPanel);

		mUnivListPane = new JScrollPane();
		// As the row header, the checkbox list scrolls vertically with the label list in the
		// viewport.
		mUnivListPane.setRowHeaderView(mCheckboxList);
		mUnivListPane.setMaximumSize(new Dimension(kWidthUnivList,400));

		mUnivListPane.setHorizontalScrollBar(null);
		mUnivListPane.setViewportView(mLabelList);
		mLabelList.setFixedCellHeight(20);
		// Equal fixed row heights keep each checkbox beside its universe label while scrolling.
		mCheckboxList.setFixedCellHeight(mLabelList.getFixedCellHeight());
		mCheckboxList.setFixedCellWidth(25);
		mCheckboxList.setSelectedIndex(0);

		mCheckboxList.setVisibleRowCount(10);
		mCheckboxList.setCellRenderer( new RdmUnivListRenderer() );
		mCheckboxList.setToolTipText("Select which universes allow RDM comm");
		mLabelList.setToolTipText("Select which universes allow RDM comm");
		rdmUnivPanel.add(mUnivListPane);

		JPanel univButtonPanel = new JPanel();
		univButtonPanel.setLayout(new BoxLayout(univButtonPanel, BoxLayout.X_AXIS));
		univButtonPanel.setPreferredSize(new Dimension(kWidthUnivList,20));
		mAllUnivsButton = new JButton("All");
		mAllUnivsButton.addActionListener(this);
		mAllUnivsButton.setToolTipText("Select all universes");
		mAllUnivsButton.setMinimumSize(new Dimension(50,20) );
		univButtonPanel.add(mAllUnivsButton);
		mNoUnivsButton = new JButton("None");
		mNoUnivsButton.addActionListener(this);
		mNoUnivsButton.setToolTipText("Deselect all universes");
		mNoUnivsButton.setMinimumSize(new Dimension(65,20) );
		univButtonPanel.add(mNoUnivsButton);
		rdmUnivPanel.add(univButtonPanel);

		mRDMPanel.add(rdmUnivPanel);

		// *** RDM Button Panel ***
		mRdmDiscoveryButton = new JButton("Discover");
		mRdmDiscoveryButton.addActionListener(this);
		mRdmDiscoveryButton.setToolTipText("<html>Begin RDM discovery process for selected universes<br>*Note: This will close all opened RDM windows</html>");
		mRdmDiscoveryButton.setEnabled(false);

		mIncrementalCheckBox = new JCheckBox("Incremental");
		mIncrementalCheckBox.addActionListener(this);
		mIncrementalCheckBox.setEnabled(false);	// greyed out until a universe is selected
		mIncrementalCheckBox.setToolTipText("Select to enable continuous discovery (after initial discovery) to automatically detect new RDM devices");

		mRdmButton = new JButton("RDM Info");
		mRdmButton.addActionListener(this);
		mRdmButton.setToolTipText("Open window showing further info on discovered RDM devices");
		mRdmButton.setEnabled(false);

		JPanel rdmButtonPanel = new JPanel();
		rdmButtonPanel.setLayout(new BoxLayout(rdmButtonPanel, BoxLayout.Y_AXIS));
		rdmButtonPanel.setPreferredSize(new Dimension(kWidthRDMButtons,50));

		rdmButtonPanel.add(mRdmDiscoveryButton);
		rdmButtonPanel.add(Box.createVerticalStrut(2));
		rdmButtonPanel.add(mIncrementalCheckBox);
		rdmButtonPanel.add(Box.createVerticalStrut(2));
		rdmButtonPanel.add(mRdmButton);

		mRDMPanel.add(Box.createHorizontalStrut(5));
		mRDMPanel.add(rdmButtonPanel);
	}

	/**
	 * Assembles the panels into the frame and shows it. The RDM panel is added to the layout but
	 * stays hidden until the RDM button is pressed.
	 */
	private void CreateMainPanel() {

		CreateSystemSourcePanel();
		CreateOnlineDevicesPanel();
		CreateRDMPanel();

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.add(mSystemSourcePanel);
		leftPanel.add(mOnlineDevicesPanel);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

		JPanel netPanel = new JPanel();
		netPanel.setLayout(new GridLayout(0,5));
		netPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5,5,5,5),
						BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("Network Status"),
								BorderFactory.createEmptyBorder(5,5,5,5))), netPanel.getBorder()));

		JLabel netStatus;
		netStatus = new JLabel("OK");
		netPanel.add(netStatus);
		netPanel.add(new JLabel(""));
		netPanel.add(new JLabel(""));
		netPanel.add(new JLabel(""));

		mViewNetStatus = new JButton("View", LoadIcon("rsc/eye.png"));
		mViewNetStatus.addActionListener(this);
		netPanel.add(mViewNetStatus);

		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.X_AXIS));
		infoPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5,5,5,5),
						BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder(""),
								BorderFactory.createEmptyBorder(5,5,5,5))), infoPanel.getBorder()));
		ImageIcon iconPRG = LoadIcon("rsc/PRGLogo.png");
		infoPanel.add(new JLabel("Series 400"));
		infoPanel.add(Box.createHorizontalGlue());
		infoPanel.add(new JLabel(iconPRG));
		infoPanel.add(Box.createHorizontalGlue());
		String versionText = "Version 5.";
		// Only the minor version is inserted after the fixed "Version 5." text.
		infoPanel.add(new JLabel(String.format(versionText + "%d",kMinorVersion)));

		topPanel.add(leftPanel);
		topPanel.add(mRDMPanel);

		mainPanel.add(topPanel);

		mainPanel.add(infoPanel);

		getContentPane().add(mainPanel);

		// The frame is sized and shown here, before the constructor starts the receiver threads
		// and blocks in its loop.
		pack();
		setVisible(true);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * One JCheckBox instance paints every row. Each call copies the list's colours and the row's
	 * check state, and it ignores isSelected, so selection does not highlight the checkbox column.
	 */
	class RdmUnivListRenderer extends JCheckBox
	implements ListCellRenderer {
		private static final long serialVersionUID = 18L;

		public RdmUnivListRenderer() {
			setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
		}
		@Override
		public Component getListCellRendererComponent(JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			setFont(list.getFont());
			CheckBoxItem checkBoxItem = (CheckBoxItem)value;
			setSelected(checkBoxItem.isChecked());

			return this;
		}
	} 

	/**
	 * Scans every local interface for IPv4, non-loopback addresses. An address on the 10.66
	 * network becomes our S400 interface, and the other addresses go into mIPAddressList. The
	 * broadcast address follows from whether a 10.66 address was found, and then an unbound socket
	 * is made.
	 */
	private void CreateSocket()
	{
		try {
			// detect active networks and use the S400 network if present
			boolean foundS400Network = false;
			int s400Index = 0;
			// Only the first two bytes of this address are compared, so any 10.66.x.x interface
			// counts as the S400 network.
			byte s400Raw[] = InetAddress.getByName(S400_Tools.kS400NetAddress).getAddress();
				Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
				ArrayList<String> netList = new ArrayList<String>();
				ArrayList<InetAddress> netAddr = new ArrayList<InetAddress>();
				for (NetworkInterface netIf : Collections.list(nets)){
					for (InetAddress addr : Collections.list(netIf.getInetAddresses()))
					{
						byte aRaw[] = addr.getAddress();
						String sAddr = addr.toString();
						// A dot in the text form keeps IPv4 addresses and leaves out IPv6, and a
						// first byte of 127 marks loopback.
						if (sAddr.contains(".") && aRaw[0] != 127){
							netList.add(netIf.getDisplayName() + ":  (" + sAddr.substring(1) + ")");
							netAddr.add(addr);
							// check for 10.66.x.x:
							if ((aRaw[0] == s400Raw[0]) && (aRaw[1] == s400Raw[1])) {
								// If several interfaces lie on 10.66, the last one scanned wins,
								// because each match overwrites these fields.
								foundS400Network = true;
								mMyInterface = sAddr.substring(1);
								myInetAddr = addr;
								s400Index = netList.size()-1;
							} else {
								// keep a list of the other interfaces
								if (mIPAddressList == null) {
									mIPAddressList = new ArrayList<InetAddress>(Arrays.asList(addr));
								} else if (!mIPAddressList.contains(addr)) {
									mIPAddressList.add(addr);
								}
							}
						}
					}
				}
				// When no 10.66 interface is found, a warning dialog is shown and the all-ones
				// broadcast address is used instead.
				if (foundS400Network){
					System.out.println("Using S400 interface: " + netList.get(s400Index));
					mBroadcastAddress = "10.66.255.255";
				} else {
					ImageIcon icon;
					icon = LoadIcon("rsc/connect_to_network.png");
						JOptionPane.showMessageDialog(this,
										    "Multiple active network ports, none matching " + s400Raw[0] + "." + s400Raw[1] + ".X.X",
								    "Network Configuration Warning",
								    JOptionPane.INFORMATION_MESSAGE, icon); 
					mBroadcastAddress = "255.255.255.255";
				}
				// The s400.broadcast setting replaces the broadcast address (e.g. a device stand-in).
				mBroadcastAddress = System.getProperty("s400.broadcast", mBroadcastAddress);
				// DatagramSocket(null) creates an unbound socket, and this code never binds it
				// here.
				mSocket = new DatagramSocket(null);
		} catch (SocketException e) {
			System.out.println("CreateSocket: socket exception");
		} catch (UnknownHostException e) {
			System.out.println("CreateSocket: unknown host exception");
		}
	}
	/**
	 * Clamps iState to 0..3 and stores the result in mMergeStatus as a side effect, then returns
	 * the label text. For example, 5 is stored as 0 and shown as "disabled", and 2 gives "3-way".
	 */
	private String CreateMergeLabel(int iState){

		if (iState >= 0 && iState <= 3) {
			mMergeStatus = iState;
		} else {
			mMergeStatus = 0;
		}

		switch (mMergeStatus){
			default: return "   merge: disabled";
			case 1: return "   merge: 2-way";
			case 2: return "   merge: 3-way";
			case 3: return "   merge: 4-way";
		}
	}
	
	public static int	kInvalidSourceNum = 300;
	
	/**
	 * Reads the master ID last set in mSetSourceMsg, either copied from a received set-source
	 * message or set in the main loop's takeover branch.
	 */
	public static short GetSettingsMasterID (){
		return mSetSourceMsg.GetMasterID();
	}

	/**
	 * Returns kInvalidSourceNum (300) while the held set-source message reports a version of 0 or
	 * below. Otherwise it returns the message's source.
	 */
	public static int GetCurrentSource ()
	{
		if(mSetSourceMsg.GetVersion()>0) {
			return mSetSourceMsg.GetSource();
		} else {
			return kInvalidSourceNum;
		}
	}

	/**
	 * Selects only the button whose index equals iSource and rewrites every tooltip with the
	 * current or fixed priority. Any iSource outside 0 to 2, such as 300, leaves every flag in
	 * mSrcButtonSelected false.
	 */
	private void ShowSource (int iSource)
	{
		for (int i=0; i<kSourceCount-1; i++){
			String src = String.format("%c", 'a' + i);

			if (i == iSource) {
				mSrcButton[i].setSelected(true);
				mSrcButtonSelected[i] = true;
				mSrcButton[i].setFocusPainted(true);
				mSrcButton[i].setToolTipText(String.format("<html>Select source " + src + "<br>Current sACN priority: " + kPriorityCurrent + "</html>"));
			} else {
				mSrcButton[i].setSelected(false);
				mSrcButtonSelected[i] = false;
				mSrcButton[i].setFocusPainted(false);
				mSrcButton[i].setToolTipText(String.format("<html>Select source " + src + "<br>Current sACN priority: " + (kPriorityC+(((kSourceCount-i-2)*10))) + "</html>"));
				
			}
		}
	}
	/** 
	 * Tells whether the given source is the selected one.
	 * 
	 * @param iSource
	 */
	protected static boolean IsCurrentSource(int iSource){
		// The wildcard index 3 (universal source) plays on whichever source is selected.
		return (iSource == kSystemSourceAny) || mSrcButtonSelected[iSource];
	}

	/**
	 * Pulls per-source counts from the DMX monitor and rewrites a label only when its count
	 * changed. Each label is coloured red while the universe database reports a conflict for that
	 * source, or for its priority in the sACN row.
	 */
	public static void CheckUniverses()
	{
		for(short i=0; i<kSourceCount; i++) {
			int count = mDmxMonitor.GetArtnetSystemCount(i);
			if (mCount[i] != count) {
				mCount[i] = count;
				mCountText[i].setText(String.format("  %d", mCount[i]));
			}
			if(S400_DMX_Monitor.mUniverseDB.ConflictInSystem(i)==true) {
				mCountText[i].setForeground(Color.red);
			} else {
				mCountText[i].setForeground(Color.black);
			}

			int acnUnivCount = mDmxMonitor.GetsACNUniverseCount(i);
			if(msACNCount[i]!=acnUnivCount){
				msACNCount[i]=acnUnivCount;
				msACNCountText[i].setText(String.format("  %d", msACNCount[i]));
			}
			// Sources a to c are checked for sACN conflicts at their mapped priority, which
			// depends on the current selection. The wildcard column instead checks sACN priorities
			// outside that set.
			if (i<3) {
				if(S400_DMX_Monitor.mUniverseDB.ConflictInPriority(ConvertSourceToPriority(i))==true) {
					msACNCountText[i].setForeground(Color.red);
				} else {
					msACNCountText[i].setForeground(Color.black);
				}
			} else if (i==3) {
				if(S400_DMX_Monitor.mUniverseDB.ConflictInOthersACN()==true) {
					msACNCountText[i].setForeground(Color.red);
				} else {
					msACNCountText[i].setForeground(Color.black);
				}
			}
		}
	}

	/**
	 * Copies the four device counts from the configuration manager into the cached fields and
	 * labels, touching only the labels whose count changed.
	 */
	protected static void CheckDevices()
	{
		if (mCountRI != mConfigManager.GetCountRI()) {
			mCountRI = mConfigManager.GetCountRI();
			mCountRILabel.setText(String.format("%4d",mCountRI));
		}
		if (mCountFOH != mConfigManager.GetCountFOH()) {
			mCountFOH = mConfigManager.GetCountFOH();
			mCountFOHLabel.setText(String.format("%4d",mCountFOH));
		}
		if (mCountBO != mConfigManager.GetCountBO()) {
			mCountBO = mConfigManager.GetCountBO();
			mCountBOLabel.setText(String.format("%4d",mCountBO));
		}
		if (mCountNode != mConfigManager.GetCountNode()) {
			mCountNode = mConfigManager.GetCountNode();
			mCountNodeLabel.setText(String.format("%4d",mCountNode));
		}
	}
	
	public static void SetRdmInfoButtonEnabled(boolean iEnable) {
		mRdmButton.setEnabled(iEnable);
	}
	/**
	 * Maps a source to its sACN priority. Any index above 2 gives kPriorityNone before the array
	 * is read. A selected source gives 110, and otherwise a, b and c give 90, 80 and 70.
	 */
	public static int ConvertSourceToPriority(short iSystem) {
		short thisPriority = kPriorityNone;
		if(iSystem > kSystemSourceC) {
			thisPriority = kPriorityNone;
		} else { // the selected source always gets the current priority
			if (mSrcButtonSelected[iSystem]) {
				thisPriority = kPriorityCurrent;
			} else if (iSystem == kSystemSourceA) {
				thisPriority = kPriorityA;
			} else if (iSystem == kSystemSourceB) {
				thisPriority = kPriorityB;
			} else if (iSystem == kSystemSourceC) {
				thisPriority = kPriorityC;
			} else {
				thisPriority = kPriorityNone;
			}	
		}
		return thisPriority;
	}

	/******* *******************************
	 * Button handler entry point
	 * 
	 **************************************/
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == mConfigButton) {
			mConfigManager.Unhide();
		}
		else if (e.getSource() == mStatusButton) {
			mPortStatusDisplay.Unhide();
		}
		else if (e.getSource() == mRdmButton) {
			myRDMThread.QueueBasicInfoAllActiveUnivs();
			mRdmConfig.Unhide();
		}
		else if (e.getSource() == mIncrementalCheckBox) {
			// The setting is stored at once. A new discovery pass with the flag false starts only
			// if discovery was started earlier from the Discover button.
			mIncrementalDiscoveryEnabled = mIncrementalCheckBox.isSelected();
			if(mDiscoveryHasBeenInitiated){
				myRDMThread.Discovery(false);
			}
		}
		else if (e.getSource() == mDmxButton) {
			mDmxMonitor.Unhide();
		}
		else if (e.getSource() == mRDMButton) {
			// Showing or hiding the RDM panel calls pack so the frame grows or shrinks to fit.
			if (mIsRDMPanelVisible == true){
				mRDMPanel.setVisible(false);
				pack();
				mIsRDMPanelVisible = false;
			}else {
				mRDMPanel.setVisible(true);
				pack();
				mIsRDMPanelVisible = true;
			}
		}
		else if (e.getSource() == mUpdateButton) {
			mConfigManager.mLoader.Unhide();
		}
		else if (e.getSource() == mAllUnivsButton) {
			// All and None set all 256 flags and items together, refresh the RDM device table, and
			// return early, skipping the source-button loop at the end.
			mRdmDiscoveryButton.setEnabled(true);
    		mRdmButton.setEnabled(true);
    		mIncrementalCheckBox.setEnabled(true);
			for (int i = 0; i < 256; i++) {
				mRdmActive[i] = true;
				CheckBoxItem item = (CheckBoxItem)mCheckboxList.getModel().getElementAt(i);
			    item.setChecked(true);
			}
			RdmConfigDisplay.RefreshRDMDeviceTable(false);
			mRdmConfig.UpdateDeviceTable(false);
			mCheckboxList.repaint();
			return;
		}
		else if (e.getSource() == mNoUnivsButton) {
			mRdmDiscoveryButton.setEnabled(false);
			mRdmButton.setEnabled(false);
			mIncrementalCheckBox.setEnabled(false);
			for (int i = 0; i < 256; i++) {
				mRdmActive[i] = false;
				CheckBoxItem item = (CheckBoxItem)mCheckboxList.getModel().getElementAt(i);
				item.setChecked(false);
			}
			RdmConfigDisplay.RefreshRDMDeviceTable(false);
			mRdmConfig.UpdateDeviceTable(false);
			mCheckboxList.repaint();
			return;
		}
		else if(e.getSource() == mRdmDiscoveryButton) {
			// When devices are already known, a dialog picks the mode. Full Discovery returns 1,
			// stops the round-robin timer and restarts discovery. New Devices Only returns 0 and
			// runs one incremental pass. Cancel returns 2, and closing the dialog returns -1, and
			// both do nothing.
			mDiscoveryHasBeenInitiated = true;
			mRdmConfig.Hide();
			if (RdmConfigDisplay.mDeviceTracker.GetNumRDMDevices()>0){
				int userSelection = ShowDiscoveryDialog();
				if (userSelection == 1) { // "Full Discovery"
					SetRdmInfoButtonEnabled(false); // gets re-enabled later...
					RDMMsgThread.mQdRoundRobinTimer.stop();
					myRDMThread.StartDiscovery();
				} else if (userSelection == 0) { // "New Devices Only": incremental discovery
					myRDMThread.SingleIncrDiscovery();
				}
			}else{
				SetRdmInfoButtonEnabled(false);
				myRDMThread.StartDiscovery();
			}
		}
		else if(e.getSource() == mSettingsRxdTimer){ // no system settings received yet?
			// Every tick counts, even ticks after a reply has already set mSystemSettingsRxd, and
			// those ticks only stop the timer.
			mSettingsReqCounter++;
			if(mSystemSettingsRxd == true){
				mSettingsRxdTimer.stop();
			}else if((mSettingsReqCounter>kTooManySettingsReqs) && (mCountRI > 0)){ // ask a rack directly to take over
				InetAddress rackIP = mConfigManager.GetRackAddress();
				if (rackIP != null){
					mReqSourceMsg.SetTakeoverFlag(true);
					// Derived as in the main loop's setup branch, so the setup reply from this
					// rack can be matched by serial number.
					mReqSentToRackID = (short) (((rackIP.getAddress()[2]) & 0x000F)<<8 | (rackIP.getAddress()[3] & 0x00FF));
					mReqSourceMsg.Send(mSocket, mReqSourceMsg.mMsgSize, rackIP );
					mReqSourceMsg.SetTakeoverFlag(false);
				}
			}
		}else {
			// Any remaining event source must be one of the three source buttons.
			for (int i=0; i<kSourceCount-1; i++) {
				if (e.getSource() == mSrcButton[i]) {
					SwitchSystem(i);
				}
			}
		}
	}
	
	/**
	 * The return value is the index into discOptions, so 0 means New Devices Only and 1 means Full
	 * Discovery, or -1 if the dialog is closed.
	 */
	private int ShowDiscoveryDialog() {
		Object[] discOptions = {"New Devices Only", "Full Discovery", "Cancel"};
		return JOptionPane.showOptionDialog(S400_Tools.this,
			    "<html>Perform full discovery (may be time-consuming)<br>or only look for new RDM devices?</html>",
			    "RDM Discovery Options",
			    JOptionPane.YES_NO_CANCEL_OPTION,
			    JOptionPane.WARNING_MESSAGE,
			    LoadIcon("rsc/warning.png"),
			    discOptions,
			    discOptions[0]);
	}

	private void SwitchSystem (final int	iSystem)
	{
		final ImageIcon icon;
		Object[] options;


		
		// Clicking the source already held in mSetSourceMsg does nothing.
		if (mSetSourceMsg.GetSource() != iSystem) {
			
			icon = LoadIcon("rsc/system_switch_user.png");
			options = new Object[] {"Yes", "No"};
			int n = JOptionPane.showOptionDialog(this,
					String.format("Confirm switch to source %c", 'a' + iSystem),
					"Switch Source",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
					icon,
					options,
					options[1]
			);
			// The click has already moved the radio selection, so ShowSource puts it back to the
			// held source.
			if (n != JOptionPane.YES_OPTION) {	// "No" or the dialog closed
				ShowSource(mSetSourceMsg.GetSource());
			} else {
				try {// Send Artnet source message (UDP broadcast):
					// The flags are updated before RefreshList so the DMX monitor lists already
					// see the new priority mapping. Only then is the message broadcast.
					mSetSourceMsg.SetSource(iSystem);
					
					for (int i=0; i<kSourceCount-1; i++){
						mSrcButtonSelected[i] = false;
					}
					mSrcButtonSelected[iSystem] = true;
					
					S400_DMX_Monitor.RefreshList();
					
					InetAddress addr = InetAddress.getByName(S400_Tools.mBroadcastAddress);
					mSetSourceMsg.Send(mSocket, mSetSourceMsg.mMsgSize, addr);
						
				} catch (UnknownHostException ex) {
					System.out.println("Send: unknown host");
				}
			}
		}
	}

	/**
	 * Stores the state first and posts a merge item, so the label changes on the main loop's
	 * thread. The loop compares this stored state with the one it last showed.
	 */
	protected static void UpdateMergeLabel(int iMergeSetting){
		mMergeStatus = iMergeSetting;
		MailboxItem mergeItem = new MailboxItem(iMergeSetting);
		mInbox.Post(mergeItem);
		
	}

	public static boolean IsRdmActive(int iUniverse){
		// Masking with 0xFF maps a negative byte value onto 128..255, so universe -1 reads row
		// 255.
		CheckBoxItem item = (CheckBoxItem)mCheckboxList.getModel().getElementAt(iUniverse & 0xFF);
		return item.isChecked();
	}

	/**
	 * Rewrites the label of universe iUniv, read as 0..255, as its bare label plus the device
	 * count.
	 */
	public static void SetRdmDeviceCount(byte iUniv, int iCount, boolean iError){
		// iUniv is read unsigned, so -1 means universe 255.
		int iUniverse = iUniv & 0xFF;
		int univChars = 5;
		int subSeqStart = 0;
		String newStr = (String) mListModel.getElementAt(iUniverse);
		
		// length of the universe label, e.g. "(A) 0", "(K) 10", "(AA) 26", "(DW) 100"
		if (iUniverse > 9 && iUniverse < 26) { univChars = 6; }
		else if (iUniverse >= 26 && iUniverse < 100) { univChars = 7; }
		else if (iUniverse >= 100){ univChars = 8; }
		// A label rewritten before starts with the 6-character "<html>" prefix, so the cut moves 6
		// places. For example, "<html>(K) 10: <font color=green>3</font></html>" cut from 6 to 12
		// gives back "(K) 10".
		if (newStr.startsWith("<html>")) { subSeqStart = 6; univChars = univChars+6; }
		// strip any previous device count
		newStr = (String) newStr.subSequence(subSeqStart, univChars);
		// The count shows red when iError is set and green otherwise. Replacing the model entry at
		// the same index keeps the row aligned with its checkbox.
		if(iError) {
			newStr = String.format("<html>%s: <font color=red>%d</font></html>", newStr, iCount);
		} else {
			newStr = String.format("<html>%s: <font color=green>%d</font></html>", newStr, iCount);
		}
		mListModel.remove(iUniverse);
		mListModel.add(iUniverse, newStr);
		
	}

	public static void main(String[]			arg
			)
	{
		// The constructor's receive loop has no break or return, so the main thread stays in it
		// while the program runs.
		new S400_Tools();
		System.exit(1);
	
	}

}
