package eu.ixnoria.mnkit;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_action_accept=0x7f020000;
    }
}
