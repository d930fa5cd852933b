/*
 * Holds, as one singleton, the session state that screens share. This is the current cashier and
 * login, the current hash pass, the open order and the menu groups. It also holds a receipt, a
 * payment reference and a StornoData remark that are usually written and cleared as a group. Every
 * field starts null and is plain get/set storage, so readers see whatever value was written last.
 */
package hr.selsano.post.client.util;

import hr.taltalix.pos.domain.commons.Cashier;
import hr.taltalix.pos.domain.commons.MenuGroups;
import hr.taltalix.pos.domain.commons.Orders;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.StornoData;
import hr.taltalix.pos.domain.commons.UserLogin;

import javax.inject.Singleton;

@Singleton
public class UserContext {

    private Cashier currentCashier;
    private UserLogin currentUserLogin;
    private String currentHashPass;
    private Orders currentOrder;
    private MenuGroups menuGroups;
    private Receipt currentReceipt;
    private StornoData remark;
    private String paymentSolutionReference;

    public void setMenuGroups(MenuGroups menuGroups) {
        this.menuGroups = menuGroups;
    }

    public UserLogin getCurrentUserLogin() {
        return currentUserLogin;
    }

    public void setCurrentUserLogin(UserLogin currentUserLogin) {
        this.currentUserLogin = currentUserLogin;
    }

    public String getCurrentHashPass() {
        return currentHashPass;
    }

    public void setCurrentHashPass(String hashPass) {
        this.currentHashPass = hashPass;
    }

    public Orders getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(Orders currentOrder) {
        this.currentOrder = currentOrder;
    }

    /**
     * Reads through currentOrder, so calling this before setCurrentOrder, or after it was set to
     * null, throws NullPointerException.
     */
    public Long getCurrentOrderId(){
        return currentOrder.getId();
    }

    public Cashier getCurrentCashier() {
        return currentCashier;
    }

    public void setCurrentCashier(Cashier currentCashier) {
        this.currentCashier = currentCashier;
    }

    public MenuGroups getMenuGroups() {
        return menuGroups;
    }

    public void setCurrentReceipt(Receipt currentReceipt) {
        this.currentReceipt = currentReceipt;
    }

    public Receipt getCurrentReceipt() {
        return currentReceipt;
    }

    public void setRemark(StornoData remark) {
        this.remark = remark;
    }

    public StornoData getRemark() {
        return remark;
    }

    public void setPaymentSolutionReference(String paymentSolutionReference) {
        this.paymentSolutionReference = paymentSolutionReference;
    }

    public String getPaymentSolutionReference() {
        return paymentSolutionReference;
    }

    /**
     * Delegates to the three-argument form with a null payment reference. Any reference stored by
     * an earlier call is therefore cleared, not kept.
     */
    public void updateStornoData(Receipt receipt, StornoData stornoData) {
        updateStornoData(receipt, null, stornoData);
    }

    /**
     * Sets the receipt, reference and remark in one call. resetStornoData nulls the same three
     * fields and leaves the cashier, login, order and menu groups untouched.
     */
    public void updateStornoData(Receipt receipt, String paymentReference, StornoData stornoData) {
        setCurrentReceipt(receipt);
        setPaymentSolutionReference(paymentReference);
        setRemark(stornoData);
    }

    public void resetStornoData() {
        setCurrentReceipt(null);
        setPaymentSolutionReference(null);
        setRemark(null);
    }
}
