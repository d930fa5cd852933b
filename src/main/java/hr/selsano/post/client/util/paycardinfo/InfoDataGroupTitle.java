/*
 * Title of an info group, made of a string resource key and an optional value, and created only
 * through the static factories.
 */
package hr.selsano.post.client.util.paycardinfo;

public class InfoDataGroupTitle {
    private Integer titleResourceKey;
    private String titleValue;

    private InfoDataGroupTitle(Integer titleResourceKey, String titleValue) {
        this.titleResourceKey = titleResourceKey;
        this.titleValue = titleValue;
    }

    /**
     * Leaves titleValue null, so any code that reads it must handle a title without a value.
     */
    private InfoDataGroupTitle(Integer titleResourceKey) {
        this.titleResourceKey = titleResourceKey;
    }

    public static InfoDataGroupTitle create(Integer titleResourceKey, String titleValue) {
        return new InfoDataGroupTitle(titleResourceKey, titleValue);
    }

    public static InfoDataGroupTitle create(Integer titleResourceKey) {
        return new InfoDataGroupTitle(titleResourceKey);
    }

    public Integer getTitleResourceKey() {
        return titleResourceKey;
    }

    public String getTitleValue() {
        return titleValue;
    }
}
