/*
 * Animates a loading screen whose progress bar moves forward one step per call to step(). Each
 * step raises targetLength to progress*81/total, then ticks with a 10 ms sleep per tick until
 * barLength reaches it, moving ringPhase every fourth tick. render() reads these fields to draw
 * six fading, widening rings in up to three staggered waves, the frame pieces of the loaded image
 * and the bar segments. showScreen() shows a text message while it loads a new image, then resets
 * the bar and rebases the step count on the steps left. The stepping side and the drawing side
 * share state only through these fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {

    /**
     * Together with x below, the top-left offset of a 240-by-240 area centred on the screen; it is
     * set once in the constructor, and every drawing position in render adds it.
     */
    public int y;
    public int x;
    /**
     * One RGB triple per ring, full strength at phase 0 and scaled linearly toward black as the
     * phase nears ringPeriod; with period 25 and phase 10 the first triple becomes 14-5, 114-45,
     * 211-84, that is 9, 69, 127.
     */
    private static final short ringColors[][] = {
        {
            14, 114, 211
        }, {
            18, 49, 87
        }, {
            18, 49, 87
        }, {
            32, 86, 153
        }, {
            32, 86, 153
        }, {
            45, 121, 215
        }
    };
    /**
     * At phase p a ring's width and height are both 10 + p*ringWidths[i]/ringPeriod, and half of
     * that growth is taken off the left edge so the ring stays centred horizontally; ringHeights
     * only lifts the top edge.
     */
    private static final short ringWidths[] = {
        78, 84, 68, 80, 76, 72
    };
    private static final short ringHeights[] = {
        66, 72, 66, 70, 68, 66
    };
    /**
     * When tick reaches totalTicks the bar jumps to its full 81 segments, which guarantees the
     * loop in advance ends.
     */
    public int totalTicks;
    /**
     * ringPhase moves once every 4 ticks and wraps at ringPeriod, so with 25 one ring cycle takes
     * 100 ticks of 10 ms sleeps.
     */
    public int ringPeriod;
    /**
     * Frame rows for the image loaded in showScreen: render draws frame 0 at 90+y, frame 1 at
     * 126+y and frame 2 once per bar segment.
     */
    public static final short barRects[][] = {
        {
            168, 36, 0, 0
        }, new short[]{
            168, 24, 0, 36
        }, new short[]{
            6, 12, 168, 0
        }
    };
    /**
     * showScreen subtracts progress from total and zeroes progress, so the next image's bar counts
     * only the remaining steps.
     */
    public int total;
    public int progress;
    public int tick;
    /**
     * Length in segments, 0 to 81; targetLength is where the current step should leave it.
     */
    public int barLength;
    public int ringPhase;
    public int targetLength;
    /**
     * Set on the first wrap of ringPhase; from then on render draws all three staggered rings
     * every time.
     */
    public boolean ringsFull;
    /**
     * Written by showScreen and read by render; volatile makes a write on one thread visible to a
     * reader on another.
     */
    public volatile String message;
    public volatile Sprite image;
    public GameScreen screen;
    public static boolean redrawAll;

    // Grows the progress bar (max 81 px) up to the current step, animating the rings meanwhile
    private void advance() {
        // Calls beyond total keep progress at total, so the target stays at 81.
        progress++;
        if (progress > total) {
            progress = total;
        }
        // The target is proportional: with total 10 and progress 3 it is 243/10 = 24.
        for (targetLength = (progress * 81) / total; barLength < targetLength;) {
            tick++;
            if (tick > totalTicks) {
                tick = totalTicks;
            }
            // A segment is added only once the time-based length tick*81/totalTicks has caught up.
            // With 250 ticks, tick 1 gives 0 >= 0 and length 1, ticks 2 and 3 give 0 and add
            // nothing, and tick 4 gives 1 and length 2.
            if ((tick * 81) / totalTicks >= barLength) {
                if (tick == totalTicks) {
                    barLength = 81;
                } else {
                    barLength++;
                }
            }
            if (tick % 4 == 0) {
                ringPhase++;
                if (ringPhase == ringPeriod) {
                    ringPhase = 0;
                    if (!ringsFull) {
                        ringsFull = true;
                    }
                }
            }
            // The sleep paces the animation; advance blocks its caller until barLength reaches
            // targetLength.
            GameScreen.sleep(10L);
        }

    }

    public final void render(Graphics g) {
        if (image != null) {
            // After the first segment only the band above y+126 is cleared, so segments drawn in
            // earlier frames stay on screen; an empty bar or a requested full redraw clears
            // everything.
            if (barLength != 0 && !redrawAll) {
                GameScreen.resetClip(g);
                GameScreen.setColor(g, 0);
                g.fillRect(0, 0, GameScreen.screenWidth, y + 126);
            } else {
                GameScreen.resetClip(g);
                GameScreen.setColor(g, 0);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }
            for (int i = 0; i < 6; i++) {
                GameScreen.setRgb(g, ringColors[i][0] - (ringColors[i][0] * ringPhase) / ringPeriod, ringColors[i][1] - (ringColors[i][1] * ringPhase) / ringPeriod, ringColors[i][2] - (ringColors[i][2] * ringPhase) / ringPeriod);
                g.drawArc((83 + x) - (ringPhase * ringWidths[i]) / ringPeriod / 2, (88 + y) - (ringPhase * ringHeights[i]) / ringPeriod, 10 + (ringPhase * ringWidths[i]) / ringPeriod, 10 + (ringPhase * ringWidths[i]) / ringPeriod, 0, 360);
                // The second ring runs ringPeriod/3 phases behind the first, and the third runs
                // that far behind the second. With period 25 and phase 10 before the first wrap,
                // the second uses (10-8+25)%25 = 2 and no third is drawn; at phase 17 the second
                // uses 9 and the third appears with 1.
                if (ringsFull || ringPhase > ringPeriod / 3) {
                    int secondPhase = ((ringPhase - ringPeriod / 3) + ringPeriod) % ringPeriod;
                    GameScreen.setRgb(g, ringColors[i][0] - (ringColors[i][0] * secondPhase) / ringPeriod, ringColors[i][1] - (ringColors[i][1] * secondPhase) / ringPeriod, ringColors[i][2] - (ringColors[i][2] * secondPhase) / ringPeriod);
                    g.drawArc((83 + x) - (secondPhase * ringWidths[i]) / ringPeriod / 2, (88 + y) - (secondPhase * ringHeights[i]) / ringPeriod, 10 + (secondPhase * ringWidths[i]) / ringPeriod, 10 + (secondPhase * ringWidths[i]) / ringPeriod, 0, 360);
                    if (ringsFull || ringPhase > (ringPeriod * 2) / 3) {
                        int thirdPhase = ((secondPhase - ringPeriod / 3) + ringPeriod) % ringPeriod;
                        GameScreen.setRgb(g, ringColors[i][0] - (ringColors[i][0] * thirdPhase) / ringPeriod, ringColors[i][1] - (ringColors[i][1] * thirdPhase) / ringPeriod, ringColors[i][2] - (ringColors[i][2] * thirdPhase) / ringPeriod);
                        g.drawArc((83 + x) - (thirdPhase * ringWidths[i]) / ringPeriod / 2, (88 + y) - (thirdPhase * ringHeights[i]) / ringPeriod, 10 + (thirdPhase * ringWidths[i]) / ringPeriod, 10 + (thirdPhase * ringWidths[i]) / ringPeriod, 0, 360);
                    }
                }
            }

            image.draw(g, 0, 36 + x, 90 + y);
            // Frame 1 is redrawn only when the band below y+126 was cleared as well.
            if (barLength == 0 || redrawAll) {
                image.draw(g, 1, 36 + x, 126 + y);
            }
            // Only the newest bar segment is drawn unless a full redraw was requested
            int start = redrawAll || barLength == 0 ? 0 : barLength - 1;
            for (int segment = start; segment < barLength; segment++) {
                // Segments sit 2 px apart starting 3 px in, so segment 80, the last, lands at
                // 36+x+163.
                image.draw(g, 2, 36 + x + 3 + (segment * 2), 126 + y + 1);
            }

            if (redrawAll) {
                redrawAll = false;
            }
        }
        // The message is drawn last over a full black fill, so while showScreen loads an image
        // only the text is visible.
        if (message != null) {
            GameScreen.resetClip(g);
            GameScreen.setColor(g, 0);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            GameScreen.setColor(g, 0xffffff);
            GameScreen.drawString(g, message, (GameScreen.screenWidth - GameScreen.stringWidth(GameScreen.getFont(), message)) / 2, (GameScreen.screenHeight - GameScreen.getFont().getHeight()) / 2);
        }
    }

    public final void step() {
        advance();
    }

    /**
     * A null screenId skips the swap and only sleeps; if Sprite.load throws, the exception is
     * dropped and image keeps its earlier value.
     */
    public final void showScreen(String screenId, String text) {
        if (screenId != null) {
            message = text;
            GameScreen.sleep(100L);
            try {
                image = Sprite.load(screenId, barRects, null);
            } catch (Exception exception) {
            }
            message = null;
            targetLength = 0;
            barLength = 0;
            tick = 0;
            // With total 20 and progress 5 this leaves total 15 and progress 0; when progress is
            // not below total, total is kept.
            if (total > progress) {
                total -= progress;
            }
            progress = 0;
        }
        GameScreen.sleep(100L);
    }

    public static void setRedrawAll(boolean redraw) {
        redrawAll = redraw;
    }

    public LoadingScreen(GameScreen gamescreen, int steps) {
        barLength = 0;
        screen = gamescreen;
        total = steps;
        screen.state = -1;
        
        // With a 176-px-wide screen x is -32, so the 240-wide layout is cut evenly on both sides.
        x = (GameScreen.screenWidth - 240) / 2;
        y = (GameScreen.screenHeight - 240) / 2;
        totalTicks = 250;
        ringPeriod = 25;
    }

}
