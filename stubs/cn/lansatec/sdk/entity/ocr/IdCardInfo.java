// Stand-in for the vendor OCR SDK's recognised ID card: the captured card plus the fields read from it.
package cn.lansatec.sdk.entity.ocr;

public class IdCardInfo extends CardInfo {
    private final String name;
    private final String gender;
    private final String race;
    private final String birth;
    private final String address;
    private final String id;
    private final String authority;
    private final String validdate1;
    private final String validdate2;

    public IdCardInfo(byte[] jpgData, int cardType, String name, String gender, String race, String birth,
                      String address, String id, String authority, String validdate1, String validdate2) {
        super(jpgData, cardType);
        this.name = name;
        this.gender = gender;
        this.race = race;
        this.birth = birth;
        this.address = address;
        this.id = id;
        this.authority = authority;
        this.validdate1 = validdate1;
        this.validdate2 = validdate2;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getRace() {
        return race;
    }

    public String getBirth() {
        return birth;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValiddate1() {
        return validdate1;
    }

    public String getValiddate2() {
        return validdate2;
    }
}
