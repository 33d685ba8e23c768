/*
 * Public-field holder of a result string and two string lists.
 */
package ssgh.app.amlakyasami.model;

import java.util.List;

public class CityModel {
    public String result;
    public List<String> city_markazi ;
    public List<String> city_hume ;
}
