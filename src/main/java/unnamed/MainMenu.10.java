/*
 * Renders a menu screen in one of two layouts and reacts to state changes. writeMatrix stacks a
 * scene, a row strip, option sprites, selection cursors, pillars and a frame, shifting the options
 * vertically while the scene scrolls. handleState stops MIDI playback in mode 2 and either sets
 * exitCode or raises fastDrop. reset returns per-round counters to their starting values. The
 * static counts and bankedPoints fields place the cursors, so they must be set before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends GameBase {
    /**
     * i1 picks the layout; any value other than 0 or 1 draws only the scene, pillars and frame.
     * flag marks scrolling, i chooses the direction and j1 indexes the offset tables.
     */
    private static void writeMatrix(Graphics g, int i1, boolean flag, int j1, int i) {
        Assets.drawScene(g, 8, flag, j1, i);
        short k1 = 0;
        // k1 is the scroll shift added to every option's y, and it stays 0 while the scene is
        // still.
        if(flag)
            k1 = i != 1 ? Assets.rowOffsetsDown[j1] : Assets.rowOffsetsUp[j1];
        Graphics g1;
        Sprite sprite;
        int t;
        int l2;
        int j2;
        int i3;
        if(i1 == 0)
        {
            int l;
            // The strip sits under the second option row (y 132) when bankedPoints is 1, and
            // otherwise under the first (y 60).
            if(bankedPoints == 1)
                l = 132;
            else
                l = 60;
            Assets.drawRowStrip(g, l + k1);
            Assets.sprites[0].draw(g, 17, Assets.offsetX + 30, Assets.offsetY + 36 + k1);
            Assets.sprites[0].draw(g, 18, Assets.offsetX + 30, Assets.offsetY + 108 + k1);
            Assets.sprites[0].draw(g, 25, Assets.offsetX + 30, Assets.offsetY + 66 + k1);
            Assets.sprites[0].draw(g, 28, Assets.offsetX + 102, Assets.offsetY + 66 + k1);
            Assets.sprites[0].draw(g, 26, Assets.offsetX + 174, Assets.offsetY + 66 + k1);
            Assets.sprites[0].draw(g, 29, Assets.offsetX + 30, Assets.offsetY + 108 + 30 + k1);
            g1 = g;
            sprite = Assets.sprites[0];
            t = 27;
            l2 = Assets.offsetX + 102;
            j2 = Assets.offsetY;
            i3 = 108 + 30;
            sprite.draw(g1, t, l2, j2 + i3 + k1);
        } else
        if(i1 == 1)
        {
            Assets.drawRowStrip(g, 60 + k1);
            Assets.sprites[0].draw(g, 20, Assets.offsetX + 30, Assets.offsetY + 36 + k1);
            Assets.sprites[0].draw(g, 30, Assets.offsetX + 36, Assets.offsetY + 66 + k1);
            Assets.sprites[0].draw(g, 31, Assets.offsetX + 84, Assets.offsetY + 66 + k1);
            Assets.sprites[0].draw(g, 32, Assets.offsetX + 132, Assets.offsetY + 66 + k1);
            g1 = g;
            sprite = Assets.sprites[0];
            t = 33;
            l2 = Assets.offsetX + 180;
            j2 = Assets.offsetY;
            i3 = 66;
            sprite.draw(g1, t, l2, j2 + i3 + k1);
        }
        int k = bankedPoints != 1 ? 66 : 138;
        // cursor markers are only drawn when the scene is not scrolling
        if(!flag)
            if(i1 == 0)
            {
                // The double minus adds, so each count step moves the cursor 72 pixels:
                // counts[0]=2 gives offsetX+150.
                Assets.sprites[1].draw(g, 11, (Assets.offsetX + 6) - -72 * counts[0], Assets.offsetY + 66);
                g1 = g;
                sprite = Assets.sprites[1];
                t = 11;
                l2 = (Assets.offsetX + 6) - -72 * counts[1];
                j2 = Assets.offsetY;
                i3 = 138;
                sprite.draw(g1, t, l2, j2 + i3);
            } else
            if(i1 == 1)
            {
                g1 = g;
                sprite = Assets.sprites[1];
                t = 11;
                // Layout 1 options are 48 pixels apart and the cursor row follows k. With
                // bankedPoints=1 and counts[1]=3, the cursor lands at offsetX+150, offsetY+138.
                l2 = (Assets.offsetX + 6) - -48 * counts[bankedPoints];
                j2 = Assets.offsetY;
                i3 = k;
                sprite.draw(g1, t, l2, j2 + i3);
            }
        // The pillars and frame 8 are drawn last so they cover the content beneath them.
        Assets.drawPillars(g);
        Assets.sprites[0].draw(g, 8, Assets.offsetX, Assets.offsetY);
    }

    private void reset()
    {
        for(int i = 0; i <= 3; i++)
        {
            // j starts at 1 so column 0, which holds each row's own index, is kept; columns 3 to 5
            // are also left unchanged.
            for(int j = 1; j <= 2; j++)
                seatTable[i][j] = 0;

        }

        for(int k = 0; k <= 3; k++)
            flags2[k] = 0;

        animTicks = 0;
        comboCount = 0;
        roundDelay = 28;
        altMarker = 28;
        defaultFocus = 1;
    }

    public final void handleState()
    {
        // Only mode 2 acts. State 5 exits with code -6, states 0, 1, 6 and 7 set fastDrop, and any
        // other state does nothing.
        if(getMode() != 2) {
            return;
        }
        if(state == 5)
        {
            MidiPlayer.stopCurrent();
            exitCode = -6;
        } else
        if(state == 0 || state == 1 || state == 7 || state == 6)
        {
            fastDrop = true;
            MidiPlayer.stopCurrent();
        }
    }

    public boolean fastDrop = false;
    public static short state = 0;

    private int cells[] = new int[145];

    private int phase;
    private int index = -1;


    public static int[][] seatTable;
    private int[] flags2;
    private int animTicks;
    private int comboCount;
    private int roundDelay;
    private int altMarker;

    public static int[] counts = new int[3];
    private static int bankedPoints = 0;
    private static int defaultFocus = 1;

    static  {
        // Column 0 of each row holds the row's index, from 0 to 3.
        seatTable = (new int[][] {
                {
                        0, 0, 0, 0, 0, 0
                }, {
                1, 0, 0, 0, 0, 0
        }, {
                2, 0, 0, 0, 0, 0
        }, {
                3, 0, 0, 0, 0, 0
        }
        });
    }
}
