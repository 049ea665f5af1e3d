package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen class.
 */
public final class MenuScreen extends GameApp {

	// menu types
	private static final byte MENU_SYSTEM = 0;
	private static final byte MENU_TITLE = 1;
	private static final byte MENU_OPTION = 2;
	private static final byte MENU_HELP1 = 3;
	private static final byte MENU_SETTING = 4;
	private static final byte MENU_HELP2 = 5;
	// menu options
	private static final byte[][] OPTION_LIST = {
		{ 0, 2, 4, 5, 1 },
		{ 3, 4, 5, 6, 7 },
		{ 15 },
		{},
		{ 15, 35, 16 },
		{}
	};

	private static final byte OP_CLR 	= 0;
	private static final byte OP_SOUND 	= 1;
	private static final byte OP_EXIT 	= 2;
	private static final byte OP_IMPRESS= 3;
	private static final byte OP_NEW 	= 4;
	private static final byte OP_SETTING= 5;
	private static final byte OP_ENDING = 6;
	private static final byte OP_ACT 	= 7;

	private static final byte OP_BACK 	= 15;
	private static final byte OP_FACEON = 16;
	private static final byte OP_VIBRATE= 35;

	private static final byte HEAD_BAR = 34;
	private static final byte HEAD_TITLE = 11;
	private static final byte HEAD_OPTION = 9;
	private static final byte HEAD_HELP 	= 14;
	private static final byte HEAD_HELP2	= 13;

	public static int headID = -1;

