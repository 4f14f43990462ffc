/*
 * Scores a password 0, 1 or 2 from its length and character mix, returning at the first rule that
 * matches; a null password throws at the first length check.
 */
package com.galvonex.account.login.auth;

import java.util.regex.Pattern;

public final class PasswordStrength {

    public static int checkPasswordStrength(String password) {
        if (password.length() < 8)
            return 0;

        if (Pattern.matches("^([0-9]{8,9}|[a-z]{8,9}|[A-Z]{8,9}|[^A-Za-z0-9]{8,9})$", password))
            return 0;

        if (Pattern.matches("^([0-9]{10,12}|[a-z]{10,12}|[A-Z]{10,12}|[^A-Za-z0-9]{10,12})$", password))
            return 1;

        if (Pattern.matches("^([0-9]{13,}|[a-z]{13,}|[A-Z]{13,}|[^A-Za-z0-9]{13,})$", password))
            return 2;

        // Example: "abc12345" has no listed symbol, so it fails here and, being 8 long, scores 1;
        // "abc123!x" passes here and scores 2.
        if (Pattern.matches("^(?=.*[0-9])(?=.*[a-zA-Z])(?=.*[!?,.:;'`*+\\-=/|_$@#%&^~{}\\[\\]()<>])([a-zA-Z0-9!?,.:;'`*+\\-=/|_$@#%&^~{}\\[\\]()<>]{8,})$", password))
            return 2;

        if (password.length() > 9)
            return 2;

        return 1;
    }
}
