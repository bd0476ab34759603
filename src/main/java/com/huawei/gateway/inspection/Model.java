/*
 * Mutable holder for one inspection item's display data. It stores an icon resource, texts for the
 * good and bad case, an item label, an action text, a layout index, a score and two flags. With
 * the defaults (zero, empty strings, statusOk true, shouldOptimize false), a model that was never
 * filled in reads as a passing item with no score.
 */
package com.huawei.gateway.inspection;

public class Model {
    /**
     * Zero means no drawable resource has been set.
     */
    int drawable = 0;
    String ok_string = "";
    boolean shouldOptimize = false;
    boolean statusOk = true;
    int layoutId = 0;
    int score=0;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    String bad_string = "";

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public boolean isShouldOptimize() {
        return shouldOptimize;
    }

    public void setShouldOptimize(boolean shouldOptimize) {
        this.shouldOptimize = shouldOptimize;
    }

    public boolean isStatusOk() {
        return statusOk;
    }

    public void setStatusOk(boolean statusOk) {
        this.statusOk = statusOk;
    }

    public String getOk_string() {
        return ok_string;
    }

    public void setOk_string(String ok_string) {
        this.ok_string = ok_string;
    }

    String item = "";

    public String getBad_string() {
        return bad_string;
    }

    public void setBad_string(String bad_string) {
        this.bad_string = bad_string;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    String action = "";

    /**
     * Every value is filled in through the setters after construction.
     */
    public Model() {
    }

}
