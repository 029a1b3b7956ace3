// Stand-in for the app store's billing library: thrown when an inventory query fails.
package com.mirivia.util.billing;

public class InventoryException extends Exception {
    public InventoryException(String message) {
        super(message);
    }
}
