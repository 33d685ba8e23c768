/*
 * Mutable holder for one category row: an id, a name and a count, all kept as strings, filled by
 * the constructor and replaceable through setters.
 */
package ssgh.app.amlakyasami.model;

public class CategoryRowItem {
    private String CategoryId;
    private String Name;
    /**
     * Count is a string, so nothing here checks or parses it as a number.
     */
    private String Count;

    public CategoryRowItem(String CategoryId, String Name, String Count) {
        this.CategoryId = CategoryId;
        this.Name = Name;
        this.Count = Count;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String id) {
        this.CategoryId = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String Count) {
        this.Count = Count;
    }
}
