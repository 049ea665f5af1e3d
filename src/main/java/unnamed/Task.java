/*
 * Boots the game and holds the screen geometry, layout tables, sprite caches, settings and player
 * state that other screens read through static fields. update runs once. It builds the loader
 * view, loads images, sprites and strings, loads the menu asset group, reads stored settings and
 * seeds playerState. It then shows a blinking title until input arrives and returns a MenuScreen.
 * paint draws the loader while introView is set and the title splash once update clears it. Later
 * screens call loadStageAssets to swap asset groups, the draw helpers to paint board pieces, and
 * loadOrSaveSettings or accessDataStore to persist state.
 */
package unnamed;

import au.Authorize;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup screen: update returns a MenuScreen when loading finishes, or null when startup stops
 * early.
 */
public final class Task extends GameApp {

    /**
     * The playfield is a fixed 240 by 240 area, and offsetX and offsetY below center it on the
     * actual screen.
     */
    public static final int HEIGHT = 240;
    public static final int WIDTH = 240;
    /**
     * Three rows of ten values, each cycling through 6, 7 and 8, starting from 6, 8 and 7
     * respectively.
     */
    public static final short[][] DICE_ROLL_FRAMES = {
            {6, 7, 8, 6, 7, 8, 6, 7, 8, 6},
            {8, 6, 7, 8, 6, 7, 8, 6, 7, 8},
            {7, 8, 6, 7, 8, 6, 7, 8, 6, 7}
    };
    /**
     * Passed to GameApp.waitFrame once per pass of the splash loop, and each pass advances
     * splashCounter by one.
     */
    static final int SPLASH_FRAME_MS = 200;
    /**
     * Centers the playfield, so on a 320-wide screen offsetX is (320 - 240) / 2 = 40, and a screen
     * narrower than 240 gives a negative offset. It is computed once at class load, so
     * GameApp.screenWidth and screenHeight must hold their final values before Task is first used.
     */
    public static int offsetX = (GameApp.screenWidth - WIDTH) / 2;
    public static int offsetY = (GameApp.screenHeight - HEIGHT) / 2;
    /**
     * A point just left of and above the screen center, for example 240 / 2 - 7 = 113 on a
     * 240-wide screen.
     */
    public static int iconX = GameApp.screenWidth / 2 - 7;
    public static int iconY = GameApp.screenHeight / 2 - 10;
    /**
     * Height of one line of the default font plus 2 pixels, measured once at class load.
     */
    public static int lineHeight = GameApp.defaultFont.getHeight() + 2;
    /**
     * Filled from the "strh" resource during update. loadOrSaveSettings shows entry 1 when a save
     * fails, so any save must happen after update has loaded this table.
     */
    public static String[] stringTable;
    /**
     * Six slots indexed like imageNames and layoutTable. loadStageAssets clears all six and
     * refills only the ones its group lists.
     */
    public static SpriteSheet[] spriteSets;
    public static Progress gameData;
    /**
     * First boolean of the stored settings record. When it reads false, loadOrSaveSettings resets
     * the three flags to their defaults.
     */
    public static boolean settingsValid;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static boolean hintsOn = true;
    /**
     * True only when Authorize.getStatus() returned 1 during update.
     */
    public static boolean isAuthorized;
    public static int[] PROTECTED_CODES = {30, 37, 38, 39, 40};
    /**
     * While this is non-null, paint hands all drawing to it. update sets it for the loading phase
     * and clears it before the splash loop.
     */
    private Callback introView;
    /**
     * Loaded in update for the splash and set to null when it ends, so paint's splash path relies
     * on them only during the splash.
     */
    private static Image backImg;
    private static Image titleImg;
    /**
     * Counts splash frames. paint shows the title when splashCounter % 4 is 0 or 1, so it is
     * visible for two frames out of every four.
     */
    private int splashCounter;
    /**
     * Index lists into Progress.sprites, Progress.imageNames and Progress.layoutTable, one list
     * per load group. loadStageAssets loads each listed slot.
     */
    public static final int[] MENU_PROGRESS_SLOTS = {7, 2};
    public static final int[] ROSTER_PROGRESS_SLOTS = {2, 8, 7, 3};
    public static final int[] MATCH_PROGRESS_SLOTS = {2, 3, 1, 4, 5, 6, 11, 9};
    public static final int[] WIN_PROGRESS_SLOTS = {5, 2, 10, 7, 12};
    public static final int[] RESULT_PROGRESS_SLOTS = {7, 2};
    /**
     * Group codes accepted by loadStageAssets. Any other value still releases every sprite and
     * then loads nothing.
     */
    private static final int LOAD_GROUP_MENU = 1;
    private static final int LOAD_GROUP_ROSTER = 2;
    private static final int LOAD_GROUP_MATCH = 3;
    private static final int LOAD_GROUP_WIN = 4;
    private static final int LOAD_GROUP_RESULT = 5;
    /**
     * Index lists into spriteSets, imageNames and layoutTable for the same groups. Group 5 loads
     * only slot 1, and groups 1 and 2 both load slots 0 and 1.
     */
    public static final int[] RESULT_SPRITESET_SLOTS = {1};
    public static final int[] ROSTER_SPRITESET_SLOTS = {0, 1};
    /**
     * State of the current run. update seeds it from GameOptions.defaults[0], accessDataStore
     * resets or persists it, and drawGameBoard reads score0, roundWind and handInRound from it.
     */
    public static GameOptions playerState;
    /**
     * Eight rows whose first column is the row number, 0 to 7. The last three columns count down
     * in binary, from 1,1,1 in row 0 to 0,0,0 in row 7.
     */
    public static final int[][] CHARACTER_DEFAULTS = {
            {0, 0, 0, 1, 1, 1},
            {1, 0, 0, 1, 1, 0},
            {2, 0, 0, 1, 0, 1},
            {3, 0, 0, 1, 0, 0},
            {4, 0, 0, 0, 1, 1},
            {5, 0, 0, 0, 1, 0},
            {6, 0, 0, 0, 0, 1},
            {7, 0, 0, 0, 0, 0},
    };
    public static int[] OPPONENT_START_SCORES = {
            5000, 8000, 10000
    };

    // Tables built at class load but not kept.
    static {
        int[][] LEVEL_UNLOCK_DATA = {
                {6, 7, 8, 0, 2, 3, 1, 4, 5},
                {0, 3, 6, 1, 2, 7, 4, 5, 8},
                {1, 2, 7, 0, 6, 8, 3, 4, 5},
        };
        int[][] LEVEL_BONUS_DATA = {
                {1500, 3000, 5000, 2500, 5500, 8000, 3500, 7000, 10000},
                {2500, 5500, 8000, 3500, 7000, 10000, 4000, 8500, 13000},
                {3500, 7000, 10000, 4000, 8500, 13000, 5000, 11000, 16000},
        };
        int[][] SHOP_ITEM_UNLOCK_DATA = {
                {5000, 8000, 10000},
                {8000, 10000, 13000},
                {10000, 13000, 16000},
        };
        int[] LEVEL_BONUS_ROW = {1500, 3000, 5000, 2500, 5500, 8000, 3500, 7000, 10000};
    }

