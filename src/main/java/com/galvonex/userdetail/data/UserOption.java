package com.galvonex.userdetail.data;

/**
 * One choice of a profile field with a fixed list of values (for example a nation or an
 * education level); checked marks the choices the user picked.
 */
public class UserOption {
    public String value;
    public boolean checked;
}
