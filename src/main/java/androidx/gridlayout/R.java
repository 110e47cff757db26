package androidx.gridlayout;

public final class R {

    private R() {
    }

    public static final class styleable {
        public static final int b = 0;
        public static final int c = 1;
        public static final int d = 2;
        public static final int e = 3;
        public static final int f = 4;
        public static final int g = 5;
        public static final int h = 6;
        public static final int j = 2;
        public static final int k = 3;
        public static final int l = 4;
        public static final int m = 5;
        public static final int n = 6;
        public static final int o = 7;
        public static final int p = 8;
        public static final int q = 9;
        public static final int r = 10;
        public static final int s = 11;
        public static final int t = 12;
        public static final int u = 13;
        public static final int[] a = {2130968667, 2130968821, 2130968822, 2130969219, 2130969289, 2130969290, 2130969511};
        public static final int[] i = {16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 2130969061, 2130969062, 2130969063, 2130969120, 2130969125, 2130969126, 2130969127};

        private styleable() {
        }
    }

    public static final class layout {
        private layout() {
        }
    }

    public static final class attr {
        private attr() {
        }
    }

    public static final class id {
        private id() {
        }
    }

    public static final class string {
        private string() {
        }
    }

    public static final class dimen {
        public static final int a = 2131165370;

        private dimen() {
        }
    }

    public static final class color {
        private color() {
        }
    }

    public static final class drawable {
        private drawable() {
        }
    }

    public static final class integer {
        private integer() {
        }
    }

    public static final class style {
        private style() {
        }
    }
}
