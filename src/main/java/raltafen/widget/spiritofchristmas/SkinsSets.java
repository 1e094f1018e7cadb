/*
 * Holds static resource-id tables that are all read through one skin index. The same index picks a
 * row of mSkinsResId, a row of mDigits and an entry of mSkinsLabel, so all three must keep five
 * rows in the same order. A skin index stored in preferences, such as 2 for Christmas, leads
 * straight to that row's frames, countdown images, layouts and digit images.
 */
package raltafen.widget.spiritofchristmas;

/**
 * Resources of each skin, one row per skin in the order of mSkinsLabel.
 */
public final class SkinsSets
{
    /**
     * Columns 0-3 the wreath frame by hour of day, 4 the "days to Christmas" image, 5 the "days
     * to New Year" image, 6 the animated widget layout, 7 the static one.
     */
    public static final int[][] mSkinsResId = new int[][]{
            {R.drawable.wreath1, R.drawable.wreath2, R.drawable.wreath3, R.drawable.wreath4,
                    R.drawable.daysto_christmas, R.drawable.daysto_newyear,
                    R.layout.app_widget_anim, R.layout.app_widget_static},
            {R.drawable.sock1, R.drawable.sock2, R.drawable.sock3, R.drawable.sock4,
                    R.drawable.christmas_sock, R.drawable.newyear_sock,
                    R.layout.app_widget_anim, R.layout.app_widget_static},
            {R.drawable.tree1, R.drawable.tree2, R.drawable.tree3, R.drawable.tree4,
                    R.drawable.tree_ch, R.drawable.tree_ny,
                    R.layout.app_widget_anim, R.layout.app_widget_static},
            {R.drawable.grinch1, R.drawable.grinch2, R.drawable.grinch3, R.drawable.grinch4,
                    R.drawable.grinch_days_ch, R.drawable.grinch_days_ny,
                    R.layout.app_widget_anim, R.layout.app_widget_static},
            {R.drawable.snowm1, R.drawable.snowm2, R.drawable.snowm3, R.drawable.snowm4,
                    R.drawable.christmas_snowman, R.drawable.newyear_snowman,
                    R.layout.app_widget_anim, R.layout.app_widget_static}
    };

    /**
     * Column d holds the image of digit d.
     */
    public static final int[][] mDigits = new int[][]{
            {R.drawable.w0, R.drawable.w1, R.drawable.w2, R.drawable.w3, R.drawable.w4,
                    R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8, R.drawable.w9},
            {R.drawable.s0, R.drawable.s1, R.drawable.s2, R.drawable.s3, R.drawable.s4,
                    R.drawable.s5, R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9},
            {R.drawable.t0, R.drawable.t1, R.drawable.t2, R.drawable.t3, R.drawable.t4,
                    R.drawable.t5, R.drawable.t6, R.drawable.t7, R.drawable.t8, R.drawable.t9},
            {R.drawable.g0, R.drawable.g1, R.drawable.g2, R.drawable.g3, R.drawable.g4,
                    R.drawable.g5, R.drawable.g6, R.drawable.g7, R.drawable.g8, R.drawable.g9},
            {R.drawable.sm0, R.drawable.sm1, R.drawable.sm2, R.drawable.sm3, R.drawable.sm4,
                    R.drawable.sm5, R.drawable.sm6, R.drawable.sm7, R.drawable.sm8, R.drawable.sm9}
    };

    /**
     * Its length, five, is the number of skins, and the skin list shows one row per entry, as the
     * skin list test checks against this length. Index 2, for example, is the tree: its
     * mSkinsResId row holds tree_ch and tree_ny, and its mDigits row holds the t0 to t9 images.
     */
    public static final int[] mSkinsLabel = new int[]{
            R.string.Wreath, R.string.Stock, R.string.Tree, R.string.grinch, R.string.snowman
    };
}
