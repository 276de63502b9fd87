import java.util.Comparator;

/**
 * Orders by the numeric value of toString, so "9" comes before "10". Non-integer text throws
 * NumberFormatException.
 */
public class ValueComparator implements Comparator 
{
    @Override
    public int compare(Object iInt1, Object iInt2) 
    {
        if (Integer.valueOf(iInt1.toString()) > Integer.valueOf(iInt2.toString()))
            return 1;
    	else if (Integer.valueOf(iInt2.toString()) > Integer.valueOf(iInt1.toString()))
            return -1;
    	else
    		return 0;
    }
}
