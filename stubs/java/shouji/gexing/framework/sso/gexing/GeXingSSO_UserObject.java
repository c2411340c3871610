// Stand-in for the maker's sign-in framework: the signed-in account (decimal uid and verify token).
package shouji.gexing.framework.sso.gexing;

public class GeXingSSO_UserObject {
	private String userID;
	private String userVerify;

	public GeXingSSO_UserObject(String userID, String userVerify) {
		this.userID = userID;
		this.userVerify = userVerify;
	}

	public String getUserID() {
		return userID;
	}

	public String getUserVerify() {
		return userVerify;
	}
}
