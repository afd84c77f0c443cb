/*
 * Holds a user's profile, password, referral and promo data, test counts, coins and certificate
 * link, plus two fingerprint flags. The app stores the whole object as JSON in preferences and
 * sends some of its fields in request forms, so renaming a field changes the stored JSON and what
 * is read from the server.
 */
package com.lanmebex.itbullsjava.models;

/**
 * A user of the app as the server sends it (Gson maps the fields by name). The two fingerprint
 * flags are kept on the device only, in the stored fingerprint login account.
 */
public class UserData {
    /**
     * There is only a getter: the id arrives in the server's JSON and is sent as authorId when the
     * user's own questions are fetched.
     */
    private int id;
    private String email;
    private String password;
    private String nickname;
    private String firstName;
    private String lastName;
    private String country;
    private String refererId;
    /**
     * Sent to the sign-up endpoint as a decimal string made by Long.toString.
     */
    private long registerDate;
    private String promoCode;
    private String facebookUserId;
    /**
     * These counters and the fields below, up to isSuspiciosReferals, have getters only, so on the
     * device they change only when a fresh user JSON from the server replaces the stored one, as
     * after a test result is saved.
     */
    private int totalTestsPassed;
    private int totalTestsFailed;
    private int popularity;
    private int coins;
    private int watchVideoAttemptsToday;
    private String pathToCertificate;
    /**
     * Both flags are held as int values, not booleans, and are only read on the device.
     */
    private int isLocalDateManipulation;
    private int isSuspiciosReferals;
    /**
     * When the JSON lacks these flags they keep the Java default of false, because Gson leaves
     * missing fields untouched.
     */
    private boolean fingerprintLoginTurnedOn;
    private boolean fingerprintDialogPopsUp;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRefererId() {
        return refererId;
    }

    public void setRefererId(String refererId) {
        this.refererId = refererId;
    }

    public long getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(long registerDate) {
        this.registerDate = registerDate;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public int getTotalTestsPassed() {
        return totalTestsPassed;
    }

    public int getTotalTestsFailed() {
        return totalTestsFailed;
    }

    public int getPopularity() {
        return popularity;
    }

    public int getCoins() {
        return coins;
    }

    public int getWatchVideoAttemptsToday() {
        return watchVideoAttemptsToday;
    }

    public String getPathToCertificate() {
        return pathToCertificate;
    }

    public int getIsLocalDateManipulation() {
        return isLocalDateManipulation;
    }

    public int getIsSuspiciosReferals() {
        return isSuspiciosReferals;
    }

    public boolean isFingerprintLoginTurnedOn() {
        return fingerprintLoginTurnedOn;
    }

    public void setFingerprintLoginTurnedOn(boolean fingerprintLoginTurnedOn) {
        this.fingerprintLoginTurnedOn = fingerprintLoginTurnedOn;
    }

    public boolean isFingerprintDialogPopsUp() {
        return fingerprintDialogPopsUp;
    }

    public void setFingerprintDialogPopsUp(boolean fingerprintDialogPopsUp) {
        this.fingerprintDialogPopsUp = fingerprintDialogPopsUp;
    }
}
