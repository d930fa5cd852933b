/*
 * Immutable group title built only through the two static factories, carrying an integer resource
 * key and, optionally, a literal text value.
 */
package hr.selsano.post.client.util.paycardinfo;

public class PaycardInfoDataGroupTitle {

    private Integer titleResourceKey;
    private String titleValue;

    private PaycardInfoDataGroupTitle(Integer titleResourceKey, String titleValue) {
        this.titleResourceKey = titleResourceKey;
        this.titleValue = titleValue;
    }

    /**
     * Leaves titleValue null, so callers of getTitleValue must handle the key-only case.
     */
    private PaycardInfoDataGroupTitle(Integer titleResourceKey) {
        this.titleResourceKey = titleResourceKey;
    }

    /**
     * Neither argument is checked, so a null key or value is stored as given.
     */
    public static PaycardInfoDataGroupTitle create(Integer titleResourceKey, String titleValue) {
        return new PaycardInfoDataGroupTitle(titleResourceKey, titleValue);
    }

    public static PaycardInfoDataGroupTitle create(Integer titleResourceKey) {
        return new PaycardInfoDataGroupTitle(titleResourceKey);
    }

    public Integer getTitleResourceKey() {
        return titleResourceKey;
    }

    public String getTitleValue() {
        return titleValue;
    }
}
