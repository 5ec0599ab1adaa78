package pr.platerecognization.model;

/**
 * The logged-in attendant, as login returns it and CacheHelper stores it.
 */
public class UserResponse {
    private String userName;
    private String nickName;
    private String phonenumber;

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhonenumber() {
        return phonenumber;
    }
}
