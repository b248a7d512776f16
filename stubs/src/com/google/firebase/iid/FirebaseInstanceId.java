// Stand-in for Firebase's instance id, which no registry here serves: the token is whatever the push deliverer set.
package com.google.firebase.iid;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	public static String token = null;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}
}
