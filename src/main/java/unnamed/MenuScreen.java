/*
 * Runs one of six menus chosen by type, taking its option codes and header frame from that type.
 * update shows the labels and then loops at about one frame per 100 ms. Each frame it advances the
 * slide animation, reads keys through handleInput, and acts on a chosen option. It either returns
 * the next screen, runs a nested screen with GameApp.changeState and restarts its loop, or returns
 * null. paint draws nothing until update has set active. Settings are kept in Task's static flags
 * and saved through Task.loadOrSaveSettings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen class.
 */
public final class MenuScreen extends GameApp {

	// menu types
	private static final byte MENU_MAIN = 0;
	private static final byte MENU_PAUSE = 1;
	private static final byte MENU_OPTION = 2;
	private static final byte MENU_SAVED = 3;
	private static final byte MENU_SETTING = 4;
	private static final byte MENU_CONTINUE = 5;
	// menu options
	private static final byte[][] OPTION_LIST = {
		{ 0, 2, 4, 5, 1 },
		{ 3, 4, 5, 6, 7 },
		{ 15 },
		{},
		{ 15, 35, 16 },
		{}
	};

	/**
	 * Option codes are also frame indices in Task.spriteSets[0], because drawOptions draws
	 * options[i] directly. getSelectedItem returns the same codes for the switch in update.
	 */
	private static final byte OP_NEW_GAME 	= 0;
	private static final byte OP_EXIT 	= 1;
	private static final byte OP_CONTINUE 	= 2;
	private static final byte OP_RESUME= 3;
	private static final byte OP_HELP 	= 4;
	private static final byte OP_SETTING= 5;
	private static final byte OP_SAVE = 6;
	private static final byte OP_QUIT_MATCH 	= 7;

	private static final byte OP_SOUND 	= 15;
	private static final byte OP_VIBRATION = 16;
	private static final byte OP_HINTS= 35;

	private static final byte HEAD_MAIN = 34;
	private static final byte HEAD_PAUSE = 11;
	private static final byte HEAD_OPTION = 9;
	private static final byte HEAD_SAVED 	= 14;
	private static final byte HEAD_CONTINUE	= 13;

	/**
	 * Static and overwritten by every constructor call, so update saves and restores it around the
	 * nested settings screen.
	 */
	public static int headID = -1;

	// pending action: 0 none, 1 select, 2 leave
	private int pendingAction;

	// menu option
	private int type;
	private byte[] options;

	// whether the menu body is drawn (1)
	private int drawMode = 1;

	// current focused option
	private int selected = 0;

	// number of options
	private int count;

	// number of visible menu rows
	private int visibleCount;
	private int maxRows = 4;

	// timer flags
	private int ticksSinceSelect = 0;
	private boolean active = false;
	private int animTick;
	/**
	 * True while the slide animation runs. handleInput ignores keys then, and update clears it
	 * once animTick reaches 4.
	 */
	private boolean pause = true;

	// slide direction: 1 in, -1 out
	private int dir = 1;
	private int extra;
	
    /**
     * Creates a menu screen of specified type.
     * @param type the menu type
     */
    public MenuScreen(int type) throws Exception {
        super();

		this.type = type;
		switch (type) {
		case MENU_MAIN:
			options = OPTION_LIST[type];
			drawMode = 1;
			headID = HEAD_MAIN;
			break;
		case MENU_PAUSE:
			options = OPTION_LIST[type];
			headID = HEAD_PAUSE;
			break;
		case MENU_OPTION:
			options = OPTION_LIST[type];
			headID = HEAD_OPTION;
			break;
		case MENU_SAVED:
			options = OPTION_LIST[type];
			headID = HEAD_SAVED;
			drawMode = 1;
			break;
		case MENU_SETTING:
			options = OPTION_LIST[type];
			headID = HEAD_OPTION;
			break;
		case MENU_CONTINUE:
			options = OPTION_LIST[type];
			headID = HEAD_CONTINUE;
			drawMode = 1;
			break;
		}
		selected = 0;
		count = options.length;
		// Caps the visible rows at maxRows. For example, the main menu's five options give 4.
		visibleCount = (count > maxRows) ? maxRows : count;
	}

