import javax.swing.DefaultCellEditor;

/**
 * Table cell editor for a DMX start address. The entry is taken only when it is a whole number
 * from iMin to iMax (inclusive); anything else keeps the editor open and nothing is handed on.
 */
public class DMXAddrEditor extends DefaultCellEditor
{
	private static final long serialVersionUID = 1L;
	private final int mMin;
	private final int mMax;

	public DMXAddrEditor(int iMin, int iMax)
	{
		super(new TextFieldFocus(""));
		mMin = iMin;
		mMax = iMax;
	}

	public boolean stopCellEditing()
	{
		try
		{
			int addr = Integer.parseInt(getCellEditorValue().toString().trim());
			if ((addr < mMin) || (addr > mMax))
				return (false);
		}
		catch (NumberFormatException e)
		{
			return (false);
		}
		return (super.stopCellEditing());
	}

	public Object getCellEditorValue()
	{
		return (super.getCellEditorValue().toString().trim());
	}
}
