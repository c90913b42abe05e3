package de.mirorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.community.UserData;
import de.mirorix.location.LocalService;
import de.mirorix.location.LocationManagement;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.saveoffline.SdcardHelper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import replacementserver.ReplacementServer;

/**
 * Starts the replacement server for each test and points the app's testing-server setting at it.
 */
public abstract class ServerTestBase {
    /** The app's static singletons (class, then field names): the sandbox keeps them, with the last test's context and files. */
    private static final Object[][] SINGLETONS = {{OAApiV1.class, "unique"}, {OAApiV2.class, "unique"},
            {FavoritesAccess.class, "favoritesManager"}, {Setting.class, "appSetting", "mapSetting", "offlineSetting", "favoritesSetting"},
            {MapLayerContainer.class, "unique"}, {SdcardHelper.class, "unique"},
            {LocationManagement.class, "unique", "CURRENT_LOCATION"}, {UserData.class, "sToken", "sUser"}};

    protected ReplacementServer server;

    public static void resetSingletons() {
        for (Object[] type : SINGLETONS) {
            for (int i = 1; i < type.length; i++) {
                ReflectionHelpers.setStaticField((Class<?>) type[0], (String) type[i], null);
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        resetSingletons();
        server = ReplacementServer.start(0);
        Setting.app().setTestingServerData(server.getTestingServerData());
        // Robolectric hands a bound ServiceConnection the binder registered here (else null)
        shadowOf((Application) MyApplication.getAppContext()).setComponentNameAndServiceForBindService(
                new ComponentName(MyApplication.getAppContext(), LocalService.class), Robolectric.setupService(LocalService.class).onBind(null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // a deadline, not a count: on a busy machine the looper's idling itself takes long
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
        }
    }
}
