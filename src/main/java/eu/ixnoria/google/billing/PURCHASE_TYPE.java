package eu.ixnoria.google.billing;

/**
 * String constants for the Play Billing item type, kept as plain strings so they can be passed
 * straight to billing calls that take a type argument.
 */
public class PURCHASE_TYPE {
    
    /**
     * Purchase Type In-App (One-time purchase)
     */
    public static final String INAPP = "inapp";

    /**
     * Purchase Type Subscription (Subscribe products)
     */
    public static final String SUBS = "subs";
    
}
