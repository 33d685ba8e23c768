/*
 * Holds one ad row as shown in lists: every field is text, set once through the constructor and
 * read through getters, with no setters.
 */
package ssgh.app.amlakyasami.model;

public class AdvRowItem {
    private String id;
    private String title;
    private String content;
    private String imageurl;
    private String type;
    private String link;
    private String status;
    private String date;

    /**
     * Arguments are taken by position in field order, so two swapped strings at a call site still
     * compile and silently land in the wrong fields.
     */
    public AdvRowItem(String id, String title, String content, String imageurl, String type, String link, String status, String date) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.type = type;
        this.link = link;
        this.status = status;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }
}
