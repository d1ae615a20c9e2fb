package eu.ixnoria.lib.mnkit;

import eu.ixnoria.lib.uikit.UIViewController;

/**
 *
 * A MNFileSelectorDelegate can handle selection and cancellation events from a file selector.
 */
public interface MNFileSelectorDelegate {

    /**
     * Handle the selection of a file from the file selector
     * @param viewController
     * @param selectedFile
     */
    public void handleFileSelectorSelection(UIViewController viewController, String selectedFile);

    /**
     * Handle the cancellation of the file selector.
     * @param viewController
     */
    public void handleFileSelectorCancelled(UIViewController viewController);
}
