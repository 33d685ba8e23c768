package ssgh.app.amlakyasami;

import java.util.List;

/**
 * Receives each loaded page; T is the type of its rows.
 */
public interface AdvCallbackHandler<T> {

    void onNewPage(List<T> page);

}
