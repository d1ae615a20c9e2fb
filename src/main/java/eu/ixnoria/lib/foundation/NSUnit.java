/*
 * Abstract base that keeps a unit's symbol, set through initWithSymbol.
 */
package eu.ixnoria.lib.foundation;

public abstract class NSUnit
{
    String symbol;

    public void initWithSymbol(String aString)
    {
        symbol = aString;
    }
}
