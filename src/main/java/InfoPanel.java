/*
 * Builds a fixed-size window that shows a snapshot of one device's status message: software
 * versions, network packet and error counts, and RDM error counts for each breakout. A Done button
 * disposes the window. The constructor reads every figure once from the device's
 * ArtnetStatusMessage, so nothing refreshes while the window is open. The FOH device-type check
 * picks the three row names that the version and network tables share. The frame is packed but
 * left hidden, so the caller must make it visible.
 */
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InfoPanel extends JFrame implements ActionListener
{
    private static final long serialVersionUID = 17L;
    
	/**
	 * Row label for counter index 0 and for the device row of the version table; set once in the
	 * constructor.
	 */
	private String mName;
	/**
	 * Row label for counter index 1; swapped with mNameB when the FOHI type is reported at index 2
	 * rather than index 1.
	 */
	private String mNameA;
	private String mNameB;

	public InfoPanel(S400Device iDevice)
	{
		super("Device Information");
		super.setResizable(false);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		
		ArtnetStatusMessage msg = iDevice.GetStatusMsg();
		
		// Index 1 is checked first, so if both indices report FOHI the first branch wins; with
		// neither, generic module and breakout names are used.
		if (msg.GetDeviceType(1) == ArtnetStatusMessage.kDevType_FOHI)
		{
			mName = "FOH";
			mNameA = "FOH Input   ";
			mNameB = "FOH B/O";
		}
		else if (msg.GetDeviceType(2) == ArtnetStatusMessage.kDevType_FOHI)
		{
			mName = "FOH";
			mNameA = "FOH B/O";
			mNameB = "FOH Input   ";
		}
		else
		{
			mName = "Module";
			mNameA = "Breakout A   ";
			mNameB = "Breakout B   ";
		}
		
		// Versions panel
		
		JPanel verPanel = new JPanel();
		// Zero rows lets the grid grow while the five columns stay fixed, so every row below must
		// add exactly five cells, padded with blank labels; a missing cell would shift every later
		// cell one place.
		verPanel.setLayout(new GridLayout(0, 5));
		// The titled border with a 5-pixel empty margin wraps whatever border the panel already
		// has, which stays innermost.
		verPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Software Versions"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)), verPanel.getBorder()));
		
		verPanel.add(new JLabel("DEVICE")); verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel("MAIN"));   verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel("BOOT"));
		
		verPanel.add(new JLabel(mName)); verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel(msg.GetVersion(ArtnetStatusMessage.kVersionSetMain))); verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel(msg.GetVersion(ArtnetStatusMessage.kVersionSetBoot)));

		verPanel.add(new JLabel("Stored B/O")); verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel(msg.GetVersion(ArtnetStatusMessage.kVersionSetStoredBO))); verPanel.add(new JLabel(" ")); verPanel.add(new JLabel(" "));

        verPanel.add(new JLabel("Stored Node")); verPanel.add(new JLabel(" "));
        verPanel.add(new JLabel(msg.GetVersion(ArtnetStatusMessage.kVersionSetStoredNode))); verPanel.add(new JLabel(" ")); verPanel.add(new JLabel(" "));

		// A row of five blanks separates the device's own versions from the A and B port versions.
		verPanel.add(new JLabel(" ")); verPanel.add(new JLabel(" "));  verPanel.add(new JLabel(" ")); verPanel.add(new JLabel(" ")); verPanel.add(new JLabel(" "));

		verPanel.add(new JLabel(mNameA)); verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel(msg.GetVersion(ArtnetStatusMessage.kVersionSetPortA))); verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel(msg.GetVersion(ArtnetStatusMessage.kVersionSetBootA)));

		verPanel.add(new JLabel(mNameB)); verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel(msg.GetVersion(ArtnetStatusMessage.kVersionSetPortB))); verPanel.add(new JLabel(" "));
		verPanel.add(new JLabel(msg.GetVersion(ArtnetStatusMessage.kVersionSetBootB)));
		
		mainPanel.add(verPanel);
		
		// Network panel
		
		JPanel netPanel = new JPanel();
		netPanel.setLayout(new BoxLayout(netPanel, BoxLayout.Y_AXIS));
		netPanel.setBorder(BorderFactory.createCompoundBorder(
		        BorderFactory.createCompoundBorder(
		        BorderFactory.createTitledBorder("Network Statistics"),
		        BorderFactory.createEmptyBorder(5, 5, 5, 5)), netPanel.getBorder()));
		
		// InetAddress.toString begins with a slash when no host name is held; substring(1) drops
		// that first character.
		netPanel.add(new JLabel("IP Address: " + iDevice.GetIpAddr().toString().substring(1)));
		netPanel.add(new JLabel(" "));
		
		int i;
		
		JPanel netTable = new JPanel();
		netTable.setLayout(new GridLayout(0, 5));
		
		netTable.add(new JLabel("Device"));
		netTable.add(new JLabel("Rx Packets"));
		netTable.add(new JLabel("Rx Errors"));
		netTable.add(new JLabel("Tx Packets"));
		netTable.add(new JLabel("Tx Errors"));
		
		i = 0;
		netTable.add(new JLabel(mName));
		netTable.add(new JLabel(String.format("%d", msg.GetRxFramesOkCnt(i))));
		// Receive errors are the sum of alignment, CRC and overflow counts; for example 2, 1 and 0
		// show as 3.
		int err = msg.GetRxAlignmentCnt(i) + msg.GetRxCrcCnt(i) + msg.GetRxOverflowCnt(i);
		netTable.add(new JLabel(String.format("%d", err)));
		netTable.add(new JLabel(String.format("%d", msg.GetTxFramesOkCnt(i))));
		// Transmit errors likewise sum the collision, CSE and underflow counts.
		err = msg.GetTxCollisionCnt(i) + msg.GetTxCseCnt(i) + msg.GetTxUnderflowCnt(i);
		netTable.add(new JLabel(String.format("%d", err)));

		// Indices 1 and 2 are the rows labelled by mNameA and mNameB, so their order follows the
		// FOH check above.
		i = 1;
		netTable.add(new JLabel(mNameA));
		netTable.add(new JLabel(String.format("%d", msg.GetRxFramesOkCnt(i))));
		err = msg.GetRxAlignmentCnt(i) + msg.GetRxCrcCnt(i) + msg.GetRxOverflowCnt(i);
		netTable.add(new JLabel(String.format("%d", err)));
		netTable.add(new JLabel(String.format("%d", msg.GetTxFramesOkCnt(i))));
		err = msg.GetTxCollisionCnt(i) + msg.GetTxCseCnt(i) + msg.GetTxUnderflowCnt(i);
		netTable.add(new JLabel(String.format("%d", err)));
		
		i = 2;
		netTable.add(new JLabel(mNameB));
		netTable.add(new JLabel(String.format("%d", msg.GetRxFramesOkCnt(i))));
		err = msg.GetRxAlignmentCnt(i) + msg.GetRxCrcCnt(i) + msg.GetRxOverflowCnt(i);
		netTable.add(new JLabel(String.format("%d", err)));
		netTable.add(new JLabel(String.format("%d", msg.GetTxFramesOkCnt(i))));
		err = msg.GetTxCollisionCnt(i) + msg.GetTxCseCnt(i) + msg.GetTxUnderflowCnt(i);
		netTable.add(new JLabel(String.format("%d", err)));
		
		netPanel.add(netTable);
		
		mainPanel.add(netPanel);
		
		// RDM Panel

		final int kHeaderCol   = 80;
		// With kHeaderCol above, these are pixel x offsets from the left inset at which each count
		// column of the absolutely placed breakout rows starts.
		final int kLengthCol   = 136;
		final int kRespCol     = 190;
		final int kClassCol    = 264;
		final int kChecksumCol = 341;
		
		JLabel headerLabel = new JLabel("Header");
		headerLabel.setToolTipText("# messages with an invalid value in the RDM header");
		JLabel lengthLabel = new JLabel("Length");
		lengthLabel.setToolTipText("# messages where the length field did not match the length of the message");
		JLabel respLabel = new JLabel("Resp Type");
		respLabel.setToolTipText("# messages with an invalid response type");
		JLabel classLabel = new JLabel("Cmd Class");
		classLabel.setToolTipText("# messages with an invalid command class");
		JLabel checksumLabel = new JLabel("Checksum");
		checksumLabel.setToolTipText("# messages with a bad checksum");

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
		headerPanel.add(new JLabel("Device"));
		// Struts of 42 and 15 pixels space the titles by hand; they are not tied to the column
		// constants, so the two must be kept in step manually.
		headerPanel.add(Box.createHorizontalStrut(42));
		headerPanel.add(headerLabel);
		headerPanel.add(Box.createHorizontalStrut(15));
		headerPanel.add(lengthLabel);
		headerPanel.add(Box.createHorizontalStrut(15));
		headerPanel.add(respLabel);
		headerPanel.add(Box.createHorizontalStrut(15));
		headerPanel.add(classLabel);
		headerPanel.add(Box.createHorizontalStrut(15));
		headerPanel.add(checksumLabel);

		JLabel bobA = new JLabel("Breakout A");
		
		// The & 0xffff keeps the low 16 bits, so each count prints as an unsigned number from 0 to
		// 65535; a value of -1 prints as 65535. Index 0 feeds the Breakout A row and index 1 the
		// Breakout B row.
		JLabel headerA = new JLabel(String.format("%d", msg.GetRdmHeaderErrCount((byte)0) & 0xffff));
		JLabel lengthA = new JLabel(String.format("%d", msg.GetRdmLengthErrCount((byte)0) & 0xffff));
		JLabel respTypeA = new JLabel(String.format("%d", msg.GetRdmRespTypeErrCount((byte)0) & 0xffff));
		JLabel cmdClassA = new JLabel(String.format("%d", msg.GetRdmCmdClassErrCount((byte)0) & 0xffff));
		JLabel checksumA = new JLabel(String.format("%d", msg.GetRdmChecksumErrCount((byte)0) & 0xffff));

		JPanel boAPanel = new JPanel(); 
		// With a null layout each child keeps only the bounds given by setBounds, so every label
		// added below must be sized and placed explicitly or it shows with no size.
		boAPanel.setLayout(null);
		// Without a layout manager the panel cannot compute a preferred size, so this 350 by 15
		// size is what the enclosing BoxLayout uses for the row.
		boAPanel.setPreferredSize(new Dimension(350, 15));

		// Insets are read once and reused for every label in this row; each column offset is added
		// to the left inset.
		Insets lInsets = boAPanel.getInsets();
        Dimension lSize;
        int lXLoc;
        int lYLoc;
        int lWidth;
        int lHeight;
        
		boAPanel.add(bobA);
		lSize = bobA.getPreferredSize(); 
		lXLoc = lInsets.left; 
		lYLoc = lInsets.top; 
		lWidth = lSize.width; 
		lHeight = lSize.height;
		// Width and height come from the label's preferred size, so a longer count gets a wider
		// box starting at the same column.
		bobA.setBounds(lXLoc, lYLoc, lWidth, lHeight);		

		boAPanel.add(headerA);
        lSize = headerA.getPreferredSize(); 
        lXLoc = lInsets.left + kHeaderCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        headerA.setBounds(lXLoc, lYLoc, lWidth, lHeight);   

        boAPanel.add(lengthA);
        lSize = lengthA.getPreferredSize(); 
        lXLoc = lInsets.left + kLengthCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        lengthA.setBounds(lXLoc, lYLoc, lWidth, lHeight);   

        boAPanel.add(respTypeA);
        lSize = respTypeA.getPreferredSize(); 
        lXLoc = lInsets.left + kRespCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        respTypeA.setBounds(lXLoc, lYLoc, lWidth, lHeight);   

        boAPanel.add(cmdClassA);
        lSize = cmdClassA.getPreferredSize(); 
        lXLoc = lInsets.left + kClassCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        cmdClassA.setBounds(lXLoc, lYLoc, lWidth, lHeight);   

        boAPanel.add(checksumA);
        lSize = checksumA.getPreferredSize(); 
        lXLoc = lInsets.left + kChecksumCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        checksumA.setBounds(lXLoc, lYLoc, lWidth, lHeight);
        
        JLabel bobB = new JLabel("Breakout B");

        JLabel headerB = new JLabel(String.format("%d", msg.GetRdmHeaderErrCount((byte)1) & 0xffff));
        JLabel lengthB = new JLabel(String.format("%d", msg.GetRdmLengthErrCount((byte)1) & 0xffff));
        JLabel respTypeB = new JLabel(String.format("%d", msg.GetRdmRespTypeErrCount((byte)1) & 0xffff));
        JLabel cmdClassB = new JLabel(String.format("%d", msg.GetRdmCmdClassErrCount((byte)1) & 0xffff));
        JLabel checksumB = new JLabel(String.format("%d", msg.GetRdmChecksumErrCount((byte)1) & 0xffff));

        JPanel boBPanel = new JPanel(); 
        boBPanel.setLayout(null);
        boBPanel.setPreferredSize(new Dimension(350, 15));

        // Row B repeats row A's placement with its own panel's insets and the index 1 counts.
        lInsets = boBPanel.getInsets();
        
        boBPanel.add(bobB);
        lSize = bobB.getPreferredSize(); 
        lXLoc = lInsets.left; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        bobB.setBounds(lXLoc, lYLoc, lWidth, lHeight);      

        boBPanel.add(headerB);
        lSize = headerB.getPreferredSize(); 
        lXLoc = lInsets.left + kHeaderCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        headerB.setBounds(lXLoc, lYLoc, lWidth, lHeight);   

        boBPanel.add(lengthB);
        lSize = lengthB.getPreferredSize(); 
        lXLoc = lInsets.left + kLengthCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        lengthB.setBounds(lXLoc, lYLoc, lWidth, lHeight);   

        boBPanel.add(respTypeB);
        lSize = respTypeB.getPreferredSize(); 
        lXLoc = lInsets.left + kRespCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        respTypeB.setBounds(lXLoc, lYLoc, lWidth, lHeight);   

        boBPanel.add(cmdClassB);
        lSize = cmdClassB.getPreferredSize(); 
        lXLoc = lInsets.left + kClassCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        cmdClassB.setBounds(lXLoc, lYLoc, lWidth, lHeight);   

        boBPanel.add(checksumB);
        lSize = checksumB.getPreferredSize(); 
        lXLoc = lInsets.left + kChecksumCol; 
        lYLoc = lInsets.top; 
        lWidth = lSize.width; 
        lHeight = lSize.height;
        checksumB.setBounds(lXLoc, lYLoc, lWidth, lHeight);
        
		JPanel rdmPanel = new JPanel();
		rdmPanel.setLayout(new BoxLayout(rdmPanel, BoxLayout.Y_AXIS));
		rdmPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("RDM Error Statistics"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)), rdmPanel.getBorder()));

		rdmPanel.add(headerPanel);
		rdmPanel.add(boAPanel);
		rdmPanel.add(boBPanel);
		
		mainPanel.add(rdmPanel);
		
		// Close panel

		JPanel exitPanel = new JPanel();		
		// Two blank labels fill the first two of three equal columns so the Done button sits at
		// the right.
		exitPanel.setLayout(new GridLayout(0, 3));
		
		// The button text also serves as its action command, which actionPerformed checks.
		JButton exitButton = new JButton("Done", LoadIcon("rsc/checkmark.png"));
		// The frame itself is the listener, so clicks reach actionPerformed below.
		exitButton.addActionListener(this);
		
		exitPanel.add(new JLabel(" "));
		exitPanel.add(new JLabel(" "));
		exitPanel.add(exitButton);
		
		mainPanel.add(exitPanel);
		
		// Final setup
		
		this.getContentPane().add(mainPanel);
		// Runs after every component is added, sizing the frame to all preferred sizes, including
		// the fixed 350 by 15 breakout rows.
		this.pack();
		// The frame stays hidden here; whoever creates it must call setVisible(true).
		setVisible(false);
	}
	
	private ImageIcon LoadIcon(String iFile)
	{
		// A path found on the class path is loaded as a resource; otherwise the same string goes
		// to ImageIcon as a file path, relative to the working directory when not absolute.
		URL imgURL = this.getClass().getResource(iFile);
		if (imgURL != null)
		    return new ImageIcon(imgURL);
		else
		    return new ImageIcon(iFile);
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Only the Done button is registered; its action command is its text, so a click disposes
		// the frame and frees its native resources.
		if (e.getActionCommand() == "Done")
		{
			dispose();
		}
	}
}
