/*
 * Holds one image reference, either a local file or a URL string, with getters and setters for
 * both.
 */
package ssgh.app.amlakyasami.model;

import java.io.File;

public class MyImageRowItem {
    private File ImageFile;
    private String ImageUrl;

    /**
     * Each constructor sets only one source; the other field stays null.
     */
    public MyImageRowItem(File imageFile) {
        this.ImageFile = imageFile;
    }
    public MyImageRowItem(String ImageUrl) { this.ImageUrl = ImageUrl; }

    public File getImageFile() {
        return ImageFile;
    }
    public void setImageFile(File s) {
        this.ImageFile = s;
    }

    public String getImageUrl() {
        return ImageUrl;
    }
    public void setImageUrl(String s) {
        this.ImageUrl = s;
    }
}
