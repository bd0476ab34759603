/*
 * Carries one feedback submission: its numeric type, text, screenshot data, whether logcat and a
 * problem report are attached, a log file path, a contact email and image paths. Instances come
 * only from the nested Builder, which starts from the type and fills defaults for the rest. The
 * setters can still change each field afterwards. getMetricId turns the type into a separate
 * metric id numbering.
 */
package com.huawei.gateway.feedback.model;

import java.io.Serializable;
import java.util.List;

public class FeedbackBaseInfo implements Serializable {
    /**
     * A fixed id lets serialized instances keep loading as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -2395298400687665764L;
    
    private int type;

    private String content;

    private String screenshot;

    private String screenshotType;

    private boolean logcat;

    private String logFilePath;

    private boolean report;

    private String email;

    /**
     * The Builder never sets this, so it stays null until setImages is called.
     */
    private List<String> images;

    /**
     * Copies every Builder field except images. It is private, so Builder.build is the only way to
     * create an instance.
     */
    private FeedbackBaseInfo(FeedbackBaseInfo.Builder builder) {
        type = builder.type;
        content = builder.content;
        screenshot = builder.screenshot;
        screenshotType = builder.screenshotType;
        logcat = builder.logcat;
        logFilePath = builder.logFilePath;
        report = builder.report;
        email = builder.email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // Maps the feedback type to its metric id; unknown types map to themselves.
    public int getMetricId() {
        int metricid = 2;
        // For example, type 8 gives 7, type 4 gives 1, type 0 gives 2, and type 6 matches no
        // branch and gives 6.
        if(type == 0) {
            metricid = 2;
        } else if(type == 3) {
            metricid = 3;
        } else if(type == 8){
            metricid = 7;
        } else if(type == 9){
            metricid = 8;
        } else if(type == 4){
            metricid = 1;
        } else if(type == 2){
            metricid = 5;
        } else if(type == 5){
            metricid = 6;
        } else if(type == 1){
            metricid = 4;
        } else {
            metricid = type;
        }
        return metricid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getScreenshotType() {
        return screenshotType;
    }

    public void setScreenshotType(String screenshotType) {
        this.screenshotType = screenshotType;
    }

    public boolean isLogcat() {
        return logcat;
    }

    public void setLogcat(boolean logcat) {
        this.logcat = logcat;
    }

    public void setLogFilePath(String logFilePath) {
        this.logFilePath = logFilePath;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public boolean isReport() {
        return report;
    }

    public void setReport(boolean report) {
        this.report = report;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getImages() { return images; }

    public void setImages(List<String> images) { this.images = images; }

    /**
     * Defaults are empty strings for content, screenshot, screenshotType and email, false for
     * logcat and report, and null for logFilePath. Each setter returns the builder so calls can be
     * chained before build.
     */
    public static class Builder {
        private int type;

        private String content = "";

        private String screenshot = "";

        private String screenshotType = "";

        private boolean logcat = false;

        private String logFilePath;

        private boolean report = false;

        private String email = "";

        public Builder(int type) {
            this.type = type;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setScreenshot(String screenshot) {
            this.screenshot = screenshot;
            return this;
        }

        public Builder setScreenshotType(String screenshotType) {
            this.screenshotType = screenshotType;
            return this;
        }

        public Builder setLogcat(boolean logcat) {
            this.logcat = logcat;
            return this;
        }

        /**
         * Its name differs from the outer setter, but it fills logFilePath.
         */
        public Builder setLogcatFilePath(String logFilePath) {
            this.logFilePath = logFilePath;
            return this;
        }

        public Builder setReport(boolean report) {
            this.report = report;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several independent objects.
         */
        public FeedbackBaseInfo build() {
            return new FeedbackBaseInfo(this);
        }
    }
}
