/*
 * Runs a blocking two-choice purchase dialog. The constructor picks two option codes by mode, and
 * update() polls every 100 ms while handleInput moves the selection or sets status. On a confirm,
 * update() turns the selected code into an amount for purchase(). purchase() asks SmsForm.sendRate
 * for the payment; on success it changes the shared static coins and unlockState and writes them
 * through persist(), which stores and reads them with Storage in one fixed field order. paint()
 * needs its picture sheet loaded beforehand through loadSprite() or setMode().
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen shop dialog that offers two purchase options, chosen by the mode given to the
 * constructor, and runs the chosen payment from update().
 */
public final class ShopMenu extends GameApp {

    /**
     * Must be 0 or 1: it picks the option pair in the constructor and the sheet in paint; any
     * other value leaves options null and the constructor fails at options.length.
     */
    private int mode;
    /**
     * Option codes, not amounts; update maps 1, 2 and 3 to purchase(10), purchase(30) and
     * purchase(90).
     */
    private byte options[];
    private int optionCount;
    /**
     * Index into options; paint draws the cursor at 180 for 0 and at 204 for 1.
     */
    private int selection;
    private int choice;
    /**
     * Saved with writeShort, so a value above 32767 comes back negative after a load: 33000 reads
     * back as -32536.
     */
    public static int coins;
    /**
     * Set only by the load branch of persist; a save leaves it unchanged.
     */
    public static boolean hasSave;
    /**
     * Stays -1 until a load or a purchase sets it; purchase(30) stores 2 and purchase(90) stores
     * 0.
     */
    public static byte unlockState = -1;

