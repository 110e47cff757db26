package quizserver;

/**
 * The stand-in's part for the gem store: its page (what the login's gems_store_equipments points
 * at), served as a web server would; and the quiz's cash-out rules.
 */
final class IndividualPageEndpoints {
    private IndividualPageEndpoints() {
    }

    static void register(QuizServer server) {
        server.pages.put("/gem_store.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Gem store</title>"
                + "</head><body><h1>Gem store</h1><p><a href=\"market://details?id=app.gem.pack\">Gem pack</a></p>"
                + "</body></html>");
    }

    /** Cash out is open from $10, in steps of $5 (the quiz bean's cash_out). */
    static com.google.gson.JsonObject cashOutRules() {
        com.google.gson.JsonObject rules = new com.google.gson.JsonObject();
        rules.addProperty("enable", true);
        rules.addProperty("minimum", 10);
        rules.addProperty("interval", 5);
        return rules;
    }
}
