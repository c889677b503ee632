/*
 * Tracks a like count together with whether the current user has liked the item, and renders the
 * count as a label.
 */
package com.belvatro.iot.Utils;

public class UpUtils {

    int number = 0;
    boolean isUp = false;



    public int getNumber() {
        return number;
    }

    public boolean isUp() {
        return isUp;
    }

    public void setNumber(int num) {
        this.number = num;
    }

    public void setIsUp(boolean isup) {
        this.isUp = isup;
    }

    /**
     * Changes the count only on a real toggle: from isUp false with number 4, executeUp(true)
     * gives 5 and true, and a repeated executeUp(true) leaves 5.
     */
    public void executeUp(boolean isup) {
        if (isup != isUp()) {
            this.number = this.number + (isup ? 1:-1);
            this.isUp = isup;
        }
    }


    public String getUpText() {
        return "赞 (" + this.number + ")";
    }

}