	public final void paint(Graphics g) {
		if (!active) {
			return;
		}

		// draw static graphics
		if (drawMode == 1) {
			// Painting the settings, continue or saved menu clears pause. That turns off the slide
			// offset and lets update and handleInput accept input at once.
			if (type == MENU_SETTING) {
				pause = false;
				Task.drawGameBoard(g, HEAD_OPTION, pause, animTick, dir);
			} else if (type == MENU_CONTINUE) {
				pause = false;
				Task.drawGameBoard(g, HEAD_CONTINUE, pause, animTick, dir);
			} else if (type == MENU_SAVED) {
				pause = false;
				Task.drawGameBoard(g, HEAD_SAVED, pause, animTick, dir);
			} else {
				Task.drawGameBoard(g, 15, pause, animTick, dir);
			}

			// Draw order puts the header word from headID on top of the board, options and icon
			// row.
			drawOptions(g, type, selected, pause, dir, animTick);
			Progress.sprites[2].drawFrame(g, 0, Task.offsetX, Task.offsetY);
			Task.drawIconRow( g );
			Task.spriteSets[0].drawFrame(g, headID, Task.offsetX, Task.offsetY); // words
		}

		Task.drawBorderBars(g);
	}

	/**
	 * Adds the slide table offset for the current tick only while pause is set. Rows are 30 px
	 * apart in the main and pause menus and 48 px in settings. For example, a selected main-menu
	 * row 2 puts the cursor at offsetY+90 plus the offset. Other menu types draw no options here.
	 */
	private void drawOptions( Graphics g, int type,int selected, boolean pause, int direction, int tick ) {
		int offset = 0;
		if( pause ) {
			if ( direction == 1 ) { // in
				offset = Task.SLIDE_IN_Y_OFFSETS[tick];
			} else if ( direction == -1 ) { // out
				offset = Task.SLIDE_OUT_Y_OFFSETS[tick];
			}
		}

		if (type == MENU_MAIN) {
			Task.spriteSets[1].drawFrame( g, 7, Task.offsetX + 60, Task.offsetY + 30 + selected * 30 + offset ); // cursor 
			for (int i = 0; i < options.length; i++) {
				Task.spriteSets[0].drawFrame( g, options[i], Task.offsetX + 72, Task.offsetY + 36 + i * 30 + offset ); // option menu
			}
			return;
		}
		if (type == MENU_SETTING) {
			Task.spriteSets[1].drawFrame( g, 7, Task.offsetX + 60, Task.offsetY + 48 + selected * 48 + offset ); // cursor 
			for (int i = 0; i < options.length; i++) {				
				Task.spriteSets[0].drawFrame( g, options[i], Task.offsetX + 72, Task.offsetY + 54 + i * 48 + offset ); // setting menu 
			}
			// Frames 18 and 19 mark the sound and vibration rows. Frame 17 is drawn over a row
			// whose flag is off, and the hints row gets only frame 17 when hints are off.
			Task.spriteSets[1].drawFrame( g, 18, Task.offsetX + 138, Task.offsetY + 54 + offset );
			if (!Task.soundOn)
				Task.spriteSets[1].drawFrame( g, 17, Task.offsetX + 138, Task.offsetY + 54 + offset );

			if (!Task.hintsOn) // no hints
				Task.spriteSets[1].drawFrame( g, 17, Task.offsetX + 138, Task.offsetY + 102 + offset );

			Task.spriteSets[1].drawFrame( g, 19, Task.offsetX + 138, Task.offsetY + 150 + offset );
			if (!Task.vibrationOn) // off
				Task.spriteSets[1].drawFrame( g, 17, Task.offsetX + 138, Task.offsetY + 150 + offset );
			
		}else if ( type == MENU_PAUSE ) {
			Task.spriteSets[1].drawFrame( g, 7, Task.offsetX + 60, Task.offsetY + 30 + selected * 30 + offset ); // cursor 
			for ( int i = 0; i < options.length; i++ ) {
				Task.spriteSets[0].drawFrame( g, options[i], Task.offsetX + 72, Task.offsetY + 36 + i * 30 + offset ); // option menu
			}
		} 
	}			
	
