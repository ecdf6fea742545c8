/*
 * An initializer with no dependencies; each getDependencies call returns a new empty list.
 */
package startup;

import android.content.Context;

import com.dalmelia.library.base.init.BaseInitializer;

import java.util.ArrayList;
import java.util.List;

public class EmptyListStartup extends BaseInitializer {
    public EmptyListStartup(Context context) {
        super(context);
    }

    @Override
    public List getDependencies() {
        return new ArrayList();
    }
}