    /**
     * Four rows of three values. Rows 0 and 3 share their last two values, 500 and 100.
     */
    public static final int[][] STAKE_LEVELS = {
            {10000, 500, 100},
            {15000, 1000, 200},
            {20000, 1500, 300},
            {20000, 500, 100}
    };
    /**
     * Four rows of three pairs, where row 2 is row 0 in reverse order and row 3 is row 1 reversed.
     * For example, row 0 begins with {-18, 12} and row 2 ends with it.
     */
    public static final short[][][] ROSTER_SLIDE_POSITIONS = {
            {{-18, 12}, {12, 18}, {42, 24}},
            {{114, 24}, {144, 18}, {168, 12}},
            {{42, 24}, {12, 18}, {-18, 12}},
            {{168, 12}, {144, 18}, {114, 24}},
    };
    /**
     * Vertical shifts used by drawGameBoard when sliding is set. Direction 1 reads this table and
     * direction -1 reads the reversed one below, so step must be 0 to 3. For step 1 they give -180
     * and -120.
     */
    public static final short[] SLIDE_IN_Y_OFFSETS = {-240, -180, -120, -60};
    public static final short[] SLIDE_OUT_Y_OFFSETS = {-60, -120, -180, -240};
    /**
     * Three lists of ten x,y points, and a shorter path repeats its last point to fill all ten
     * entries. For example, path 0 holds {66, 108} from index 6 on.
     */
    public static final short[][][] DICE_PATHS = {
            {{222, 78}, {186, 90}, {162, 114}, {138, 96}, {114, 114}, {84, 102}, {66, 108},
                    {66, 108}, {66, 108}, {66, 108}},
            {{240, 84}, {240, 96}, {222, 114}, {204, 132}, {186, 156}, {162, 144}, {144, 156}, {120, 150},
                    {102, 156}, {102, 156}},
            {{240, 84}, {240, 96}, {240, 120}, {240, 102}, {228, 84}, {204, 90}, {192, 108}, {168, 96}, {150, 108},
                    {138, 168}}
    };
    /**
     * Four positions, and each matching entry in SLOT_ICON_POSITIONS is this one moved 24 right
     * and 12 down. For example, {84, 162} becomes {108, 174}.
     */
    public static final short[][] SLOT_POSITIONS = {{84, 162}, {162, 102}, {84, 84}, {0, 102}};
    public static final short[][] SLOT_ICON_POSITIONS = {{108, 174}, {186, 114}, {108, 96}, {24, 114}};
    /**
     * Eight groups of eleven rows of short values. 302 fills the tail of any row whose content is
     * shorter, and row 8 of every group is 0 followed only by 302.
     */
    public static final short[][][] NPC_SPEECH = {
            {{12, 49, 49, 17, 40, 24, 50, 3, 302, 302, 302},
                    {12, 65, 119, 3, 40, 24, 120, 3, 302, 302, 302}, {11, 168, 169, 170, 15, 171, 3, 40, 172, 17, 302},
                    {11, 225, 226, 3, 227, 108, 228, 103, 15, 178, 3}, {13, 61, 62, 148, 252, 253, 178, 3, 302, 302, 302},
                    {3, 83, 84, 14, 39, 85, 4, 5, 2, 3, 302}, {3, 108, 44, 3, 65, 120, 142, 40, 4, 5, 3},
                    {4, 14, 107, 189, 44, 190, 191, 106, 192, 193, 3},
                    {0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302}, {9, 24, 32, 279, 280, 77, 281, 282, 9, 25, 302},
                    {2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9}},
            {{1, 51, 52, 53, 54, 17, 50, 3, 302, 302, 302}, {0, 121, 122, 1, 12, 17, 120, 3, 302, 302, 302, 302},
                    {12, 135, 173, 174, 175, 17, 172, 3, 302, 302, 302},
                    {12, 135, 229, 230, 231, 232, 17, 103, 3, 302, 302}, {13, 254, 255, 256, 257, 258, 88, 10, 17, 249, 3},
                    {2, 86, 14, 87, 88, 89, 90, 9, 17, 302, 302}, {2, 143, 93, 3, 144, 145, 86, 14, 146, 10, 17},
                    {6, 194, 58, 3, 40, 195, 196, 9, 17, 302, 302}, {0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302},
                    {9, 283, 284, 25, 40, 285, 196, 9, 17, 302, 302}, {1, 10, 11, 12, 6, 13, 14, 1, 15, 16, 17}},
            {{13, 55, 17, 56, 28, 17, 57, 39, 58, 302, 302}, {13, 123, 123, 3, 86, 124, 125, 120, 39, 126, 17},
                    {13, 176, 177, 178, 3, 172, 39, 179, 2, 17, 302}, {13, 233, 2, 3, 103, 234, 182, 106, 130, 3, 302},
                    {11, 77, 148, 241, 124, 259, 260, 261, 262, 39, 27}, {4, 91, 3, 92, 93, 14, 17, 94, 95, 94, 3},
                    {4, 147, 148, 149, 17, 147, 148, 149, 149, 2, 3}, {2, 197, 165, 198, 199, 200, 201, 202, 2, 3, 302},
                    {0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302},
                    {7, 107, 286, 287, 288, 154, 289, 290, 67, 14, 3}, {5, 18, 19, 1, 15, 20, 21, 22, 23, 24, 25}},
            {{9, 59, 60, 61, 62, 50, 63, 60, 302, 302, 302}, {9, 80, 120, 63, 60, 127, 128, 75, 129, 130, 3},
                    {12, 107, 179, 40, 41, 3, 172, 15, 178, 3, 302}, {12, 36, 235, 236, 75, 98, 17, 40, 103, 15, 17},
                    {12, 28, 39, 126, 3, 40, 25, 40, 249, 9, 207}, {6, 96, 19, 97, 17, 98, 99, 100, 101, 102, 25},
                    {6, 150, 3, 19, 24, 151, 152, 98, 99, 153, 17}, {8, 203, 182, 3, 75, 204, 19, 47, 205, 206, 207},
                    {0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302}, {10, 14, 6, 151, 152, 98, 99, 25, 25, 302, 302},
                    {7, 26, 14, 9, 17, 0, 27, 25, 0, 27, 25}},
            {{13, 64, 2, 3, 65, 66, 13, 67, 14, 68, 69}, {13, 28, 55, 17, 120, 3, 120, 3, 120, 3, 302},
                    {4, 172, 3, 172, 3, 172, 3, 180, 147, 2, 17}, {4, 168, 169, 237, 238, 9, 20, 14, 239, 17, 302},
                    {11, 107, 179, 263, 106, 264, 238, 265, 266, 267, 9}, {3, 103, 104, 105, 106, 17, 19, 24, 64, 2, 3},
                    {3, 104, 105, 164, 165, 67, 14, 166, 167, 130, 17}, {6, 208, 209, 58, 17, 210, 164, 211, 212, 213, 130},
                    {0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302}, {6, 291, 292, 238, 6, 293, 67, 14, 294, 3, 302},
                    {2, 28, 14, 28, 29, 30, 6, 0, 31, 29, 9}},
            {{12, 70, 71, 72, 73, 3, 74, 75, 3, 50, 3}, {12, 107, 23, 131, 98, 116, 132, 17, 40, 120, 3},
                    {2, 78, 181, 182, 183, 179, 184, 17, 40, 172, 3}, {2, 240, 238, 23, 61, 62, 148, 241, 33, 34, 9},
                    {4, 40, 24, 148, 268, 269, 270, 271, 39, 126, 3}, {2, 50, 93, 14, 107, 108, 109, 110, 111, 3, 302},
                    {2, 100, 154, 155, 25, 25, 156, 17, 17, 302, 302}, {7, 71, 214, 6, 215, 14, 216, 148, 217, 218, 3},
                    {0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302}, {5, 295, 3, 33, 34, 51, 238, 296, 24, 2, 3},
                    {0, 32, 33, 34, 35, 36, 37, 38, 39, 27, 302}},
            {{11, 76, 76, 17, 77, 78, 79, 40, 50, 78, 79}, {11, 133, 134, 135, 136, 137, 138, 3, 120, 39, 139},
                    {13, 21, 185, 65, 164, 186, 112, 3, 172, 97, 77}, {13, 112, 242, 81, 33, 243, 244, 245, 246, 247, 248},
                    {4, 272, 79, 89, 78, 273, 80, 154, 265, 238, 274}, {7, 112, 81, 77, 113, 114, 115, 116, 106, 25, 302},
                    {7, 157, 158, 25, 43, 114, 17, 159, 98, 160, 3}, {5, 14, 107, 219, 102, 220, 221, 106, 222, 111, 3},
                    {0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302},
                    {2, 107, 27, 108, 238, 25, 112, 81, 297, 298, 118}, {12, 40, 41, 42, 43, 44, 28, 14, 1, 15, 302}},
            {{4, 80, 50, 23, 81, 82, 2, 3, 302, 302, 302}, {4, 120, 29, 36, 140, 141, 71, 2, 3, 302, 302},
                    {2, 98, 116, 187, 188, 20, 80, 172, 23, 24, 172}, {2, 103, 15, 81, 249, 15, 250, 251, 2, 3, 302},
                    {13, 275, 235, 276, 6, 13, 107, 277, 75, 278, 3}, {6, 40, 106, 117, 6, 13, 14, 41, 50, 118, 17},
                    {6, 40, 24, 161, 162, 163, 14, 130, 17, 302, 302}, {4, 40, 24, 223, 224, 15, 45, 46, 9, 17, 302},
                    {0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302},
                    {6, 61, 62, 299, 117, 300, 301, 63, 60, 302, 302}, {8, 45, 46, 17, 45, 46, 1, 15, 47, 48, 302}}
    };
    /**
     * Eleven x,y pairs: a first pair of 240, 240, then four points stepping right by 24 from 96 at
     * y 114, then six stepping by 24 from 54 at y 144.
     */
    public static final short[][] SPEECH_GLYPH_POSITIONS = {{240, 240}, {96, 114}, {120, 114}, {144, 114}, {168, 114}, {54, 144}, {78, 144}, {102, 144}, {126, 144}, {150, 144}, {174, 144}};
    /**
     * Three tracks of twelve x,y points. Each stays at or near its start for the first six points
     * and then moves right in steps of 12 or 18.
     */
    public static final short[][][] DRAWN_TILE_PATHS = {
            {
                    {132, 144}, {132, 144}, {132, 144}, {132, 144}, {132, 144}, {132, 144},
                    {144, 150}, {156, 156}, {168, 162},
                    {186, 162}, {204, 162}, {222, 156}
            },

            {
                    {154, 198}, {154, 198}, {154, 198}, {154, 198}, {154, 198}, {154, 198},
                    {166, 204}, {178, 210}, {190, 216},
                    {208, 216}, {226, 216}, {226, 216}
            },

            {
                    {150, 174}, {150, 174}, {156, 174}, {156, 174}, {162, 174}, {162, 174},
                    {174, 180}, {186, 186}, {198, 192},
                    {216, 192}, {234, 192}, {234, 192}
            },
    };
    /**
     * Resource names for the six spriteSets slots. Entry i is always paired with layoutTable[i]
     * when loadStageAssets loads slot i.
     */
    public static String[] imageNames = {
            "mu_2",
            "mu_2i",
            "info2",
            "face",
            "word",
            "wl"
    };
    /**
     * One layout per image name, where each row is four numbers handed to SpriteSheet.load
     * together with the image. Within a block the first two values repeat while the last two step
     * by them, for example {19, 19, 0, 0} is followed by {19, 19, 19, 0}.
     */
    public static final short[][][] layoutTable = {{{96, 24, 0, 240}, {96, 24, 0, 264}, {96, 24, 96, 240}, {96, 24, 126, 0},
            {96, 24, 126, 24}, {96, 24, 126, 48}, {96, 24, 126, 72}, {96, 24, 126, 96}, {120, 24, 0, 0},
            {120, 24, 0, 24}, {120, 24, 0, 48}, {120, 24, 0, 72}, {120, 24, 0, 96}, {120, 24, 0, 120},
            {120, 24, 0, 144}, {48, 24, 126, 120}, {48, 24, 126, 144}, {48, 24, 174, 120}, {48, 24, 174, 144},
            {48, 24, 96, 168}, {48, 24, 96, 192}, {48, 24, 96, 216}, {48, 24, 0, 168}, {48, 24, 0, 192},
            {48, 24, 0, 216}, {48, 24, 48, 168}, {48, 24, 48, 192}, {48, 24, 48, 216}, {48, 24, 150, 192},
            {48, 24, 150, 216}, {18, 24, 144, 168}, {18, 24, 162, 168}, {18, 24, 180, 168}, {18, 24, 198, 168},
            {120, 24, 96, 264}, {120, 24, 0, 288}},
            {{24, 162, 0, 0}, {24, 78, 24, 162}, {24, 240, 0, 0}, {24, 240, 24, 0}, {12, 240, 48, 0},
                    {12, 240, 60, 0}, {12, 240, 72, 0}, {120, 36, 0, 240}, {36, 24, 84, 0}, {36, 24, 84, 24},
                    {18, 24, 84, 48}, {36, 24, 84, 72}, {24, 12, 84, 96}, {24, 12, 84, 108}, {12, 24, 84, 120},
                    {12, 24, 96, 120}, {24, 24, 84, 144}, {36, 24, 84, 168}, {36, 24, 84, 192}, {36, 24, 84, 216},
                    {12, 36, 0, 240}, {96, 36, 12, 240}, {12, 36, 108, 240}, {12, 12, 0, 240}, {12, 12, 12, 240},
                    {12, 12, 108, 240}, {12, 12, 0, 252}, {12, 12, 12, 252}, {12, 12, 108, 252}, {12, 12, 0, 264},
                    {12, 12, 12, 264}, {12, 12, 108, 264}},
            {{12, 12, 0, 48}, {12, 12, 12, 48}, {12, 12, 24, 48}, {12, 12, 36, 48}, {12, 12, 48, 48},
                    {12, 12, 60, 48}, {12, 12, 72, 48}, {12, 12, 84, 48}, {12, 12, 96, 48}, {12, 12, 108, 48},
                    {12, 12, 0, 60}, {12, 12, 12, 60}, {12, 12, 24, 60}, {12, 12, 36, 60}, {12, 12, 48, 60},
                    {12, 12, 60, 60}, {12, 12, 72, 60}, {12, 12, 84, 60}, {12, 12, 96, 60}, {12, 12, 108, 60},
                    {12, 24, 0, 84}, {12, 24, 12, 84}, {24, 24, 30, 90}, {24, 24, 54, 90}, {24, 24, 78, 90},
                    {24, 24, 102, 90}, {24, 24, 126, 90}, {24, 24, 150, 90}, {18, 42, 120, 48}, {36, 42, 138, 48},
                    {48, 42, 174, 48}, {48, 36, 0, 114}, {48, 36, 48, 114}, {48, 36, 96, 114}, {48, 36, 144, 114},
                    {48, 48, 0, 0}, {48, 48, 48, 0}, {48, 48, 96, 0}, {48, 48, 144, 0}},
            {{36, 36, 0, 0}, {36, 36, 0, 36}, {36, 36, 0, 72}, {36, 36, 0, 108}, {36, 36, 0, 144}, {36, 36, 0, 180},
                    {36, 36, 0, 216}, {36, 36, 36, 0}, {36, 36, 36, 36}, {36, 36, 36, 72}, {36, 36, 36, 108},
                    {36, 36, 36, 144}, {36, 36, 36, 180}, {36, 36, 36, 216}},
            {{19, 19, 0, 0}, {19, 19, 19, 0}, {19, 19, 38, 0}, {19, 19, 57, 0}, {19, 19, 76, 0}, {19, 19, 95, 0},
                    {19, 19, 114, 0}, {19, 19, 133, 0}, {19, 19, 152, 0}, {19, 19, 171, 0}, {19, 19, 190, 0},
                    {19, 19, 209, 0}, {19, 19, 228, 0}, {19, 19, 0, 19}, {19, 19, 19, 19}, {19, 19, 38, 19},
                    {19, 19, 57, 19}, {19, 19, 76, 19}, {19, 19, 95, 19}, {19, 19, 114, 19}, {19, 19, 133, 19},
                    {19, 19, 152, 19}, {19, 19, 171, 19}, {19, 19, 190, 19}, {19, 19, 209, 19}, {19, 19, 228, 19},
                    {19, 19, 0, 38}, {19, 19, 19, 38}, {19, 19, 38, 38}, {19, 19, 57, 38}, {19, 19, 76, 38},
                    {19, 19, 95, 38}, {19, 19, 114, 38}, {19, 19, 133, 38}, {19, 19, 152, 38}, {19, 19, 171, 38},
                    {19, 19, 190, 38}, {19, 19, 209, 38}, {19, 19, 228, 38}, {19, 19, 0, 57}, {19, 19, 19, 57},
                    {19, 19, 38, 57}, {19, 19, 57, 57}, {19, 19, 76, 57}, {19, 19, 95, 57}, {19, 19, 114, 57},
                    {19, 19, 133, 57}, {19, 19, 152, 57}, {19, 19, 171, 57}, {19, 19, 190, 57}, {19, 19, 209, 57},
                    {19, 19, 228, 57}, {19, 19, 0, 76}, {19, 19, 19, 76}, {19, 19, 38, 76}, {19, 19, 57, 76},
                    {19, 19, 76, 76}, {19, 19, 95, 76}, {19, 19, 114, 76}, {19, 19, 133, 76}, {19, 19, 152, 76},
                    {19, 19, 171, 76}, {19, 19, 190, 76}, {19, 19, 209, 76}, {19, 19, 228, 76}, {19, 19, 0, 95},
                    {19, 19, 19, 95}, {19, 19, 38, 95}, {19, 19, 57, 95}, {19, 19, 76, 95}, {19, 19, 95, 95},
                    {19, 19, 114, 95}, {19, 19, 133, 95}, {19, 19, 152, 95}, {19, 19, 171, 95}, {19, 19, 190, 95},
                    {19, 19, 209, 95}, {19, 19, 228, 95}, {19, 19, 0, 114}, {19, 19, 19, 114}, {19, 19, 38, 114},
                    {19, 19, 57, 114}, {19, 19, 76, 114}, {19, 19, 95, 114}, {19, 19, 114, 114}, {19, 19, 133, 114},
                    {19, 19, 152, 114}, {19, 19, 171, 114}, {19, 19, 190, 114}, {19, 19, 209, 114}, {19, 19, 228, 114},
                    {19, 19, 0, 133}, {19, 19, 19, 133}, {19, 19, 38, 133}, {19, 19, 57, 133}, {19, 19, 76, 133},
                    {19, 19, 95, 133}, {19, 19, 114, 133}, {19, 19, 133, 133}, {19, 19, 152, 133}, {19, 19, 171, 133},
                    {19, 19, 190, 133}, {19, 19, 209, 133}, {19, 19, 228, 133}, {19, 19, 0, 152}, {19, 19, 19, 152},
                    {19, 19, 38, 152}, {19, 19, 57, 152}, {19, 19, 76, 152}, {19, 19, 95, 152}, {19, 19, 114, 152},
                    {19, 19, 133, 152}, {19, 19, 152, 152}, {19, 19, 171, 152}, {19, 19, 190, 152}, {19, 19, 209, 152},
                    {19, 19, 228, 152}, {19, 19, 0, 171}, {19, 19, 19, 171}, {19, 19, 38, 171}, {19, 19, 57, 171},
                    {19, 19, 76, 171}, {19, 19, 95, 171}, {19, 19, 114, 171}, {19, 19, 133, 171}, {19, 19, 152, 171},
                    {19, 19, 171, 171}, {19, 19, 190, 171}, {19, 19, 209, 171}, {19, 19, 228, 171}, {19, 19, 0, 190},
                    {19, 19, 19, 190}, {19, 19, 38, 190}, {19, 19, 57, 190}, {19, 19, 76, 190}, {19, 19, 95, 190},
                    {19, 19, 114, 190}, {19, 19, 133, 190}, {19, 19, 152, 190}, {19, 19, 171, 190}, {19, 19, 190, 190},
                    {19, 19, 209, 190}, {19, 19, 228, 190}, {19, 19, 0, 209}, {19, 19, 19, 209}, {19, 19, 38, 209},
                    {19, 19, 57, 209}, {19, 19, 76, 209}, {19, 19, 95, 209}, {19, 19, 114, 209}, {19, 19, 133, 209},
                    {19, 19, 152, 209}, {19, 19, 171, 209}, {19, 19, 190, 209}, {19, 19, 209, 209}, {19, 19, 228, 209},
                    {19, 19, 0, 228}, {19, 19, 19, 228}, {19, 19, 38, 228}, {19, 19, 57, 228}, {19, 19, 76, 228},
                    {19, 19, 95, 228}, {19, 19, 114, 228}, {19, 19, 133, 228}, {19, 19, 152, 228}, {19, 19, 171, 228},
                    {19, 19, 190, 228}, {19, 19, 209, 228}, {19, 19, 228, 228}, {19, 19, 0, 247}, {19, 19, 19, 247},
                    {19, 19, 38, 247}, {19, 19, 57, 247}, {19, 19, 76, 247}, {19, 19, 95, 247}, {19, 19, 114, 247},
                    {19, 19, 133, 247}, {19, 19, 152, 247}, {19, 19, 171, 247}, {19, 19, 190, 247}, {19, 19, 209, 247},
                    {19, 19, 228, 247}, {19, 19, 0, 266}, {19, 19, 19, 266}, {19, 19, 38, 266}, {19, 19, 57, 266},
                    {19, 19, 76, 266}, {19, 19, 95, 266}, {19, 19, 114, 266}, {19, 19, 133, 266}, {19, 19, 152, 266},
                    {19, 19, 171, 266}, {19, 19, 190, 266}, {19, 19, 209, 266}, {19, 19, 228, 266}, {19, 19, 0, 285},
                    {19, 19, 19, 285}, {19, 19, 38, 285}, {19, 19, 57, 285}, {19, 19, 76, 285}, {19, 19, 95, 285},
                    {19, 19, 114, 285}, {19, 19, 133, 285}, {19, 19, 152, 285}, {19, 19, 171, 285}, {19, 19, 190, 285},
                    {19, 19, 209, 285}, {19, 19, 228, 285}, {19, 19, 0, 304}, {19, 19, 19, 304}, {19, 19, 38, 304},
                    {19, 19, 57, 304}, {19, 19, 76, 304}, {19, 19, 95, 304}, {19, 19, 114, 304}, {19, 19, 133, 304},
                    {19, 19, 152, 304}, {19, 19, 171, 304}, {19, 19, 190, 304}, {19, 19, 209, 304}, {19, 19, 228, 304},
                    {19, 19, 0, 323}, {19, 19, 19, 323}, {19, 19, 38, 323}, {19, 19, 57, 323}, {19, 19, 76, 323},
                    {19, 19, 95, 323}, {19, 19, 114, 323}, {19, 19, 133, 323}, {19, 19, 152, 323}, {19, 19, 171, 323},
                    {19, 19, 190, 323}, {19, 19, 209, 323}, {19, 19, 228, 323}, {19, 19, 0, 342}, {19, 19, 19, 342},
                    {19, 19, 38, 342}, {19, 19, 57, 342}, {19, 19, 76, 342}, {19, 19, 95, 342}, {19, 19, 114, 342},
                    {19, 19, 133, 342}, {19, 19, 152, 342}, {19, 19, 171, 342}, {19, 19, 190, 342}, {19, 19, 209, 342},
                    {19, 19, 228, 342}, {19, 19, 0, 361}, {19, 19, 19, 361}, {19, 19, 38, 361}, {19, 19, 57, 361},
                    {19, 19, 76, 361}, {19, 19, 95, 361}, {19, 19, 114, 361}, {19, 19, 133, 361}, {19, 19, 152, 361},
                    {19, 19, 171, 361}, {19, 19, 190, 361}, {19, 19, 209, 361}, {19, 19, 228, 361}, {19, 19, 0, 380},
                    {19, 19, 19, 380}, {19, 19, 38, 380}, {19, 19, 57, 380}, {19, 19, 76, 380}, {19, 19, 95, 380},
                    {19, 19, 114, 380}, {19, 19, 133, 380}, {19, 19, 152, 380}, {19, 19, 171, 380}, {19, 19, 190, 380},
                    {19, 19, 209, 380}, {19, 19, 228, 380}, {19, 19, 0, 399}, {19, 19, 19, 399}, {19, 19, 38, 399},
                    {19, 19, 57, 399}, {19, 19, 76, 399}, {19, 19, 95, 399}, {19, 19, 114, 399}, {19, 19, 133, 399},
                    {19, 19, 152, 399}, {19, 19, 171, 399}, {19, 19, 190, 399}, {19, 19, 209, 399}, {19, 19, 228, 399},
                    {19, 19, 0, 418}, {19, 19, 19, 418}, {19, 19, 38, 418}, {19, 19, 57, 418}, {19, 19, 76, 418},
                    {19, 19, 95, 418}, {19, 19, 114, 418}, {19, 19, 133, 418}, {19, 19, 152, 418}, {19, 19, 171, 418},
                    {19, 19, 190, 418}, {19, 19, 209, 418}, {19, 19, 228, 418}, {19, 19, 0, 437}, {19, 19, 19, 437},
                    {19, 19, 38, 437}, {19, 19, 57, 437}}, {{186, 48, 0, 0}, {186, 36, 0, 48}}};
    public static final short[] SEAT0_SLIDE_X = {-60, -48, -30, -12, 6, 18, 36, 42, 36};
    public static final short[] SEAT1_SLIDE_X = {222, 204, 186, 174, 156, 144, 132, 120, 114, 120};
    public static final short[] SEAT2_SLIDE_X = {-66, -54, -30, 0, 6, 0};
    public static final short[] SEAT3_SLIDE_X = {216, 186, 162, 156, 162};
    public static final int[] MENU_SPRITESET_SLOTS = {0, 1};
    public static final int[] MATCH_SPRITESET_SLOTS = {1, 2, 3, 4};
    public static final int[] WIN_SPRITESET_SLOTS = {1, 2, 5};
    /**
     * LOWER_BAND_Y is the base y of the lower band in drawGameBoard. ROW_OFFSET is both the
     * 12-pixel step between frame pieces and the left inset, and OPTIONS_LAYOUT_SHIFT moves parts
     * of the layout 9 (options) band right by 6.
     */
    public static final int LOWER_BAND_Y = 186;
    public static final int ROW_OFFSET = 12;
    public static final int OPTIONS_LAYOUT_SHIFT = 6;
    static final int START_SCORE = 10000;

