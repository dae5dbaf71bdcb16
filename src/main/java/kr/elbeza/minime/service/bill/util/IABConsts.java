package kr.elbeza.minime.service.bill.util;

/**
 * In-app billing constants.
 */
public class IABConsts {
    /** The purchaseState field of a store purchase. */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        /** The state for the store's number (0, 1, 2), or null for a number it does not know. */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = values();
            return index >= 0 && index < values.length ? values[index] : null;
        }
    }
}
