package androidx.browser;

public final class R {

    public static final class string {
        public static final int a = 2131886370;

        private string() {
        }
    }

    public static final class dimen {
        public static final int a = 2131165319;
        public static final int b = 2131165320;

        private dimen() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class layout {
        public static final int a = 2131558458;

        private layout() {
        }
    }

    public static final class id {
        public static final int a = 2131361994;
        public static final int b = 2131361995;

        private id() {
        }
    }

    public static final class xml {
        private xml() {
        }
    }

    private R() {
    }
}
