package eu.ixnoria.lib.corefoundation;

/**
 * Byte order codes as plain ints; compare against these constants, not literals.
 */
public class CFByteOrder {
	public final static int Unknown = 0;
	public final static int LittleEndian = 1; // Intel for instance
	public final static int BigEndian = 2; // Motorola for instance
}
