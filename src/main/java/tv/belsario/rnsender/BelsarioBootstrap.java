/*
 * Entry point that passes the app ID and options to BelsarioContext along with a fresh
 * BelsarioAppAdapter. The shorter overloads fill in defaults and funnel into the BelsarioOptions
 * version.
 */
package tv.belsario.rnsender;

import android.app.Application;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;

public class BelsarioBootstrap {
    private static final String TAG = BelsarioBootstrap.class.getName();
    private static BelsarioBootstrap singleton = null;

    /**
     * Created lazily on first call.
     */
    public static BelsarioBootstrap getInstance() {
        if (singleton == null) {
            singleton = new BelsarioBootstrap();
        }
        return singleton;
    }

    private BelsarioBootstrap() {

    }

    public void initialize(Application appCtx, String appID) {
        // Defaults to production enabled.
        initialize(appCtx, appID, true);
    }

    public void initialize(Application appCtx, String appID, boolean enableProduction) {
        // Wraps the flag in a BelsarioOptions built with only enableProduction set.
        initialize(appCtx, appID, new BelsarioOptions.Builder().enableProduction(enableProduction).build());
    }

    public void initialize(Application appCtx, String appID, BelsarioOptions belsarioOptions) {
        // Each call builds a new BelsarioAppAdapter and passes it to BelsarioContext.
        BelsarioContext.getInstance().init(appCtx, appID, new BelsarioAppAdapter(), belsarioOptions);
    }

}
