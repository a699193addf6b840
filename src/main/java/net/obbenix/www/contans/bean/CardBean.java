/*
 * Base card type of a news list; subclasses are told apart by the itemType they set.
 */
package net.obbenix.www.contans.bean;

/**
 * Base of the cards in a news list; itemType 0 is a card with a wide image, 1 any other.
 */
public class CardBean {
    private int itemType;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
