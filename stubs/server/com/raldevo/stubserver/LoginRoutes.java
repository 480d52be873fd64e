package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.security.SecureRandom;

/** Email sign-up and login, phone numbers (OTP, verified number), horoscope subscription. REGISTER_URL and UPDATE_GCM_URL: HomeRoutes. */
class LoginRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer s) {
        State st = s.state;
        // Email sign-up: a new user with a password, signed in at once (the same answer as REGISTER_URL).
        s.on(AppConstants.SIGNUP_URL, r -> {
            String email = r.p("email").trim(), password = r.p("password");
            if (r.p("name").trim().isEmpty() || email.isEmpty()) return r.fail(200, "Name and email are required");
            if (password.length() < 8) return r.fail(200, "Password must be at least 8 characters");
            State.User u;
            State.Session session;
            synchronized (st) {
                if (st.userByEmail(email) != null) return r.fail(200, "This email is already registered");
                u = new State.User();
                u.id = st.newId();
                u.email = email;
                u.name = r.p("name").trim();
                u.password = password;
                u.gcmId = r.p("gcmId");
                u.timeZone = r.p("timeZone");
                st.users.put(u.id, u);
                session = st.openSession(u.id);
            }
            return signedIn(u, session);
        });
        // Email login (UserManualLoginActivity): the email and password of a user that sign-up made.
        s.on(AppConstants.LOGIN_URL, r -> {
            State.User u;
            State.Session session;
            synchronized (st) {
                u = st.userByEmail(r.p("email").trim());
                if (u == null || u.password.isEmpty() || !u.password.equals(r.p("password")))
                    return r.fail(200, "Invalid email or password");
                if (!r.p("gcmId").isEmpty()) u.gcmId = r.p("gcmId");
                u.timeZone = r.p("timeZone", u.timeZone);
                session = st.openSession(u.id);
            }
            return signedIn(u, session);
        });
        // Sends an OTP to the number (logged here, as an SMS gateway would deliver it) and answers it to the app,
        // which checks it on the device: under "message" (PhoneNumberVrificationActivity) and "token" (the intake forms).
        s.on(AppConstants.SEND_OTP_URL, r -> {
            String mobile = r.p("mobile").trim();
            if (!mobile.matches("\\d{6,15}")) return r.fail(200, "Enter a valid mobile number");
            String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
            synchronized (st) {
                st.otps.put(mobile, otp);
            }
            System.out.println("[backend stand-in] OTP for " + mobile + ": " + otp);
            JsonObject o = ok();
            o.addProperty("message", otp);
            o.addProperty("token", otp);
            return o;
        });
        // The signed-in user's number for refer & earn: only a number that was sent an OTP, and no one else's.
        s.on(AppConstants.CHECK_MOBILE_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            String mobile = r.p("mobile").trim();
            synchronized (st) {
                if (!st.otps.containsKey(mobile)) return r.fail(200, "Verify this number with the OTP first");
                State.User other = st.userByMobile(mobile);
                if (other != null && other != u) return r.fail(200, "This number is already registered");
                u.mobile = mobile;
            }
            return ok();
        });
        // Verified number after sign-in (VERIFY_MOBILE_URL is the same path); the app has no session header yet.
        s.on(AppConstants.ADD_MOBILE_URL, r -> {
            String mobile = r.p("mobile").trim(), cc = r.p("countryCode").trim();
            synchronized (st) {
                State.User u = st.users.get(r.l("userId"));
                if (u == null) return r.fail(404, "no such user");
                if (mobile.isEmpty()) return r.fail(200, "mobile is required");
                State.User other = st.userByMobile(mobile);
                if (other != null && other != u) return r.fail(200, "This number is registered to another account");
                u.mobile = mobile;
                u.countryCode = cc.isEmpty() || cc.startsWith("+") ? cc : "+" + cc;
            }
            return ok();
        });
        s.on(AppConstants.HOROSCOPE_SUBSCRIPTION_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                u.flags.put("horoscope", Boolean.parseBoolean(r.p("isActive")));
            }
            return ok();
        });
    }

    /** REGISTER_URL with mobile and the OTP sent to it (NewPhoneNumberLogin): the user of that number, new on first use. */
    static JsonObject phoneLogin(State st, BackendServer.Req r) {
        String mobile = r.p("mobile").trim(), cc = r.p("countryCode").trim();
        State.User u;
        State.Session session;
        synchronized (st) {
            String sent = st.otps.get(mobile);
            if (sent == null || !sent.equals(r.p("otp").trim())) return r.fail(200, "Invalid otp");
            st.otps.remove(mobile);
            u = st.userByMobile(mobile);
            if (u == null) {
                u = new State.User();
                u.id = st.newId();
                u.mobile = mobile;
                u.countryCode = cc;
                st.users.put(u.id, u);
            }
            if (!r.p("gcmId").isEmpty()) u.gcmId = r.p("gcmId");
            u.timeZone = r.p("timeZone", u.timeZone);
            session = st.openSession(u.id);
        }
        return signedIn(u, session);
    }

    /** The answer of a sign-in: data {id, name, email, creationTime, authToken, …} and isToTakeVerifiedNo. */
    static JsonObject signedIn(State.User u, State.Session session) {
        JsonObject d = HomeRoutes.data("id", u.id);
        d.addProperty("name", u.name);
        d.addProperty("email", u.email);
        d.addProperty("creationTime", u.creationTime);
        d.addProperty("authToken", session.token);
        d.addProperty("mobile", u.mobile);
        d.addProperty("countryCode", u.countryCode);
        if (!u.pic.isEmpty()) d.addProperty("profile_pic", u.pic);
        JsonObject o = ok(d);
        o.addProperty("isToTakeVerifiedNo", u.mobile.isEmpty());
        return o;
    }
}
