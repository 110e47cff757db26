package quizserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's part for the individual page, cash out and the gem store: the user's profile
 * (nickname, age, gender), the themes, cash-out requests and their history, the user-info check,
 * and the gem store's page (what AppPrefs' gems-store setting points at in a test).
 */
final class IndividualPageEndpoints {
    /** Nicknames the server refuses (answered as errors.bad_nickname). */
    static final String BAD_NICKNAME = "badword";

    /** One cash-out request: status 0 pending, 1 completed. */
    static final class CashOut {
        int id, num, status;
        String time, fullName, streetAddress, phone, zip, mail, reply = "";
    }

    private final QuizServer server;
    private final Map<Integer, Integer> ages = new HashMap<>();
    private final Map<Integer, Integer> genders = new HashMap<>();
    private final Map<Integer, List<CashOut>> cashOuts = new HashMap<>();
    private int nextCashOutId = 1;

    private IndividualPageEndpoints(QuizServer server) {
        this.server = server;
    }

    static void register(QuizServer server) {
        IndividualPageEndpoints endpoints = new IndividualPageEndpoints(server);
        server.handle("user/get_basic_information_v2", endpoints::getBasicInformation);
        server.handle("user/set_basic_information", endpoints::setBasicInformation);
        server.handle("user/get_available_themes", call -> {
            JsonObject body = new JsonObject();
            JsonArray themes = new JsonArray();
            themes.add("0");
            themes.add("1");
            body.add("themes", themes);
            return body;
        });
        server.handle("quiz/cash_out", endpoints::cashOut);
        server.handle("quiz/get_cash_out_history", endpoints::cashOutHistory);
        server.handle("quiz/update_cash_out_shipping_address", endpoints::updateShippingAddress);
        server.handle("user/check_user_info", call -> reply("Please confirm your age."));
        server.handle("user/update_user_info", call -> reply("Thank you."));
        server.pages.put("/gem_store.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Gem store</title>"
                + "</head><body><h1>Gem store</h1><p><a href=\"market://details?id=app.gem.pack\">Gem pack</a></p>"
                + "</body></html>");
    }

    private static JsonObject reply(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("reply_string", text);
        return body;
    }

    private JsonObject getBasicInformation(QuizServer.Call call) {
        JsonObject body = new JsonObject();
        body.addProperty("nickname", call.user.nickname);
        body.addProperty("age", ages.getOrDefault(call.user.uid, -1));
        body.addProperty("gender", genders.getOrDefault(call.user.uid, 0));
        return body;
    }

    private JsonObject setBasicInformation(QuizServer.Call call) {
        String nickname = call.form.getOrDefault("nickname", "");
        JsonObject errors = new JsonObject();
        if (nickname.isEmpty() || nickname.contains(BAD_NICKNAME)) {
            errors.addProperty("bad_nickname", nickname);
        } else {
            for (QuizServer.User other : server.users().values()) {
                if (other != call.user && nickname.equals(other.nickname)) {
                    errors.addProperty("duplicated_nickname", true);
                }
            }
        }
        JsonObject body = new JsonObject();
        if (errors.size() > 0) {
            body.addProperty("status", "FAILED");
            body.add("errors", errors);
            return body;
        }
        call.user.nickname = nickname;
        ages.put(call.user.uid, Integer.parseInt(call.form.getOrDefault("age", "-1")));
        genders.put(call.user.uid, Integer.parseInt(call.form.getOrDefault("gender", "0")));
        body.addProperty("nickname", nickname);
        body.addProperty("avatar_picture", "");
        body.addProperty("avatar", "");
        return body;
    }

    private JsonObject cashOut(QuizServer.Call call) {
        int num = Integer.parseInt(call.form.get("cash_out_num"));
        JsonObject body = new JsonObject();
        if (num > call.user.dollar) {
            body.addProperty("status", "FAILED");
            return body;
        }
        call.user.dollar -= num;
        CashOut cashOut = new CashOut();
        cashOut.id = nextCashOutId++;
        cashOut.num = num;
        cashOut.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        fillAddress(cashOut, call.form);
        cashOuts.computeIfAbsent(call.user.uid, uid -> new ArrayList<>()).add(cashOut);
        JsonObject items = new JsonObject();
        items.addProperty("coin", call.user.coin);
        items.addProperty("entry", call.user.gem);
        items.addProperty("dollar", call.user.dollar);
        body.add("quiz_items", items);
        return body;
    }

    private JsonObject cashOutHistory(QuizServer.Call call) {
        JsonArray history = new JsonArray();
        for (CashOut cashOut : cashOuts.getOrDefault(call.user.uid, new ArrayList<>())) {
            JsonObject item = new JsonObject();
            item.addProperty("id", cashOut.id);
            item.addProperty("cash_out_time", cashOut.time);
            item.addProperty("cash_out_num", cashOut.num);
            item.addProperty("status", cashOut.status);
            item.addProperty("full_name", cashOut.fullName);
            item.addProperty("street_address", cashOut.streetAddress);
            item.addProperty("phone", cashOut.phone);
            item.addProperty("zip", cashOut.zip);
            item.addProperty("mail", cashOut.mail);
            item.addProperty("reply", cashOut.reply);
            history.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("cash_out_history", history);
        return body;
    }

    private JsonObject updateShippingAddress(QuizServer.Call call) {
        int id = Integer.parseInt(call.form.get("cash_out_history_id"));
        JsonObject body = new JsonObject();
        for (CashOut cashOut : cashOuts.getOrDefault(call.user.uid, new ArrayList<>())) {
            if (cashOut.id == id && cashOut.status == 0) {
                fillAddress(cashOut, call.form);
                return body;
            }
        }
        body.addProperty("status", "FAILED");
        return body;
    }

    private static void fillAddress(CashOut cashOut, Map<String, String> form) {
        cashOut.fullName = form.getOrDefault("full_name", "");
        cashOut.streetAddress = form.getOrDefault("street_address", "");
        cashOut.phone = form.getOrDefault("phone", "");
        cashOut.zip = form.getOrDefault("zip", "");
        cashOut.mail = form.getOrDefault("mail", "");
    }
}
