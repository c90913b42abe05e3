/*
 * Sends the community requests over the app's shared HTTP client and turns each answer into a
 * CommunityMessage. Every request passes through call, which adds the session token from UserData
 * when there is one, maps the status to a message and hands a 2xx body to a handler that parses it
 * or updates an own-content favorites file. login sets the token and then loads the user record,
 * so the other requests depend on a login having happened first. Loading own content rewrites a
 * whole favorites file, while a deletion removes a single entry from one.
 */
package de.mirorix.community;

// Requests (<api> = MyApplication.getApiHostUrl(); form-encoded bodies; after login every request carries header X-Auth-Token: <token>; 401/403 = not logged in or wrong login, other non-2xx = failure): POST <api>community/login (user, password) -> {"token": "..."}; GET <api>community/user -> {"name": "...", "tours": n, "comments": n, "conditions": n}; POST <api>community/comment (date, categoryId, relatedObjectId, title, text, rating); POST <api>community/condition (date, relatedObjectId, title, text, weather, risk); DELETE <api>community/condition/<id>; DELETE <api>community/tour/<id>; GET <api>community/own/tours and <api>community/own/conditions -> [WebTourOrPoi, ...]; GET <api>community/own/comments -> [objects.Comment, ...]

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.OAApiV2;
import de.mirorix.api.WebUtils;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.WebTourOrPoi;
import de.mirorix.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The community web API. Every method blocks (run it through CommunityRequestTask) and returns the
 * outcome as a CommunityMessage. Own content is stored in the favorites files MYTOURS, MYCOMMENTS
 * and MYCONDITIONS.
 */
public class CommunityApi {

	/**
	 * Receives the body of a 2xx answer; any RuntimeException thrown here makes call return
	 * REQUEST_FAILED.
	 */
	private interface AnswerHandler {
		void handle(String body);
	}

	private final Activity mActivity;
	private final Gson mGson = new Gson();

