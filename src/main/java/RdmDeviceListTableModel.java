/*
 * Presents the devices held by an RdmDeviceTracker as rows of a Swing table, with headers supplied
 * by the caller and the column count taken from that array. Each row lookup copies the tracker's
 * device collection into an array and indexes it, so row order follows the collection's iteration
 * order. Rows whose universe is not RDM-active show a single space. Only the DMX address column is
 * editable, and an edit is passed to RdmConfigDisplay before the cell-update event fires.
 */
import javax.swing.table.AbstractTableModel;

//this class represents a table model for RDM devices 
public class RdmDeviceListTableModel extends AbstractTableModel 
{
	/**
	 * Index of the DMX address column, the only column isCellEditable allows and setValueAt acts
	 * on.
	 */
	protected final int kColNumDMXAddr = 1;
	String[] mColumnNames;
	RdmDeviceTracker mDeviceTracker;
	
    public RdmDeviceListTableModel(String[] iColNames, RdmDeviceTracker iTracker)
    {
    	mColumnNames = iColNames;
    	mDeviceTracker = iTracker;
    }
    
   
    public String getColumnName(int iColIdx)
    {
        return (mColumnNames[iColIdx]);
    }

    public int getRowCount() 
    { 
    	return(mDeviceTracker.GetNumRDMDevices() ); 
    }
    
    public int getColumnCount() 
    { 
    	return(mColumnNames.length); 
    }
    
    public Object getValueAt(int iRow, int iCol) 
    {
    	// Copied on every call so the row index maps to the tracker's current contents. A row past
    	// the end, or one whose universe is not RDM-active, yields a single space instead of a
    	// value.
    	RdmDevice[] rowData = new RdmDevice[0];
    	rowData = mDeviceTracker.GetDeviceArray().toArray(rowData);
    	
    	if ((rowData.length > iRow) && (S400_Tools.IsRdmActive(rowData[iRow].GetUniverse())))
    	{
    		switch (iCol)
    		{
			// Returns a String or the universe 0..255 depending on IsUnivAlpha, and getColumnClass
			// must agree.
			case 0:
				if (RdmConfigDisplay.IsUnivAlpha())
					return RdmConfigDisplay.GetAlphaUniverse(rowData[iRow].GetUniverse());
				else
					return rowData[iRow].GetUniverse() & 0xFF;
				
			case 1:
				return(rowData[iRow].GetDmxAddress());
				
			case 2:
				return(rowData[iRow].mDeviceInfo.GetDmxFootprint());
				
			case 3:
				return(rowData[iRow].GetDeviceModelDescr());
				
			case 4:
				return(rowData[iRow].GetManufacturer());
				
			case 5:
				return(rowData[iRow].GetPersonalityDescription((byte)(rowData[iRow].GetDeviceInfo().GetCurrentDmxPersonality() & 0xff)));
				
			case 6:
				return(rowData[iRow].GetNumStatusMsgs());
			
	   		default:
				return (" ");
    		}	

    	}
    	else
    	{
    		return (" ");
    	}
			
    } 
    
    public boolean isCellEditable(int iRow, int iCol)
    { 
    	if(iCol == kColNumDMXAddr)
    		return true; 
    	else
    		return false;
    }
    
    
	public Class<?> getColumnClass(int iColIdx) 
    {
        switch (iColIdx) 
        {
        case 0:
        	if (RdmConfigDisplay.IsUnivAlpha())
        		return String.class;
        	else
                return byte.class;

        case 1:
        	return short.class;  
        	
        case 2:
        	return short.class;  

        case 3:
        	return String.class;  

        case 4:
        	return String.class;  

        case 5:
        	return String.class;  

        case 6:
        	return int.class;  
        
        default:
        	return Object.class;
        }
        
    }
	
	public void setValueAt(Object iValue, int iRow, int iCol) 
	{
		if (iCol == kColNumDMXAddr)
		{
	       	RdmDevice[] rowData = new RdmDevice[0];
	    	rowData = mDeviceTracker.GetDeviceArray().toArray(rowData);
	    	
	    	
	    	if ((rowData.length > iRow))
	    	{
	         	// Integer.valueOf on the value's text means a non-numeric entry throws
	         	// NumberFormatException before the address is processed or any event is fired.
	         	RdmConfigDisplay.ProcessNewDmxAddress(rowData[iRow], Integer.valueOf(iValue.toString()));
				fireTableCellUpdated(iRow, iCol);
	    	}
		}
	}

	public int FindModelRow(RdmDevice iDevice)
	{
		// Stays -1 when iDevice is null or no element of the copied array equals it; otherwise it
		// becomes the first matching index.
		int thisRow = -1;
		int numRows = mDeviceTracker.GetNumRDMDevices();
		RdmDevice rowData[] = new RdmDevice[0];
		rowData = mDeviceTracker.GetDeviceArray().toArray(rowData);
		
		if (iDevice != null)
		{
			for (int i = 0; i < numRows; i++)
			{
				if (iDevice.equals(rowData[i]))
				{
					thisRow = i;
					break;
				}
			}				
		}
	  	
		return(thisRow);
	}

	
	protected RdmDevice GetDeviceByModelRow(int iRow)
	{
		// Returns null for a row past the end or on an inactive universe, the same rows getValueAt
		// leaves blank.
		RdmDevice rowData[] = new RdmDevice[0];
		rowData = mDeviceTracker.GetDeviceArray().toArray(rowData);
		
		// need to make sure we're not trying to access an inactive RDM device here
		if ((rowData.length > iRow) && (S400_Tools.IsRdmActive(rowData[iRow].GetUniverse())))
			return (rowData[iRow]);
		else
			return (null);
	}


}