	/** Returns the currently selected menu item. */
	public final int getSelectedItem() {
		return options[selected];
	}

	private void handleInput() {
		if (!pause) {
			int step = 0;
			// Soft key -6 always selects. Soft key -7 leaves only the settings and continue menus.
			if (inputCode == -6) {
				pendingAction = 1;
				ticksSinceSelect = 0;
			} else if (inputCode == -7) {
				if ( type == MENU_SETTING || type == MENU_CONTINUE ) {
					pendingAction = 2;
				}
			} else {
				switch (inputAction) {
					case 1: // up
						step = -1;
						break;
					case 2: // left
						// In the option and settings menus, left and right toggle the focused item
						// and fire leaves the menu. Elsewhere they move the cursor or select.
						if ( type == MENU_OPTION || type == MENU_SETTING ) {
							activateItem();
						} else {
							step = -1;
						}
						break;
					case 5: // right
						if ( type == MENU_OPTION || type == MENU_SETTING ) {
							activateItem();
						} else {
							step = 1;
						}
						break;
					case 6: // down
						step = 1;
						break;
					case 8: // fire
						if ( type == MENU_OPTION || type == MENU_SETTING ) {
							pendingAction = 2;
						} else {
							pendingAction = 1;
							ticksSinceSelect = 0;
						}
						break;
				} // end switch
			}

			if ( step != 0 && type != MENU_CONTINUE ) {
				// the system and title menus may skip an unavailable entry
				int skipped = -1;
				if ( type == MENU_MAIN && !Progress.hasSavedMatch )
					skipped = 1;
				else if ( type == MENU_PAUSE && Progress.matchOptions[1] != 0 )
					skipped = 3;
				// Adding count keeps the index non-negative before the modulo. For example, up
				// from 0 among five gives (0-1+5)%5=4. In the main menu with no saved match, down
				// from 0 lands on skipped entry 1 and moves on to 2.
				selected = (selected + step + count) % count;
				if ( selected == skipped )
					selected = (selected + step + count) % count;
			}
		}
		// Clearing the input on every call makes each key act only once, even while pause ignores
		// it.
		resetInput();
	}

    /** Activates the currently selected item. */
	private void activateItem() {
		// Sound and vibration changes are saved at the end. The hints toggle returns before
		// saving, and other items do nothing.
		switch (getSelectedItem()) {
			case OP_SOUND: // 音效
				Task.toggleSound();
				break;
			case OP_VIBRATION: // 震動
				Task.vibrationOn = !Task.vibrationOn;
				Sound.setVibrationEnabled( Task.vibrationOn );
				break;
			case OP_HINTS: // 提示
				Task.hintsOn = !Task.hintsOn;
				return;
			default:
				return;
		}
		Task.loadOrSaveSettings(true);
	}

