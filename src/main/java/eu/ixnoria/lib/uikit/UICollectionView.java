/*
 * Empty class with no fields or methods, so it adds no behaviour.
 */
package eu.ixnoria.lib.uikit;

public class UICollectionView {
}
