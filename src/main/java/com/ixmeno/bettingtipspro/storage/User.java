/*
 * Plain holder of username, credits and token; credits is kept as text.
 */
package com.ixmeno.bettingtipspro.storage;

public class User {
    public String username;
    public String credits;
    public String token;
}