    public final void paint(Graphics g) {
        // While update is loading, the loader view takes over completely and nothing else is
        // drawn.
        if (introView != null) {
            introView.render(g);
            return;
        }
        g.drawImage(backImg, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        // The title is centered horizontally and drawn 180 pixels below the playfield top. A title
        // 100 wide lands at offsetX + (240 - 100) / 2 = offsetX + 70.
        if (splashCounter % 4 == 0 || splashCounter % 4 == 1)
            g.drawImage(titleImg, offsetX + (WIDTH - titleImg.getWidth()) / 2, offsetY + 180, Graphics.TOP | Graphics.LEFT);
    }

    public final GameApp update()
            throws Exception {
        // Authorization is sampled once here, and isAuthorized keeps that result for the rest of
        // the run.
        isAuthorized = Authorize.getStatus() == 1;
        gameData = new Progress();
        // The loader view is built before Storage.open and every load call, and it is passed to
        // each of them.
        introView = new Callback(this, 30 + Progress.getSpacing());
        Storage.open(Progress.getHeight());
        introView.load("lg", "\u904a\u6232\u521d\u59cb\u5316...");
        // When getStatus() is false, update returns null before any sprite or setting is loaded,
        // leaving spriteSets, stringTable and playerState unset.
        if (!isAuthorized())
            return null;
        // Fresh six-slot cache. The menu group loaded below fills slots 0 and 1.
        spriteSets = new SpriteSheet[6];
        backImg = Storage.loadImage("bg");
        titleImg = Storage.loadImage("tl");
        System.out.println(" #if defined( DYNAMIC_LOADING )======LMain.ani_loading(1);LMain.ani_loading(1);LMain.ani_loading(1); ");
        // Progress images, sprites and strings load before loadStageAssets, which first clears
        // both spriteSets and Progress.sprites and then loads the menu group into each.
        gameData.initImages();
        gameData.loadSounds(introView);
        gameData.loadStrings(introView);
        loadStageAssets(LOAD_GROUP_MENU, introView);
        // This table must be loaded before any loadOrSaveSettings(true) call, whose error path
        // shows stringTable[1].
        stringTable = Storage.readStrings("strh", introView);
        // Reads the stored flags and Progress data. Vibration is applied only after this, so the
        // stored choice takes effect.
        loadOrSaveSettings(false);
        Sound.setVibrationEnabled(vibrationOn);
        playerState = new GameOptions(START_SCORE,
                OPPONENT_START_SCORES[0], OPPONENT_START_SCORES[1], OPPONENT_START_SCORES[2], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, new int[]{0, 0, 0}, new int[]{0, 0, 0});
        // Each field is copied from GameOptions.defaults[0] in the GameOptions constructor's
        // parameter order, and that order must stay in step with the constructor.
        playerState = new GameOptions(GameOptions.defaults[0].score0,
                GameOptions.defaults[0].score1, GameOptions.defaults[0].score2,
                GameOptions.defaults[0].score3, GameOptions.defaults[0].dealer,
                GameOptions.defaults[0].handInRound, GameOptions.defaults[0].roundWind,
                GameOptions.defaults[0].dealerRepeats, GameOptions.defaults[0].handsWon,
                GameOptions.defaults[0].playerWins, GameOptions.defaults[0].playerSelfDrawWins,
                GameOptions.defaults[0].bestMultiplier, GameOptions.defaults[0].playerDealIns,
                GameOptions.defaults[0].difficulty, GameOptions.defaults[0].mode,
                GameOptions.defaults[0].weights, GameOptions.defaults[0].bonuses);

        // Clearing the loader view switches paint from the loader to the title splash.
        introView = null;
        // The intro sound starts only when the stored settings have sound on.
        if (soundOn) gameData.startIntro();
        GameApp.resetInput();
        // Each pass waits one frame of SPLASH_FRAME_MS and bumps splashCounter, which drives the
        // title blink in paint. The loop ends once GameApp.inputAction becomes nonzero.
        do {
            GameApp.waitFrame(SPLASH_FRAME_MS);
            splashCounter++;
        } while (GameApp.inputAction == 0);
        // The splash images are dropped before the menu takes over, so their memory can be
        // reclaimed.
        backImg = null;
        titleImg = null;
        return new MenuScreen(0);
    }

    /**
     * Tries up to three times to fill sheets[index]. A slot that is already filled returns
     * at once, which is also how a successful attempt ends the loop on its next pass. Any
     * Throwable from SpriteSheet.load, including an out-of-memory error, is caught and followed by
     * a collection before the next try. If all three attempts fail, the slot stays null and no
     * exception reaches the caller.
     */
    public static void loadSpriteSetWithRetry(SpriteSheet[] sheets, int index,
                                              String name, short[][] layout,
                                              Callback introView)
            throws Exception {
        for (int attempt = 0; attempt < 3; attempt++) {
            if (sheets[index] != null) {
                return;
            }
            // Collecting before each attempt gives the load the space freed by sheets released
            // just before it.
            System.gc();
            try {
                sheets[index] = SpriteSheet.load(name, layout, introView);
            } catch (Throwable ex) {
                System.gc();
            }
        }
    }

    /**
     * An index of -1 clears all six spriteSets slots, and any other value clears just that slot. A
     * collection follows so the freed images can be reclaimed before new loads.
     */
    private static void releaseSpriteSets(int index) {
        if (index == -1) {
            for (int i = 0; i < 6; i++) spriteSets[i] = null;
        } else
            spriteSets[index] = null;

        System.gc();
    }

    /**
     * Same scheme for the thirteen Progress.sprites slots 0 to 12, which covers every index the
     * *_PROGRESS_SLOTS lists use, up to 12.
     */
    private static void releaseProgressSprites(int index) {
        if (index == -1) {
            for (int i = 0; i < 13; i++) Progress.sprites[i] = null;
        } else
            Progress.sprites[index] = null;

        System.gc();
    }

    /**
     * Defaults applied when the stored record is missing, unreadable or marked invalid.
     */
    private static void resetSettings() {
        settingsValid = true;
        soundOn = true;
        vibrationOn = true;
    }

    /**
     * With save false this reads record 140, and with save true it writes it. The layout is the
     * validity flag, sound, vibration, then whatever Progress.save writes, and both directions
     * must keep that order.
     */
    public static void loadOrSaveSettings(boolean save) {
        if (!save) {
            DataInputStream dis = null;
            try {
                dis = Storage.openDataReader(140);
                settingsValid = dis.readBoolean();
                soundOn = dis.readBoolean();
                vibrationOn = dis.readBoolean();
                Progress.load(dis);
                // Progress.load has already run at this point, so a record whose first flag is
                // false keeps its Progress data but has its three flags reset.
                if (!settingsValid) {
                    resetSettings();
                }
            } catch (Exception e) {
                // Any exception while opening or reading, such as a missing record, also resets
                // the flags. Progress data read before the failure is kept.
                resetSettings();
            } finally {
                // The empty catch absorbs failures from close, including when the reader was never
                // opened and dis is still null.
                try {
                    dis.close();
                } catch (Exception ex) {
                }
            }
        } else {
            DataOutputStream dos = null;
            try {
                dos = Storage.openDataWriter(140);
                // The validity flag is always written as true, so a record saved here loads back
                // as valid.
                dos.writeBoolean(true);
                dos.writeBoolean(soundOn);
                dos.writeBoolean(vibrationOn);
                Progress.save(dos);
            } catch (Exception e) {
                // Save failures are reported to the player with stringTable[1] rather than thrown.
                GameApp.showMessage(stringTable[1]);
            } finally {
                try {
                    dos.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    public static final void toggleSound() {
        soundOn = !soundOn;
        // Pauses sound when soundOn ends up false and unpauses it when true.
        Sound.setPaused(!soundOn);
    }

    /**
     * Ten 24-pixel pieces span the full 240 width: frame 0 along the top edge and frame 1 162
     * pixels lower, both from spriteSets[1].
     */
    public static void drawTopAndBottomRows(Graphics g) {
        for (int i = 0; i <= 9; ++i) {
            spriteSets[1].drawFrame(g, 0, offsetX + 24 * i, offsetY);
            spriteSets[1].drawFrame(g, 1, offsetX + 24 * i, offsetY + 162);
        }
    }

    /**
     * The same ten-piece strip along the top edge using frame 3. drawGameBoard draws it first,
     * beneath the rest of the board.
     */
    public static void drawTopRowSlots(Graphics g) {
        for (int i = 0; i <= 9; ++i) {
            spriteSets[1].drawFrame(g, 3, offsetX + 24 * i, offsetY);
        }
    }

    /**
     * Ten pieces of frame 2 at 24-pixel steps along the playfield's top edge.
     */
    public static void drawSecondRow(Graphics g) {
        for (int i = 0; i <= 9; ++i) {
            spriteSets[1].drawFrame(g, 2, offsetX + 24 * i, offsetY);
        }
    }

    /**
     * Four copies of frame 19 from Progress.sprites[2], placed 60 pixels apart so that 4 * 60
     * covers the 240 width.
     */
    public static void drawIconRow(Graphics g) {
        for (int i = 0; i <= 3; ++i) {
            Progress.sprites[2].drawFrame(g, 19, offsetX + 60 * i, offsetY);
        }
    }

    /**
     * Builds a bar at height y from a left cap (frame 20) at x 12, two middle pieces (frame 21) at
     * x 24 and 120, and a right cap (frame 22) at x 216. In layoutTable[1] these rows begin 12, 96
     * and 12, which matches the steps 12 + 12 = 24, 24 + 96 = 120 and 120 + 96 = 216.
     */
    public static void drawHeaderRow(Graphics g, int y) {
        spriteSets[1].drawFrame(g, 20, offsetX + 12, offsetY + y);
        for (int i = 0; i <= 1; ++i) {
            spriteSets[1].drawFrame(g, 21, offsetX + 24 + 96 * i, offsetY + y);
        }
        spriteSets[1].drawFrame(g, 22, offsetX + 216, offsetY + y);
    }

    /**
     * Paints black margins 60 pixels deep around the 240 by 240 playfield after
     * GameApp.clipToScreen. The top and bottom bars are 360 wide (60 + 240 + 60) so they cover the
     * corners too. With offsetX at 40 they run from x -20 to 340.
     */
    public static void drawBorderBars(Graphics g) {
        GameApp.clipToScreen(g);
        g.setColor(0x000000);
        g.fillRect(offsetX - 60, offsetY - 60, 360, 60);
        g.fillRect(offsetX - 60, offsetY + HEIGHT, 360, 60);
        g.fillRect(offsetX - 60, offsetY, 60, HEIGHT);
        g.fillRect(offsetX + WIDTH, offsetY, 60, HEIGHT);
    }

    /**
     * Draws the board frame, then the lower band given by layout: 8, 15, 9, or 13 and 14. The last
     * piece of each layout is drawn once at the end from the sheet, frame and position its
     * branch picked, shifted by slideY.
     */
    public static void drawGameBoard(Graphics g, int layout, boolean sliding, int step, int direction) {
        int slideY = 0;

        // slideY is nonzero only when sliding is set and direction is exactly 1 or -1. For step 2,
        // direction 1 gives -120 and direction -1 gives -180.
        if (sliding) {
            if (direction == 1) {
                slideY = SLIDE_IN_Y_OFFSETS[step];
            } else if (direction == -1) {
                slideY = SLIDE_OUT_Y_OFFSETS[step];
            }
        }
        drawTopRowSlots(g);
        // A left piece at x 12, sixteen middle pieces at 24 + 12 * i (from 24 up to 204) and a
        // right piece at 216, all moved by slideY.
        spriteSets[1].drawFrame(g, 4, offsetX + ROW_OFFSET, offsetY + slideY);
        for (int i = 0; i <= 15; ++i) {
            spriteSets[1].drawFrame(g, 5, offsetX + 24 + ROW_OFFSET * i, offsetY + slideY);
        }
        spriteSets[1].drawFrame(g, 6, offsetX + 216, offsetY + slideY);
        int lastFrame, lastX, lastY;
        SpriteSheet lastSheet;
        // layout == 8 is the widest lower band, with five panel pieces and three icons, the last
        // icon at x 180.
        if (layout == 8) {
            spriteSets[1].drawFrame(g, 12, offsetX + ROW_OFFSET, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[1].drawFrame(g, 13, offsetX + ROW_OFFSET, offsetY + LOWER_BAND_Y + ROW_OFFSET + slideY);
            spriteSets[1].drawFrame(g, 14, offsetX + 84, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[1].drawFrame(g, 15, offsetX + 96, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[1].drawFrame(g, 16, offsetX + 156, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[0].drawFrame(g, 22, offsetX + 30, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[0].drawFrame(g, 23, offsetX + 108, offsetY + LOWER_BAND_Y + slideY);
            lastSheet = spriteSets[0];
            lastFrame = 24;
            lastX = offsetX + 180;
            lastY = offsetY + LOWER_BAND_Y;

        } else if (layout == 15) {
            spriteSets[1].drawFrame(g, 12, offsetX + ROW_OFFSET, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[1].drawFrame(g, 13, offsetX + ROW_OFFSET, offsetY + LOWER_BAND_Y + ROW_OFFSET + slideY);
            spriteSets[1].drawFrame(g, 16, offsetX + 84, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[0].drawFrame(g, 22, offsetX + 30, offsetY + LOWER_BAND_Y + slideY);
            lastSheet = spriteSets[0];
            lastFrame = 24;
            lastX = offsetX + 108;
            lastY = offsetY + LOWER_BAND_Y;
        } else if (layout == 9) {
            spriteSets[1].drawFrame(g, 12, offsetX + ROW_OFFSET + OPTIONS_LAYOUT_SHIFT, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[1].drawFrame(g, 13, offsetX + ROW_OFFSET + OPTIONS_LAYOUT_SHIFT, offsetY + LOWER_BAND_Y + ROW_OFFSET + slideY);
            spriteSets[1].drawFrame(g, 14, offsetX + ROW_OFFSET, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[1].drawFrame(g, 15, offsetX + 24 + ROW_OFFSET, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[1].drawFrame(g, 16, offsetX + 84 + OPTIONS_LAYOUT_SHIFT, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[0].drawFrame(g, 22, offsetX + 30 + OPTIONS_LAYOUT_SHIFT * 3, offsetY + LOWER_BAND_Y + slideY);
            lastSheet = spriteSets[0];
            lastFrame = 24;
            lastX = offsetX + 108 + OPTIONS_LAYOUT_SHIFT;
            lastY = offsetY + LOWER_BAND_Y;
        } else if (layout == 13 || layout == 14) {
            spriteSets[1].drawFrame(g, 16, offsetX + 84, offsetY + LOWER_BAND_Y + slideY);
            spriteSets[0].drawFrame(g, 24, offsetX + 108, offsetY + LOWER_BAND_Y + slideY);
            if (layout == 13) {
                // Frame 8 shows when step % 4 is 0 or 1 and frame 9 when it is 2 or 3, so step 5
                // gives 8 and step 6 gives 9.
                spriteSets[1].drawFrame(g, step % 4 == 0 || step % 4 == 1 ? 8 : 9, offsetX + 204, offsetY + LOWER_BAND_Y + 30 + slideY);
            }
            GameApp.drawTiledImage(g, spriteSets[1], 23, offsetX + 30, offsetY + 24, 180, 120);
            spriteSets[0].drawFrame(g, 19, offsetX + 54, offsetY + 54 + slideY);
            Progress.drawScoreValue(g, playerState.score0, 108, 54, 0);
            spriteSets[0].drawFrame(g, 20, offsetX + 54, offsetY + 54 + 30 + slideY);
            Progress.sprites[2].drawFrame(g, playerState.roundWind, offsetX + 108, offsetY + 54 + 36);
            spriteSets[0].drawFrame(g, 21, offsetX + 54, offsetY + 54 + 60 + slideY);
            Progress.sprites[2].drawFrame(g, playerState.handInRound, offsetX + 108, offsetY + 54 + 66);
            // Progress.seatCharacters[0][0] serves both as a frame of npcSprites[8] and as the
            // index of the npcSprites sheet drawn at (132, 102).
            Progress.npcSprites[8].drawFrame(g, Progress.seatCharacters[0][0], offsetX + 42, offsetY + 156 + slideY);
            Progress.npcSprites[Progress.seatCharacters[0][0]].drawFrame(g, 0, offsetX + 132, offsetY + 102 + slideY);
            lastSheet = Progress.sprites[7];
            lastFrame = Progress.stageCode;
            lastX = offsetX + 72;
            lastY = offsetY + 30;
        } else return;
        lastSheet.drawFrame(g, lastFrame, lastX, lastY + slideY);
    }

    /**
     * cmd 0 replaces playerState with a fresh one that keeps only its mode. cmd 1 hands a
     * GameOptions built from playerState's fields to Persistable.saveAll, and cmd -1 hands one
     * built the same way to Persistable.loadAll and makes it playerState. Any other value does
     * nothing, and any exception is shown as a message rather than thrown.
     */
    public static void accessDataStore(int cmd) {
        try {
            if (cmd == 0) {
                playerState = new GameOptions(10000,
                        10000, 10000,
                        10000, 0, 0,
                        0, 0, 0,
                        0, 0, 0, 0,
                        1, playerState.mode,
                        new int[]{0, 0, 0},
                        new int[]{0, 0, 0});
            }
            if (cmd == 1) {
                // The GameOptions is built field by field in constructor order, so a new field has
                // to be added here, in the cmd -1 branch and in update alike.
                Persistable.saveAll(0, new GameOptions[]{new GameOptions(playerState.score0,
                        playerState.score1, playerState.score2, playerState.score3, playerState.dealer, playerState.handInRound, playerState.roundWind, playerState.dealerRepeats, playerState.handsWon,
                        playerState.playerWins, playerState.playerSelfDrawWins, playerState.bestMultiplier, playerState.playerDealIns, playerState.difficulty, playerState.mode, playerState.weights, playerState.bonuses)});
            } else if (cmd == -1) {
                GameOptions[] saved = {new GameOptions(playerState.score0,
                        playerState.score1, playerState.score2, playerState.score3, playerState.dealer, playerState.handInRound, playerState.roundWind, playerState.dealerRepeats, playerState.handsWon,
                        playerState.playerWins, playerState.playerSelfDrawWins, playerState.bestMultiplier, playerState.playerDealIns, playerState.difficulty, playerState.mode, playerState.weights, playerState.bonuses)};
                Persistable.loadAll(0, saved);
                playerState = saved[0];
            }
        } catch (Exception ex) {
            GameApp.showMessage("Data store failed!");
        }
    }

    /**
     * Releases every spriteSets and Progress.sprites slot first, so each call starts from empty
     * caches and leaves only the chosen group loaded. Sheets from the previous group should not be
     * used afterwards. A sheet that fails three load attempts is left null without an exception.
     */
    public static void loadStageAssets(int group, Callback introView) throws Exception {
        releaseSpriteSets(-1);
        releaseProgressSprites(-1);
        int i;
        switch (group) {
            // Title, main menu and pause menu: spriteSets 0 and 1, and Progress.sprites 7 and 2.
            case LOAD_GROUP_MENU:
                for (i = 0; i < MENU_SPRITESET_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(spriteSets, MENU_SPRITESET_SLOTS[i],
                            imageNames[MENU_SPRITESET_SLOTS[i]], layoutTable[MENU_SPRITESET_SLOTS[i]], introView);
                }
                for (i = 0; i < MENU_PROGRESS_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(Progress.sprites, MENU_PROGRESS_SLOTS[i],
                            Progress.imageNames[MENU_PROGRESS_SLOTS[i]], Progress.layoutTable[MENU_PROGRESS_SLOTS[i]], introView);
                }
                break;
            // Roster and versus scene (states 1 and 2): spriteSets 0 and 1, and Progress.sprites 2,
            // 8, 7 and 3.
            case LOAD_GROUP_ROSTER:
                for (i = 0; i < ROSTER_SPRITESET_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(spriteSets, ROSTER_SPRITESET_SLOTS[i],
                            imageNames[ROSTER_SPRITESET_SLOTS[i]], layoutTable[ROSTER_SPRITESET_SLOTS[i]], introView);
                }
                for (i = 0; i < ROSTER_PROGRESS_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(Progress.sprites, ROSTER_PROGRESS_SLOTS[i],
                            Progress.imageNames[ROSTER_PROGRESS_SLOTS[i]], Progress.layoutTable[ROSTER_PROGRESS_SLOTS[i]], introView);
                }
                break;
            // The match (state 5), the largest group: spriteSets 1 to 4 and eight Progress.sprites
            // slots.
            case LOAD_GROUP_MATCH:
                for (i = 0; i < MATCH_SPRITESET_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(spriteSets, MATCH_SPRITESET_SLOTS[i],
                            imageNames[MATCH_SPRITESET_SLOTS[i]], layoutTable[MATCH_SPRITESET_SLOTS[i]], introView);
                }
                for (i = 0; i < MATCH_PROGRESS_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(Progress.sprites, MATCH_PROGRESS_SLOTS[i],
                            Progress.imageNames[MATCH_PROGRESS_SLOTS[i]], Progress.layoutTable[MATCH_PROGRESS_SLOTS[i]], introView);
                }
                break;
            // The winning hand (state 6): spriteSets 1, 2 and 5, and Progress.sprites 5, 2, 10, 7
            // and 12.
            case LOAD_GROUP_WIN:
                for (i = 0; i < WIN_SPRITESET_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(spriteSets, WIN_SPRITESET_SLOTS[i],
                            imageNames[WIN_SPRITESET_SLOTS[i]], layoutTable[WIN_SPRITESET_SLOTS[i]], introView);
                }
                for (i = 0; i < WIN_PROGRESS_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(Progress.sprites, WIN_PROGRESS_SLOTS[i],
                            Progress.imageNames[WIN_PROGRESS_SLOTS[i]], Progress.layoutTable[WIN_PROGRESS_SLOTS[i]], introView);
                }
                break;
            // The closing result (state 3): only spriteSets[1], plus Progress.sprites 7 and 2.
            case LOAD_GROUP_RESULT:
                for (i = 0; i < RESULT_SPRITESET_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(spriteSets, RESULT_SPRITESET_SLOTS[i],
                            imageNames[RESULT_SPRITESET_SLOTS[i]], layoutTable[RESULT_SPRITESET_SLOTS[i]], introView);
                }
                for (i = 0; i < RESULT_PROGRESS_SLOTS.length; i++) {
                    loadSpriteSetWithRetry(Progress.sprites, RESULT_PROGRESS_SLOTS[i],
                            Progress.imageNames[RESULT_PROGRESS_SLOTS[i]], Progress.layoutTable[RESULT_PROGRESS_SLOTS[i]], introView);
                }
                break;
        }
    }
}
