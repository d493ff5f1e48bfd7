/*
 * Single callback that receives the product ID of an updated purchase.
 */
package au.com.soltedex.tidetimesau.ui;

public interface IPurchaseUpdatedListener {
    void onPurchaseUpdated(String productID);
}
