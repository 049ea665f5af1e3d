/*
 * Loads shared sprites, images and strings behind a loading screen, stores settings and round
 * state in a record, and draws the repeated frame, border and scene pieces centred in a 240-pixel
 * square. update runs once at start-up. It loads the border sprites and allocates the six-slot
 * sprites array, then has the static MainMenu instance load its own sprites and titles. After that
 * it loads sprite group 1, reads the images and the string header table, and restores settings
 * through saveOrLoad. Later screens call loadSpriteGroup to change which slots of sprites and
 * MainMenu.sprites are loaded, and the draw helpers read those static slots directly, so a helper
 * only works after a group holding its slots has loaded. Every position is an offset from
 * offsetX/offsetY, the top-left corner of the centred square.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets extends GameApp {
	/**
	 * Set by update and cleared once loading ends; paint draws only while it is set.
	 */
	private Callback loadingScreen;

	/**
	 * Left edge of a centred 240-pixel-wide area: a 320-wide screen gives (320 - 240) / 2 = 40,
	 * and a 240-wide screen gives 0. It is computed once when the class initialises, so it does
	 * not follow later changes to the screen size.
	 */
	public static int offsetX = (screenWidth - Task.WIDTH) / 2;
	/**
	 * Top edge of the same square, found the same way; a 320-high screen gives 40.
	 */
	public static int offsetY = (screenHeight - Task.HEIGHT) / 2;
	/**
	 * Screen centre moved 7 pixels left; labelY below is the centre moved 10 pixels up.
	 */
	public static int labelX = screenWidth / 2 - 7;
	public static int labelY = screenHeight / 2 - 10;

	/**
	 * Row pitch for text: the font height plus 2 pixels of spacing.
	 */
	public static int lineHeight = GameApp.defaultFont.getHeight() + 2;
	public static boolean isReady = false;
	/**
	 * The alternate layout and its variant, which make the MainMenu constructor preset
	 * startupOptions; nothing sets them, so they stay off.
	 */
	public static boolean altLayout = false;
	public static int variant = 0;

	/**
	 * Loaded from the string resource in update. Entry 1 is the message saveOrLoad shows when
	 * reading or writing fails, so the table has to exist before saveOrLoad runs.
	 */
	public static String[] stringHeaders;
	/**
	 * Six slots indexed in step with spriteNames and spriteFrames. update allocates the array
	 * and loadSpriteGroup empties and refills it, so any slot may be null for a group that does
	 * not list it.
	 */
	public static SpriteSheet[] sprites;

	public static Image backgroundImage;
	public static Image tileImage;

	/**
	 * The single MainMenu instance created by update, which has it set up its arrays and load
	 * its sprites and titles before the first group loads.
	 */
	public static MainMenu playerData;
	private static final int[] spareIds = { 30, 37, 38, 39, 40 };
	/**
	 * Slots of MainMenu.sprites that loadSpriteGroup loads for each group. Group N uses
	 * groupNMenuSprites, and each index also picks the name and frames from ImageTable.
	 */
	public static final int[] group1MenuSprites = { 7, 2 };
	public static final int[] group2MenuSprites = { 2, 8, 7, 3 };
	public static final int[] group3MenuSprites = { 2, 3, 1, 4, 5, 6, 11, 9 };
	public static final int[] group4MenuSprites = { 5, 2, 10, 7, 12 };
	public static final int[] group5MenuSprites = { 7, 2 };
	/**
	 * Slots of sprites loaded for each group; each index also picks the entry in spriteNames and
	 * spriteFrames. Only groups 1 and 2 load slot 0, which drawScene draws from.
	 */
	public static final int[] group1Sprites = { 0, 1 };
	public static final int[] group2Sprites = { 0, 1 };
	public static final int[] group3Sprites = { 1, 2, 3, 4 };
	public static final int[] group4Sprites = { 1, 2, 5 };
	public static final int[] group5Sprites = { 1 };
	/**
	 * Nine rows of six values; the first column repeats the row index, 0 to 8.
	 */
	public static final int[][] flagTable = { { 0, 0, 0, 1, 1, 1 }, { 1, 0, 0, 1, 1, 0 }, { 2, 0, 0, 1, 0, 1 }, { 3, 0, 0, 1, 0, 0 }, { 4, 0, 0, 0, 1, 1 }, { 5, 0, 0, 0, 1, 0 }, { 6, 0, 0, 0, 0, 1 }, { 7, 0, 0, 0, 0, 0 }, { 8, 1, 1, 1, 1, 1 } };
	/**
	 * Four rows of three values, each row in descending order.
	 */
	public static final int[][] rewardTable = { { 10000, 500, 100 }, { 15000, 1000, 200 }, { 20000, 1500, 300 },
			{ 20000, 500, 100 } };
	/**
	 * Four rows of three points. Rows 2 and 3 are rows 0 and 1 reversed, so the same arc can be
	 * walked in either direction.
	 */
	public static final short[][][] arcOffsets = { { { -18, 12 }, { 12, 18 }, { 42, 24 } },
			{ { 114, 24 }, { 144, 18 }, { 168, 12 } }, { { 42, 24 }, { 12, 18 }, { -18, 12 } },
			{ { 168, 12 }, { 144, 18 }, { 114, 24 } } };
	/**
	 * Vertical shifts indexed by step in drawScene while sliding in (direction 1). With step 2 the
	 * sliding parts are drawn 120 pixels above offsetY. There are only four entries, so step must
	 * stay within 0..3 while sliding.
	 */
	public static final short[] slideInOffsets = { -240, -180, -120, -60 };
	/**
	 * The same four shifts in reverse order, used for direction -1.
	 */
	public static final short[] slideOutOffsets = { -60, -120, -180, -240 };
	/**
	 * Three ten-entry sequences that cycle through 6, 7, 8, each starting at a different point in
	 * the cycle.
	 */
	public static final short[][] frameSequence = { { 6, 7, 8, 6, 7, 8, 6, 7, 8, 6 }, { 8, 6, 7, 8, 6, 7, 8, 6, 7, 8 },
			{ 7, 8, 6, 7, 8, 6, 7, 8, 6, 7 } };
	/**
	 * Three paths of ten points. The first path repeats its final point four times, so it holds
	 * still for the last entries.
	 */
	public static final short[][][] pathPoints = {
			{ { 222, 78 }, { 186, 90 }, { 162, 114 }, { 138, 96 }, { 114, 114 }, { 84, 102 }, { 66, 108 },
					{ 66, 108 }, { 66, 108 }, { 66, 108 } },
			{ { 240, 84 }, { 240, 96 }, { 222, 114 }, { 204, 132 }, { 186, 156 }, { 162, 144 }, { 144, 156 },
					{ 120, 150 }, { 102, 156 }, { 102, 156 } },
			{ { 240, 84 }, { 240, 96 }, { 240, 120 }, { 240, 102 }, { 228, 84 }, { 204, 90 }, { 192, 108 },
					{ 168, 96 }, { 150, 108 }, { 138, 168 } } };
	/**
	 * Four points. The matching point in anchorPointsB is this one moved 24 right and 12 down, so
	 * {84,162} becomes {108,174}.
	 */
	public static final short[][] anchorPointsA = { { 84, 162 }, { 162, 102 }, { 84, 84 }, { 0, 102 } };
	public static final short[][] anchorPointsB = { { 108, 174 }, { 186, 114 }, { 108, 96 }, { 24, 114 } };
	/**
	 * Nine offsets next to the ten positions in risePositions, so an index used for both must stop
	 * at 8 for this array.
	 */
	public static final short[] riseOffsets = { -60, -48, -30, -12, 6, 18, 36, 42, 36 };
	public static final short[] risePositions = { 222, 204, 186, 174, 156, 144, 132, 120, 114, 120 };
	/**
	 * Six offsets next to five positions in hopPositions.
	 */
	public static final short[] hopOffsets = { -66, -54, -30, 0, 6, 0 };
	public static final short[] hopPositions = { 216, 186, 162, 156, 162 };
	/**
	 * Eight groups of rows. Each row starts with a leading value, followed by entries padded out
	 * with 302. Row 8 of every group is a leading 0 followed only by padding.
	 */
	public static final short[][][] messageWords = {
			{ { 12, 49, 49, 17, 40, 24, 50, 3, 302, 302, 302 }, { 12, 65, 119, 3, 40, 24, 120, 3, 302, 302, 302 },
					{ 11, 168, 169, 170, 15, 171, 3, 40, 172, 17, 302 },
					{ 11, 225, 226, 3, 227, 108, 228, 103, 15, 178, 3 },
					{ 13, 61, 62, 148, 252, 253, 178, 3, 302, 302, 302 },
					{ 3, 83, 84, 14, 39, 85, 4, 5, 2, 3, 302 }, { 3, 108, 44, 3, 65, 120, 142, 40, 4, 5, 3 },
					{ 4, 14, 107, 189, 44, 190, 191, 106, 192, 193, 3 }, { 0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302 },
					{ 9, 24, 32, 279, 280, 77, 281, 282, 9, 25, 302 }, { 2, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 } },
			{ { 1, 51, 52, 53, 54, 17, 50, 3, 302, 302, 302 },
					{ 0, 121, 122, 1, 12, 17, 120, 3, 302, 302, 302, 302 },
					{ 12, 135, 173, 174, 175, 17, 172, 3, 302, 302, 302 },
					{ 12, 135, 229, 230, 231, 232, 17, 103, 3, 302, 302 },
					{ 13, 254, 255, 256, 257, 258, 88, 10, 17, 249, 3 },
					{ 2, 86, 14, 87, 88, 89, 90, 9, 17, 302, 302 }, { 2, 143, 93, 3, 144, 145, 86, 14, 146, 10, 17 },
					{ 6, 194, 58, 3, 40, 195, 196, 9, 17, 302, 302 }, { 0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302 },
					{ 9, 283, 284, 25, 40, 285, 196, 9, 17, 302, 302 }, { 1, 10, 11, 12, 6, 13, 14, 1, 15, 16, 17 } },
			{ { 13, 55, 17, 56, 28, 17, 57, 39, 58, 302, 302 }, { 13, 123, 123, 3, 86, 124, 125, 120, 39, 126, 17 },
					{ 13, 176, 177, 178, 3, 172, 39, 179, 2, 17, 302 }, { 13, 233, 2, 3, 103, 234, 182, 106, 130, 3, 302 },
					{ 11, 77, 148, 241, 124, 259, 260, 261, 262, 39, 27 },
					{ 4, 91, 3, 92, 93, 14, 17, 94, 95, 94, 3 },
					{ 4, 147, 148, 149, 17, 147, 148, 149, 149, 2, 3 },
					{ 2, 197, 165, 198, 199, 200, 201, 202, 2, 3, 302 },
					{ 0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302 },
					{ 7, 107, 286, 287, 288, 154, 289, 290, 67, 14, 3 }, { 5, 18, 19, 1, 15, 20, 21, 22, 23, 24, 25 } },
			{ { 9, 59, 60, 61, 62, 50, 63, 60, 302, 302, 302 }, { 9, 80, 120, 63, 60, 127, 128, 75, 129, 130, 3 },
					{ 12, 107, 179, 40, 41, 3, 172, 15, 178, 3, 302 },
					{ 12, 36, 235, 236, 75, 98, 17, 40, 103, 15, 17 },
					{ 12, 28, 39, 126, 3, 40, 25, 40, 249, 9, 207 }, { 6, 96, 19, 97, 17, 98, 99, 100, 101, 102, 25 },
					{ 6, 150, 3, 19, 24, 151, 152, 98, 99, 153, 17 },
					{ 8, 203, 182, 3, 75, 204, 19, 47, 205, 206, 207 },
					{ 0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302 },
					{ 10, 14, 6, 151, 152, 98, 99, 25, 25, 302, 302 }, { 7, 26, 14, 9, 17, 0, 27, 25, 0, 27, 25 } },
			{ { 13, 64, 2, 3, 65, 66, 13, 67, 14, 68, 69 }, { 13, 28, 55, 17, 120, 3, 120, 3, 120, 3, 302 },
					{ 4, 172, 3, 172, 3, 172, 3, 180, 147, 2, 17 }, { 4, 168, 169, 237, 238, 9, 20, 14, 239, 17, 302 },
					{ 11, 107, 179, 263, 106, 264, 238, 265, 266, 267, 9 }, { 3, 103, 104, 105, 106, 17, 19, 24, 64, 2, 3 },
					{ 3, 104, 105, 164, 165, 67, 14, 166, 167, 130, 17 },
					{ 6, 208, 209, 58, 17, 210, 164, 211, 212, 213, 130 },
					{ 0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302 },
					{ 6, 291, 292, 238, 6, 293, 67, 14, 294, 3, 302 }, { 2, 28, 14, 28, 29, 30, 6, 0, 31, 29, 9 } },
			{ { 12, 70, 71, 72, 73, 3, 74, 75, 3, 50, 3 }, { 12, 107, 23, 131, 98, 116, 132, 17, 40, 120, 3 },
					{ 2, 78, 181, 182, 183, 179, 184, 17, 40, 172, 3 },
					{ 2, 240, 238, 23, 61, 62, 148, 241, 33, 34, 9 },
					{ 4, 40, 24, 148, 268, 269, 270, 271, 39, 126, 3 },
					{ 2, 50, 93, 14, 107, 108, 109, 110, 111, 3, 302 },
					{ 2, 100, 154, 155, 25, 25, 156, 17, 17, 302, 302 },
					{ 7, 71, 214, 6, 215, 14, 216, 148, 217, 218, 3 },
					{ 0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302 },
					{ 5, 295, 3, 33, 34, 51, 238, 296, 24, 2, 3 }, { 0, 32, 33, 34, 35, 36, 37, 38, 39, 27, 302 } },
			{ { 11, 76, 76, 17, 77, 78, 79, 40, 50, 78, 79 }, { 11, 133, 134, 135, 136, 137, 138, 3, 120, 39, 139 },
					{ 13, 21, 185, 65, 164, 186, 112, 3, 172, 97, 77 },
					{ 13, 112, 242, 81, 33, 243, 244, 245, 246, 247, 248 },
					{ 4, 272, 79, 89, 78, 273, 80, 154, 265, 238, 274 },
					{ 7, 112, 81, 77, 113, 114, 115, 116, 106, 25, 302 },
					{ 7, 157, 158, 25, 43, 114, 17, 159, 98, 160, 3 },
					{ 5, 14, 107, 219, 102, 220, 221, 106, 222, 111, 3 },
					{ 0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302 },
					{ 2, 107, 27, 108, 238, 25, 112, 81, 297, 298, 118 },
					{ 12, 40, 41, 42, 43, 44, 28, 14, 1, 15, 302 } },
			{ { 4, 80, 50, 23, 81, 82, 2, 3, 302, 302, 302 }, { 4, 120, 29, 36, 140, 141, 71, 2, 3, 302, 302 },
					{ 2, 98, 116, 187, 188, 20, 80, 172, 23, 24, 172 }, { 2, 103, 15, 81, 249, 15, 250, 251, 2, 3, 302 },
					{ 13, 275, 235, 276, 6, 13, 107, 277, 75, 278, 3 },
					{ 6, 40, 106, 117, 6, 13, 14, 41, 50, 118, 17 },
					{ 6, 40, 24, 161, 162, 163, 14, 130, 17, 302, 302 },
					{ 4, 40, 24, 223, 224, 15, 45, 46, 9, 17, 302 },
					{ 0, 302, 302, 302, 302, 302, 302, 302, 302, 302, 302 },
					{ 6, 61, 62, 299, 117, 300, 301, 63, 60, 302, 302 }, { 8, 45, 46, 17, 45, 46, 1, 15, 47, 48, 302 } } };
	/**
	 * Eleven points. Entry 0 sits at {240,240}. Entries 1 to 4 form a row at y 114, spaced 24
	 * apart. Entries 5 to 10 form a row at y 144, also spaced 24 apart.
	 */
	public static final short[][] slotPositions = { { 240, 240 }, { 96, 114 }, { 120, 114 }, { 144, 114 }, { 168, 114 },
			{ 54, 144 }, { 78, 144 }, { 102, 144 }, { 126, 144 }, { 150, 144 }, { 174, 144 } };
	/**
	 * Three twelve-point paths. Each holds near its start for the first several entries and then
	 * moves right.
	 */
	public static final short[][][] movePaths = {
			{ { 132, 144 }, { 132, 144 }, { 132, 144 }, { 132, 144 }, { 132, 144 }, { 132, 144 }, { 144, 150 },
					{ 156, 156 }, { 168, 162 }, { 186, 162 }, { 204, 162 }, { 222, 156 } },
			{ { 154, 198 }, { 154, 198 }, { 154, 198 }, { 154, 198 }, { 154, 198 }, { 154, 198 }, { 166, 204 },
					{ 178, 210 }, { 190, 216 }, { 208, 216 }, { 226, 216 }, { 226, 216 } },
			{ { 150, 174 }, { 150, 174 }, { 156, 174 }, { 156, 174 }, { 162, 174 }, { 162, 174 }, { 174, 180 },
					{ 186, 186 }, { 198, 192 }, { 216, 192 }, { 234, 192 }, { 234, 192 } } };
	/**
	 * Resource names for the six sprites slots. In loadSpriteGroup, index i of this array, of
	 * spriteFrames and of sprites all refer to the same sprite.
	 */
	public static String[] spriteNames = { "mu_2", "mu_2i", "info2", "face", "word", "wl" };
	/**
	 * Frame lists passed to SpriteSheet.load, one four-value record per frame. Draw calls pick a frame
	 * by its position in the inner list, so inserting a record shifts every later frame number. In
	 * entry 4 the last two values step by 19 across 13 columns and 24 rows, and the final row
	 * holds only four records.
	 */
	public static final short[][][] spriteFrames = {
			{ { 96, 24, 0, 240 }, { 96, 24, 0, 264 }, { 96, 24, 96, 240 }, { 96, 24, 126, 0 }, { 96, 24, 126, 24 },
					{ 96, 24, 126, 48 }, { 96, 24, 126, 72 }, { 96, 24, 126, 96 }, { 120, 24, 0, 0 },
					{ 120, 24, 0, 24 }, { 120, 24, 0, 48 }, { 120, 24, 0, 72 }, { 120, 24, 0, 96 },
					{ 120, 24, 0, 120 }, { 120, 24, 0, 144 }, { 48, 24, 126, 120 }, { 48, 24, 126, 144 },
					{ 48, 24, 174, 120 }, { 48, 24, 174, 144 }, { 48, 24, 96, 168 }, { 48, 24, 96, 192 },
					{ 48, 24, 96, 216 }, { 48, 24, 0, 168 }, { 48, 24, 0, 192 }, { 48, 24, 0, 216 },
					{ 48, 24, 48, 168 }, { 48, 24, 48, 192 }, { 48, 24, 48, 216 }, { 48, 24, 150, 192 },
					{ 48, 24, 150, 216 }, { 18, 24, 144, 168 }, { 18, 24, 162, 168 }, { 18, 24, 180, 168 },
					{ 18, 24, 198, 168 }, { 120, 24, 96, 264 }, { 120, 24, 0, 288 } },
			{ { 24, 162, 0, 0 }, { 24, 78, 24, 162 }, { 24, 240, 0, 0 }, { 24, 240, 24, 0 }, { 12, 240, 48, 0 },
					{ 12, 240, 60, 0 }, { 12, 240, 72, 0 }, { 120, 36, 0, 240 }, { 36, 24, 84, 0 }, { 36, 24, 84, 24 },
					{ 18, 24, 84, 48 }, { 36, 24, 84, 72 }, { 24, 12, 84, 96 }, { 24, 12, 84, 108 }, { 12, 24, 84, 120 },
					{ 12, 24, 96, 120 }, { 24, 24, 84, 144 }, { 36, 24, 84, 168 }, { 36, 24, 84, 192 },
					{ 36, 24, 84, 216 }, { 12, 36, 0, 240 }, { 96, 36, 12, 240 }, { 12, 36, 108, 240 },
					{ 12, 12, 0, 240 }, { 12, 12, 12, 240 }, { 12, 12, 108, 240 }, { 12, 12, 0, 252 },
					{ 12, 12, 12, 252 }, { 12, 12, 108, 252 }, { 12, 12, 0, 264 }, { 12, 12, 12, 264 },
					{ 12, 12, 108, 264 } },
			{ { 12, 12, 0, 48 }, { 12, 12, 12, 48 }, { 12, 12, 24, 48 }, { 12, 12, 36, 48 }, { 12, 12, 48, 48 },
					{ 12, 12, 60, 48 }, { 12, 12, 72, 48 }, { 12, 12, 84, 48 }, { 12, 12, 96, 48 }, { 12, 12, 108, 48 },
					{ 12, 12, 0, 60 }, { 12, 12, 12, 60 }, { 12, 12, 24, 60 }, { 12, 12, 36, 60 }, { 12, 12, 48, 60 },
					{ 12, 12, 60, 60 }, { 12, 12, 72, 60 }, { 12, 12, 84, 60 }, { 12, 12, 96, 60 }, { 12, 12, 108, 60 },
					{ 12, 24, 0, 84 }, { 12, 24, 12, 84 }, { 24, 24, 30, 90 }, { 24, 24, 54, 90 }, { 24, 24, 78, 90 },
					{ 24, 24, 102, 90 }, { 24, 24, 126, 90 }, { 24, 24, 150, 90 }, { 18, 42, 120, 48 },
					{ 36, 42, 138, 48 }, { 48, 42, 174, 48 }, { 48, 36, 0, 114 }, { 48, 36, 48, 114 },
					{ 48, 36, 96, 114 }, { 48, 36, 144, 114 }, { 48, 48, 0, 0 }, { 48, 48, 48, 0 }, { 48, 48, 96, 0 },
					{ 48, 48, 144, 0 } },
			{ { 36, 36, 0, 0 }, { 36, 36, 0, 36 }, { 36, 36, 0, 72 }, { 36, 36, 0, 108 }, { 36, 36, 0, 144 },
					{ 36, 36, 0, 180 }, { 36, 36, 0, 216 }, { 36, 36, 36, 0 }, { 36, 36, 36, 36 }, { 36, 36, 36, 72 },
					{ 36, 36, 36, 108 }, { 36, 36, 36, 144 }, { 36, 36, 36, 180 }, { 36, 36, 36, 216 } },
			{ { 19, 19, 0, 0 }, { 19, 19, 19, 0 }, { 19, 19, 38, 0 }, { 19, 19, 57, 0 }, { 19, 19, 76, 0 },
					{ 19, 19, 95, 0 }, { 19, 19, 114, 0 }, { 19, 19, 133, 0 }, { 19, 19, 152, 0 }, { 19, 19, 171, 0 },
					{ 19, 19, 190, 0 }, { 19, 19, 209, 0 }, { 19, 19, 228, 0 },
					{ 19, 19, 0, 19 }, { 19, 19, 19, 19 }, { 19, 19, 38, 19 }, { 19, 19, 57, 19 }, { 19, 19, 76, 19 },
					{ 19, 19, 95, 19 }, { 19, 19, 114, 19 }, { 19, 19, 133, 19 }, { 19, 19, 152, 19 },
					{ 19, 19, 171, 19 }, { 19, 19, 190, 19 }, { 19, 19, 209, 19 }, { 19, 19, 228, 19 },
					{ 19, 19, 0, 38 }, { 19, 19, 19, 38 }, { 19, 19, 38, 38 }, { 19, 19, 57, 38 }, { 19, 19, 76, 38 },
					{ 19, 19, 95, 38 }, { 19, 19, 114, 38 }, { 19, 19, 133, 38 }, { 19, 19, 152, 38 },
					{ 19, 19, 171, 38 }, { 19, 19, 190, 38 }, { 19, 19, 209, 38 }, { 19, 19, 228, 38 },
					{ 19, 19, 0, 57 }, { 19, 19, 19, 57 }, { 19, 19, 38, 57 }, { 19, 19, 57, 57 }, { 19, 19, 76, 57 },
					{ 19, 19, 95, 57 }, { 19, 19, 114, 57 }, { 19, 19, 133, 57 }, { 19, 19, 152, 57 },
					{ 19, 19, 171, 57 }, { 19, 19, 190, 57 }, { 19, 19, 209, 57 }, { 19, 19, 228, 57 },
					{ 19, 19, 0, 76 }, { 19, 19, 19, 76 }, { 19, 19, 38, 76 }, { 19, 19, 57, 76 }, { 19, 19, 76, 76 },
					{ 19, 19, 95, 76 }, { 19, 19, 114, 76 }, { 19, 19, 133, 76 }, { 19, 19, 152, 76 },
					{ 19, 19, 171, 76 }, { 19, 19, 190, 76 }, { 19, 19, 209, 76 }, { 19, 19, 228, 76 },
					{ 19, 19, 0, 95 }, { 19, 19, 19, 95 }, { 19, 19, 38, 95 }, { 19, 19, 57, 95 }, { 19, 19, 76, 95 },
					{ 19, 19, 95, 95 }, { 19, 19, 114, 95 }, { 19, 19, 133, 95 }, { 19, 19, 152, 95 },
					{ 19, 19, 171, 95 }, { 19, 19, 190, 95 }, { 19, 19, 209, 95 }, { 19, 19, 228, 95 },
					{ 19, 19, 0, 114 }, { 19, 19, 19, 114 }, { 19, 19, 38, 114 }, { 19, 19, 57, 114 },
					{ 19, 19, 76, 114 }, { 19, 19, 95, 114 }, { 19, 19, 114, 114 }, { 19, 19, 133, 114 },
					{ 19, 19, 152, 114 }, { 19, 19, 171, 114 }, { 19, 19, 190, 114 }, { 19, 19, 209, 114 },
					{ 19, 19, 228, 114 },
					{ 19, 19, 0, 133 }, { 19, 19, 19, 133 }, { 19, 19, 38, 133 }, { 19, 19, 57, 133 },
					{ 19, 19, 76, 133 }, { 19, 19, 95, 133 }, { 19, 19, 114, 133 }, { 19, 19, 133, 133 },
					{ 19, 19, 152, 133 }, { 19, 19, 171, 133 }, { 19, 19, 190, 133 }, { 19, 19, 209, 133 },
					{ 19, 19, 228, 133 },
					{ 19, 19, 0, 152 }, { 19, 19, 19, 152 }, { 19, 19, 38, 152 }, { 19, 19, 57, 152 },
					{ 19, 19, 76, 152 }, { 19, 19, 95, 152 }, { 19, 19, 114, 152 }, { 19, 19, 133, 152 },
					{ 19, 19, 152, 152 }, { 19, 19, 171, 152 }, { 19, 19, 190, 152 }, { 19, 19, 209, 152 },
					{ 19, 19, 228, 152 },
					{ 19, 19, 0, 171 }, { 19, 19, 19, 171 }, { 19, 19, 38, 171 }, { 19, 19, 57, 171 },
					{ 19, 19, 76, 171 }, { 19, 19, 95, 171 }, { 19, 19, 114, 171 }, { 19, 19, 133, 171 },
					{ 19, 19, 152, 171 }, { 19, 19, 171, 171 }, { 19, 19, 190, 171 }, { 19, 19, 209, 171 },
					{ 19, 19, 228, 171 },
					{ 19, 19, 0, 190 }, { 19, 19, 19, 190 }, { 19, 19, 38, 190 }, { 19, 19, 57, 190 },
					{ 19, 19, 76, 190 }, { 19, 19, 95, 190 }, { 19, 19, 114, 190 }, { 19, 19, 133, 190 },
					{ 19, 19, 152, 190 }, { 19, 19, 171, 190 }, { 19, 19, 190, 190 }, { 19, 19, 209, 190 },
					{ 19, 19, 228, 190 },
					{ 19, 19, 0, 209 }, { 19, 19, 19, 209 }, { 19, 19, 38, 209 }, { 19, 19, 57, 209 },
					{ 19, 19, 76, 209 }, { 19, 19, 95, 209 }, { 19, 19, 114, 209 }, { 19, 19, 133, 209 },
					{ 19, 19, 152, 209 }, { 19, 19, 171, 209 }, { 19, 19, 190, 209 }, { 19, 19, 209, 209 },
					{ 19, 19, 228, 209 },
					{ 19, 19, 0, 228 }, { 19, 19, 19, 228 }, { 19, 19, 38, 228 }, { 19, 19, 57, 228 },
					{ 19, 19, 76, 228 }, { 19, 19, 95, 228 }, { 19, 19, 114, 228 }, { 19, 19, 133, 228 },
					{ 19, 19, 152, 228 }, { 19, 19, 171, 228 }, { 19, 19, 190, 228 }, { 19, 19, 209, 228 },
					{ 19, 19, 228, 228 },
					{ 19, 19, 0, 247 }, { 19, 19, 19, 247 }, { 19, 19, 38, 247 }, { 19, 19, 57, 247 },
					{ 19, 19, 76, 247 }, { 19, 19, 95, 247 }, { 19, 19, 114, 247 }, { 19, 19, 133, 247 },
					{ 19, 19, 152, 247 }, { 19, 19, 171, 247 }, { 19, 19, 190, 247 }, { 19, 19, 209, 247 },
					{ 19, 19, 228, 247 },
					{ 19, 19, 0, 266 }, { 19, 19, 19, 266 }, { 19, 19, 38, 266 }, { 19, 19, 57, 266 },
					{ 19, 19, 76, 266 }, { 19, 19, 95, 266 }, { 19, 19, 114, 266 }, { 19, 19, 133, 266 },
					{ 19, 19, 152, 266 }, { 19, 19, 171, 266 }, { 19, 19, 190, 266 }, { 19, 19, 209, 266 },
					{ 19, 19, 228, 266 },
					{ 19, 19, 0, 285 }, { 19, 19, 19, 285 }, { 19, 19, 38, 285 }, { 19, 19, 57, 285 },
					{ 19, 19, 76, 285 }, { 19, 19, 95, 285 }, { 19, 19, 114, 285 }, { 19, 19, 133, 285 },
					{ 19, 19, 152, 285 }, { 19, 19, 171, 285 }, { 19, 19, 190, 285 }, { 19, 19, 209, 285 },
					{ 19, 19, 228, 285 },
					{ 19, 19, 0, 304 }, { 19, 19, 19, 304 }, { 19, 19, 38, 304 }, { 19, 19, 57, 304 },
					{ 19, 19, 76, 304 }, { 19, 19, 95, 304 }, { 19, 19, 114, 304 }, { 19, 19, 133, 304 },
					{ 19, 19, 152, 304 }, { 19, 19, 171, 304 }, { 19, 19, 190, 304 }, { 19, 19, 209, 304 },
					{ 19, 19, 228, 304 },
					{ 19, 19, 0, 323 }, { 19, 19, 19, 323 }, { 19, 19, 38, 323 }, { 19, 19, 57, 323 },
					{ 19, 19, 76, 323 }, { 19, 19, 95, 323 }, { 19, 19, 114, 323 }, { 19, 19, 133, 323 },
					{ 19, 19, 152, 323 }, { 19, 19, 171, 323 }, { 19, 19, 190, 323 }, { 19, 19, 209, 323 },
					{ 19, 19, 228, 323 },
					{ 19, 19, 0, 342 }, { 19, 19, 19, 342 }, { 19, 19, 38, 342 }, { 19, 19, 57, 342 },
					{ 19, 19, 76, 342 }, { 19, 19, 95, 342 }, { 19, 19, 114, 342 }, { 19, 19, 133, 342 },
					{ 19, 19, 152, 342 }, { 19, 19, 171, 342 }, { 19, 19, 190, 342 }, { 19, 19, 209, 342 },
					{ 19, 19, 228, 342 },
					{ 19, 19, 0, 361 }, { 19, 19, 19, 361 }, { 19, 19, 38, 361 }, { 19, 19, 57, 361 },
					{ 19, 19, 76, 361 }, { 19, 19, 95, 361 }, { 19, 19, 114, 361 }, { 19, 19, 133, 361 },
					{ 19, 19, 152, 361 }, { 19, 19, 171, 361 }, { 19, 19, 190, 361 }, { 19, 19, 209, 361 },
					{ 19, 19, 228, 361 },
					{ 19, 19, 0, 380 }, { 19, 19, 19, 380 }, { 19, 19, 38, 380 }, { 19, 19, 57, 380 },
					{ 19, 19, 76, 380 }, { 19, 19, 95, 380 }, { 19, 19, 114, 380 }, { 19, 19, 133, 380 },
					{ 19, 19, 152, 380 }, { 19, 19, 171, 380 }, { 19, 19, 190, 380 }, { 19, 19, 209, 380 },
					{ 19, 19, 228, 380 },
					{ 19, 19, 0, 399 }, { 19, 19, 19, 399 }, { 19, 19, 38, 399 }, { 19, 19, 57, 399 },
					{ 19, 19, 76, 399 }, { 19, 19, 95, 399 }, { 19, 19, 114, 399 }, { 19, 19, 133, 399 },
					{ 19, 19, 152, 399 }, { 19, 19, 171, 399 }, { 19, 19, 190, 399 }, { 19, 19, 209, 399 },
					{ 19, 19, 228, 399 },
					{ 19, 19, 0, 418 }, { 19, 19, 19, 418 }, { 19, 19, 38, 418 }, { 19, 19, 57, 418 },
					{ 19, 19, 76, 418 }, { 19, 19, 95, 418 }, { 19, 19, 114, 418 }, { 19, 19, 133, 418 },
					{ 19, 19, 152, 418 }, { 19, 19, 171, 418 }, { 19, 19, 190, 418 }, { 19, 19, 209, 418 },
					{ 19, 19, 228, 418 },
					{ 19, 19, 0, 437 }, { 19, 19, 19, 437 }, { 19, 19, 38, 437 }, { 19, 19, 57, 437 } },
			{ { 186, 48, 0, 0 }, { 186, 36, 0, 48 } } };
	/**
	 * Five border sprites loaded first in update. clearSprites and clearPlayerSprites never
	 * touch them, so drawStage and drawExtras keep working across group changes.
	 */
	public static SpriteSheet[] borderSprites;
	/**
	 * Names aligned with borderFrames. Entries 1 to 3 share the same two-frame layout and differ
	 * only in image.
	 */
	public static String[] borderNames = { "ttb", "tlra", "tlrb", "tlrc", "tsk" };
	public static final short[][][] borderFrames = {
			{ { 24, 48, 0, 0 }, { 24, 48, 0, 48 } },
			{ { 12, 240, 0, 0 }, { 12, 240, 12, 0 } },
			{ { 12, 240, 0, 0 }, { 12, 240, 12, 0 } },
			{ { 12, 240, 0, 0 }, { 12, 240, 12, 0 } },
			{ { 36, 18, 0, 0 }, { 36, 18, 36, 0 }, { 36, 18, 72, 0 }, { 36, 18, 108, 0 } }
	};

	public final void paint(Graphics g) {
		if (this.loadingScreen != null) {
			this.loadingScreen.render(g);
		}
	}

	/**
	 * Runs the whole start-up load and returns the next screen. It returns null when
	 * GameApp.isAuthorized() reports failure, and in that case nothing else is loaded. Progress
	 * goes to the loading screen, whose total is set to 300 before the first step.
	 */
	public final GameApp update() throws Exception {
		playerData = new MainMenu();
		this.loadingScreen = new Callback(this, 55);
		Storage.open(300);
		this.loadingScreen.load("lg", "遊戲初始化...");
		if (GameApp.isAuthorized()) {
			// Borders load first into a fresh array, so every loadSprite call here starts from a
			// null slot.
			borderSprites = new SpriteSheet[borderNames.length];
			for (int i = 0; i < borderNames.length; i++) {
				loadSprite(borderSprites, i, borderNames[i], borderFrames[i], this.loadingScreen);
			}

			// Must be allocated before loadSpriteGroup, because its clearSprites(-1) writes null
			// into all six slots.
			sprites = new SpriteSheet[6];
			playerData.initArrays();
			playerData.loadSounds(this.loadingScreen);
			playerData.loadStrings(this.loadingScreen);

			loadSpriteGroup(1, this.loadingScreen);

			backgroundImage = Storage.loadImage("bg");
			tileImage = Storage.loadImage("tl");
			// Loaded before saveOrLoad so that its failure message, stringHeaders[1], is already
			// available.
			stringHeaders = Storage.readStrings("strh", this.loadingScreen);
			// Because fullSave is true here, the load branch reads only the header flags and
			// leaves the saved round state alone.
			saveOrLoad(false, true);

			// Applied after the load so the stored vibration choice takes effect rather than the
			// default.
			Sound.setVibrationEnabled(Task.vibrationOn);
			// Once the loading screen is dropped, paint draws nothing from here on.
			this.loadingScreen = null;
			if (Task.soundOn) {
				playerData.playTitleSound();
			}
			return new StageScreen(-1);
		} else {
			return null;
		}
	}

	// Tries up to three times, freeing memory before each attempt.
	public static void loadSprite(SpriteSheet[] sheets, int index, String imageName, short[][] frames,
			Callback loadingScreen) throws Exception {
		// Stops as soon as the slot is filled, including on entry, so a sprite that is already
		// loaded is kept and not reloaded. Any Throwable from SpriteSheet.load, including memory
		// errors, is swallowed. After three failed tries the slot stays null and no error reaches
		// the caller.
		for (int retry = 0; retry < 3; ++retry) {
			if (sheets[index] != null) {
				return;
			}
			System.gc();
			try {
				sheets[index] = SpriteSheet.load(imageName, frames, loadingScreen);
			} catch (Throwable ignored) {
				System.gc();
			}

		}
	}

	/**
	 * Passing -1 empties all six slots; any other value empties just that slot and must be within
	 * 0..5. System.gc then runs so the dropped images can be reclaimed before the next load.
	 */
	public static void clearSprites(int index) {
		if (index == -1) {
			for (int i = 0; i < 6; ++i) {
				sprites[i] = null;
			}
			System.gc();
		} else {
			sprites[index] = null;
			System.gc();
		}

	}

	/**
	 * Works like clearSprites, but on MainMenu.sprites, where -1 empties slots 0 to 12.
	 */
	public static void clearPlayerSprites(int index) {
		if (index == -1) {
			for (int i = 0; i < 13; ++i) {
				MainMenu.sprites[i] = null;
			}

			System.gc();
		} else {
			MainMenu.sprites[index] = null;
			System.gc();
		}

	}

	/**
	 * Both directions use record 10 through Storage. Any exception shows stringHeaders[1].
	 * Whatever was already written or read before the failure stays in place.
	 */
	public static void saveOrLoad(boolean isSaving, boolean fullSave) {
		int row;
		// The save layout, in order: a true marker; the sound, hints and vibration flags; and
		// for a full save, a true flag, thirteen shorts, the 3x4 upperBracket and lowerBracket grids
		// as shorts, the 4x6 seatTable as bytes, three startupOptions and four trailing shorts. A full
		// record is 5 + 26 + 24 + 24 + 24 + 6 + 8 = 117 bytes, and a settings-only record is 4.
		if (isSaving) {
			DataOutputStream dos = null;

			try {
				dos = Storage.openDataWriter(10);
				dos.writeBoolean(true);
				dos.writeBoolean(Task.soundOn);
				dos.writeBoolean(Task.hintsOn);
				dos.writeBoolean(Task.vibrationOn);
				if (fullSave) {
					dos.writeBoolean(true);
					dos.writeShort(Task.playerState.score0);
					dos.writeShort(Task.playerState.score1);
					dos.writeShort(Task.playerState.score2);
					dos.writeShort(Task.playerState.score3);
					dos.writeShort(Task.playerState.dealer);
					dos.writeShort(Task.playerState.handInRound);
					dos.writeShort(Task.playerState.roundWind);
					dos.writeShort(Task.playerState.dealerRepeats);
					dos.writeShort(Task.playerState.handsWon);
					dos.writeShort(Task.playerState.playerWins);
					dos.writeShort(Task.playerState.playerSelfDrawWins);
					dos.writeShort(Task.playerState.bestMultiplier);
					dos.writeShort(Task.playerState.playerDealIns);

					int col;
					for (row = 0; row < 3; ++row) {
						for (col = 0; col < 4; ++col) {
							dos.writeShort(MainMenu.upperBracket[row][col]);
						}
					}

					for (row = 0; row < 3; ++row) {
						for (col = 0; col < 4; ++col) {
							dos.writeShort(MainMenu.lowerBracket[row][col]);
						}
					}

					// Columns 1 and 2 are always stored as zero.
					for (row = 0; row < 4; ++row) {
						for (col = 0; col < 6; ++col) {
							// writeByte keeps only the low 8 bits, so a seatTable value
							// outside -128..127 comes back changed.
							dos.writeByte(col != 1 && col != 2 ? MainMenu.seatTable[row][col] : 0);
						}
					}

					for (row = 0; row < 3; ++row) {
						dos.writeShort(MainMenu.startupOptions[row]);
					}

					dos.writeShort(MainMenu.stageCode);
					dos.writeShort(MainMenu.matchesLost);
					dos.writeShort(MainMenu.maxRounds);
					dos.writeShort(MainMenu.roundIndex);
				}
			} catch (Exception e) {
				showMessage(stringHeaders[1]);
			} finally {
				try {
					dos.close();
				} catch (Exception ignored) {
				}

			}
		} else {
			DataInputStream dis = null;
			try {
				dis = Storage.openDataReader(10);
				// The leading boolean records that a save exists, and the four flags are read only
				// when it is true.
				Task.settingsValid = dis.readBoolean();
				if (Task.settingsValid) {
					Task.soundOn = dis.readBoolean();
					Task.hintsOn = dis.readBoolean();
					Task.vibrationOn = dis.readBoolean();
					Progress.hasSavedMatch = dis.readBoolean();
				}

				// Full state is read only when the caller passes fullSave as false and the stored
				// flag says a full record was written. The fields come back in the order the save
				// branch wrote them.
				if (!fullSave && Progress.hasSavedMatch) {
					Task.playerState.score0 = dis.readShort();
					Task.playerState.score1 = dis.readShort();
					Task.playerState.score2 = dis.readShort();
					Task.playerState.score3 = dis.readShort();
					Task.playerState.dealer = dis.readShort();
					Task.playerState.handInRound = dis.readShort();
					Task.playerState.roundWind = dis.readShort();
					Task.playerState.dealerRepeats = dis.readShort();
					Task.playerState.handsWon = dis.readShort();
					Task.playerState.playerWins = dis.readShort();
					Task.playerState.playerSelfDrawWins = dis.readShort();
					Task.playerState.bestMultiplier = dis.readShort();
					Task.playerState.playerDealIns = dis.readShort();

					int col;
					for (row = 0; row < 3; ++row) {
						for (col = 0; col < 4; ++col) {
							MainMenu.upperBracket[row][col] = dis.readShort();
						}
					}

					for (row = 0; row < 3; ++row) {
						for (col = 0; col < 4; ++col) {
							MainMenu.lowerBracket[row][col] = dis.readShort();
						}
					}

					for (row = 0; row < 4; ++row) {
						for (col = 0; col < 6; ++col) {
							// Columns 1 and 2 come back as the zero the save branch wrote for
							// them.
							MainMenu.seatTable[row][col] = dis.readByte();
						}
					}

					for (row = 0; row < 3; ++row) {
						MainMenu.startupOptions[row] = dis.readShort();
					}

					MainMenu.stageCode = dis.readShort();
					MainMenu.matchesLost = dis.readShort();
					MainMenu.maxRounds = dis.readShort();
					MainMenu.roundIndex = dis.readShort();
				}
			} catch (Exception e) {
				showMessage(stringHeaders[1]);
			} finally {
				try {
					dis.close();
				} catch (Exception ignored) {
				}

			}
		}

	}

	/**
	 * Flips the sound setting and mutes the MIDI player to match. The new value is stored only
	 * when saveOrLoad(true, ...) runs later.
	 */
	public static final void toggleSound() {
		Task.soundOn = !Task.soundOn;
		Sound.setPaused(!Task.soundOn);
	}

	/**
	 * Draws eleven tiles 24 pixels apart, starting 12 left of offsetX, so they run from offsetX -
	 * 12 to offsetX + 228. Frame 0 goes at the top and frame 1 162 pixels lower. Needs sprites[1]
	 * to be loaded.
	 */
	public static void drawRowsA(Graphics g) {
		for (int col = 0; col <= 10; ++col) {
			sprites[1].drawFrame(g, 0, offsetX + 24 * col - 12, offsetY);
			sprites[1].drawFrame(g, 1, offsetX + 24 * col - 12, offsetY + 162);
		}

	}

	/**
	 * The same eleven-tile top row as drawRowsA, using frame 3; drawRowsC below uses frame 2.
	 */
	public static void drawRowsB(Graphics graphics) {
		for (int col = 0; col <= 10; ++col) {
			sprites[1].drawFrame(graphics, 3, offsetX + 24 * col - 12, offsetY);
		}

	}

	public static void drawRowsC(Graphics graphics) {
		for (int col = 0; col <= 10; ++col) {
			sprites[1].drawFrame(graphics, 2, offsetX + 24 * col - 12, offsetY);
		}

	}

	/**
	 * Draws frame 19 of MainMenu.sprites[2] at offsetX + 0, 60, 120 and 180, then once more at
	 * offsetX - 12 and offsetX + 192.
	 */
	public static void drawPillars(Graphics graphics) {
		int col;
		for (col = 0; col <= 3; ++col) {
			MainMenu.sprites[2].drawFrame(graphics, 19, offsetX + 60 * col, offsetY);
		}

		MainMenu.sprites[2].drawFrame(graphics, 19, offsetX - 12, offsetY);
		MainMenu.sprites[2].drawFrame(graphics, 19, offsetX + 192, offsetY);
	}

	/**
	 * One strip at height y: frame 20 at x 12, frame 21 twice at x 24 and 120 (96 apart), and
	 * frame 22 at x 216.
	 */
	public static void drawRowStrip(Graphics graphics, int y) {
		sprites[1].drawFrame(graphics, 20, offsetX + 12, offsetY + y);

		for (int i = 0; i <= 1; ++i) {
			sprites[1].drawFrame(graphics, 21, offsetX + 24 + 96 * i, offsetY + y);
		}

		sprites[1].drawFrame(graphics, 22, offsetX + 216, offsetY + y);
	}

	/**
	 * After the background, paints black (RGB 0) bands 60 pixels wide on both sides of the 240
	 * square. Each band is 360 high, starting 60 above offsetY, and covers anything drawn past the
	 * square's sides.
	 */
	public static void drawFrame(Graphics graphics) {
		clipToScreen(graphics);
		graphics.setColor(0);
		graphics.fillRect(offsetX - 60, offsetY - 60, 60, 360);
		graphics.fillRect(offsetX + Task.WIDTH, offsetY - 60, 60, 360);
	}

	/**
	 * Draws the top row and top bar, then a scene-specific lower panel. When sliding, every piece
	 * after drawRowsB is shifted by the table entry for step and direction; any other direction
	 * value leaves the shift at 0. Scenes 8 and 9 draw two panel layouts, 13 and 14 add the value
	 * panel, and 15 or any other value draws only the bar. Needs sprites[0] and sprites[1], which
	 * only groups 1 and 2 load.
	 */
	public static void drawScene(Graphics graphics, int scene, boolean sliding, int step, int direction) {
		int slide = 0;
		if (sliding) {
			if (direction == 1) {
				slide = slideInOffsets[step];
			} else if (direction == -1) {
				slide = slideOutOffsets[step];
			}
		}

		drawRowsB(graphics);
		sprites[1].drawFrame(graphics, 4, offsetX + 12, offsetY + slide);

		int col;
		// Sixteen pieces 12 pixels apart fill x 24 to 204, between the end caps at 12 and 216.
		for (col = 0; col <= 15; ++col) {
			sprites[1].drawFrame(graphics, 5, offsetX + 24 + 12 * col, offsetY + slide);
		}

		sprites[1].drawFrame(graphics, 6, offsetX + 216, offsetY + slide);
		if (scene == 8) {
			sprites[1].drawFrame(graphics, 12, offsetX + 12, offsetY + 186 + slide);
			sprites[1].drawFrame(graphics, 13, offsetX + 12, offsetY + 198 + slide);
			sprites[1].drawFrame(graphics, 14, offsetX + 84, offsetY + 186 + slide);
			sprites[1].drawFrame(graphics, 15, offsetX + 96, offsetY + 186 + slide);
			sprites[1].drawFrame(graphics, 16, offsetX + 156, offsetY + 186 + slide);
			sprites[0].drawFrame(graphics, 22, offsetX + 30, offsetY + 186 + slide);
			sprites[0].drawFrame(graphics, 23, offsetX + 108, offsetY + 186 + slide);
			sprites[0].drawFrame(graphics, 24, offsetX + 180, offsetY + 186 + slide);
		} else if (scene != 15) {
			// Uses the scene-8 pieces packed further left and leaves out frame 23 of sprites[0].
			if (scene == 9) {
				sprites[1].drawFrame(graphics, 12, offsetX + 12 + 6, offsetY + 186 + slide);
				sprites[1].drawFrame(graphics, 13, offsetX + 12 + 6, offsetY + 198 + slide);
				sprites[1].drawFrame(graphics, 14, offsetX + 12, offsetY + 186 + slide);
				sprites[1].drawFrame(graphics, 15, offsetX + 36, offsetY + 186 + slide);
				sprites[1].drawFrame(graphics, 16, offsetX + 84 + 6, offsetY + 186 + slide);
				sprites[0].drawFrame(graphics, 22, offsetX + 30 + 18, offsetY + 186 + slide);
				sprites[0].drawFrame(graphics, 24, offsetX + 108 + 6, offsetY + 186 + slide);
			} else if (scene == 13 || scene == 14) {
				sprites[1].drawFrame(graphics, 16, offsetX + 84, offsetY + 186 + slide);
				sprites[0].drawFrame(graphics, 24, offsetX + 108, offsetY + 186 + slide);
				if (scene == 13) {
					// step % 4 of 0 or 1 shows frame 8, and 2 or 3 shows frame 9, so the image
					// alternates every two steps; for example, step 6 gives 2 and frame 9.
					if (step % 4 != 0 && step % 4 != 1) {
						sprites[1].drawFrame(graphics, 9, offsetX + 204, offsetY + 216 + slide);
					} else {
						sprites[1].drawFrame(graphics, 8, offsetX + 204, offsetY + 216 + slide);
					}
				}

				drawTiledImage(graphics, sprites[1], 23, offsetX + 30, offsetY + 24, 180, 120);
				sprites[0].drawFrame(graphics, 19, offsetX + 54, offsetY + 54 + slide);
				MainMenu.drawNumber(graphics, Task.playerState.score0, 108, 54, 0);
				sprites[0].drawFrame(graphics, 20, offsetX + 54, offsetY + 84 + slide);
				MainMenu.sprites[2].drawFrame(graphics, Task.playerState.roundWind, offsetX + 108, offsetY + 90);
				sprites[0].drawFrame(graphics, 21, offsetX + 54, offsetY + 114 + slide);
				MainMenu.sprites[2].drawFrame(graphics, Task.playerState.handInRound, offsetX + 108, offsetY + 120);
				// seatTable[0][0] picks the frame here and also the npcSprites entry drawn next,
				// so it must be a valid frame of npcSprites[8] and a valid index into
				// npcSprites.
				MainMenu.npcSprites[8].drawFrame(graphics, MainMenu.seatTable[0][0], offsetX + 42, offsetY + 156 + slide);
				MainMenu.npcSprites[MainMenu.seatTable[0][0]].drawFrame(graphics, 0, offsetX + 132, offsetY + 102 + slide);
				MainMenu.sprites[7].drawFrame(graphics, MainMenu.stageCode, offsetX + 72, offsetY + 30 + slide);
			}
		}
	}

	/**
	 * Empties every slot of both arrays, then loads only the listed group; a group outside 1..5
	 * leaves both arrays empty. For example, group 4 loads sprites 1, 2 and 5 and MainMenu.sprites
	 * 5, 2, 10, 7 and 12. Because everything is cleared first, slots shared by consecutive groups
	 * are also read again from the resource.
	 */
	public static void loadSpriteGroup(int group, Callback loadingScreen) throws Exception {
		int i;
		clearSprites(-1);
		clearPlayerSprites(-1);
		switch (group) {
			case 1:
				for (i = 0; i < group1Sprites.length; ++i) {
					loadSprite(sprites, group1Sprites[i], spriteNames[group1Sprites[i]], spriteFrames[group1Sprites[i]], loadingScreen);
				}

				for (i = 0; i < group1MenuSprites.length; ++i) {
					loadSprite(MainMenu.sprites, group1MenuSprites[i], ImageTable.imageNames[group1MenuSprites[i]], ImageTable.layoutTable[group1MenuSprites[i]], loadingScreen);
				}
				break;
			case 2:
				for (i = 0; i < group2Sprites.length; ++i) {
					loadSprite(sprites, group2Sprites[i], spriteNames[group2Sprites[i]], spriteFrames[group2Sprites[i]], loadingScreen);
				}

				for (i = 0; i < group2MenuSprites.length; ++i) {
					loadSprite(MainMenu.sprites, group2MenuSprites[i], ImageTable.imageNames[group2MenuSprites[i]], ImageTable.layoutTable[group2MenuSprites[i]], loadingScreen);
				}
				break;
			case 3:
				for (i = 0; i < group3Sprites.length; ++i) {
					loadSprite(sprites, group3Sprites[i], spriteNames[group3Sprites[i]], spriteFrames[group3Sprites[i]], loadingScreen);
				}

				for (i = 0; i < group3MenuSprites.length; ++i) {
					loadSprite(MainMenu.sprites, group3MenuSprites[i], ImageTable.imageNames[group3MenuSprites[i]], ImageTable.layoutTable[group3MenuSprites[i]], loadingScreen);
				}
				break;
			case 4:
				for (i = 0; i < group4Sprites.length; ++i) {
					loadSprite(sprites, group4Sprites[i], spriteNames[group4Sprites[i]], spriteFrames[group4Sprites[i]], loadingScreen);
				}

				for (i = 0; i < group4MenuSprites.length; ++i) {
					loadSprite(MainMenu.sprites, group4MenuSprites[i], ImageTable.imageNames[group4MenuSprites[i]], ImageTable.layoutTable[group4MenuSprites[i]], loadingScreen);
				}
				break;
			case 5:
				for (i = 0; i < group5Sprites.length; ++i) {
					loadSprite(sprites, group5Sprites[i], spriteNames[group5Sprites[i]], spriteFrames[group5Sprites[i]], loadingScreen);
				}

				for (i = 0; i < group5MenuSprites.length; ++i) {
					loadSprite(MainMenu.sprites, group5MenuSprites[i], ImageTable.imageNames[group5MenuSprites[i]], ImageTable.layoutTable[group5MenuSprites[i]], loadingScreen);
				}
		}

	}

	/**
	 * Draws borders for a stage code. Code 10 draws eleven tiles 42 above and 234 below offsetY.
	 * Codes 20, 30 and 50 draw a left piece at offsetX - 12 and a right piece at offsetX + 240,
	 * from borders 1, 3 and 2. Any other code draws nothing. Exceptions, such as from a border
	 * slot that loadSprite left null, are swallowed and that border is skipped.
	 */
	public static void drawStage(Graphics graphics, int stage) {
		try {
			switch (stage) {
				case 10:
					for (int col = 0; col < 11; ++col) {
						borderSprites[0].drawFrame(graphics, 0, offsetX - 12 + 24 * col, offsetY - 42);
						borderSprites[0].drawFrame(graphics, 1, offsetX - 12 + 24 * col, offsetY + 234);
					}
					break;
				case 20:
					borderSprites[1].drawFrame(graphics, 0, offsetX - 12, offsetY);
					borderSprites[1].drawFrame(graphics, 1, offsetX + Task.WIDTH, offsetY);
					break;
				case 30:
					borderSprites[3].drawFrame(graphics, 0, offsetX - 12, offsetY);
					borderSprites[3].drawFrame(graphics, 1, offsetX + Task.WIDTH, offsetY);
					break;
				case 31:
				case 40:
					break;
				case 50:
					borderSprites[2].drawFrame(graphics, 0, offsetX - 12, offsetY);
					borderSprites[2].drawFrame(graphics, 1, offsetX + Task.WIDTH, offsetY);
					break;
				default:
			}
			return;
		} catch (Exception ignored) {
		}
	}

	/**
	 * Draws frames of border sprite 4 at 252 below offsetY, at x + 6 on the left and x + 198 on
	 * the right. Type 1 draws frame 0 on the left; type 2 draws frames 0 and 1; type 3 draws
	 * frames 3 and 2; type 4 draws frame 1 on the left. Other types draw nothing, and exceptions
	 * are swallowed.
	 */
	public static void drawExtras(Graphics graphics, int extraType) {
		try {
			switch (extraType) {
				case 1:
					borderSprites[4].drawFrame(graphics, 0, offsetX + 6, offsetY + 252);
					break;
				case 2:
					borderSprites[4].drawFrame(graphics, 0, offsetX + 6, offsetY + 252);
					borderSprites[4].drawFrame(graphics, 1, offsetX + 198, offsetY + 252);
					break;
				case 3:
					borderSprites[4].drawFrame(graphics, 3, offsetX + 6, offsetY + 252);
					borderSprites[4].drawFrame(graphics, 2, offsetX + 198, offsetY + 252);
					break;
				case 4:
					borderSprites[4].drawFrame(graphics, 1, offsetX + 6, offsetY + 252);
					break;
				default:
			}
		} catch (Exception ignored) {
		}
	}
}
