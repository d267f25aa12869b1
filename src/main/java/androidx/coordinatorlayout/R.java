package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int coordinatorLayoutStyle = 2130903314;
        public static int keylines = 2130903584;
        public static int layout_anchor = 2130903595;
        public static int layout_anchorGravity = 2130903596;
        public static int layout_behavior = 2130903597;
        public static int layout_dodgeInsetEdges = 2130903642;
        public static int layout_insetEdge = 2130903651;
        public static int layout_keyline = 2130903652;
        public static int statusBarBackground = 2130903952;
    }

    public static final class id {
        private id() {
        }

        public static int bottom = 2131230810;
        public static int end = 2131230883;
        public static int left = 2131230936;
        public static int none = 2131231014;
        public static int right = 2131231046;
        public static int start = 2131231112;
        public static int top = 2131231158;
    }

    public static final class style {
        private style() {
        }

        public static int Widget_Support_CoordinatorLayout = 2131821654;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] CoordinatorLayout = {2130903584, 2130903952};
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] CoordinatorLayout_Layout = {16842931, 2130903595, 2130903596, 2130903597, 2130903642, 2130903651, 2130903652};
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
    }
}
