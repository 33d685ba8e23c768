package ssgh.app.amlakyasami;

import java.util.List;

/**
 * AdvModel is a type parameter here, not a concrete class.
 */
public interface AdvCallbackHandler<AdvModel> {

    void onNewPage(List<AdvModel> advModel);

}
