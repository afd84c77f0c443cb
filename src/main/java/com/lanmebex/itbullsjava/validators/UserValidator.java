package com.lanmebex.itbullsjava.validators;

import com.lanmebex.itbullsjava.models.UserData;

import java.util.List;

/**
 * Checks a user before sign-up.
 */
public interface UserValidator {
    /**
     * Returns a message for each invalid field, in the order of the form; empty when all are valid.
     */
    List<String> validate(UserData user);
}
