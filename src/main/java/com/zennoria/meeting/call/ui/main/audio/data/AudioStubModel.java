/*
 * Non-member grid row, one of three kinds: NO_CON_MIKE, divider or more-guest. It is built only
 * through the three factories and queried through the is methods. Equality compares only the kind,
 * so any two dividers are equal.
 */
package com.zennoria.meeting.call.ui.main.audio.data;

public class AudioStubModel implements AudioItemModel {

    private enum ItemType {
        NO_CON_MIKE, DIVIDER, MORE_GUEST;
    }

    private ItemType itemType;

    /**
     * Private, so the factories are the only way to build a stub.
     */
    private AudioStubModel(ItemType itemType) {
        this.itemType = itemType;
    }

    public static AudioStubModel createNoConMike() {
        return new AudioStubModel(ItemType.NO_CON_MIKE);
    }

    public static AudioStubModel createDivider() {
        return new AudioStubModel(ItemType.DIVIDER);
    }

    public static AudioStubModel createMoreGuest() {
        return new AudioStubModel(ItemType.MORE_GUEST);
    }

    public boolean isNoConMike() {
        return itemType == ItemType.NO_CON_MIKE;
    }

    public boolean isDivider() {
        return itemType == ItemType.DIVIDER;
    }

    public boolean isMoreGuest() {
        return itemType == ItemType.MORE_GUEST;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AudioStubModel)) {
            return false;
        }
        AudioStubModel itemModel = (AudioStubModel) obj;
        return this.itemType == itemModel.itemType;

    }
}