	public final GameApp update() throws Exception {
		switch (type) {
			case MENU_SETTING:
				setLabels( Task.stringTable[10], Task.stringTable[8] );
				break;
			case MENU_CONTINUE:
				setLabels( "確定", "返回" );
				break;
			case 8:
				break;
			default:
				setLabels( Task.stringTable[10], "");
				break;
		}
		// Sound stays paused while it is switched off.
		Sound.setPaused(!Task.soundOn);
		active = true;
		resetInput();
		// the system menu prepares the scene once more before its loop
		boolean ready = (type != MENU_MAIN);
		outer:
		while (true) {
			if (!ready) {
				Task.gameData.startIntro();
				ready = true;
				continue;
			}
			if (type == MENU_MAIN) {
				Task.gameData.startIntro();
			}
			// Cleared on each outer pass so that a choice made before a nested screen is not
			// replayed.
			pendingAction = 0;

			while (true) {
				boolean choose = false;
				// While the slide animation runs, no input or choice is processed until animTick
				// reaches 4.
				if( pause ) {
					if ( animTick >= 4 )
						pause = false;
				} else if( type == MENU_CONTINUE ) {
					if (pendingAction == 1) {
						// Select in the continue menu loads stage assets and seat sprites, then
						// starts play with Progress.state 5.
						Task.loadStageAssets(3, null);
						Progress.loadNpcSprites(Progress.seatCharacters, 3, null);
						Progress.state = 5;
						return new Progress();
					}
					if (pendingAction == 2) {
						return new MenuScreen(MENU_MAIN);
					}
					handleInput();
				} else if( type == MENU_SAVED ) {
					// The saved notice closes on any key or selection.
					if (pendingAction == 1 || inputAction != 0 || inputCode != 0) {
						return null;
					}
					handleInput();
				} else if (pendingAction == 1) {
					choose = true;
				} else if ( inputAction != 0 || inputCode != 0 ) {
					if (type == 8) {
						if (extra != 0) {
							pendingAction = 1;
							choose = true;
						}
					} else {
						handleInput();
					}
					// A new select restarts animTick and is acted on in the next frame as choose.
					// A leave closes the menu at once.
					if (!choose) {
						if (pendingAction == 1)
							animTick = 0;
						else if (pendingAction == 2)
							return null;
					}
				}

				if (choose) {
					switch ( getSelectedItem() ) {
						case OP_NEW_GAME:
							Sound.stopCurrent();
							playSlideOut();
							Progress.activeTeam = 0;
							return new Progress();
		
						case OP_EXIT:
							// Exit hands over to text screen 2, and this menu returns null.
							GameApp.changeState(new TextScreen(2));
							return null;
		
						case OP_CONTINUE:
							Task.accessDataStore(-1);
							Progress.loadNpcSprites(Progress.seatCharacters, 1, null);
							return new MenuScreen(MENU_CONTINUE);
		
						case OP_RESUME:
							playSlideOut();
							return null;	
		
						// Help, settings and save run a nested screen through changeState, then
						// restart the outer loop with ready chosen as each case shows.
						case OP_HELP:
							GameApp.changeState(new TextScreen(0));
							ready = true;
							continue outer;
		
						case OP_SETTING:
							// The settings screen sets the static headID to its own; it is put
							// back once settings close.
							int head = headID;
							if (type == MENU_MAIN) {
								Sound.stopCurrent();
							}
							GameApp.changeState(new MenuScreen(MENU_SETTING));
							headID = head;
							ready = (type != MENU_MAIN);
							continue outer;
		
						case OP_SAVE:
							Task.accessDataStore(1);
							Progress.hasSavedMatch = true;
							Task.loadOrSaveSettings(true);
							GameApp.changeState(new MenuScreen(MENU_SAVED));
							ready = true;
							continue outer;
		
						case OP_QUIT_MATCH:
							Progress.stageCode = 6;
							Progress.state = 0;
							playSlideOut();
							return null;
		
						// In the option menu this entry acts as a return to a fresh main menu.
						// Elsewhere the settings are saved and the loop restarts.
						case OP_SOUND: // 返回
							if (type != MENU_OPTION) {
								Task.loadOrSaveSettings(true);
							}
							if (type == MENU_OPTION) {
								return new MenuScreen( MENU_MAIN );
							}
							ready = true;
							continue outer;

						default:
							return null;
					} // end switch (getSelectedItem())
				}

				// Each frame waits 100 ms and counts ticks for the animation and for time since
				// the last select.
				waitFrame( 100 );
				animTick++;
				ticksSinceSelect++;
			} // end inner loop
		} // while loop
	} // end method

    /**
	 * Plays the slide-out animation and waits until it has finished.
	 */
	private void playSlideOut() throws Exception {
		// With dir set to -1 here, the loop ends once animTick reaches 4: four 100 ms frames while
		// paint uses the slide-out offsets.
		dir = -1;
		pause = true;
		animTick = 0;
		do {
			waitFrame( 100L );
			animTick++;
		} while( dir != -1 || animTick < 4 );
	}
}
