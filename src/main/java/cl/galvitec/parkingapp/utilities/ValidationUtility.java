package cl.galvitec.parkingapp.utilities;

public class ValidationUtility {

    /**
     * A password is accepted when it has at least one character that is not a space; the
     * server decides whether it is right.
     */
    public static boolean isPasswordValid(String password) {
        return password != null && !password.trim().isEmpty();
    }
}
