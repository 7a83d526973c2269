/*
 * Carries a mobile string given at construction; the field is private, so it is readable only
 * through getMobile.
 */
package com.norletia.picqas.event;

/**
 * have register account
 */
public class RegisterUserAlreadyEvent {

    private String mobile;

    public RegisterUserAlreadyEvent(String mbl){
        mobile = mbl;
    }

    public String getMobile() {
        return mobile;
    }
}
