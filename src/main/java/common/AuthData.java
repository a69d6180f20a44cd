package common;

/**
 * The values SAAuthInterface reads from the authenticator for one provider: its type, the user's
 * name, id, phone and e-mail, the token or code, and three secrets.
 */
public class AuthData {
    /**
     * Several values have setters but no getters, so only type, user id, token and code can be
     * read back from here.
     */
    private int type;
    private String name;
    private String userId;
    private String token;
    private String phone;
    private String email;
    private String code;
    private String secretA;
    private String secretB;
    private String secretC;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setName(String name) { this.name = name; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public void setSecretA(String secretA) { this.secretA = secretA; }
    public void setSecretB(String secretB) { this.secretB = secretB; }
    public void setSecretC(String secretC) { this.secretC = secretC; }
}
