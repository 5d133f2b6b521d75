package cl.galvitec.parkingapp.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

/**
 * Sugar ORM record for the logged-in operator, saved at login from the login answer. The row id
 * is SugarRecord's own (it is what UserPreferenceUtility stores as USER_ID); the server operator
 * id lives in userId.
 */
public class User extends SugarRecord {

    private int userId;
    private String username;
    /**
     * Only carried from the login form to the request; never written to the table.
     */
    @Ignore
    private String password;
    private String firstName;
    private String lastName;
    private String name;
    private String location;
    private String loginDate;
    private String loginTime;
    private int loginSessionId;
    private String logoutDate;
    private String logoutTime;
    private int logoutSessionId;
    private String singleAccessToken;
    private String companyCountry;
    private boolean forcePrint;
    /**
     * Barrier settings travel with the user to the preferences (UserPreferenceUtility.login) but
     * are kept out of the table: Sugar cannot store a nested object.
     */
    @Ignore
    private Barrier barrier;

    /**
     * Required by Sugar ORM to create instances when loading rows.
     */
    public User() {}

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public int getLoginSessionId() {
        return loginSessionId;
    }

    public void setLoginSessionId(int loginSessionId) {
        this.loginSessionId = loginSessionId;
    }

    public String getLogoutDate() {
        return logoutDate;
    }

    public void setLogoutDate(String logoutDate) {
        this.logoutDate = logoutDate;
    }

    public String getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }

    public void setLogoutSessionId(int logoutSessionId) {
        this.logoutSessionId = logoutSessionId;
    }

    public String getSingleAccessToken() {
        return singleAccessToken;
    }

    public void setSingleAccessToken(String singleAccessToken) {
        this.singleAccessToken = singleAccessToken;
    }

    public String getCompanyCountry() {
        return companyCountry;
    }

    public void setCompanyCountry(String companyCountry) {
        this.companyCountry = companyCountry;
    }

    public boolean isForcePrint() {
        return forcePrint;
    }

    public void setForcePrint(boolean forcePrint) {
        this.forcePrint = forcePrint;
    }

    public Barrier getBarrier() {
        return barrier;
    }

    public void setBarrier(Barrier barrier) {
        this.barrier = barrier;
    }
}
