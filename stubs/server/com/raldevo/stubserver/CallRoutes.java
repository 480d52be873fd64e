/*
 * Registers the call-flow routes on the stub backend and seeds their part of the in-memory State.
 * Each handler reads request params through BackendServer.Req, locks on the shared State while it
 * reads or changes lists and maps, and answers with ok(...) or r.fail(...). Orders of kind "call"
 * and "appointment" share State.orders, and several routes read what others wrote: the saved
 * intakes feed call requests and bookings, and the appointment start times decide which booking
 * slots are taken. saveIntake, review, savePermissions and the other static helpers are also
 * called from routes outside this class.
 */
package com.raldevo.stubserver;

import static com.raldevo.stubserver.BackendServer.ok;
import static com.raldevo.stubserver.HomeRoutes.data;
import static com.raldevo.stubserver.HomeRoutes.me;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raldevo.utils.AppConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Call flow: the call astrologer list, booking slots, appointments, call details and reviews. */
class CallRoutes {

    /** Seed keys "calls" (finished calls, as orders of kind "call") and "reviews". */
    static void seed(State s, JsonObject seed) {
        // Each seeded review's id goes through s.seen, and the returned value is stored back on
        // the review before it joins the list.
        if (seed.has("reviews")) for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("id", s.seen(r.get("id").getAsLong()));
            s.reviews.add(r);
        }
        if (seed.has("calls")) for (JsonElement e : seed.getAsJsonArray("calls")) {
            JsonObject c = e.getAsJsonObject();
            State.Order o = new State.Order();
            o.id = s.seen(c.get("id").getAsLong());
            o.kind = "call";
            o.userId = c.get("userId").getAsLong();
            o.astrologerId = c.get("astrologerId").getAsLong();
            // The name is looked up while seeding, so it comes out "" unless that astrologer is
            // already in s.astrologers at this point.
            o.astrologerName = astrologerName(s, o.astrologerId);
            o.status = "COMPLETED";
            o.data.add("durationInMin", c.get("durationInMin"));
            o.data.add("pricePerMinute", c.get("pricePerMinute"));
            // A seeded call's total is duration times rate: 12 minutes at 20 per minute gives an
            // amount of 240.
            o.amount = c.get("durationInMin").getAsDouble() * c.get("pricePerMinute").getAsDouble();
            o.data.add("userCallIntake", c.get("intake"));
            s.orders.add(o);
        }
        // Keys are astrologer ids written as strings; a key that is not a whole number makes
        // Long.parseLong throw.
        if (seed.has("slotFees")) for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("slotFees").entrySet())
            s.slotFees.put(Long.parseLong(e.getKey()), e.getValue().getAsJsonObject());
        // Appointments: 1 hour from startHour (Asia/Kolkata) on the day startDay days from today.
        if (seed.has("appointments")) for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject();
            State.Order o = new State.Order();
            o.id = s.seen(a.get("id").getAsLong());
            o.kind = "appointment";
            o.userId = a.get("userId").getAsLong();
            o.astrologerId = a.get("astrologerId").getAsLong();
            o.astrologerName = astrologerName(s, o.astrologerId);
            o.status = a.get("status").getAsString();
            o.amount = a.get("amount").getAsDouble();
            // Example: startDay 2 and startHour 15 give 15:00:00.000 Kolkata time two days from
            // today; the zeroed minute, second and millisecond let booked() match this start
            // exactly to a slot that BOOKING_SLOTS_URL builds for the Asia/Kolkata zone.
            java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
            c.add(java.util.Calendar.DAY_OF_YEAR, a.get("startDay").getAsInt());
            c.set(java.util.Calendar.HOUR_OF_DAY, a.get("startHour").getAsInt());
            c.set(java.util.Calendar.MINUTE, 0);
            c.set(java.util.Calendar.SECOND, 0);
            c.set(java.util.Calendar.MILLISECOND, 0);
            long start = c.getTimeInMillis();
            o.data.addProperty("appointment_start_time", start);
            o.data.addProperty("appointment_end_time", start + 3600_000L);
            // The intake fields are copied flat into the order data, which is where
            // APPOINTMENT_DETAILS_URL later reads them from.
            for (Map.Entry<String, JsonElement> f : a.getAsJsonObject("intake").entrySet()) o.data.add(f.getKey(), f.getValue());
            s.orders.add(o);
        }
    }

    static void register(BackendServer s) {
        State st = s.state;
        // The saved intake of the user for a service type (CALLING: the call form, CHAT: the chat form),
        // and whether the user has answered the consultant-access sheet.
        s.on(AppConstants.GET_INTAKE_FORM_DETAILS, r -> {
            // One URL serves two jobs: a POST saves the chat form, and any other method reads a
            // saved form.
            if (r.method.equals("POST")) return saveIntake(st, r, "CHAT"); // CHAT_INTAKE_URL: the chat form submitted
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject intake, perms;
            synchronized (st) {
                // Intakes are stored under "userId:TYPE", so each user keeps one CALLING form and
                // one CHAT form; type defaults to CALLING.
                intake = st.intakes.get(u.id + ":" + r.p("type", "CALLING"));
                perms = st.intakePermissions.get(u.id);
            }
            if (intake == null) { // nothing saved yet: the account's name and number
                intake = new JsonObject();
                intake.addProperty("name", u.name);
                intake.addProperty("mobile", u.mobile);
                // The leading "+" is dropped here, so "+91" is sent as "91".
                if (!u.countryCode.isEmpty()) intake.addProperty("countrycode", u.countryCode.replace("+", ""));
                intake.addProperty("placeOfBirth", "");
                intake.addProperty("partnerplaceofbirth", "");
            }
            // The deep copy keeps the stored intake from being changed through the response
            // object.
            JsonObject o = ok(intake.deepCopy());
            // The flag is left out of the answer until the user has saved permissions at least
            // once.
            if (perms != null) o.addProperty("isAccessPermissionGiven", perms.get("accessPermissionGivenByUser").getAsBoolean());
            return o;
        });
        s.on(AppConstants.CALL_INTAKE_FORM_URL, r -> saveIntake(st, r, "CALLING"));
        // A call request: an order of kind "call" for the astrologer (or, for a suggested call, the first
        // online one), carrying the intake; the wallet must hold five minutes of the astrologer's fee.
        BackendServer.Route call = r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            JsonObject a = null;
            synchronized (st) {
                // With no consultantId, the first astrologer in list order whose status is ONLINE
                // is taken; an id that does not parse reads as -1 and matches no one.
                for (JsonObject x : st.astrologers)
                    if (r.p("consultantId").isEmpty() ? x.get("status").getAsString().equals("ONLINE")
                            : x.get("id").getAsLong() == r.l("consultantId")) {
                        a = x;
                        break;
                    }
                // Business refusals go out with HTTP 200 and status "fail", so the app shows the
                // reason instead of treating the reply as a network error.
                if (a == null) return r.fail(200, "No astrologer is available right now");
                JsonObject intake = null;
                for (JsonObject i : st.intakes.values())
                    if (i.get("id").getAsLong() == (r.p("callIntakeFormId").isEmpty() ? r.l("intakeFormNewId") : r.l("callIntakeFormId"))) intake = i;
                if (intake == null) return r.fail(200, "Please fill the intake form first");
                // Example: at a price of 25 per minute the wallet must hold at least 125.
                if (st.balance(u.id) < 5 * a.get("price").getAsDouble())
                    return r.fail(200, "Minimum balance of 5 minutes is required to start the call");
                State.Order o = new State.Order();
                o.id = st.newId();
                o.kind = "call";
                o.userId = u.id;
                o.astrologerId = a.get("id").getAsLong();
                o.astrologerName = a.get("firstname").getAsString();
                o.status = "REQUESTED";
                // The same route serves both URLs, so the path alone marks an emergency call;
                // elsewhere the callType param is used, defaulting to NORMAL.
                o.data.addProperty("callType", r.path.contains("emergency") ? "EMERGENCY" : r.p("callType", "NORMAL"));
                o.data.addProperty("pricePerMinute", a.get("price").getAsDouble());
                // A new request starts at zero minutes, and no amount is set on the order here.
                o.data.addProperty("durationInMin", 0);
                o.data.add("userCallIntake", intake.deepCopy());
                st.orders.add(o);
                JsonObject ok = ok(data("id", o.id));
                ok.addProperty("reason", "Call requested with " + o.astrologerName);
                return ok;
            }
        };
        s.on(AppConstants.CALL_REQUEST_URL, call);
        s.on(AppConstants.EMERGENCY_CALL_URL, call);
        s.on(AppConstants.FIREBASE_STATUS_URL, r -> {
            JsonObject o = ok();
            // A missing key counts as false.
            o.addProperty("isFirebaseActive", st.app.has("isFirebaseActive") && st.app.get("isFirebaseActive").getAsBoolean());
            return o;
        });
        // Numbers outside India go to the OTP service (Twilio) when it is on, else to Firebase phone sign-in.
        s.on(AppConstants.COUNTRY_CODE_CHECK_URL, r -> {
            JsonObject o = ok();
            o.addProperty("isTwilioActive", st.app.has("isTwilioActive") && st.app.get("isTwilioActive").getAsBoolean());
            return o;
        });
        // Verified = the number is the one on the user's account (set by VERIFY_MOBILE_URL after the OTP).
        s.on(AppConstants.CHECK_MOBILE_VERIFIED_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            // Only the bare mobile number is compared; an empty mobile param is never verified.
            return ok(data("isVerified", !r.p("mobile").isEmpty() && r.p("mobile").equals(u.mobile)));
        });
        // Retrofit: the user's saved kundlis (own or partner), newest first, the last used one selected.
        s.on(AppConstants.BASE_URL + "getkundlilist", r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            // Any value other than "true" (case ignored) asks for the user's own kundlis.
            boolean partner = Boolean.parseBoolean(r.p("partner"));
            JsonArray list = new JsonArray();
            synchronized (st) {
                // Walking the list backwards gives newest first, since kundlis are appended as
                // they are saved.
                for (int i = st.kundlis.size() - 1; i >= 0; i--) {
                    JsonObject k = st.kundlis.get(i);
                    if (k.get("userId").getAsLong() == u.id && k.get("partner").getAsBoolean() == partner) list.add(k.deepCopy());
                }
            }
            JsonObject o = ok(list);
            // The newest kundli is reported as selected; -1 means the user has none.
            o.addProperty("selectedId", list.size() > 0 ? list.get(0).getAsJsonObject().get("id").getAsLong() : -1);
            return o;
        });
        s.on(AppConstants.BASE_URL + "getintakepermissions", r -> {
            // This route reads the user from the "id" param, not "userId".
            State.User u = me(r, "id");
            if (u == null) return r.fail(401, "not signed in");
            synchronized (st) {
                JsonObject p = st.intakePermissions.get(u.id);
                // With nothing saved, the answer is permission not given and all four toggles off.
                return ok(p != null ? p.deepCopy() : permissions(false, false));
            }
        });
        // The consent sheet: "OK" sends the four toggles, "Cancel" keeps the defaults (all allowed).
        s.on(AppConstants.BASE_URL + "getintakepermissonsregisterwithcount", r -> savePermissions(st, r));
        s.on(AppConstants.BASE_URL + "getintakepermissonsregister", r -> saveDefaultPermissions(st, r));
        // Retrofit ApiService.getAstrologerList: the astrologers in the asked status, a page of size, each
        // with its waitlist and whether the user waits in it.
        s.on(AppConstants.BASE_URL + "getastrologerlist", r -> {
            // A missing or bad page reads as -1 and becomes 0, and a missing size becomes 1, so
            // page and size never divide by zero or index below the list.
            int page = Math.max(0, (int) r.l("page")), size = Math.max(1, (int) r.l("size"));
            List<JsonObject> list = new ArrayList<>();
            // Unlike the other routes, a caller who is not signed in still gets the list;
            // isWaitListJoined is then false.
            State.User u = IntakeRoutes.user(st, r, "userId");
            synchronized (st) {
                for (JsonObject a : st.astrologers)
                    if (a.get("status").getAsString().equalsIgnoreCase(r.p("status", "ONLINE"))) {
                        JsonObject x = a.deepCopy();
                        long id = a.get("id").getAsLong();
                        x.addProperty("waitlistSize", StoryRoutes.waiting(st, id));
                        x.addProperty("isWaitListJoined", u != null && SearchRoutes.active(st, u.id).stream()
                                .anyMatch(t -> t.get("consultantId").getAsLong() == id));
                        list.add(x);
                    }
            }
            JsonArray content = new JsonArray();
            // Example: 7 matches with size 3 give pages 0 to 2, and page 2 holds only the 7th; a
            // page past the end gives empty content.
            for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) content.add(list.get(i));
            JsonObject o = new JsonObject();
            // Ceiling division: (7 + 3 - 1) / 3 = 3 pages. This reply has no status field, unlike
            // those built with ok().
            o.addProperty("totalPages", (list.size() + size - 1) / size);
            o.add("content", content);
            return o;
        });
        // Hourly slots of the astrologer's day parts (morning 9-12, afternoon 13-17, evening 18-21) in the
        // user's time zone; a slot is taken when an appointment with that astrologer starts then.
        s.on(AppConstants.BOOKING_SLOTS_URL, r -> {
            long consultantId = r.l("consultant_id");
            JsonObject fees = st.slotFees.get(consultantId);
            if (fees == null) return r.fail(404, "no slots for this astrologer");
            // An empty time_zone means Asia/Kolkata; Java's getTimeZone turns an unknown id into
            // GMT.
            java.util.TimeZone tz = java.util.TimeZone.getTimeZone(r.p("time_zone").isEmpty() ? "Asia/Kolkata" : r.p("time_zone"));
            SimpleDateFormat in = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
            in.setTimeZone(tz);
            java.util.Calendar c = java.util.Calendar.getInstance(tz), end = java.util.Calendar.getInstance(tz);
            // Dates are "dd-MM-yyyy" read as midnight in the chosen zone; a date that does not
            // parse throws, and the server answers 500.
            c.setTime(in.parse(r.p("start_date")));
            end.setTime(in.parse(r.p("end_date")));
            JsonArray days = new JsonArray(), slotFee = new JsonArray();
            String[] names = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
            // The same fee object is repeated once for each weekday name, Sunday first.
            for (String n : names) {
                JsonObject f = fees.deepCopy();
                f.addProperty("day", n);
                slotFee.add(f);
            }
            int[][] parts = {{9, 12}, {13, 17}, {18, 21}};
            String[] partNames = {"morning", "afternoon", "evening"};
            // The loop includes end_date itself.
            for (; !c.after(end); c.add(java.util.Calendar.DAY_OF_YEAR, 1)) {
                JsonObject day = new JsonObject(), dt = new JsonObject();
                // These are Calendar numbers: day_of_week runs from 1 for Sunday, and month from 0
                // for January.
                dt.addProperty("day_of_week", c.get(java.util.Calendar.DAY_OF_WEEK));
                dt.addProperty("month", c.get(java.util.Calendar.MONTH));
                dt.addProperty("day", c.get(java.util.Calendar.DAY_OF_MONTH));
                day.addProperty("datetime", dt.toString());
                for (int p = 0; p < 3; p++) {
                    JsonArray slots = new JsonArray();
                    // The upper bound is left out, so morning gives 9, 10 and 11, afternoon 13 to
                    // 16, and evening 18 to 20: ten hourly slots a day.
                    for (int h = parts[p][0]; h < parts[p][1]; h++) {
                        java.util.Calendar t = (java.util.Calendar) c.clone();
                        t.set(java.util.Calendar.HOUR_OF_DAY, h);
                        long ts = t.getTimeInMillis();
                        JsonObject slot = new JsonObject();
                        slot.addProperty("eventtimets", ts);
                        // A slot is free only when no appointment with this astrologer starts at
                        // exactly this millisecond.
                        slot.addProperty("isAvailable", !booked(st, consultantId, ts));
                        slots.add(slot);
                    }
                    // Each day part, calendarDays, slotFee and calendarViews are sent as JSON text
                    // inside strings, not as nested objects.
                    day.addProperty(partNames[p], slots.toString());
                }
                days.add(day);
            }
            JsonObject calendar = new JsonObject();
            calendar.addProperty("calendarDays", days.toString());
            JsonObject d = new JsonObject();
            // The single consultation fee shown is the morning fee.
            d.addProperty("consultationfee", fees.get("morningFee").getAsDouble());
            d.addProperty("slotFee", slotFee.toString());
            d.addProperty("calendarViews", calendar.toString());
            return ok(d);
        });
        // A picked slot: an appointment of the user with the astrologer at that hour, carrying the user's
        // saved call intake (or the account's name and number); a slot is booked once.
        s.on(AppConstants.BOOK_APPOINTMENT_URL, r -> {
            State.User u = me(r, "userId");
            if (u == null) return r.fail(401, "not signed in");
            long consultantId = r.l("consultant_id"), start = r.l("eventtimets");
            // Only astrologers that have slot fees take bookings.
            if (!st.slotFees.containsKey(consultantId)) return r.fail(404, "no slots for this astrologer");
            State.Order o = new State.Order();
            synchronized (st) {
                // The check and the insert happen under one lock, so two requests for the same
                // slot cannot both book it.
                if (booked(st, consultantId, start)) return r.fail(200, "This slot is already booked");
                JsonObject intake = st.intakes.get(u.id + ":CALLING");
                // The saved CALLING intake is copied field by field, its id included.
                if (intake != null) for (Map.Entry<String, JsonElement> f : intake.entrySet()) o.data.add(f.getKey(), f.getValue());
                else {
                    o.data.addProperty("name", u.name);
                    o.data.addProperty("dob", "");
                    o.data.addProperty("mobile", u.mobile);
                    // Here the country code keeps its "+", unlike the prefill sent by
                    // GET_INTAKE_FORM_DETAILS.
                    if (!u.countryCode.isEmpty()) o.data.addProperty("countrycode", u.countryCode);
                }
                o.id = st.newId();
                o.kind = "appointment";
                o.userId = u.id;
                o.astrologerId = consultantId;
                o.astrologerName = astrologerName(st, consultantId);
                o.status = "BOOKED";
                // A missing amount counts as 0; a value that is not a number throws, and the
                // server answers 500.
                o.amount = Double.parseDouble(r.p("amount", "0"));
                o.data.addProperty("appointment_start_time", start);
                o.data.addProperty("appointment_end_time", start + 3600_000L);
                st.orders.add(o);
            }
            return ok(data("id", o.id));
        });
        s.on(AppConstants.APPOINTMENT_DETAILS_URL, r -> {
            // The id is the last path segment, reached through the server's trailing-"/" fallback;
            // a segment that is not a number throws and gives 500.
            State.Order o = st.order(Long.parseLong(r.path.substring(r.path.lastIndexOf('/') + 1)));
            if (o == null || !o.kind.equals("appointment")) return r.fail(404, "no such appointment");
            JsonObject d;
            synchronized (st) {
                d = o.data.deepCopy();
            }
            d.addProperty("appointment_id", o.id);
            d.addProperty("status", o.status);
            d.addProperty("consultantName", o.astrologerName);
            d.addProperty("amount", o.amount);
            d.addProperty("final_amount", o.amount);
            // Both date fields carry the start time in epoch milliseconds.
            d.addProperty("datetime", d.get("appointment_start_time").getAsLong());
            d.addProperty("appointmentdate", d.get("appointment_start_time").getAsLong());
            d.addProperty("roomToken", "room-" + o.id);
            if (!d.has("rating")) d.addProperty("rating", 0);
            if (!d.has("review")) d.addProperty("review", "");
            return ok(d);
        });
        s.on(AppConstants.RATE_APPOINTMENT_URL, r -> {
            State.Order o = st.order(r.l("appointmentId"));
            // The owner is checked only when a session user is present; a request without one may
            // rate any appointment.
            if (o == null || !o.kind.equals("appointment") || (r.user != null && r.user.id != o.userId))
                return r.fail(404, "no such appointment");
            // A rating that does not parse reads as -1 and is refused by the range check.
            int rating = (int) r.l("rating");
            if (rating < 1 || rating > 5) return r.fail(200, "Rating must be 1 to 5 stars");
            synchronized (st) {
                o.data.addProperty("rating", rating);
                o.data.addProperty("review", r.p("review"));
                o.data.addProperty("ratedOnPlayStore", Boolean.parseBoolean(r.p("ratedOnPlayStore")));
            }
            JsonObject ok = ok();
            ok.addProperty("reason", "Thank you for rating");
            return ok;
        });
        // Exotel's DND whitelist: the number is remembered as whitelisted.
        s.on(AppConstants.DND_WHITELIST_URL, r -> {
            if (r.p("mobile").isEmpty()) return r.fail(200, "mobile is required");
            synchronized (st) {
                st.dndWhitelist.add(r.p("mobile"));
            }
            return ok();
        });
        s.on(AppConstants.CALL_DETAILS_URL, r -> {
            // me is given an empty param name here, as in review.
            State.User u = me(r, "");
            if (u == null) return r.fail(401, "not signed in");
            State.Order o = st.order(r.l("id"));
            if (o == null || o.userId != u.id || !o.kind.equals("call")) return r.fail(404, "no such call");
            JsonObject d;
            synchronized (st) {
                d = o.data.deepCopy();
            }
            // o.time is formatted in the JVM's default time zone.
            d.addProperty("dateTime", new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date(o.time)));
            d.addProperty("totalPriceSpent", o.amount);
            d.addProperty("userEmail", u.email);
            d.addProperty("consultantName", o.astrologerName);
            // The nested intake is sent as JSON text.
            if (d.has("userCallIntake")) d.addProperty("userCallIntake", d.get("userCallIntake").toString());
            return ok(d);
        });
        // Most helpful: longest review first (then highest rating); most recent: newest first.
        s.on(AppConstants.REVIEWS_URL, r -> {
            long consultantId = r.l("consultantId");
            int size = Math.max(1, (int) r.l("pageSize")), page = Math.max(0, (int) r.l("pageNo"));
            List<JsonObject> list = new ArrayList<>();
            synchronized (st) {
                for (JsonObject x : st.reviews)
                    if (x.get("consultantId").getAsLong() == consultantId) list.add(x.deepCopy());
            }
            Comparator<JsonObject> recent = Comparator.comparingLong(x -> -x.get("creationTime").getAsLong());
            // Example: reviews 40 and 12 characters long sort 40 first; at equal length, 5 stars
            // comes before 3, then newer before older. Each review needs review, rating and
            // creationTime, or the sort throws.
            list.sort(Boolean.parseBoolean(r.p("mostHelpful"))
                    ? Comparator.<JsonObject>comparingInt(x -> -x.get("review").getAsString().length())
                            .thenComparingInt(x -> -x.get("rating").getAsInt()).thenComparing(recent)
                    : recent);
            JsonArray content = new JsonArray();
            for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
                JsonObject x = list.get(i);
                // The name is added only to the copies on the requested page.
                x.addProperty("consultantName", astrologerName(st, consultantId));
                content.add(x);
            }
            JsonObject o = new JsonObject();
            o.addProperty("totalPages", (list.size() + size - 1) / size);
            o.add("content", content);
            return o;
        });
    }

    /** An intake (CALLING: the call form, CHAT: the chat form, POSTed to CHAT_INTAKE_URL): saved as the user's intake of
     *  that type (the next form prefills from it); a new birth detail (no birthDetailId) and a named partner become saved kundlis. */
    static JsonObject saveIntake(State st, BackendServer.Req r, String type) {
        State.User u = me(r, "userId");
        if (u == null) return r.fail(401, "not signed in");
        // Blank values count as missing, and the reply is a business failure with HTTP 200.
        if (r.p("name").trim().isEmpty() || r.p("dob").trim().isEmpty() || r.p("placeOfBirth").trim().isEmpty())
            return r.fail(200, "Name, date of birth and place of birth are required");
        JsonObject intake = intakeFields(r);
        synchronized (st) {
            // Every save gets a new id and replaces the user's earlier intake of the same type.
            long id = st.newId();
            intake.addProperty("id", id);
            st.intakes.put(u.id + ":" + type, intake);
            // An empty birthDetailId means the birth details were typed in, not picked from a
            // saved kundli, so they are also saved as a new kundli.
            if (r.p("birthDetailId").isEmpty()) kundli(st, u.id, r.p("name"), r.p("gender"), r.p("dob"), r.p("placeOfBirth"), false, r.p("lat"), r.p("lon"), r.p("tzOffSet"));
            if (!r.p("partnername").trim().isEmpty() && r.p("partnerBirthDetailId").isEmpty())
                kundli(st, u.id, r.p("partnername"), "", r.p("partnerdob") + "," + r.p("partnertimeofbirth"), r.p("partnerplaceofbirth"), true,
                        r.p("partnerLat"), r.p("partnerLon"), "");
            return ok(data("id", id));
        }
    }

    /** The form fields of an intake request (coordinates as numbers). */
    static JsonObject intakeFields(BackendServer.Req r) {
        JsonObject intake = new JsonObject();
        for (String k : new String[]{"name", "lastName", "gender", "dob", "placeOfBirth", "address", "lat", "lon", "tzOffSet",
                "mobile", "countrycode", "partnername", "partnerdob", "partnertimeofbirth", "partnerplaceofbirth", "partnerAddress",
                "partnerLat", "partnerLon", "maritialStatus", "occupation", "problemarea", "isUserBelowEighteen"})
            if (k.matches("(partner)?L(at|on)|lat|lon")) {
                if (!r.p(k).isEmpty()) intake.addProperty(k, Double.parseDouble(r.p(k)));
            } else if (r.params.containsKey(k)) intake.addProperty(k, r.p(k));
        return intake;
    }

    /** ADD_REVIEW_URL (= SUBMIT_REVIEW_URL, answered in QuestionRoutes) for serviceType CALLING: a review of the
     *  user's own call; a second review of the same order replaces the first, and it shows in the astrologer's reviews. */
    static JsonObject review(State st, BackendServer.Req r) {
        State.User u = me(r, "");
        if (u == null) return r.fail(401, "not signed in");
        State.Order o = st.order(r.l("orderId"));
        // Only the signed-in user's own orders of kind "call" can be reviewed.
        if (o == null || o.userId != u.id || !o.kind.equals("call")) return r.fail(404, "no such call");
        int rating = (int) r.l("rating");
        if (rating < 1 || rating > 5) return r.fail(200, "Rating must be 1 to 5 stars");
        synchronized (st) {
            o.data.addProperty("rating", rating);
            // On the order the text is stored under reviewPublic, while the review list uses the
            // key review.
            o.data.addProperty("reviewPublic", r.p("review"));
            JsonObject review = null;
            for (JsonObject x : st.reviews)
                if (x.has("orderId") && x.get("orderId").getAsLong() == o.id) review = x;
            if (review == null) {
                review = new JsonObject();
                review.addProperty("id", st.newId());
                review.addProperty("orderId", o.id);
                review.addProperty("consultantId", o.astrologerId);
                review.addProperty("userId", u.id);
                review.addProperty("userName", u.name);
                // Only a new review gets nameVisible, its id and creationTime; a repeat review
                // keeps these and updates rating, text and updationtime.
                review.addProperty("nameVisible", true);
                review.addProperty("creationTime", System.currentTimeMillis());
                st.reviews.add(review);
            }
            review.addProperty("rating", rating);
            review.addProperty("review", r.p("review"));
            review.addProperty("updationtime", System.currentTimeMillis());
        }
        JsonObject ok = ok();
        ok.addProperty("reason", "Review saved");
        return ok;
    }

    /** The consent sheet's "OK": the four toggles (also ApiEndPointInterface.saveIntakePermissions). */
    static JsonObject savePermissions(State st, BackendServer.Req r) {
        State.User u = me(r, "userId");
        if (u == null) return r.fail(401, "not signed in");
        JsonObject p = permissions(true, true);
        // Starting from all-true means a toggle left out of the request counts as allowed; any
        // sent value other than "true" (case ignored), "1" included, counts as not allowed.
        for (String k : new String[]{"chatVisibilityAllowedToConsultant", "isSnipAllowedToConsultant",
                "imageDownloadAllowedToConsultant", "callRecordingAccessToConsultant"})
            p.addProperty(k, Boolean.parseBoolean(r.p(k, "true")));
        synchronized (st) {
            st.intakePermissions.put(u.id, p);
        }
        return ok();
    }

    /** The consent sheet's "Cancel": the defaults, all allowed (also saveDefaultIntakePermissions). */
    static JsonObject saveDefaultPermissions(State st, BackendServer.Req r) {
        State.User u = me(r, "userId");
        if (u == null) return r.fail(401, "not signed in");
        synchronized (st) {
            // The sheet counts as answered either way; defaultAllowed decides all four toggles at
            // once and defaults to true.
            st.intakePermissions.put(u.id, permissions(true, Boolean.parseBoolean(r.p("defaultAllowed", "true"))));
        }
        return ok();
    }

    /**
     * given fills accessPermissionGivenByUser, and allowed fills all four consultant toggles
     * alike.
     */
    static JsonObject permissions(boolean given, boolean allowed) {
        JsonObject p = new JsonObject();
        p.addProperty("accessPermissionGivenByUser", given);
        for (String k : new String[]{"chatVisibilityAllowedToConsultant", "isSnipAllowedToConsultant",
                "imageDownloadAllowedToConsultant", "callRecordingAccessToConsultant"})
            p.addProperty(k, allowed);
        return p;
    }

    /** A saved kundli from intake values; dob is "dd-MMMM-yyyy,h:mm a" (own) or "dd MMMM yyyy,h:mm a" (partner);
     *  the coordinates and zone offset (hours) that the intake sent, if any. */
    static void kundli(State st, long userId, String name, String gender, String dob, String place, boolean partner,
                       String lat, String lon, String tzone) {
        JsonObject k = new JsonObject();
        // The id is taken before the date is parsed, so a kundli that fails to parse still uses up
        // an id.
        k.addProperty("id", st.newId());
        k.addProperty("userId", userId);
        k.addProperty("name", name);
        k.addProperty("gender", gender);
        k.addProperty("place", place);
        k.addProperty("partner", partner);
        k.addProperty("creationTime", System.currentTimeMillis());
        k.addProperty("updationTime", System.currentTimeMillis());
        for (String[] f : new String[][]{{"lat", lat}, {"lon", lon}, {"tzone", tzone}})
            if (!f[1].trim().isEmpty()) k.addProperty(f[0], IntakeRoutes.num(f[1]));
        try {
            java.util.Calendar c = java.util.Calendar.getInstance();
            // The date is read in the JVM's default zone. Example: a time of "7:45 PM" gives hour
            // 19 and min 45, and month is stored as 1 to 12.
            c.setTime(new SimpleDateFormat(partner ? "dd MMMM yyyy,h:mm a" : "dd-MMMM-yyyy,h:mm a", Locale.ENGLISH).parse(dob));
            k.addProperty("day", c.get(java.util.Calendar.DAY_OF_MONTH));
            k.addProperty("month", c.get(java.util.Calendar.MONTH) + 1);
            k.addProperty("year", c.get(java.util.Calendar.YEAR));
            k.addProperty("hour", c.get(java.util.Calendar.HOUR_OF_DAY));
            k.addProperty("min", c.get(java.util.Calendar.MINUTE));
        } catch (java.text.ParseException e) {
            // A dob that does not fit the pattern saves no kundli, and the intake save still
            // succeeds.
            return;
        }
        st.kundlis.add(k);
    }

    static boolean booked(State st, long consultantId, long start) {
        synchronized (st) {
            // Every appointment counts, whatever its status, and only an exact match on the start
            // millisecond makes the slot taken.
            for (State.Order o : st.orders)
                if (o.kind.equals("appointment") && o.astrologerId == consultantId
                        && o.data.get("appointment_start_time").getAsLong() == start) return true;
        }
        return false;
    }

    static String astrologerName(State st, long id) {
        synchronized (st) {
            // Gives the first name of the first astrologer with this id, or "" when there is none.
            for (JsonObject a : st.astrologers) if (a.get("id").getAsLong() == id) return a.get("firstname").getAsString();
        }
        return "";
    }
}
