/*
 * Holds a result string and a list of id-name-count category entries.
 */
package json;

import java.util.List;

public class AdvCategoryModel {
    public String result;
    public List<Category> category;

    public class Category {
        public String id;
        public String name;
        public String count;
    }
}
