/*
 * Builds a fixed-size window that shows one RDM parameter's details: PID and description, PDL
 * size, data type, units, prefix, minimum, maximum and default. The constructor lays out caption
 * labels and value labels by hand on a panel with no layout manager. UpdateDetails fills the value
 * labels from an RdmParameter, or blanks them when given null, then shows the window. Unhide is
 * the same call under another name.
 */
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RdmDetailsDisplay extends JFrame {
		
	private static final long serialVersionUID = -5782944194271741483L;
	
	private JPanel mMainPanel;
	private JPanel mDetailsPanel;
	
	/**
	 * Static, so every instance of this window shares the last parameter shown.
	 */
	public static RdmParameter mSelectedParameter;	

	private JLabel mMessageDescription;
	private JLabel mMsgPDLSizeLabel;
	private JLabel mMsgDataTypeLabel;
	private JLabel mMsgUnitsLabel;
	private JLabel mMsgPrefixLabel;
	private JLabel mMsgMinValLabel;
	private JLabel mMsgMaxValLabel;
	private JLabel mMsgDefaultValLabel;
	
	/**
	 * CreateDetailsPanel must run before CreateMainPanel, because CreateMainPanel adds
	 * mDetailsPanel; mMainPanel must also exist before CreateMainPanel sets its layout.
	 */
	public RdmDetailsDisplay( ) {
		super( " Rdm Parameter Details " );
		super.setResizable ( false );		
		CreateDetailsPanel ( );
		mMainPanel = new JPanel();
		CreateMainPanel ( );
		getContentPane().add( mMainPanel );
		setResizable( true );
		// pack sizes the frame from the details panel's preferred size of 300 by 190.
		pack();
		// Closing only hides the frame, so a later UpdateDetails or Unhide shows it again with the
		// same labels.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

		
	private void CreateMainPanel ( ) {
		mMainPanel.setLayout(new BoxLayout(mMainPanel, BoxLayout.Y_AXIS));
		// panels
		mMainPanel.add( mDetailsPanel );
	}
	
	@SuppressWarnings("static-access")
	private void CreateDetailsPanel ( ) {	
	
		// The x offset from the left inset at which each value label starts, to the right of its
		// caption.
		final int kValueColumn = 75;
		final int kValueStartRow = 5;
		
		
	
	    // The blank text gives the description label some width before its size is fixed below.
	    mMessageDescription = new JLabel("                          ");
	    JLabel pidNumLabel = new JLabel("PID #");
	    JLabel pdlSizeLabel = new JLabel("PDL Size:");
	    JLabel dataTypeLabel = new JLabel("Data Type:");
	    JLabel unitLabel = new JLabel("Units:");
	    
	    JLabel prefixLabel = new JLabel("Prefix:");
	    JLabel minValLabel = new JLabel("Min Value:");
	    JLabel maxValLabel = new JLabel("Max Value:");
	    JLabel defaultValLabel = new JLabel("Default:");

		mDetailsPanel = new JPanel();

		
		// Details panel with absolute positioning
		mDetailsPanel.setBorder(BorderFactory.createCompoundBorder(
		            BorderFactory.createCompoundBorder(
		            BorderFactory.createTitledBorder( "Details" ),
		            BorderFactory.createEmptyBorder(0, 5, 5, 5)),
	                mDetailsPanel.getBorder()));
		// With no layout manager, each label appears only where its setBounds call puts it.
		mDetailsPanel.setLayout(null);
		Dimension lSize = new Dimension( 300, 190 );
		mDetailsPanel.setPreferredSize ( lSize );
		// The insets are read after the titled border is set, so positions start inside the
		// border.
		Insets lInsets = mDetailsPanel.getInsets();

        mDetailsPanel.add ( pidNumLabel );
		lSize = pidNumLabel.getPreferredSize();
	    int lXLoc = lInsets.left ;
	    int lYLoc = lInsets.top;
		int lWidth = lSize.width;
		int lHeight = lSize.height;
		pidNumLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( pdlSizeLabel );
		lSize = pdlSizeLabel.getPreferredSize();
	    lXLoc = lInsets.left ;
	    // Caption rows sit 20 pixels apart from top inset + 5: PDL Size at top + 25, Data Type at
	    // +45, through Default at +145.
	    lYLoc = (lInsets.top+5) + 20;
		lWidth = lSize.width;
		lHeight = lSize.height;
		pdlSizeLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( dataTypeLabel );
		lSize = dataTypeLabel.getPreferredSize();
	    lXLoc = lInsets.left ;
	    lYLoc = (lInsets.top+5) +40;
		lWidth = lSize.width;
		lHeight = lSize.height;
		dataTypeLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		
		mDetailsPanel.add ( unitLabel );
		lSize = unitLabel.getPreferredSize();
	    lXLoc = lInsets.left ;
	    lYLoc = (lInsets.top+5) + 60;
		lWidth = lSize.width;
		lHeight = lSize.height;
		unitLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( prefixLabel );
		lSize = prefixLabel.getPreferredSize();
	    lXLoc = lInsets.left ;
	    lYLoc = (lInsets.top+5) + 80;
		lWidth = lSize.width;
		lHeight = lSize.height;
		prefixLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( minValLabel );
		lSize = minValLabel.getPreferredSize();
	    lXLoc = lInsets.left ;
	    lYLoc = (lInsets.top+5) +100;
		lWidth = lSize.width;
		lHeight = lSize.height;
		minValLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( maxValLabel );
		lSize = maxValLabel.getPreferredSize();
	    lXLoc = lInsets.left ;
	    lYLoc = (lInsets.top+5) +120;
		lWidth = lSize.width;
		lHeight = lSize.height;
		maxValLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( defaultValLabel );
		lSize = defaultValLabel.getPreferredSize();
	    lXLoc = lInsets.left ;
	    lYLoc = (lInsets.top+5) +140;
		lWidth = lSize.width;
		lHeight = lSize.height;
		defaultValLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		
	    //Line 1
		mDetailsPanel.add ( mMessageDescription );
	    // The description gets a fixed 290 by 15 box at x = left + 33, on the same line as the
	    // "PID #" caption.
	    lSize = new Dimension ( 290, 15 );
		mMessageDescription.setPreferredSize ( lSize );
	    lXLoc = (lInsets.left  +33);
	    lYLoc = (lInsets.top+1);
		lWidth = lSize.width;
		lHeight = lSize.height;
		mMessageDescription.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		
		// create the value labels
		mMsgPDLSizeLabel = new JLabel("                                        ");
		mMsgDataTypeLabel = new JLabel("                                        ");
		mMsgUnitsLabel = new JLabel("                                        ");
		mMsgPrefixLabel = new JLabel("                                        ");
		mMsgMinValLabel = new JLabel("                                        ");
		mMsgMaxValLabel = new JLabel("                                       ");
		mMsgDefaultValLabel = new JLabel("                                       ");
		
		mDetailsPanel.add ( mMsgPDLSizeLabel );
		lSize = mMsgPDLSizeLabel.getPreferredSize();
	    // Each value label shares its caption's row offset, so value and caption line up on one
	    // line.
	    lXLoc = lInsets.left + kValueColumn;
	    lYLoc = (lInsets.top+5) + 20;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mMsgPDLSizeLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( mMsgDataTypeLabel );
		lSize = mMsgDataTypeLabel.getPreferredSize();
	    lXLoc = lInsets.left + kValueColumn;
	    lYLoc = (lInsets.top+5) + 40;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mMsgDataTypeLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( mMsgUnitsLabel );
		lSize = mMsgUnitsLabel.getPreferredSize();
	    lXLoc = lInsets.left + kValueColumn;
	    lYLoc = (lInsets.top+5) + 60;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mMsgUnitsLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( mMsgPrefixLabel );
		lSize = mMsgPrefixLabel.getPreferredSize();
	    lXLoc = lInsets.left + kValueColumn;
	    lYLoc = (lInsets.top+5) + 80;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mMsgPrefixLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( mMsgMinValLabel );
		lSize = mMsgMinValLabel.getPreferredSize();
	    lXLoc = lInsets.left + kValueColumn;
	    lYLoc = (lInsets.top+5) + 100;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mMsgMinValLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( mMsgMaxValLabel );
		lSize = mMsgMaxValLabel.getPreferredSize();
	    lXLoc = lInsets.left + kValueColumn;
	    lYLoc = (lInsets.top+5) + 120;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mMsgMaxValLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		mDetailsPanel.add ( mMsgDefaultValLabel );
		lSize = mMsgDefaultValLabel.getPreferredSize();
	    lXLoc = lInsets.left + kValueColumn;
	    lYLoc = (lInsets.top+5) + 140;
		lWidth = lSize.width;
		lHeight = lSize.height;
		mMsgDefaultValLabel.setBounds(lXLoc, lYLoc, lWidth, lHeight);
		
		
	}
	
	/***********************************************************************************
	/*  The UpdateDetails method shows the details of the given parameter in the labels
	/*  and makes the window visible.
	/*  @param iParam    The parameter to show, or null if no details are available.
	/**********************************************************************************/
	
	public void UpdateDetails ( RdmParameter iParam ) {
		// A null parameter blanks every value label and shows a fixed message in place of the
		// description.
		if( iParam != null ) {
			// Recorded in the shared static field before the labels read from it.
			mSelectedParameter = iParam;
			// The PID is shown as four upper-case hex digits, e.g. 240 gives "0x00F0: " followed
			// by the description.
			mMessageDescription.setText(String.format("0x%04X: ",mSelectedParameter.GetPID() ) + mSelectedParameter.GetDescription());
			mMsgPDLSizeLabel.setText(String.valueOf(mSelectedParameter.GetPDLSize()));
			mMsgDataTypeLabel.setText(RDMMsgThread.GetDataTypeDescription(mSelectedParameter.GetDataType()));
			mMsgUnitsLabel.setText(RDMMsgThread.GetUnitDescription(mSelectedParameter.GetUnit()));
			mMsgPrefixLabel.setText(RDMMsgThread.GetPrefixDescription(mSelectedParameter.GetPrefix()));
			mMsgMinValLabel.setText(String.valueOf(mSelectedParameter.GetMinValue()));
			long value;
			value = mSelectedParameter.GetMaxValue();
			// A value of -1 is shown as 4294967295, the unsigned 32-bit reading of all bits set;
			// any other value is printed as a signed long.
			if( value == -1 ) {
				mMsgMaxValLabel.setText("4294967295");
			} else {
				mMsgMaxValLabel.setText(String.valueOf(value));
			}			
			value = mSelectedParameter.GetDefaultValue();
			if( value == -1 ) {
				mMsgDefaultValLabel.setText("4294967295");
			} else {
				mMsgDefaultValLabel.setText(String.valueOf(value));
			}			
		} else {
			mMessageDescription.setText("Parameter Details Unavailable");
			mMsgPDLSizeLabel.setText(" ");
			mMsgDataTypeLabel.setText(" ");
			mMsgUnitsLabel.setText(" ");
			mMsgPrefixLabel.setText(" ");
			mMsgMinValLabel.setText(" ");
			mMsgMaxValLabel.setText(" ");
			mMsgDefaultValLabel.setText(" ");
		}
		// The frame is only made visible when hidden, so an already open window just has its
		// labels updated.
		if ( !isVisible() ) {
			setVisible (true);
		}
	}
	
	/**
	 * Same as UpdateDetails, which also shows the window.
	 */
	public void Unhide ( RdmParameter iParam ) {
		UpdateDetails ( iParam );
	}
}