    // Writes the coins and unlock state to the record store, or reads them back
    public static void persist(boolean save) {
        // Fields go out as boolean true, byte, short, and the load branch reads them back in the
        // same order, so the two branches must change together.
        if (save) {
            DataOutputStream out = null;
            try {
                out = Storage.openDataWriter(0);
                out.writeBoolean(true);
                out.writeByte(unlockState);
                out.writeShort(coins);
            } catch (Exception exception) {
                // A failed write shows stringTable[1]; the in-memory coins and unlockState keep
                // their new values.
                showMessage(Task.stringTable[1]);
            } finally {
                try {
                    // If openDataWriter throws, the stream is still null here; the resulting
                    // exception is swallowed by the empty catch.
                    out.close();
                } catch (Exception ignored) {
                }
            }
        } else {
            DataInputStream in = null;
            try {
                in = Storage.openDataReader(0);
                hasSave = in.readBoolean();
                // When the leading flag is false, the other fields are not read and keep whatever
                // values they had.
                if (hasSave) {
                    unlockState = in.readByte();
                    coins = in.readShort();
                }
            } catch (Exception exception) {
                showMessage(Task.stringTable[1]);
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * On success it waits 3 s, grants the item for that amount and saves at once; on failure it
     * waits 2 s and only shows a message. An amount other than 10, 30 or 90 grants nothing either
     * way.
     */
    private static void purchase(int amount) throws Exception {
        if ((new SmsForm()).sendRate(amount, null)) {
            sleep(3000L);
            switch (amount) {
                case 10:
                    coins += 1000;
                    persist(true);
                    showMessage(" \u73A9\u5BB6\u8CFC\u8CB7\u6B64\u5546\u54C1 \u6210\u529F \u904A\u6232\u5E63\u589E\u52A01000\u5143!! ");
                    break;

                case 30:
                    coins += 500;
                    // One persist call after both changes saves the coins and the unlock state
                    // together.
                    unlockState = 2;
                    persist(true);
                   
                    showMessage(" \u73A9\u5BB6\u8CFC\u8CB7\u6B64\u5546\u54C1 \u6210\u529F \u4EBA\u7269\u89D2\u8272\u958B\u901A\u4E26\u4E14\u904A\u6232\u5E63\u589E\u52A0500\u5143!! ");
                    break;

                case 90:
                    unlockState = 0;
                    // Saved before unlockFullVersion runs, so the store already holds unlockState
                    // 0 if that call throws.
                    persist(true);
                   
                    unlockFullVersion();
                    showMessage(" \u8A66\u73A9\u7248\u8F49\u70BA\u6B63\u5F0F\u7248 \u6210\u529F!! ");
                    break;
            }
        } else {
            sleep(2000L);
            switch (amount) {

                case 10:
                    showMessage(" \u73A9\u5BB6\u8CFC\u904A\u6232\u5E63 \u5931\u6557!! ");
                    return;

                case 30:
                    showMessage(" \u73A9\u5BB6\u8CFC\u8CB7 \u4EBA\u7269\u89D2\u8272 \u5931\u6557!! ");
                    return;

                case 90:
                    showMessage(" \u8A66\u73A9\u7248\u8F49\u70BA\u6B63\u5F0F\u7248 \u5931\u6557!! ");
                    return;
            }

        }
        return;
    }
    public static String promptText = "\u8ACB\u6309\u6578\u5B57\u9375\u300E5\u300F\u958B\u555F\u96B1\u85CF\u4EBA\u7269!!\u514D\u8CBB\u8D08\u9001500\u9EDE\u904A\u6232\u7C4C\u78BC";

    /**
     * Mode 0 offers codes 2 and 3 and mode 1 offers 1 and 3; either way optionCount is 2 and the
     * selection starts on the first option.
     */
    public ShopMenu(int type) throws Exception {
        // Starts open, so update() keeps polling until a confirm or a cancel key arrives.
        status = -1;
        mode = type;
        switch (mode) {
            case 0:
                options = new byte[]{
                    2, 3
                };
                break;

            case 1:
                options = new byte[]{
                    1, 3
                };
                break;

        }
        selection = 0;
        optionCount = options.length;
    }

    /**
     * Needs sprites[2] loaded for mode 0 or sprites[1] for mode 1, for example by setMode, and
     * Task.spriteSets[1] for the cursor.
     */
    public final void paint(Graphics g) {
        Task.drawGameBoard(g, 0, false, 0, 0);
        Task.drawBorderBars(g);
        if (mode == 0) {
            sprites[2].drawFrame(g, 0, Task.offsetX, Task.offsetY);
        } else if (mode == 1) {
            sprites[1].drawFrame(g, 0, Task.offsetX, Task.offsetY);
        }
        // Selection cursor
        switch (selection) {
            case 0:
                // Cursor rows are 24 px apart, at 180 and 204 below Task.offsetY.
                Task.spriteSets[1].drawFrame(g, 11, 36 + Task.offsetX, 180 + Task.offsetY);
                break;

            case 1:
                Task.spriteSets[1].drawFrame(g, 11, 36 + Task.offsetX, 204 + Task.offsetY);
                break;

        }
    }

    /**
     * Indexed in parallel with spriteRects and sprites by loadSprite().
     */
    public static String[] spriteNames = {
        "npc_09", "try_1", "try_2"
    };

    /**
     * Entry i supplies the frame rows for spriteNames[i]; entries 1 and 2 hold one row each.
     */
    public static final short spriteRects[][][] = {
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
                240, 240, 0, 0
            }
        }, {
            {
                240, 240, 0, 0
            }
        }
    };
    // -1 while open, 1 when confirmed, 2 when cancelled
    private int status;
    /**
     * Must exist with at least three slots before loadSprite, setMode or paint uses it.
     */
    public static SpriteSheet sprites[];

    /**
     * resetInput first drops input from before the dialog opened. The loop blocks until
     * handleInput sets status; a confirm runs at most one purchase, which itself sleeps 2 to 3 s,
     * and both outcomes return null.
     */
    public final GameApp update() throws Exception {
        resetInput();
        setLabels("\u78BA\u5B9A", "\u53D6\u6D88");
        do {
            if (status == 2) {
                break;
            }
            if (status == 1) {
                // The code, not the index, picks the amount: selection 1 in mode 0 yields code 3
                // and purchase(90).
                choice = selectedOption();
                switch (choice) {

                    case 1:
                        purchase(10);
                        break;

                    case 2:
                        purchase(30);
                        break;

                    case 3:
                        purchase(90);
                        break;
                }
                break;
            }
            waitFrame(100L);
            handleInput();
        } while (true);
        return null;
    }

    private void handleInput() {
        // Raw key codes are tested before the mapped action: -6 confirms and -7 cancels.
        if (inputCode != -6) {
            if (inputCode == -7) {
                status = 2;
            } else {
                switch (inputAction) {

                    case 1:
                    case 2:
                        // Moving up wraps: from 0 with two options, (-1 + 2) % 2 = 1.
                        selection = (--selection + optionCount) % optionCount;
                        break;

                    case 5:
                        status = 2;
                        break;

                    case 8:
                        status = 1;
                        break;

                    case 6:
                        selection = ++selection % optionCount;
                        break;

                }
            }
        } else {
            status = 1;
        }
        // Clearing here keeps the same input from being handled again on the next pass.
        resetInput();
    }



    private int selectedOption() {
        return options[selection];
    }

    public static void loadSprite(int index) throws Exception {
        // The slot is cleared first, so if SpriteSheet.load throws, it stays null instead of
        // holding the old sheet.
        sprites[index] = null;
        sprites[index] = SpriteSheet.load(spriteNames[index], spriteRects[index], null);
    }

    public static void releaseSprites() {
        // Keeps the array and its length; only the references are dropped.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }

    }

    /**
     * Readies the picture of the next dialog: drops every loaded sheet, then loads sheet index
     * (2 is "try_2", which mode 0 paints).
     */
    public static void setMode(int index) throws Exception {
        releaseSprites();
        loadSprite(index);
    }

    // Turns the trial into the full version in the record store's header, where the unlocked flag
    // stops the run count.
    private static void unlockFullVersion() throws Exception {
        // The flag is set before recordRun(false), so that call already sees it.
        Storage.unlocked = true;
        Storage.recordRun(false);
    }
}
