package com.valbevan.cashcalculator;

/**
 * One row of the help list: either a section header (only the title is set) or a tutorial with
 * a subtitle, a web page, a video address and a video id. Filled from the tutorial JSON by
 * HelpListAdapter.
 */
public class HelpTutorial {
    private static final String MAILTO = "mailto:";

    private boolean headerRow;
    private String title;
    private String subtitle;
    private String htmlURLString;
    private String videoURLString;
    private String videoID;
    /** True when the page opens in the browser instead of the in-app web view. */
    private boolean externalHtmlURL;

    /**
     * A tutorial whose page address is a "mailto:" link stands for "contact us": tapping it
     * starts an e-mail instead of opening a page or a video.
     */
    public boolean hasMailTo() {
        return htmlURLString != null && htmlURLString.toLowerCase().startsWith(MAILTO);
    }

    public boolean isHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(boolean headerRow) {
        this.headerRow = headerRow;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHtmlURLString() {
        return htmlURLString;
    }

    public void setHtmlURLString(String htmlURLString) {
        this.htmlURLString = htmlURLString;
    }

    public String getVideoURLString() {
        return videoURLString;
    }

    public void setVideoURLString(String videoURLString) {
        this.videoURLString = videoURLString;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public boolean isExternalHtmlURL() {
        return externalHtmlURL;
    }

    public void setExternalHtmlURL(boolean externalHtmlURL) {
        this.externalHtmlURL = externalHtmlURL;
    }
}
