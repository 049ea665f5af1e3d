/*
 * Drives a loading screen. Each update call raises a target of loaded/total out of 81 cells, then
 * busy-waits frame by frame until the drawn bar catches up, while render paints six fading ring
 * animations and the bar from a three-frame sprite sheet. load installs that sheet under a
 * centered caption and restarts the counters for the next batch, so the order is: construct, load,
 * then repeated update calls. The static redrawAll flag asks the next render for a full repaint
 * and is cleared by it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Callback {

    public Callback(GameApp game, int total) {
        screen = game;
        this.total = total;
        screen.backgroundColor = -1;
        // Offsets center a 240 by 240 layout; a screen 320 pixels wide gives offsetX 40.
        offsetX = (GameApp.screenWidth - Task.WIDTH) / 2;
        offsetY = (GameApp.screenHeight - Task.HEIGHT) / 2;
    }

    private void advance() {
        loaded++;
        // Clamping keeps targetSteps at most 81, so the loop below always ends: at worst ticks
        // reaches 500 and shownSteps jumps to 81.
        if (loaded > total)
            loaded = total;
        // With total 10 and 5 loaded, targetSteps is 5 * 81 / 10 = 40.
        targetSteps = loaded * 81 / total;

        while (shownSteps < targetSteps) {
            if (++ticks > 500)
                ticks = 500;

            // The bar jumps to full once the ticker reaches its end
            if (ticks * 81 / 500 >= shownSteps) {
                shownSteps = ticks == 500 ? 81 : shownSteps + 1;
            }

            // spinPhase only moves on every fourth tick because of the short-circuit. It wraps at
            // 50, and the first wrap latches ringFilled so all three waves draw from then on.
            if (ticks % 4 == 0 && ++spinPhase == 50) {
                spinPhase = 0;
                if (!ringFilled) {
                    ringFilled = true;
                }
            }

            // Each iteration calls waitFrame(10), so one update can block across several frames
            // while the bar catches up.
            GameApp.waitFrame(10);
        }
    }

    /**
     * Renders the animated progress ring and the progress bar.
     */
    public final void render(Graphics g) {
        if (barSheet != null) {
            // The whole screen is cleared only before the first cell or on a requested redraw.
            // Otherwise the area from offsetY+126 down is left as painted, which lets the loop
            // below add just the newest cell.
            if (shownSteps == 0 || redrawAll) {
                GameApp.clipToScreen(g);
                GameApp.setColor(g, 0);
                g.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
            } else {
                GameApp.clipToScreen(g);
                GameApp.setColor(g, 0);
                g.fillRect(0, 0, GameApp.screenWidth, offsetY + 126);
            }

            // Draw the six pulsing rings
            for (int ring = 0; ring < 6; ring++) {
                int red = ringColors[ring][0];
                int green = ringColors[ring][1];
                int blue = ringColors[ring][2];
                // Each wave fades from the ring's base color toward black and grows from 10 pixels
                // as its phase runs from 0 to 49. Ring 0 at phase 25 gets size 10 + 25 * 78 / 50 =
                // 49 and red 14 - 25 * 14 / 50 = 7.
                GameApp.setColorRgb(g, red - spinPhase * red / 50, green - spinPhase * green / 50, blue - spinPhase * blue / 50);
                g.drawArc(offsetX + 83 - spinPhase * ringWidths[ring] / 50 / 2, offsetY + 88 - spinPhase * ringHeights[ring] / 50, 10 + spinPhase * ringWidths[ring] / 50, 10 + spinPhase * ringWidths[ring] / 50, 0, 360);

                if (ringFilled || spinPhase > 16) {
                    // The second wave trails by 16 phase units, wrapping modulo 50: spinPhase 10
                    // gives phase2 44.
                    int phase2 = (spinPhase - 16 + 50) % 50;
                    GameApp.setColorRgb(g, red - phase2 * red / 50, green - phase2 * green / 50, blue - phase2 * blue / 50);
                    g.drawArc(offsetX + 83 - phase2 * ringWidths[ring] / 50 / 2, offsetY + 88 - phase2 * ringHeights[ring] / 50, 10 + phase2 * ringWidths[ring] / 50, 10 + phase2 * ringWidths[ring] / 50, 0, 360);

                    if (ringFilled || spinPhase > 33) {
                        // The third wave trails the second by another 16 and appears once
                        // spinPhase passes 33.
                        int phase3 = (phase2 - 16 + 50) % 50;
                        GameApp.setColorRgb(g, red - phase3 * red / 50, green - phase3 * green / 50, blue - phase3 * blue / 50);
                        g.drawArc(offsetX + 83 - phase3 * ringWidths[ring] / 50 / 2, offsetY + 88 - phase3 * ringHeights[ring] / 50, 10 + phase3 * ringWidths[ring] / 50, 10 + phase3 * ringWidths[ring] / 50, 0, 360);
                    }
                }
            }

            // Draw the bar frame, the empty bar and the filled cells
            barSheet.drawFrame(g, 0, offsetX + 36, offsetY + 90);

            if (shownSteps == 0 || redrawAll) {
                barSheet.drawFrame(g, 1, offsetX + 36, offsetY + 126);
            }

            // Unless a full redraw is pending, only the newest cell is drawn
            for (int step = redrawAll || shownSteps == 0 ? 0 : shownSteps - 1; step < shownSteps; step++) {
                barSheet.drawFrame(g, 2, offsetX + 36 + 3 + step * 2, offsetY + 126 + 1);
            }

            if (redrawAll) {
                // The full redraw happens once; clearing the flag here returns later frames to
                // drawing cells incrementally.
                redrawAll = false;
            }
        }

        // Optional status caption, centered on a cleared screen
        if (statusText != null) {
            GameApp.clipToScreen(g);
            GameApp.setColor(g, 0);
            g.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
            GameApp.setColor(g, 0xffffff);
            int textX = (GameApp.screenWidth - GameApp.stringWidth(GameApp.getDefaultFont(), statusText)) / 2;
            int textY = (GameApp.screenHeight - GameApp.getDefaultFont().getHeight()) / 2;
            GameApp.drawString(g, statusText, textX, textY);
        }
    }

    /**
     * Advances the progress by one step.
     */
    public final void update() {
        advance();
    }

    /**
     * Shows the caption while loading the sprite-sheet used for the
     * progress bar, then resets the progress counters.
     */
    public final void load(String image, String caption) {
        if (image != null) {
            statusText = caption;
            GameApp.waitFrame(100);
            try {
                // A failed load is swallowed, leaving the previous sheet; if that is null, render
                // skips the rings and bar.
                barSheet = SpriteSheet.load(image, barFrames, null);
            } catch (Exception ex) {
            }

            statusText = null;
            targetSteps = 0;
            shownSteps = 0;
            // Only the unfinished steps carry into the next batch: total 30 with 12 loaded leaves
            // 18, and if loaded already reaches total, total is kept.
            total = total > loaded ? total - loaded : total;
            loaded = 0;
            ticks = 0;
        }
        GameApp.waitFrame(100L);
    }

    /**
     * Sets the flag that makes the next render redraw the whole bar.
     */
    public static void setRedrawAll(boolean redraw) {
        redrawAll = redraw;
    }

    /**
     * Base RGB for each ring; render scales each channel down by phase/50.
     */
    private static final short[][] ringColors = {
            {0x0e, 0x72, 0xd3},
            {0x12, 0x31, 0x57},
            {0x12, 0x31, 0x57},
            {0x20, 0x56, 0x99},
            {0x20, 0x56, 0x99},
            {0x2d, 0x79, 0xd7},
    };
    /**
     * Sets how much both arc dimensions grow with phase; ringHeights sets how far the arc's top
     * moves up.
     */
    private static final byte[] ringWidths = {0x4e, 0x54, 0x44, 0x50, 0x4c, 0x48};
    private static final byte[] ringHeights = {0x42, 0x48, 0x42, 0x46, 0x44, 0x42};

    /**
     * Frame descriptors of the progress-bar sheet, passed to
     * {@link SpriteSheet#load}.
     */
    public static final short[][] barFrames = {
            {0xa8, 0x24, 0x00, 0x00},
            {0xa8, 0x18, 0x00, 0x24},
            {0x06, 0x0c, 0xa8, 0x00},
    };

    public GameApp screen;
    /**
     * total is the step count of the current batch, loaded the steps so far, ticks the animation
     * clock from 0 to 500, and targetSteps and shownSteps the wanted and drawn cell counts out of
     * 81.
     */
    public int total;
    public int loaded;
    public int ticks;
    public int shownSteps = 0;
    public int targetSteps;
    public int offsetX;
    public int offsetY;
    public volatile SpriteSheet barSheet;
    public volatile String statusText;
    public int spinPhase;
    public boolean ringFilled;
    public static boolean redrawAll;
}
