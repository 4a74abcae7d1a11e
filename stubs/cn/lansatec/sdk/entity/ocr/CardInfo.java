// Stand-in for the vendor OCR SDK's captured card: the cropped JPEG and the card type.
package cn.lansatec.sdk.entity.ocr;

public class CardInfo {
    private final byte[] jpgData;
    private final int cardType;

    public CardInfo(byte[] jpgData, int cardType) {
        this.jpgData = jpgData;
        this.cardType = cardType;
    }

    public byte[] getJpgData() {
        return jpgData;
    }

    /** 0 = ID card portrait side, 1 = emblem side, 2 = bank card. */
    public int getCardType() {
        return cardType;
    }
}
