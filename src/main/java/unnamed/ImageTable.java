/*
 * Static lookup data with no methods: two pairs of tables, imageNames with layoutTable and
 * npcNames with s_npcRects. Each name list has as many entries as its table has top-level entries,
 * 13 and 9. Every innermost array holds four shorts, and each top-level entry groups the rows for
 * one position. ShopMenu pairs spriteNames[i] with spriteRects[i], a table of the same three-level
 * shape, when it calls SpriteSheet.load. Nothing here reads or checks the tables, so whoever edits
 * them must keep the counts in step.
 */
package unnamed;

/**
 * Holds only static fields and declares no constructor, so the compiler supplies a public
 * no-argument one; all data is reached through the class name.
 */
public final class ImageTable {

    /**
     * Thirteen names, the same count as the top-level entries of layoutTable; if both are read
     * with one shared index, as ShopMenu does with its own pair, adding or removing a name needs
     * the matching entry there. The field is neither final nor private, so any class may replace
     * the array or its elements at run time.
     */
    public static String[] imageNames = {
        "bg", "gbg1", "gui1", "gui2", "ca1", "ca2", "dice", "vs", "sel", "gui3", 
        "tp", "jo", "type"
    };
    /**
     * final fixes only the outer reference; the nested short arrays stay writable. The entries
     * hold 1, 29, 20, 15, 63, 44, 9, 25, 4, 9, 3, 1 and 36 rows in order. In entry 4 the first 44
     * rows all start 14, 20, and the third value steps by 14 from 0 to 112 before the fourth rises
     * by 20, so row 9 is {14, 20, 0, 20}. All 44 rows of entry 5 follow the same rule with 11 and
     * 19. In entry 12, rows 1 to 33 start 96, 24, with the fourth value falling by 24 from 240 to
     * 0 in three runs whose third value is 192, 96 and 0.
     */
    public static final short[][][] layoutTable = {
        {
            {
                240, 240, 0, 0
            }
        }, {
            {
                24, 24, 0, 168
            }, new short[]{
                24, 24, 24, 168
            }, new short[]{
                24, 24, 48, 168
            }, new short[]{
                24, 24, 72, 168
            }, new short[]{
                24, 24, 96, 168
            }, new short[]{
                30, 24, 120, 168
            }, new short[]{
                24, 24, 0, 144
            }, new short[]{
                24, 24, 24, 144
            }, new short[]{
                24, 24, 48, 144
            }, new short[]{
                24, 24, 72, 144
            }, 
            new short[]{
                24, 24, 96, 144
            }, new short[]{
                30, 24, 120, 144
            }, new short[]{
                78, 42, 150, 144
            }, new short[]{
                24, 42, 168, 144
            }, new short[]{
                48, 24, 174, 186
            }, new short[]{
                48, 24, 174, 210
            }, new short[]{
                78, 48, 0, 234
            }, new short[]{
                60, 72, 0, 0
            }, new short[]{
                60, 72, 60, 0
            }, new short[]{
                60, 72, 120, 0
            }, 
            new short[]{
                48, 72, 180, 0
            }, new short[]{
                48, 72, 0, 72
            }, new short[]{
                48, 72, 48, 72
            }, new short[]{
                48, 72, 96, 72
            }, new short[]{
                48, 72, 144, 72
            }, new short[]{
                84, 42, 0, 192
            }, new short[]{
                84, 42, 84, 192
            }, new short[]{
                48, 48, 78, 234
            }, new short[]{
                48, 48, 126, 234
            }
        }, {
            {
                12, 12, 0, 0
            }, new short[]{
                12, 12, 12, 0
            }, new short[]{
                12, 12, 24, 0
            }, new short[]{
                12, 12, 36, 0
            }, new short[]{
                12, 12, 48, 0
            }, new short[]{
                12, 12, 60, 0
            }, new short[]{
                12, 12, 72, 0
            }, new short[]{
                12, 12, 84, 0
            }, new short[]{
                12, 12, 96, 0
            }, new short[]{
                12, 12, 108, 0
            }, 
            new short[]{
                24, 24, 0, 12
            }, new short[]{
                24, 24, 24, 12
            }, new short[]{
                24, 24, 48, 12
            }, new short[]{
                24, 24, 72, 12
            }, new short[]{
                24, 24, 96, 12
            }, new short[]{
                24, 24, 120, 12
            }, new short[]{
                24, 24, 66, 36
            }, new short[]{
                30, 24, 90, 36
            }, new short[]{
                36, 6, 0, 60
            }, new short[]{
                60, 24, 0, 36
            }
        }, {
            {
                24, 24, 0, 0
            }, new short[]{
                24, 24, 24, 0
            }, new short[]{
                24, 24, 48, 0
            }, new short[]{
                24, 24, 0, 24
            }, new short[]{
                24, 24, 24, 24
            }, new short[]{
                24, 24, 48, 24
            }, new short[]{
                24, 24, 0, 48
            }, new short[]{
                24, 24, 24, 48
            }, new short[]{
                24, 24, 48, 48
            }, new short[]{
                120, 24, 72, 0
            }, 
            new short[]{
                24, 24, 72, 24
            }, new short[]{
                24, 24, 96, 24
            }, new short[]{
                192, 24, 0, 72
            }, new short[]{
                156, 36, 0, 96
            }, new short[]{
                72, 72, 0, 0
            }
        }, {
            {
                14, 20, 0, 0
            }, new short[]{
                14, 20, 14, 0
            }, new short[]{
                14, 20, 28, 0
            }, new short[]{
                14, 20, 42, 0
            }, new short[]{
                14, 20, 56, 0
            }, new short[]{
                14, 20, 70, 0
            }, new short[]{
                14, 20, 84, 0
            }, new short[]{
                14, 20, 98, 0
            }, new short[]{
                14, 20, 112, 0
            }, new short[]{
                14, 20, 0, 20
            }, 
            new short[]{
                14, 20, 14, 20
            }, new short[]{
                14, 20, 28, 20
            }, new short[]{
                14, 20, 42, 20
            }, new short[]{
                14, 20, 56, 20
            }, new short[]{
                14, 20, 70, 20
            }, new short[]{
                14, 20, 84, 20
            }, new short[]{
                14, 20, 98, 20
            }, new short[]{
                14, 20, 112, 20
            }, new short[]{
                14, 20, 0, 40
            }, new short[]{
                14, 20, 14, 40
            }, 
            new short[]{
                14, 20, 28, 40
            }, new short[]{
                14, 20, 42, 40
            }, new short[]{
                14, 20, 56, 40
            }, new short[]{
                14, 20, 70, 40
            }, new short[]{
                14, 20, 84, 40
            }, new short[]{
                14, 20, 98, 40
            }, new short[]{
                14, 20, 112, 40
            }, new short[]{
                14, 20, 0, 60
            }, new short[]{
                14, 20, 14, 60
            }, 
            new short[]{
                14, 20, 28, 60
            }, new short[]{
                14, 20, 42, 60
            }, new short[]{
                14, 20, 56, 60
            }, new short[]{
                14, 20, 70, 60
            }, new short[]{
                14, 20, 84, 60
            }, new short[]{
                14, 20, 98, 60
            }, new short[]{
                14, 20, 112, 60
            }, new short[]{
                14, 20, 0, 80
            }, new short[]{
                14, 20, 14, 80
            }, 
            new short[]{
                14, 20, 28, 80
            }, new short[]{
                14, 20, 42, 80
            }, new short[]{
                14, 20, 56, 80
            }, new short[]{
                14, 20, 70, 80
            }, new short[]{
                14, 20, 84, 80
            }, new short[]{
                14, 20, 98, 80
            }, new short[]{
                14, 25, 0, 100
            }, new short[]{
                14, 25, 14, 100
            }, new short[]{
                14, 5, 28, 100
            }, new short[]{
                14, 5, 42, 100
            }, 
            new short[]{
                7, 12, 56, 100
            }, new short[]{
                21, 6, 86, 100
            }, new short[]{
                21, 12, 21, 130
            }, new short[]{
                21, 12, 42, 130
            }, new short[]{
                8, 15, 70, 100
            }, new short[]{
                20, 17, 0, 125
            }, new short[]{
                20, 17, 106, 107
            }, new short[]{
                20, 17, 63, 125
            }, new short[]{
                8, 15, 78, 100
            }, new short[]{
                20, 17, 28, 108
            }, 
            new short[]{
                20, 17, 86, 107
            }, new short[]{
                20, 17, 83, 125
            }, new short[]{
                16, 4, 70, 115
            }, new short[]{
                10, 12, 48, 113
            }, new short[]{
                10, 12, 58, 113
            }
        }, {
            {
                11, 19, 0, 0
            }, new short[]{
                11, 19, 11, 0
            }, new short[]{
                11, 19, 22, 0
            }, new short[]{
                11, 19, 33, 0
            }, new short[]{
                11, 19, 44, 0
            }, new short[]{
                11, 19, 55, 0
            }, new short[]{
                11, 19, 66, 0
            }, new short[]{
                11, 19, 77, 0
            }, new short[]{
                11, 19, 88, 0
            }, new short[]{
                11, 19, 0, 19
            }, 
            new short[]{
                11, 19, 11, 19
            }, new short[]{
                11, 19, 22, 19
            }, new short[]{
                11, 19, 33, 19
            }, new short[]{
                11, 19, 44, 19
            }, new short[]{
                11, 19, 55, 19
            }, new short[]{
                11, 19, 66, 19
            }, new short[]{
                11, 19, 77, 19
            }, new short[]{
                11, 19, 88, 19
            }, new short[]{
                11, 19, 0, 38
            }, new short[]{
                11, 19, 11, 38
            }, 
            new short[]{
                11, 19, 22, 38
            }, new short[]{
                11, 19, 33, 38
            }, new short[]{
                11, 19, 44, 38
            }, new short[]{
                11, 19, 55, 38
            }, new short[]{
                11, 19, 66, 38
            }, new short[]{
                11, 19, 77, 38
            }, new short[]{
                11, 19, 88, 38
            }, new short[]{
                11, 19, 0, 57
            }, new short[]{
                11, 19, 11, 57
            }, 
            new short[]{
                11, 19, 22, 57
            }, new short[]{
                11, 19, 33, 57
            }, new short[]{
                11, 19, 44, 57
            }, new short[]{
                11, 19, 55, 57
            }, new short[]{
                11, 19, 66, 57
            }, new short[]{
                11, 19, 77, 57
            }, new short[]{
                11, 19, 88, 57
            }, new short[]{
                11, 19, 0, 76
            }, new short[]{
                11, 19, 11, 76
            }, 
            new short[]{
                11, 19, 22, 76
            }, new short[]{
                11, 19, 33, 76
            }, new short[]{
                11, 19, 44, 76
            }, new short[]{
                11, 19, 55, 76
            }, new short[]{
                11, 19, 66, 76
            }, new short[]{
                11, 19, 77, 76
            }
        }, {
            {
                36, 36, 0, 0
            }, new short[]{
                36, 36, 36, 0
            }, new short[]{
                36, 36, 72, 0
            }, new short[]{
                36, 36, 0, 36
            }, new short[]{
                36, 36, 36, 36
            }, new short[]{
                36, 36, 72, 36
            }, new short[]{
                36, 36, 0, 72
            }, new short[]{
                36, 36, 36, 72
            }, new short[]{
                36, 36, 72, 72
            }
        }, {
            {
                114, 36, 240, 216
            }, new short[]{
                30, 30, 240, 252
            }, new short[]{
                30, 30, 270, 252
            }, new short[]{
                30, 30, 300, 252
            }, new short[]{
                78, 48, 270, 0
            }, new short[]{
                78, 48, 270, 48
            }, new short[]{
                96, 24, 0, 246
            }, new short[]{
                96, 24, 246, 120
            }, new short[]{
                96, 24, 246, 144
            }, new short[]{
                96, 24, 246, 168
            }, 
            new short[]{
                96, 24, 246, 192
            }, new short[]{
                72, 42, 0, 0
            }, new short[]{
                90, 42, 72, 0
            }, new short[]{
                72, 42, 162, 0
            }, new short[]{
                240, 60, 0, 42
            }, new short[]{
                42, 84, 0, 102
            }, new short[]{
                78, 84, 42, 102
            }, new short[]{
                42, 84, 126, 102
            }, new short[]{
                78, 84, 168, 102
            }, new short[]{
                240, 24, 0, 186
            }, 
            new short[]{
                24, 120, 246, 0
            }, new short[]{
                48, 144, 0, 270
            }, new short[]{
                186, 36, 144, 282
            }, new short[]{
                240, 36, 0, 210
            }, new short[]{
                72, 24, 144, 252
            }
        }, {
            {
                60, 24, 0, 0
            }, new short[]{
                60, 30, 60, 0
            }, new short[]{
                60, 30, 120, 0
            }, new short[]{
                240, 126, 0, 30
            }
        }, {
            {
                24, 30, 132, 102
            }, new short[]{
                24, 30, 108, 102
            }, new short[]{
                24, 30, 84, 102
            }, new short[]{
                24, 30, 60, 102
            }, new short[]{
                180, 102, 60, 0
            }, new short[]{
                120, 84, 60, 132
            }, new short[]{
                36, 48, 174, 132
            }, new short[]{
                30, 240, 0, 0
            }, new short[]{
                30, 240, 30, 0
            }
        }, {
            {
                240, 12, 0, 0
            }, new short[]{
                240, 12, 0, 42
            }, new short[]{
                240, 30, 0, 12
            }
        }, {
            {
                180, 54, 0, 0
            }
        }, {
            {
                168, 24, 0, 264
            }, new short[]{
                96, 24, 192, 240
            }, new short[]{
                96, 24, 192, 216
            }, new short[]{
                96, 24, 192, 192
            }, new short[]{
                96, 24, 192, 168
            }, new short[]{
                96, 24, 192, 144
            }, new short[]{
                96, 24, 192, 120
            }, new short[]{
                96, 24, 192, 96
            }, new short[]{
                96, 24, 192, 72
            }, new short[]{
                96, 24, 192, 48
            }, 
            new short[]{
                96, 24, 192, 24
            }, new short[]{
                96, 24, 192, 0
            }, new short[]{
                96, 24, 96, 240
            }, new short[]{
                96, 24, 96, 216
            }, new short[]{
                96, 24, 96, 192
            }, new short[]{
                96, 24, 96, 168
            }, new short[]{
                96, 24, 96, 144
            }, new short[]{
                96, 24, 96, 120
            }, new short[]{
                96, 24, 96, 96
            }, new short[]{
                96, 24, 96, 72
            }, 
            new short[]{
                96, 24, 96, 48
            }, new short[]{
                96, 24, 96, 24
            }, new short[]{
                96, 24, 96, 0
            }, new short[]{
                96, 24, 0, 240
            }, new short[]{
                96, 24, 0, 216
            }, new short[]{
                96, 24, 0, 192
            }, new short[]{
                96, 24, 0, 168
            }, new short[]{
                96, 24, 0, 144
            }, new short[]{
                96, 24, 0, 120
            }, new short[]{
                96, 24, 0, 96
            }, 
            new short[]{
                96, 24, 0, 72
            }, new short[]{
                96, 24, 0, 48
            }, new short[]{
                96, 24, 0, 24
            }, new short[]{
                96, 24, 0, 0
            }, new short[]{
                96, 24, 192, 264
            }, new short[]{
                36, 24, 132, 264
            }
        }
    };
    /**
     * Nine names, matching the nine top-level entries of s_npcRects; the first eight differ only
     * in their trailing digit. Like imageNames, the field is public and not final.
     */
    public static String npcNames[] = {
        "npc_0", "npc_1", "npc_2", "npc_3", "npc_4", "npc_5", "npc_6", "npc_7", "na"
    };
    /**
     * Entries 0 to 7 are identical three-row sets, {84, 126, 0, 0}, {36, 18, 24, 126} and {60, 54,
     * 12, 18}, the same rows as ShopMenu.spriteRects[0]. Each row is its own array, so editing one
     * entry leaves the other seven unchanged. Entry 8 has eight rows that start 96, 24, with the
     * fourth value climbing by 24 from 0 to 168.
     */
    public static final short s_npcRects[][][] = {
        {
            {
                84, 126, 0, 0
            }, new short[]{
                36, 18, 24, 126
            }, new short[]{
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, new short[]{
                36, 18, 24, 126
            }, new short[]{
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, new short[]{
                36, 18, 24, 126
            }, new short[]{
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, new short[]{
                36, 18, 24, 126
            }, new short[]{
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, new short[]{
                36, 18, 24, 126
            }, new short[]{
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, new short[]{
                36, 18, 24, 126
            }, new short[]{
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, new short[]{
                36, 18, 24, 126
            }, new short[]{
                60, 54, 12, 18
            }
        }, {
            {
                84, 126, 0, 0
            }, new short[]{
                36, 18, 24, 126
            }, new short[]{
                60, 54, 12, 18
            }
        }, {
            {
                96, 24, 0, 0
            }, new short[]{
                96, 24, 0, 24
            }, new short[]{
                96, 24, 0, 48
            }, new short[]{
                96, 24, 0, 72
            }, new short[]{
                96, 24, 0, 96
            }, new short[]{
                96, 24, 0, 120
            }, new short[]{
                96, 24, 0, 144
            }, new short[]{
                96, 24, 0, 168
            }
        }
    };

}
