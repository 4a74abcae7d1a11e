// Stand-in for the vendor OCR SDK's recognised bank card: the cropped JPEG and the fields read from it.
package cn.lansatec.sdk.entity.ocr;

public class BankCardInfo {
    private final byte[] jpgData;
    private final String cardNumber;
    private final String bankName;
    private final String cardName;
    private final String cardType;

    public BankCardInfo(byte[] jpgData, String cardNumber, String bankName, String cardName, String cardType) {
        this.jpgData = jpgData;
        this.cardNumber = cardNumber;
        this.bankName = bankName;
        this.cardName = cardName;
        this.cardType = cardType;
    }

    public byte[] getJpgData() {
        return jpgData;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardName() {
        return cardName;
    }

    /** The kind of card, e.g. debit or credit. */
    public String getCardType() {
        return cardType;
    }
}
