/*
 * Checks sign-up data field by field and collects one localized message for each failing field,
 * taking the texts from string resources through the context given at construction. Names only
 * need to be non-empty, the nickname and the password share the length rule in isValidLength, and
 * the email must match the platform's email pattern as a whole. Messages always come in the order
 * first name, last name, nickname, email, password.
 */
package com.lanmebex.itbullsjava.validators.impl;

import android.content.Context;
import android.util.Patterns;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.MyAccountActivity;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.validators.UserValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Requires a first and last name, a nickname and a password of 1 to
 * {@link MyAccountActivity#MAX_LENGTH_PASS_AND_NICKNAME} characters, and a valid email.
 */
public class DefaultUserValidator implements UserValidator {
    /**
     * Used only to resolve message strings, so the validator needs a context that can still read
     * resources.
     */
    private Context context;

    public DefaultUserValidator(Context context) {
        this.context = context;
    }

    @Override
    public List<String> validate(UserData user) {
        List<String> errors = new ArrayList<>();
        // Every getter is dereferenced without a check, so each field of the user must be a
        // non-null string or this throws NullPointerException.
        if (user.getFirstName().isEmpty()) {
            errors.add(context.getString(R.string.validation_first_name_message));
        }
        if (user.getLastName().isEmpty()) {
            errors.add(context.getString(R.string.validation_last_name_message));
        }
        if (!isValidLength(user.getNickname())) {
            errors.add(context.getString(R.string.validation_nickname_message));
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(user.getEmail()).matches()) {
            errors.add(context.getString(R.string.validation_email_message));
        }
        if (!isValidLength(user.getPassword())) {
            errors.add(context.getString(R.string.validation_password_message));
        }
        return errors;
    }

    /**
     * Accepts a length from 1 up to and including the limit: an empty value fails, a value exactly
     * at the limit passes, and one more character fails.
     */
    private boolean isValidLength(String value) {
        return !value.isEmpty() && value.length() <= MyAccountActivity.MAX_LENGTH_PASS_AND_NICKNAME;
    }
}
