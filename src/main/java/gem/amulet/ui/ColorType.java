/*
 * Parses a color string once, either into an internal RAM color index with useIR set to 255, or
 * into a 24-bit value with useIR set to 0.
 */
package gem.amulet.ui;

import gem.Merlinator;

import java.util.Locale;

public class ColorType
{
    private int useIR = 0;
    private int IR_Index = 0;
    private int colorValue = 0;
    
    public ColorType(String color)
    {
        try
        {
            // Any exception, including one from a null string, is swallowed, leaving the fields at
            // zero or at whatever was set before it.
            color = color.toLowerCase(Locale.ENGLISH);
            if ((color.startsWith("amulet:internalram.color")))
            {
                useIR = 255;
                IR_Index = GenericWidget.getBasicArgumentInt(color);
            }
            else
            {
                useIR = 0;
                colorValue = Merlinator.colorTo24Bit(color);
            }
        }
        catch (Exception e)
        { }
    }
    
    public int UseIR()
    {
        return useIR;
    }
    public int IR_Index()
    {
        return IR_Index;
    }
    public int colorValue()
    {
        return colorValue;
    }
}