	public CommunityApi(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public CommunityMessage login(String user, String password) {
		// Clearing the token first keeps call from sending an old X-Auth-Token with the login
		// request, and it drops the user record of an earlier session.
		UserData.setToken(null);
		// A one-element array, because the lambda cannot assign a local variable; it is read only
		// after call has returned.
		final String[] token = new String[1];
		CommunityMessage result = call(post("login", "user", user, "password", password),
				CommunityMessage.LOGIN_SUCCEEDED, body -> token[0] = JsonParser.parseString(body)
						.getAsJsonObject().get("token").getAsString());
		// For the login request, 401 or 403 means the credentials were refused, so it is reported
		// as a wrong password rather than as not logged in.
		if (result == CommunityMessage.NOT_LOGGED_IN) {
			return CommunityMessage.LOGIN_WRONG_PASSWORD;
		}
		if (result == CommunityMessage.LOGIN_SUCCEEDED) {
			UserData.setToken(token[0]);
			// Without the user record the login still counts; userDataLoaded() stays false.
			call(new HttpGet(url("user")), result,
					body -> UserData.setUser(mGson.fromJson(body, UserData.class)));
		}
		return result;
	}

	public CommunityMessage sendComment(Comment comment) {
		// A null category or related object id is left out of the form by post; date and rating
		// always go as decimal strings.
		return call(post("comment", "date", String.valueOf(comment.getDate()), "categoryId",
				comment.getCategoryId(), "relatedObjectId", comment.getRelatedObjectId(), "title",
				comment.getTitle(), "text", comment.getText(), "rating",
				String.valueOf(comment.getRating())), CommunityMessage.COMMENT_SUCCESS, null);
	}

	public CommunityMessage createCondition(String relatedObjectId, String title, String text,
			String weather, String risk) {
		// Unlike a comment, whose date is set by the caller, the condition date is taken here at
		// send time, in ms.
		return call(post("condition", "date", String.valueOf(System.currentTimeMillis()),
				"relatedObjectId", relatedObjectId, "title", title, "text", text, "weather", weather,
				"risk", risk),
				CommunityMessage.CONDITION_SUCCESS, null);
	}

	public CommunityMessage deleteCondition(final String id) {
		// The id is URL-encoded so it stays a single path segment; on success the matching entry
		// is also removed from the local MYCONDITIONS file.
		return call(new HttpDelete(url("condition/" + Uri.encode(id))),
				CommunityMessage.CONDITION_DELETION_SUCCESS,
				body -> removeOwn(FavoriteCategory.MYCONDITIONS, id));
	}

	public CommunityMessage deleteTour(final String id) {
		return call(new HttpDelete(url("tour/" + Uri.encode(id))),
				CommunityMessage.TOUR_DELETION_SUCCESS, body -> removeOwn(FavoriteCategory.MYTOURS, id));
	}

	public CommunityMessage loadOwnTours() {
		return loadOwnWebObjects("tours", FavoriteCategory.MYTOURS);
	}

	public CommunityMessage loadOwnConditions() {
		return loadOwnWebObjects("conditions", FavoriteCategory.MYCONDITIONS);
	}

	public CommunityMessage loadOwnComments() {
		// The parsed comments are stored as they are, whereas tours and conditions are first
		// transformed from web objects in loadOwnWebObjects.
		return call(new HttpGet(url("own/comments")), CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED,
				body -> storeOwn(FavoriteCategory.MYCOMMENTS, new HashSet<TourOrPoi>(Arrays.asList(
						mGson.fromJson(body, de.mirorix.objects.Comment[].class)))));
	}

	private CommunityMessage loadOwnWebObjects(String kind, final FavoriteCategory category) {
		return call(new HttpGet(url("own/" + kind)), CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED,
				body -> {
					// A HashSet, so entries that TourOrPoi's equals treats as equal are stored
					// only once.
					Set<TourOrPoi> objects = new HashSet<TourOrPoi>();
					for (WebTourOrPoi object : mGson.fromJson(body, WebTourOrPoi[].class)) {
						objects.add(object.transform());
					}
					storeOwn(category, objects);
				});
	}

	private void storeOwn(FavoriteCategory category, Set<TourOrPoi> objects) {
		// Throwing turns a failed write into REQUEST_FAILED through call's RuntimeException catch,
		// even though the server has already answered with success.
		if (!OAApiV2.instance(mActivity).storeFavorites(category.getFilename(), objects)) {
			throw new IllegalStateException("could not store " + category.getIdentifier());
		}
	}

	private void removeOwn(FavoriteCategory category, String id) {
		Set<TourOrPoi> own = OAApiV2.instance(mActivity).loadFavorites(category.getFilename());
		// A placeholder holding only the id; remove finds a stored entry only where TourOrPoi's
		// equals matches this placeholder.
		TourOrPoi deleted = new TourOrPoi();
		deleted.setId(id);
		// The file is rewritten only when an entry was actually removed; if none matches, the
		// deletion still counts as a success.
		if (own.remove(deleted)) {
			storeOwn(category, own);
		}
	}

	private String url(String path) {
		return MyApplication.getApiHostUrl() + "community/" + path;
	}

	/** Pairs of name and value; null values are left out. */
	private HttpPost post(String path, String... form) {
		HttpPost post = new HttpPost(url(path));
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Steps through name/value pairs, so form must have an even length; for example ("a", "1",
		// "b", null) yields only a=1.
		for (int i = 0; i < form.length; i += 2) {
			if (form[i + 1] != null) {
				pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
			}
		}
		// UTF-8 keeps non-ASCII names and texts intact in the form encoding.
		post.setEntity(new UrlEncodedFormEntity(pairs, org.apache.http.Consts.UTF_8));
		return post;
	}

	/** Sends the request; a 2xx answer goes to the handler (if any) and gives success. */
	private CommunityMessage call(HttpRequestBase request, CommunityMessage success,
			AnswerHandler handler) {
		// Only present after a successful login; before that the request goes out without the
		// header.
		if (UserData.getToken() != null) {
			request.setHeader("X-Auth-Token", UserData.getToken());
		}
		request.setHeader("User-Agent", WebUtils.getUserAgentValue(mActivity));
		try {
			HttpResponse response = MyApplication.getHttpClient().execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Read before the status checks, so the entity is consumed on every path; a missing
			// entity gives an empty body.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_FORBIDDEN) {
				return CommunityMessage.NOT_LOGGED_IN;
			}
			// Apart from 401 and 403, only statuses 200 to 299 succeed: 204 / 100 gives 2 and
			// succeeds, while 404 / 100 gives 4 and fails.
			if (status / 100 != 2) {
				Log.e(getClass(), request.getURI() + " answered " + status);
				return CommunityMessage.REQUEST_FAILED;
			}
			if (handler != null) {
				// An empty body reaching a JSON handler throws, and that ends as REQUEST_FAILED in
				// the catch below.
				handler.handle(body);
			}
			return success;
		} catch (IOException e) {
			Log.e(getClass(), request.getURI() + ": " + e);
			return CommunityMessage.CONNECTION_ERROR;
		} catch (RuntimeException e) {
			Log.e(getClass(), request.getURI() + ": " + e);
			return CommunityMessage.REQUEST_FAILED;
		}
	}
}
