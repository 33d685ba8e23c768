/*
 * Holds a nullable Boolean login result and a name defaulting to empty.
 */
package json;

public class LoginModel {
    public Boolean result;
    public String name = "";
}
