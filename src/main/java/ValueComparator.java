import java.util.Comparator;

/**
 * Orders by the numeric value of toString, so "9" comes before "10". Letter names of universes
 * (Strings) order by length, then alphabetically, which is the universes' order: "Z" before "AA".
 */
public class ValueComparator implements Comparator 
{
    @Override
    public int compare(Object iValue1, Object iValue2) 
    {
        String text1 = iValue1.toString(), text2 = iValue2.toString();
        if (iValue1 instanceof String)
            return (text1.length() != text2.length()) ? text1.length() - text2.length() : text1.compareTo(text2);
        if (Integer.valueOf(iValue1.toString()) > Integer.valueOf(iValue2.toString()))
            return 1;
    	else if (Integer.valueOf(iValue2.toString()) > Integer.valueOf(iValue1.toString()))
            return -1;
    	else
    		return 0;
    }
}
