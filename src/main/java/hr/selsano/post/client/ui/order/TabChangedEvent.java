/*
 * Holds the id of the newly selected tab. create returns an empty event whose tab stays null until
 * setCurrentTab is called.
 */
package hr.selsano.post.client.ui.order;

public class TabChangedEvent {

    private String currentTab;

    private TabChangedEvent() {
    }

    public static TabChangedEvent create() {
        return new TabChangedEvent();
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }
}
