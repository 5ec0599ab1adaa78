package pr.platerecognization.model;

/**
 * Answer of sideLogin: the session token and the user.
 */
public class LoginResponse {
    private String token;
    private UserResponse user;

    public String getToken() {
        return token;
    }

    public UserResponse getUser() {
        return user;
    }
}
