/* The replacement server's state, in memory (see MimoServer). */
package com.velmelio.mimo.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** A registered account. */
    public static class User {
        public int id;
        public String email = "";
        public String phone = "";
        public String password = "";
        public String nickName = "";
        public String gender = "3";
        public String birthDay = "";
        public String headImgUrl = "";
        public String level = "普通会员";
        /** Money the user holds on the server; starts at 0, only a test's own call may give some. */
        public double balance;
        public double giftBalance;
        public int points;
    }

    public final List<User> users = new ArrayList<>();
    /** oauth_token → user. */
    public final Map<String, User> tokens = new HashMap<>();
    private int nextId = 1;

    public synchronized int nextId() {
        return nextId++;
    }

    /** Gives the user a new oauth_token (a login). */
    public synchronized String signIn(User u) {
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, u);
        return token;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User addUser(String email, String password) {
        User u = new User();
        u.id = nextId();
        u.email = email;
        u.password = password;
        users.add(u);
        return u;
    }

    /** The user that a request's oauth_token and user_id name, or null. */
    public synchronized User user(MimoServer.Request r) {
        User u = tokens.get(r.param("oauth_token"));
        return u != null && String.valueOf(u.id).equals(r.param("user_id")) ? u : null;
    }
}
