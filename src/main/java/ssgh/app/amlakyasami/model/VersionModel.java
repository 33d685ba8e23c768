/*
 * Public-field holder of a float version, a URL and a result.
 */
package ssgh.app.amlakyasami.model;

public class VersionModel {
    public Float version;
    public String url;
    public String result;
}
