/*
 * Single callback an implementer receives when a tablebases provider reports an update.
 */
package eu.ixnoria.tjesgames;

public interface TablebasesProviderDelegate
{
public void handleTablebasesProviderUpdated();
}
