/*
 * Hands the MIDlet lifecycle to GameApp: the constructor initialises it, and the lifecycle calls
 * set run state 1 (started), 2 (paused) or 0 (destroyed).
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet {
    public Joymaster() {
        GameApp.init(this);
    }

    public void startApp() {
        // A new Task is created only while the run state is 0, so resuming after pauseApp keeps
        // the current screen. A failure to switch is ignored.
        if(GameApp.getRunState() == 0) {
            try {
                GameApp.changeState(new Task());
            } catch(Exception ex) {}
        }

        GameApp.setRunState(1);
    }

    public void pauseApp() {
        GameApp.setRunState(2);
    }

    public void destroyApp(boolean unconditional) {
        GameApp.setRunState(0);
    }
}
