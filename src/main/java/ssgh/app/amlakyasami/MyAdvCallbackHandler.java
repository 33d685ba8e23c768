package ssgh.app.amlakyasami;

import java.util.List;

/**
 * Receives each loaded page. MyAdvActivity forwards it to the adapter.
 */
public interface MyAdvCallbackHandler<T> {
        /**
         * Callback to pass the object data back when a new page has been loaded
         */
        public void onNewPage(List<T> newItems);
    }
