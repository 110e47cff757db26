package androidx.coordinatorlayout;

public final class R {

    public static final class id {
        private id() {
        }
    }

    public static final class string {
        private string() {
        }
    }

    public static final class dimen {
        private dimen() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class styleable {
        public static final int b = 0;
        public static final int c = 1;
        public static final int e = 0;
        public static final int f = 1;
        public static final int g = 2;
        public static final int h = 3;
        public static final int i = 4;
        public static final int j = 5;
        public static final int k = 6;
        public static final int[] a = {2130969049, 2130969356};
        public static final int[] d = {16842931, 2130969056, 2130969057, 2130969058, 2130969110, 2130969121, 2130969122};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int a = 2130968861;

        private attr() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class layout {
        private layout() {
        }
    }

    public static final class style {
        public static final int a = 2131952224;

        private style() {
        }
    }

    private R() {
    }
}
