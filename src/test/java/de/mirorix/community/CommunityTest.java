/*
 * Robolectric tests of the community screens: login, writing a comment, creating and deleting a
 * condition, and syncing the user's own content, against the server from ServerTestBase. The
 * helpers start any screen from an intent, type texts into its EditTexts in view-tree order and
 * click its first plain Button, check the latest alert dialog's message, and read server answers
 * directly through the app's HTTP client. The login is kept in UserData, so a test logs in first
 * and the later screens act as that user. Intents a screen starts for a result are taken from
 * Robolectric, started here, and their result code is fed back.
 */
package de.mirorix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;

import de.mirorix.ServerTestBase;
import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.StartActivityTest;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.TourOrPoi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends ServerTestBase {

    /**
     * setClass points any intent, including one caught from another screen, at the given class
     * before the screen is built and resumed.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(MyApplication.getAppContext(), type)).setup().get();
    }

    /** Types the texts into the screen's inputs in order and clicks its first button. */
    static void fillAndSend(Activity activity, String... texts) {
        // Views are gathered depth-first with parents before children, so the texts go into the
        // inputs in layout order.
        List<View> views = views(activity.getWindow().getDecorView(), new ArrayList<View>());
        int i = 0;
        for (View v : views) {
            // Inputs beyond the given texts keep their content, and texts beyond the inputs are
            // ignored.
            if (v instanceof EditText && i < texts.length) {
                ((EditText) v).setText(texts[i++]);
            }
        }
        for (View v : views) {
            // The exact class test skips Button subclasses such as CheckBox, which would otherwise
            // match first.
            if (v.getClass() == Button.class) {
                v.performClick();
                return;
            }
        }
    }

    private static List<View> views(View view, List<View> views) {
        views.add(view);
        // The instanceof check in the loop condition stops the recursion at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), views);
        }
        return views;
    }

    static boolean shows(Activity activity, int resId) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", so a dialog without a message does
        // not match.
        return d != null && d.isShowing() && activity.getString(resId).equals(String.valueOf(shadowOf(d).getMessage()));
    }

    static int logIn(Intent intent, String user, String password) throws Exception {
        final CommunityActivity login = start(CommunityActivity.class, intent);
        fillAndSend(login, user, password);
        // A login screen that finishes with RESULT_OK marks a successful login; the code is
        // returned so callers can pass it back as a result.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        return Activity.RESULT_OK;
    }

    private static String get(String path) throws Exception {
        // Using the app's own client and host sees the same server the app talks to; the body is
        // read as UTF-8.
        return EntityUtils.toString(MyApplication.getHttpClient().execute(new HttpGet(MyApplication.getApiHostUrl() + path)).getEntity(), "UTF-8");
    }

    private int commentCount() {
        // The user's comment count is read from a private field by reflection and unboxed from
        // Integer.
        return (Integer) ReflectionHelpers.getField(UserData.getUser(), "comments");
    }

    @Test
    public void wrongPasswordShowsItsMessageAndTheRightOneReturnsOk() throws Exception {
        final CommunityActivity login = start(CommunityActivity.class, new Intent());
        // The first password is wrong: a dialog shows the wrong-password message, the screen stays
        // open and no user is logged in.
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
        logIn(new Intent(), "bergfex", "gipfel42");
        int before = commentCount();
        final CommentActivity activity = start(CommentActivity.class, new Intent()
                .putExtra(CommentActivity.RELATED_OBJECT_KEY, "1002").putExtra(CommentActivity.CATEGORY_KEY, "12"));
        // The first input is left empty and only the second one gets the comment text.
        fillAndSend(activity, "", "Kurz und schattig");
        waitFor(activity::isFinishing);
        assertEquals(before + 1, commentCount());
        String details = get("objects?ids=1002");
        // The server's object details must now hold the comment with the logged-in user as author
        // and the related object's id.
        assertTrue(details, details.contains("\"text\":\"Kurz und schattig\",\"author\":\"bergfex\",\"relatedObjectId\":\"1002\""));
    }

    @Test
    public void emptyCommentShowsMissingDataAndSendsNothing() throws Exception {
        logIn(new Intent(), "bergfex", "gipfel42");
        int before = commentCount();
        final CommentActivity activity = start(CommentActivity.class, new Intent().putExtra(CommentActivity.RELATED_OBJECT_KEY, "1002"));
        // Whitespace in one input and nothing in the other must count as missing data; the comment
        // count stays the same.
        fillAndSend(activity, " ", "");
        waitFor(() -> shows(activity, CommunityMessage.COMMENT_MISSING_DATA.getResourceIdentifier()));
        assertFalse(activity.isFinishing());
        assertEquals(before, commentCount());
    }

    @Test
    public void withoutLoginCommentOpensLoginAndClosesWhenItIsCancelled() throws Exception {
        CommentActivity activity = start(CommentActivity.class, new Intent());
        // Without a login, the comment screen starts the login screen for a result as soon as it
        // opens.
        Intent loginIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommunityActivity.class.getName(), loginIntent.getComponent().getClassName());
        CommunityActivity login = start(CommunityActivity.class, loginIntent);
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Passing back the cancelled login's result code makes the comment screen finish too.
        shadowOf(activity).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        assertTrue(activity.isFinishing());
    }

    /**
     * A set, because the checks do not depend on the list's order.
     */
    private static Set<String> titles(DetailListTabActivity list) {
        Set<String> titles = new HashSet<String>();
        for (TourOrPoi element : list.getObjectContainer()) {
            titles.add(element.getTitle());
        }
        return titles;
    }

    private static DetailListTabActivity ownContentList() {
        String name = FavoriteCategory.MYCONTENT.getFriendlyName();
        DetailListTabActivity list = start(DetailListTabActivity.class, new Intent()
                .putExtra("ACTIVITY_MODE", DetailListTabActivity.MODE_FAVORITES_MYCONTENT).putExtra("headerText", name).putExtra("categoryName", name));
        // Syncing is started from the menu; without a login this starts the login screen for a
        // result.
        shadowOf(list).clickMenuItem(R.id.sync_menu_item);
        return list;
    }

    @Test
    public void conditionIsCreatedShownInTheConditionListAndDeletedFromOwnContent() throws Exception {
        logIn(new Intent(), "bergfex", "gipfel42");
        final DetailListTabActivity conditions = start(DetailListTabActivity.class, new Intent()
                .putExtra("treeType", "CONDITION").putExtra("categoryIds", "60").putExtra("headerText", "Bedingungen"));
        // The condition category "60" holds two entries on the server before the new one is added.
        waitFor(() -> conditions.getObjectContainer().size() == 2);
        shadowOf(conditions).clickMenuItem(R.id.detaillisttabactivity_menu_add);
        // The add item starts the condition form for a result; feeding that result back makes the
        // list show the new entry.
        Intent intent = shadowOf(conditions).getNextStartedActivityForResult().intent;
        ConditionActivity form = start(ConditionActivity.class, intent);
        fillAndSend(form, "Brücke gesperrt", "Umweg über den Forstweg.");
        waitFor(form::isFinishing);
        shadowOf(conditions).receiveResult(intent, shadowOf(form).getResultCode(), null);
        waitFor(() -> titles(conditions).contains("Brücke gesperrt"));

        final DetailListTabActivity own = ownContentList();
        // Own content now holds three entries: the user's earlier two and the new condition.
        waitFor(() -> own.getObjectContainer().size() == 3);
        // In edit mode each row has a CheckBox; only the new condition's row gets ticked, and its
        // id is kept for the server check.
        shadowOf(own).clickMenuItem(R.id.detaillistfragment_menu_edit);
        ListView view = ((ListFragment) own.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).getListView();
        String id = null;
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            TourOrPoi element = (TourOrPoi) view.getAdapter().getItem(i);
            if (element.getTitle().equals("Brücke gesperrt")) {
                for (View v : views(view.getAdapter().getView(i, null, view), new ArrayList<View>())) {
                    if (v instanceof CheckBox) {
                        v.performClick();
                    }
                }
                id = element.getId();
            }
        }
        ((ActionMode) ReflectionHelpers.getField(own, "mActionMode")).getMenu().performIdentifierAction(R.id.detaillisttabactivity_actionmode_discard, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles(own).equals(new HashSet<String>(Arrays.asList("Am Bach entlang", "Schnee am Hüttenweg"))));
        // The server answers "[]" for an id that no longer exists.
        assertEquals("[]", get("objects?ids=" + id));
    }

    @Test
    public void syncWithoutLoginLogsInAndFillsTheOwnContentList() throws Exception {
        final DetailListTabActivity list = ownContentList();
        Intent loginIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        // logIn returns RESULT_OK, which is passed back as the login's result so that the sync
        // goes on as "wanderer".
        shadowOf(list).receiveResult(loginIntent, logIn(loginIntent, "wanderer", "talweg7"), null);
        waitFor(() -> list.getObjectContainer().size() == 3);
        assertEquals(new HashSet<String>(Arrays.asList("Gipfelrunde am Hochkopf", "Tolle Runde", "Steig trocken")), titles(list));
        // After the sync, the launcher's main menu offers the own-content list.
        assertTrue(StartActivityTest.entries(StartActivityTest.launcher()).contains(FavoriteCategory.MYCONTENT.getFriendlyName()));
    }
}
