import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RdmDeviceRenderer extends JLabel implements TableCellRenderer 
{

	public RdmDeviceRenderer()
	{
		super();
		// A JLabel is transparent by default, and without this the background colours are not
		// painted.
		this.setOpaque(true);
	}
	
	
	/**
	 * One label is reused for every cell, so alignment, colours and text are all set on each call,
	 * or they would carry over from the previous cell.
	 */
	public Component getTableCellRendererComponent(JTable iTable, Object iValue,
			boolean iIsSelected, boolean iHasFocus, 
			int iVisualRow, int iVisualCol)
	{
		RdmDeviceListTableModel myModel = (RdmDeviceListTableModel) iTable.getModel();
		
		// need to adjust display of cells based on the model table
		// because of column/row filtering
		int modelRow = iTable.convertRowIndexToModel(iVisualRow);
		int modelCol = iTable.convertColumnIndexToModel(iVisualCol);

		// use same style for all rows
		this.setHorizontalAlignment(JLabel.CENTER);		
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		
		// highlight the selected row
        if (iIsSelected) 
    	{
        	final int kRedValHighlight = 192;
        	final int kGreenValHighlight = 208;
        	final int kBlueValHighlight = 223;
        	// Packs RGB as 0xRRGGBB: 192, 208, 223 give 0xC0D0DF.
        	int ltBlueVal = kRedValHighlight << 16 | kGreenValHighlight << 8 | kBlueValHighlight;
        	Color ltBlue = new Color(ltBlueVal);
        	setBackground(ltBlue);
        } 
        else 
        {
        	setBackground(java.awt.Color.white);
        }
        
        // change the text color for the device
        RdmDevice modelRowDevice = myModel.GetDeviceByModelRow(modelRow);
        if (modelRowDevice.HasError() == true)
        	this.setForeground(Color.red);
        else
        	this.setForeground(Color.black);
        
        // we have several kinds of data types to take care of,
        // so we need to take All-Of-The-Above into account
        if ((myModel.getColumnClass(modelCol) == int.class) ||
        	(myModel.getColumnClass(modelCol) == byte.class) ||
        	(myModel.getColumnClass(modelCol) == short.class))
        {
        	// %d accepts the boxed Integer, Short or Byte that getValueAt returns for these
        	// columns.
        	setText(String.format("%d", myModel.getValueAt(modelRow, modelCol)));
        }
        else if (myModel.getColumnClass(modelCol) == String.class)
        {
        	setText((String)myModel.getValueAt(modelRow, modelCol));
        }
        else
        {
        	try 
        	{
        		setText((myModel.getValueAt(modelRow, modelCol).toString()));
        	}
        	catch (Exception ex)
        	{
        		System.out.println("RdmDeviceRenderer error " + ex);
        	}
        }
        
		return this;
	}		
}
