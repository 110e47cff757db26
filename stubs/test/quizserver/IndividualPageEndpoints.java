package quizserver;

/**
 * The stand-in's part for the gem store: its page (what AppPrefs' gems-store setting points at in a
 * test), served as a web server would.
 */
final class IndividualPageEndpoints {
    private IndividualPageEndpoints() {
    }

    static void register(QuizServer server) {
        server.pages.put("/gem_store.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Gem store</title>"
                + "</head><body><h1>Gem store</h1><p><a href=\"market://details?id=app.gem.pack\">Gem pack</a></p>"
                + "</body></html>");
    }
}
