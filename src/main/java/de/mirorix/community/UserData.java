package de.mirorix.community;

/**
 * The logged-in community user: the session token from the login and the user record with the
 * counts of own tours, comments and conditions (Gson-mapped from the user JSON).
 */
public class UserData {

	private static String sToken;
	private static UserData sUser;

	private String name;
	private int tours;
	private int comments;
	private int conditions;

	public static boolean userLoggedIn() {
		return sToken != null;
	}

	public static boolean userDataLoaded() {
		return sUser != null;
	}

	public static UserData getUser() {
		return sUser;
	}

	static String getToken() {
		return sToken;
	}

	/** A new token drops the user record of a previous login. */
	static void setToken(String token) {
		sToken = token;
		sUser = null;
	}

	static void setUser(UserData user) {
		sUser = user;
	}

	public String getName() {
		return name;
	}

	public void increaseCommentsCount() {
		comments++;
	}

	public void decreaseConditionCount() {
		conditions--;
	}

	public void decreaseToursCount() {
		tours--;
	}
}
