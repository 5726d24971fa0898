/*
 * Adds a single int Quantity to BaseBean; as a primitive, an unset count reads as 0 rather than
 * null.
 */
package com.teldaza.interlife.bean;

public class MessageCountBean extends BaseBean {

    private static final long serialVersionUID = 8978702085545466328L;
    private int Quantity;

    public int getQuantity() {
        return Quantity;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

}
