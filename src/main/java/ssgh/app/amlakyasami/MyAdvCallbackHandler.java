package ssgh.app.amlakyasami;

import java.util.List;

/**
 * Receives each loaded page. MyAdvActivity forwards it to the adapter.
 */
public interface MyAdvCallbackHandler<AdvModel> {
        /**
         * Callback to pass the object data back when a new page has been loaded
         */
        public void onNewPage(List<AdvModel> newItems);
    }
