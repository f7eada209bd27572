package com.zenvolix.lib.client.proxy;

/**
 * The translucent variants of ProxyActivity, for clone activities with a translucent theme
 * (FManifest.getProxyTransparentActivity).
 */
public class ProxyTransparentActivity extends ProxyActivity {

    /**
     * These inherit ProxyActivity's onCreate and finish at once, and they add no code.
     * Translucency and launch mode come only from how each is declared. The P0 group has four each
     * of standard, single-top and single-task, plus one single-instance.
     */
    public static class StandardP0_0 extends ProxyTransparentActivity {
    }

    public static class StandardP0_1 extends ProxyTransparentActivity {
    }

    public static class StandardP0_2 extends ProxyTransparentActivity {
    }

    public static class StandardP0_3 extends ProxyTransparentActivity {
    }

    public static class SingleTopP0_0 extends ProxyTransparentActivity {
    }

    public static class SingleTopP0_1 extends ProxyTransparentActivity {
    }

    public static class SingleTopP0_2 extends ProxyTransparentActivity {
    }

    public static class SingleTopP0_3 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP0_0 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP0_1 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP0_2 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP0_3 extends ProxyTransparentActivity {
    }

    public static class SingleInstanceP0 extends ProxyTransparentActivity {
    }

    /**
     * The P1 group has the same layout as P0 and mirrors ProxyActivity's P1 classes name for name.
     */
    public static class StandardP1_0 extends ProxyTransparentActivity {
    }

    public static class StandardP1_1 extends ProxyTransparentActivity {
    }

    public static class StandardP1_2 extends ProxyTransparentActivity {
    }

    public static class StandardP1_3 extends ProxyTransparentActivity {
    }

    public static class SingleTopP1_0 extends ProxyTransparentActivity {
    }

    public static class SingleTopP1_1 extends ProxyTransparentActivity {
    }

    public static class SingleTopP1_2 extends ProxyTransparentActivity {
    }

    public static class SingleTopP1_3 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP1_0 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP1_1 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP1_2 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP1_3 extends ProxyTransparentActivity {
    }

    public static class SingleInstanceP1 extends ProxyTransparentActivity {
    }

    /**
     * The P2 group has the same layout as P0. A new class needs a matching declaration before it
     * can be used.
     */
    public static class StandardP2_0 extends ProxyTransparentActivity {
    }

    public static class StandardP2_1 extends ProxyTransparentActivity {
    }

    public static class StandardP2_2 extends ProxyTransparentActivity {
    }

    public static class StandardP2_3 extends ProxyTransparentActivity {
    }

    public static class SingleTopP2_0 extends ProxyTransparentActivity {
    }

    public static class SingleTopP2_1 extends ProxyTransparentActivity {
    }

    public static class SingleTopP2_2 extends ProxyTransparentActivity {
    }

    public static class SingleTopP2_3 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP2_0 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP2_1 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP2_2 extends ProxyTransparentActivity {
    }

    public static class SingleTaskP2_3 extends ProxyTransparentActivity {
    }

    public static class SingleInstanceP2 extends ProxyTransparentActivity {
    }
}