	// pending action: 0 none, 1 select, 2 leave
	private int phase;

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
	private int timer_Help = 0;
	private boolean active = false;
	private int timer_text;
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
		case MENU_SYSTEM:
			options = OPTION_LIST[type];
			drawMode = 1;
			headID = HEAD_BAR;
			break;
		case MENU_TITLE:
			options = OPTION_LIST[type];
			headID = HEAD_TITLE;
			break;
		case MENU_OPTION:
			options = OPTION_LIST[type];
			headID = HEAD_OPTION;
			break;
		case MENU_HELP1:
			options = OPTION_LIST[type];
			headID = HEAD_HELP;
			drawMode = 1;
			break;
		case MENU_SETTING:
			options = OPTION_LIST[type];
			headID = HEAD_OPTION;
			break;
		case MENU_HELP2:
			options = OPTION_LIST[type];
			headID = HEAD_HELP2;
			drawMode = 1;
			break;
		}
		selected = 0;
		count = options.length;
		visibleCount = (count > maxRows) ? maxRows : count;
	}

	public final void paint(Graphics g) {
		if (!active) {
			return;
		}

		// draw static graphics
		if (drawMode == 1) {
			if (type == MENU_SETTING) {
				pause = false;
				Task.drawGameBoard(g, HEAD_OPTION, pause, timer_text, dir);
			} else if (type == MENU_HELP2) {
				pause = false;
				Task.drawGameBoard(g, HEAD_HELP2, pause, timer_text, dir);
			} else if (type == MENU_HELP1) {
				pause = false;
				Task.drawGameBoard(g, HEAD_HELP, pause, timer_text, dir);
			} else {
				Task.drawGameBoard(g, 15, pause, timer_text, dir);
			}

			drawOptions(g, type, selected, pause, dir, timer_text);
			Progress.sprites[2].drawFrame(g, 0, Task.offsetX, Task.offsetY);
			Task.drawIconRow( g );
			Task.spriteSets[0].drawFrame(g, headID, Task.offsetX, Task.offsetY); // words
		}

		Task.drawBorderBars(g);
	}

	private void drawOptions( Graphics g, int type,int selected, boolean pause, int sign, int time_sc ) {
		int print = 0;
		if( pause ) {
			if ( sign == 1 ) { // in
				print = Task.ROW_UP_Y_OFFSETS[time_sc];
			} else if ( sign == -1 ) { // out
				print = Task.ROW_DOWN_Y_OFFSETS[time_sc];
			}
		}

		if (type == MENU_SYSTEM) {
			Task.spriteSets[1].drawFrame( g, 7, Task.offsetX + 60, Task.offsetY + 30 + selected * 30 + print ); // cursor 
			for (int i = 0; i < options.length; i++) {
				Task.spriteSets[0].drawFrame( g, options[i], Task.offsetX + 72, Task.offsetY + 36 + i * 30 + print ); // option menu
			}
			return;
		}
		if (type == MENU_SETTING) {
			Task.spriteSets[1].drawFrame( g, 7, Task.offsetX + 60, Task.offsetY + 48 + selected * 48 + print ); // cursor 
			for (int i = 0; i < options.length; i++) {				
				Task.spriteSets[0].drawFrame( g, options[i], Task.offsetX + 72, Task.offsetY + 54 + i * 48 + print ); // setting menu 
			}
			Task.spriteSets[1].drawFrame( g, 18, Task.offsetX + 138, Task.offsetY + 54 + print );
			if (!Task.soundOn)
				Task.spriteSets[1].drawFrame( g, 17, Task.offsetX + 138, Task.offsetY + 54 + print );

			if (!Task.hintsOn) // no vibrate
				Task.spriteSets[1].drawFrame( g, 17, Task.offsetX + 138, Task.offsetY + 102 + print );

			Task.spriteSets[1].drawFrame( g, 19, Task.offsetX + 138, Task.offsetY + 150 + print );
			if (!Task.vibrationOn) // off
				Task.spriteSets[1].drawFrame( g, 17, Task.offsetX + 138, Task.offsetY + 150 + print );
			
		}else if ( type == MENU_TITLE ) {
			Task.spriteSets[1].drawFrame( g, 7, Task.offsetX + 60, Task.offsetY + 30 + selected * 30 + print ); // cursor 
			for ( int i = 0; i < options.length; i++ ) {
				Task.spriteSets[0].drawFrame( g, options[i], Task.offsetX + 72, Task.offsetY + 36 + i * 30 + print ); // option menu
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
			if (inputCode == -6) {
				phase = 1;
				timer_Help = 0;
			} else if (inputCode == -7) {
				if ( type == MENU_SETTING || type == MENU_HELP2 ) {
					phase = 2;
				}
			} else {
				switch (inputAction) {
					case 1: // up
						step = -1;
						break;
					case 2: // left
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
							phase = 2;
						} else {
							phase = 1;
							timer_Help = 0;
						}
						break;
				} // end switch
			}

			if ( step != 0 && type != MENU_HELP2 ) {
				// the system and title menus may skip an unavailable entry
				int skipped = -1;
				if ( type == MENU_SYSTEM && !Progress.globalFlag )
					skipped = 1;
				else if ( type == MENU_TITLE && Progress.bonusCounts[1] != 0 )
					skipped = 3;
				selected = (selected + step + count) % count;
				if ( selected == skipped )
					selected = (selected + step + count) % count;
			}
		}
		resetInput();
	}

    /** Activates the currently selected item. */
	private void activateItem() {
		switch (getSelectedItem()) {
			case OP_BACK: // 返回
				Task.toggleSound();
				break;
			case OP_FACEON: // 音效
				Task.vibrationOn = !Task.vibrationOn;
				Sound.setVibrationEnabled( Task.vibrationOn );
				break;
			case OP_VIBRATE: // 震动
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
			case MENU_HELP2:
				setLabels( "確定", "返回" );
				break;
			case 8:
				break;
			default:
				setLabels( Task.stringTable[10], "");
				break;
		}
		Sound.setPaused(!Task.soundOn);
		active = true;
		resetInput();
		// the system menu prepares the scene once more before its loop
		boolean ready = (type != MENU_SYSTEM);
		outer:
		while (true) {
			if (!ready) {
				Task.gameData.startIntro();
				ready = true;
				continue;
			}
			if (type == MENU_SYSTEM) {
				Task.gameData.startIntro();
			}
			phase = 0;

			while (true) {
				boolean choose = false;
				if( pause ) {
					if ( timer_text >= 4 )
						pause = false;
				} else if( type == MENU_HELP2 ) {
					if (phase == 1) {
						Task.loadStageAssets(3, null);
						Progress.drawNpcs(Progress.characterFrames, 3, null);
						Progress.state = 5;
						return new Progress();
					}
					if (phase == 2) {
						return new MenuScreen(MENU_SYSTEM);
					}
					handleInput();
				} else if( type == MENU_HELP1 ) {
					if (phase == 1 || inputAction != 0 || inputCode != 0) {
						return null;
					}
					handleInput();
				} else if (phase == 1) {
					choose = true;
				} else if ( inputAction != 0 || inputCode != 0 ) {
					if (type == 8) {
						if (extra != 0) {
							phase = 1;
							choose = true;
						}
					} else {
						handleInput();
					}
					if (!choose) {
						if (phase == 1)
							timer_text = 0;
						else if (phase == 2)
							return null;
					}
				}

				if (choose) {
					switch ( getSelectedItem() ) {
						case OP_CLR:
							Sound.stopCurrent();
							waitFrames();
							Progress.activeTeam = 0;
							return new Progress();
		
						case OP_SOUND:
							GameApp.changeState(new TextScreen(2));
							return null;
		
						case OP_EXIT:
							Task.accessDataStore(-1);
							Progress.drawNpcs(Progress.characterFrames, 1, null);
							return new MenuScreen(MENU_HELP2);
		
						case OP_IMPRESS:
							waitFrames();
							return null;	
		
						case OP_NEW:
							GameApp.changeState(new TextScreen(0));
							ready = true;
							continue outer;
		
						case OP_SETTING:
							// The settings screen sets the static headID to its own; it is put
							// back once settings close.
							int head = headID;
							if (type == MENU_SYSTEM) {
								Sound.stopCurrent();
							}
							GameApp.changeState(new MenuScreen(MENU_SETTING));
							headID = head;
							ready = (type != MENU_SYSTEM);
							continue outer;
		
						case OP_ENDING:
							Task.accessDataStore(1);
							Progress.globalFlag = true;
							Task.loadOrSaveSettings(true);
							GameApp.changeState(new MenuScreen(MENU_HELP1));
							ready = true;
							continue outer;
		
						case OP_ACT:
							Progress.defaultRank = 6;
							Progress.state = 0;
							waitFrames();
							return null;
		
						case OP_BACK: // 返回
							if (type != MENU_OPTION) {
								Task.loadOrSaveSettings(true);
							}
							if (type == MENU_OPTION) {
								return new MenuScreen( MENU_SYSTEM );
							}
							ready = true;
							continue outer;

						default:
							return null;
					} // end switch (getSelectedItem())
				}

				waitFrame( 100 );
				timer_text++;
				timer_Help++;
			} // end inner loop
		} // while loop
	} // end method

    /**
	 * Plays the slide-out animation and waits until it has finished.
	 */
	private void waitFrames() throws Exception {
		dir = -1;
		pause = true;
		timer_text = 0;
		do {
			waitFrame( 100L );
			timer_text++;
		} while( dir != -1 || timer_text < 4 );
	}
}
