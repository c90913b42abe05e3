package de.mirorix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import de.mirorix.ServerTestBase;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.OAApiV2;
import de.mirorix.application.MyApplication;
import de.mirorix.application.Setting;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends ServerTestBase {

    @Before
    public void logOut() {
        UserData.setToken(null);
        // the sandbox keeps statics between tests; each test starts with its own app files
        ReflectionHelpers.setStaticField(FavoritesAccess.class, "favoritesManager", null);
        ReflectionHelpers.setStaticField(OAApiV1.class, "unique", null);
        ReflectionHelpers.setStaticField(OAApiV2.class, "unique", null);
        ReflectionHelpers.setStaticField(Setting.class, "favoritesSetting", null);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(MyApplication.getAppContext(), type)).setup().get();
    }

    /** Types the texts into the screen's inputs in order and clicks its first button. */
    static void fillAndSend(Activity activity, String... texts) {
        List<View> views = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), views);
        int i = 0;
        for (View v : views) {
            if (v instanceof EditText && i < texts.length) {
                ((EditText) v).setText(texts[i++]);
            }
        }
        for (View v : views) {
            if (v.getClass() == Button.class) {
                v.performClick();
                return;
            }
        }
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    static boolean shows(Activity activity, int resId) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && activity.getString(resId).equals(String.valueOf(shadowOf(d).getMessage()));
    }

    static void logIn(String user, String password) throws Exception {
        final CommunityActivity login = start(CommunityActivity.class, new Intent());
        fillAndSend(login, user, password);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    private int commentCount() {
        return (Integer) ReflectionHelpers.getField(UserData.getUser(), "comments");
    }

    @Test
    public void wrongPasswordShowsItsMessageAndTheRightOneReturnsOk() throws Exception {
        final CommunityActivity login = start(CommunityActivity.class, new Intent());
        fillAndSend(login, "bergfex", "gipfel41");
        waitFor(() -> shows(login, CommunityMessage.LOGIN_WRONG_PASSWORD.getResourceIdentifier()));
        assertFalse(login.isFinishing() || UserData.userLoggedIn());
        fillAndSend(login, "bergfex", "gipfel42");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("bergfex", UserData.getUser().getName());
    }

    @Test
    public void commentWithTextIsHeldByTheServerAndCounted() throws Exception {
        logIn("bergfex", "gipfel42");
        int before = commentCount();
        final CommentActivity activity = start(CommentActivity.class, new Intent()
                .putExtra(CommentActivity.RELATED_OBJECT_KEY, "1002").putExtra(CommentActivity.CATEGORY_KEY, "12"));
        fillAndSend(activity, "", "Kurz und schattig");
        waitFor(activity::isFinishing);
        assertEquals(before + 1, commentCount());
        String details = EntityUtils.toString(MyApplication.getHttpClient()
                .execute(new HttpGet(MyApplication.getApiHostUrl() + "objects?ids=1002")).getEntity(), "UTF-8");
        assertTrue(details, details.contains("\"text\":\"Kurz und schattig\",\"author\":\"bergfex\",\"relatedObjectId\":\"1002\""));
    }

    @Test
    public void emptyCommentShowsMissingDataAndSendsNothing() throws Exception {
        logIn("bergfex", "gipfel42");
        int before = commentCount();
        final CommentActivity activity = start(CommentActivity.class, new Intent().putExtra(CommentActivity.RELATED_OBJECT_KEY, "1002"));
        fillAndSend(activity, " ", "");
        waitFor(() -> shows(activity, CommunityMessage.COMMENT_MISSING_DATA.getResourceIdentifier()));
        assertFalse(activity.isFinishing());
        assertEquals(before, commentCount());
    }

    @Test
    public void withoutLoginCommentOpensLoginAndClosesWhenItIsCancelled() throws Exception {
        CommentActivity activity = start(CommentActivity.class, new Intent());
        Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommunityActivity.class.getName(), loginIntent.getComponent().getClassName());
        CommunityActivity login = start(CommunityActivity.class, loginIntent);
        login.onBackPressed();
        assertTrue(login.isFinishing());
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        assertTrue(activity.isFinishing());
    }

    private static Set<String> titles(DetailListTabActivity list) {
        Set<String> titles = new HashSet<String>();
        for (TourOrPoi element : list.getObjectContainer()) {
            titles.add(element.getTitle());
        }
        return titles;
    }

    private static DetailListTabActivity syncedOwnContent(int expected) throws Exception {
        String name = FavoriteCategory.MYCONTENT.getFriendlyName();
        final DetailListTabActivity list = start(DetailListTabActivity.class, new Intent()
                .putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_FAVORITES_MYCONTENT).putExtra("headerText", name).putExtra("categoryName", name));
        shadowOf(list).clickMenuItem(R.id.sync_menu_item);
        waitFor(() -> list.getObjectContainer().size() == expected);
        return list;
    }

    @Test
    public void syncWithoutLoginLogsInAndFillsTheOwnContentList() throws Exception {
        String name = FavoriteCategory.MYCONTENT.getFriendlyName();
        final DetailListTabActivity list = start(DetailListTabActivity.class, new Intent()
                .putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_FAVORITES_MYCONTENT).putExtra("headerText", name).putExtra("categoryName", name));
        shadowOf(list).clickMenuItem(R.id.sync_menu_item);
        Intent loginIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        CommunityActivity login = start(CommunityActivity.class, loginIntent);
        fillAndSend(login, "wanderer", "talweg7");
        waitFor(login::isFinishing);
        shadowOf(list).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        waitFor(() -> list.getObjectContainer().size() == 3);
        assertEquals(new HashSet<String>(Arrays.asList("Gipfelrunde am Hochkopf", "Tolle Runde", "Steig trocken")), titles(list));
    }
}
