package app.fennetia;

/**
 * Which of the family's apps this build is. This build is app.free.quiz.jp, the quiz-JP variant;
 * no other variant holds.
 */
public final class AppVariant {
    private AppVariant() {
    }

    /**
     * Fixed at compile time: only isQuizJp returns true, so code that branches on any other
     * variant never runs in this build.
     */
    public static boolean isQuizJp() {
        return true;
    }

    public static boolean isQuizUs() {
        return false;
    }

    public static boolean isQuizDe() {
        return false;
    }

    public static boolean usesDefaultServerList() {
        return false;
    }

    public static boolean isTw() {
        return false;
    }

    public static boolean isJp() {
        return false;
    }

    public static boolean isDe() {
        return false;
    }

    public static boolean isUk() {
        return false;
    }

    public static boolean isCa() {
        return false;
    }
}
