package de.mirorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.mirorix.ServerTestBase;
import de.mirorix.application.MyApplication;
import de.mirorix.location.LocalService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsTabActivityTest extends ServerTestBase {

    @Before
    public void registerLocalService() {
        // Robolectric hands a bound ServiceConnection the binder registered here (else null)
        shadowOf((Application) MyApplication.getAppContext()).setComponentNameAndServiceForBindService(
                new ComponentName(MyApplication.getAppContext(), LocalService.class),
                Robolectric.setupService(LocalService.class).onBind(null));
    }

    static DetailsTabActivity open(String id, String type, String title) throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), DetailsTabActivity.class)
                .putExtra("headerText", title).putExtra("objectId", id).putExtra("objectType", type);
        final DetailsTabActivity activity = Robolectric.buildActivity(DetailsTabActivity.class, intent).setup().get();
        waitFor(() -> activity.getCurrentObjectData() != null);
        return activity;
    }

    @Test
    public void tourFromTheListShowsTitleAndTexts() throws Exception {
        DetailsTabActivity activity = open("1001", "tour", "Gipfelrunde am Hochkopf");
        assertEquals("Gipfelrunde am Hochkopf", activity.getSupportActionBar().getTitle());
        ViewGroup frame = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("DETAILS").getView();
        WebView web = (WebView) frame.getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Aussichtsreiche Runde über den Hochkopf.") && html.contains("Dem Steig Nr. 5 folgen."));
    }
}
