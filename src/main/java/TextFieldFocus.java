import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * A text field that selects all of its content when it gains focus, so typing replaces the old
 * value. It drops the selection when focus leaves.
 */
public class TextFieldFocus extends JTextField implements FocusListener 
{
// Generated UID
private static final long serialVersionUID = 75L;

/****************************************************************************************************
/*																									*
/*		TextFieldFocus Constructor																	*
/*		Create a new text field with the specified number of columns and text field contents.		*
/*																									*
/****************************************************************************************************/
public TextFieldFocus(String entry, int width)
{
super(entry, width);
// The field listens to itself. Every constructor must register it, or the selection behaviour is
// lost.
addFocusListener(this);
}

/****************************************************************************************************
/*																									*
/*		TextFieldFocus Constructor																	*
/*		Create a new, empty text field with the specified number of columns.						*
/*																									*
/****************************************************************************************************/
public TextFieldFocus(int width)
{
super(width);
addFocusListener(this);
}

/****************************************************************************************************
/*																									*
/*		TextFieldFocus Constructor																	*
/*		Create a new text field with the specified text field contents.								*
/*																									*
/****************************************************************************************************/
public TextFieldFocus(String entry)
{
super(entry);
addFocusListener(this);
}

/****************************************************************************************************
/*																									*
/*		focusGained																					*
/*		Called when focus is gained by a component.													*
/*																									*
/****************************************************************************************************/
@Override
public void focusGained(FocusEvent ev)
{
selectAll();
}

/****************************************************************************************************
/*																									*
/*		focusLost																					*
/*		Called when focus is lost by a component.													*
/*																									*
/****************************************************************************************************/
@Override
public void focusLost(FocusEvent ev)
{
// Collapses the selection to position 0 so that an unfocused field shows no highlight.
select(0, 0);
}
}
