/*
 * Holds one list response of ads: a result string, the ad rows and a total count.
 */
package ssgh.app.amlakyasami.model;

import java.util.List;

public class AdvModel {
    public String result;
    public List<AdvRowItem> adv;
    public int AllCount;
}
