/*
 * Title screen and menu state, where the mode chosen at construction selects the item ids, header
 * frame and layout: -1 is the blinking title, 0 the main list, 1 a second list, 2 and 4 settings
 * toggled with left and right, and 3 and 5 screens without items. update drives everything. It
 * sets labels and sound, then loops every 100 ms, letting the menu slide in and passing keys to
 * handleInput. It acts on pendingAction by returning the next state, returning null, or running a
 * nested state through changeState and restarting menuLoop. paint reads the cursor, animTick and
 * sliding fields that update changes, and draws nothing beyond the title art until update has run.
 */
package unnamed;

import au.Authorize;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScreen extends GameApp {
	/**
	 * Set by onEnter; update then runs a SplashScreen as a nested state over this one.
	 */
	public boolean overlayRequested = false;
	public SplashScreen overlay;
	/**
	 * 0 means none, 1 act on the current item, 2 leave; handleInput sets it and update clears it
	 * at each pass of menuLoop.
	 */
	private int pendingAction;
	private byte[] menuItems;
	private int mode;
	/**
	 * paint draws the banner, menu and header only while this is 1.
	 */
	private int displayMode= 1;
	private int cursor= 0;
	private int visibleCount;
	private int itemCount;
	private int maxVisible= 4;
	private int elapsed= 0;
	/**
	 * Header frame drawn by paint; it is static, so constructing any mode from 0 to 5 overwrites
	 * it for every instance.
	 */
	public static int headID;
	private boolean active= false;
	/**
	 * On the title it cycles 0 to 2; in menus it indexes the slide tables while sliding, and the
	 * slide ends when it reaches 4.
	 */
	private int animTick;
	/**
	 * Starts true so every menu slides in before handleInput accepts keys.
	 */
	private boolean sliding= true;
	private int slideDir= 1;
	public Image labelImage= null;
	static {
		headID = -1;
	}
	public StageScreen(int mode) throws Exception {
		this.mode = mode;
		switch (this.mode) {
			case -1:
				this.menuItems = new byte[0];
				break;
			case 0:
				this.menuItems = new byte[]{0, 2, 4, 5, 36, 1};
				this.displayMode = 1;
				headID = 34;
				break;
			case 1:
				this.menuItems = new byte[]{3, 4, 5, 6, 7};
				headID = 11;
				break;
			case 2:
				this.menuItems = new byte[]{15};
				headID = 9;
				break;
			case 3:
				this.menuItems = new byte[0];
				headID = 14;
				this.displayMode = 1;
				break;
			case 4:
				this.menuItems = new byte[]{15, 35, 16};
				headID = 9;
				break;
			case 5:
				this.menuItems = new byte[0];
				headID = 13;
				this.displayMode = 1;
				break;
		}

		this.cursor = 0;
		this.itemCount = this.menuItems.length;
		this.visibleCount = this.itemCount > this.maxVisible ? this.maxVisible : this.itemCount;
	}
	public final void paint(Graphics g) {
		if (this.mode == -1) {
			// The title art is centred; the tile shows only when animTick is 0, one frame in every
			// three.
			drawImage(g, Assets.backgroundImage, (screenWidth - Assets.backgroundImage.getWidth()) / 2, (screenHeight - Assets.backgroundImage.getHeight()) / 2);
			if (this.animTick == 0) {
				drawImage(g, Assets.tileImage, Assets.offsetX + (240 - Assets.tileImage.getWidth()) / 2, Assets.offsetY + 222);
			}
		}
		// Until update sets active, only the title art can be drawn.
		if (!this.active) {
			return;
		}
		// Modes 3, 4 and 5 force sliding off so their banner never slides.
		if (this.displayMode == 1) {
			if (this.mode == 4) {
				this.sliding = false;
				Assets.drawScene(g, 9, this.sliding, this.animTick, this.slideDir);
			} else if (this.mode == 5) {
				this.sliding = false;
				Assets.drawScene(g, 13, this.sliding, this.animTick, this.slideDir);
			} else if (this.mode == 3) {
				this.sliding = false;
				Assets.drawScene(g, 14, this.sliding, this.animTick, this.slideDir);
			} else {
				Assets.drawScene(g, 15, this.sliding, this.animTick, this.slideDir);
			}
			drawMenu(g, this.mode, this.cursor, this.sliding, this.slideDir, this.animTick);
			MainMenu.sprites[2].drawFrame(g, 0, Assets.offsetX, Assets.offsetY);
			Assets.drawPillars(g);
			Assets.sprites[0].drawFrame(g, headID, Assets.offsetX, Assets.offsetY);
		}
		// Stage and frame art are drawn in every active mode; extras only for the headers that
		// modes 0 and 1 set.
		Assets.drawStage(g, 10);
		if (headID == 34 || headID == 11 ) {
			Assets.drawExtras(g, 1);
		}
		Assets.drawFrame(g);
	}
	private void drawMenu(Graphics g, int menuMode, int selected, boolean sliding, int direction, int tick) {
		short offset = 0;
		// The slide offset comes from tick while sliding; a direction other than 1 or -1
		// leaves the menu unshifted.
		if (sliding) {
			if (direction == 1) {
				offset = Assets.slideInOffsets[tick];
			} else if (direction == -1) {
				offset = Assets.slideOutOffsets[tick];
			}
		}
		// Mode 0 rows are 30 pixels apart from y 36, with the cursor 6 pixels above its row. The
		// loop draws items 0 to 3, row 4 shows labelImage and row 5 draws menuItems[5]. For
		// selected 5 the cursor sits at y 180 beside the last row at 186.
		if (menuMode == 0) {
			Assets.sprites[1].drawFrame(g, 7, Assets.offsetX + 60, Assets.offsetY + 30 + 30 * selected + offset);
			for (int i = 0; i < this.menuItems.length - 2; ++i) {
				Assets.sprites[0].drawFrame(g, this.menuItems[i], Assets.offsetX + 72, Assets.offsetY + 36 + 30 * i + offset);
			}
			g.drawImage(this.labelImage, Assets.offsetX + 72, Assets.offsetY + 36 + 120 + offset, 0);
			Assets.sprites[0].drawFrame(g, this.menuItems[5], Assets.offsetX + 72, Assets.offsetY + 36 + 150 + offset);
		} else if (menuMode == 4) {
			Assets.sprites[1].drawFrame(g, 7, Assets.offsetX + 60, Assets.offsetY + 48 + 48 * selected + offset);
			for (int i = 0; i < this.menuItems.length; ++i) {
				Assets.sprites[0].drawFrame(g, this.menuItems[i], Assets.offsetX + 72, Assets.offsetY + 54 + 48 * i + offset);
			}
			Assets.sprites[1].drawFrame(g, 18, Assets.offsetX + 138, Assets.offsetY + 54 + offset);
			if (!Task.soundOn) {
				Assets.sprites[1].drawFrame(g, 17, Assets.offsetX + 138, Assets.offsetY + 54 + offset);
			}
			if (!Task.hintsOn) {
				Assets.sprites[1].drawFrame(g, 17, Assets.offsetX + 138, Assets.offsetY + 102 + offset);
			}
			Assets.sprites[1].drawFrame(g, 19, Assets.offsetX + 138, Assets.offsetY + 150 + offset);
			if (!Task.vibrationOn) {
				Assets.sprites[1].drawFrame(g, 17, Assets.offsetX + 138, Assets.offsetY + 150 + offset);
			}
		} else if (menuMode == 1) {
			Assets.sprites[1].drawFrame(g, 7, Assets.offsetX + 60, Assets.offsetY + 30 + 30 * selected + offset);
			for (int i = 0; i < this.menuItems.length; ++i) {
				Assets.sprites[0].drawFrame(g, this.menuItems[i], Assets.offsetX + 72, Assets.offsetY + 36 + 30 * i + offset);
			}
		}
	}
	/**
	 * Lists in modes -1, 3 and 5 are empty, so calling this there throws.
	 */
	public final int currentItem() {
		return this.menuItems[this.cursor];
	}
	private void handleInput() {
		// Keys are ignored while the menu slides; only the repaint below still happens.
		if (!this.sliding) {
			// Raw code -6 confirms in every mode; -7 requests leaving only in modes 4 and 5.
			if (inputCode == -6) {
				this.pendingAction = 1;
				this.elapsed = 0;
			}
			else if (inputCode == -7) {
				switch(this.mode) {
					case 4:
					case 5:
						this.pendingAction = 2;
				}
			} else {
				switch (inputAction) {
					case 2:   // 左
						if (this.mode == 2 || this.mode == 4) {
							activateItem();
							break;
						}
						// 其餘模式與「上」相同
					case 1:   // 上
						if (this.mode != 5) {
							if (this.mode == 0) {
								if (Progress.hasSavedMatch) {
									// Moves wrap: with 6 items, up from 0 gives (0 - 1 + 6) % 6 =
									// 5.
									this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
								} else {
									this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
									// Row 1 is skipped when Progress.hasSavedMatch is off, wrapping again
									// if the skip lands outside the list.
									if (this.cursor == 1) {
										this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
									}
								}
							} else if (this.mode == 1) {
								if (MainMenu.startupOptions[1] == 0) {
									this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
								} else {
									this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
									// When startupOptions[1] is nonzero, row 3 is passed over in both
									// directions.
									if (this.cursor == 3) {
										this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
									}
								}
							} else if (this.mode == 4) {
								this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
							} else {
								this.cursor = (this.cursor - 1 + this.itemCount) % this.itemCount;
							}
						}
						break;
					case 5:   // 右
						if (this.mode == 2 || this.mode == 4) {
							activateItem();
							break;
						}
						// 其餘模式與「下」相同
					case 6:   // 下
						if (this.mode != 5) {
							if (this.mode == 0) {
								if (Progress.hasSavedMatch) {
									this.cursor = ++this.cursor % this.itemCount;
								} else {
									this.cursor = ++this.cursor % this.itemCount;
									if (this.cursor == 1) {
										this.cursor = ++this.cursor % this.itemCount;
									}
								}
							} else if (this.mode == 1) {
								if (MainMenu.startupOptions[1] == 0) {
									this.cursor = ++this.cursor % this.itemCount;
								} else {
									this.cursor = ++this.cursor % this.itemCount;
									if (this.cursor == 3) {
										this.cursor = ++this.cursor % this.itemCount;
									}
								}
							} else if (this.mode == 4) {
								this.cursor = ++this.cursor % this.itemCount;
							} else {
								this.cursor = ++this.cursor % this.itemCount;
							}
						}
						break;
					// Modes 2 and 4 change their items with left and right, so confirm leaves them
					// instead.
					case 8:   // 確認
						if (this.mode == 2 || this.mode == 4) {
							this.pendingAction = 2;
						} else {
							this.pendingAction = 1;
							this.elapsed = 0;
						}
						break;
					default:
						break;
				}
			}
		}
		repaintCanvas();
	}

	/**
	 * Only items 15, 16 and 35 act; 15 and 16 also call saveOrLoad, while toggling 35 returns before
	 * it.
	 */
	private void activateItem() {
        switch (this.currentItem()) {
                case 15: {
                        Assets.toggleSound();
                        break;
               }
                case 16: {
                        Task.vibrationOn = !Task.vibrationOn;
                        Sound.setVibrationEnabled(Task.vibrationOn);
                        break;
                }
                case 35: {
                        Task.hintsOn = !Task.hintsOn;
                        return;
                }
                default:
                        return;
        }
        Assets.saveOrLoad(true, false);
}

	public final GameApp update() throws Exception {
		// The title loop steps animTick every 200 ms until any game action arrives, then opens the
		// main menu.
		if (this.mode == -1) {
			while (true) {
				++this.animTick;
				this.animTick %= 3;
				if (inputAction != 0) {
					return new StageScreen(0);
				}
				waitFrame(200L);
			}
		} else {
			Assets.tileImage = null;
			Assets.backgroundImage = null;
			switch(this.mode) {
				case 4:
					super.setLabels(Assets.stringHeaders[10], Assets.stringHeaders[8]);
					break;
				case 5:
					super.setLabels("確定", "返回");
					break;
				default:
					super.setLabels(Assets.stringHeaders[10], "");
			}
			Sound.setPaused(!Task.soundOn);
			// The label image is the art drawn on row 4 of the main menu, so only mode 0 loads it.
			if (this.mode == 0) {
				Assets.playerData.playTitleSound();
				this.labelImage = Storage.loadImage("mu_3");
			} else {
				this.labelImage = null;
			}
			this.active = true;
			repaintCanvas();
			// Restarting menuLoop after a nested state clears pendingAction, so the confirm that
			// opened it is not acted on again.
			menuLoop:
			while (true) {
				this.pendingAction = 0;
				while (true) {
					if (this.overlayRequested) {
						if (this.overlay == null) {
							this.overlay = new SplashScreen(Assets.playerData.getTitleSound());
						}
						this.overlayRequested = false;
						// The overlay gets this state as its parent so GameView paints the menu
						// beneath it; it is dropped afterwards so the next request builds a new
						// one.
						this.overlay.parentState = this;
						changeState(this.overlay);
						this.overlay = null;
					}
					if (this.sliding) {
						// The slide-in ends once ticks 0 to 3 have used their offsets.
						if (this.animTick >= 4) {
							this.sliding = false;
						}
					}  else if (this.mode == 5) {
						// Confirming in mode 5 loads sprite group 3 and tiles from seatTable and
						// enters MainMenu in state 5; leaving sets stageCode 6 and goes back to
						// the main menu.
						if (this.pendingAction == 1) {
							Assets.loadSpriteGroup(3, null);
							MainMenu.loadTiles(MainMenu.seatTable, 3, null);
							MainMenu.state = 5;
							if (Assets.isReady && ShopMenu.unlockState == 1) {
								ShopMenu.loadSprite(0);
							}
							return new MainMenu();
						}
						if (this.pendingAction == 2) {
							MainMenu.stageCode = 6;
							return new StageScreen(0);
						}
						handleInput();
					} else if (this.mode == 3) {
						// Any key or a confirm closes this itemless screen.
						if (this.pendingAction == 1 || inputAction != 0 || inputCode != 0) {
							return null;
						}
						handleInput();
					} else if (this.pendingAction == 1) {
						switch (this.currentItem()) {
							case 0:
								Sound.stopCurrent();
								this.playSlideOut();
								MainMenu.roundIndex = 0;
								// With unlockState nonzero and no coins left, ShopMenu runs as a
								// nested state first and the main menu is rebuilt instead of
								// returning MainMenu.
								if (Assets.isReady && ShopMenu.unlockState != 0 && ShopMenu.coins <= 0) {
									ShopMenu.releaseSprites();
									ShopMenu.loadSprite(1);
									Assets.loadSpriteGroup(1, null);
									changeState(new ShopMenu(1));
									return new StageScreen(0);
								}
								if (Assets.isReady && ShopMenu.unlockState != 0) {
									ShopMenu.loadSprite(0);
									ShopMenu.persist(false);
									Task.playerState.score0 = ShopMenu.coins;
								}
								return new MainMenu();
							case 1:
								Sound.stopCurrent();
								changeState(new TextPage(2));
								return null;
							case 2:
								if (Assets.isReady && ShopMenu.unlockState != 0 && ShopMenu.coins <= 0) {
									ShopMenu.releaseSprites();
									ShopMenu.loadSprite(1);
									Assets.loadSpriteGroup(1, null);
									changeState(new ShopMenu(1));
									return new StageScreen(0);
								}
								Assets.saveOrLoad(false, false);
								MainMenu.loadTiles(MainMenu.seatTable, 1, null);
								return new StageScreen(5);
							case 3:
								this.playSlideOut();
								return null;
							case 4:
								Sound.stopCurrent();
								changeState(new TextPage(0));
								if (this.mode == 0) {
									Assets.playerData.playTitleSound();
								}
								continue menuLoop;
							case 5:
								// The nested settings screen overwrites the static headID, so
								// it is saved and restored around the call.
								int savedId = headID;
								if (this.mode == 0) {
									Sound.stopCurrent();
								}
								changeState(new StageScreen(4));
								headID = savedId;
								if (this.mode == 0) {
									Assets.playerData.playTitleSound();
								}
								continue menuLoop;
							case 6:
								// Setting the flag makes row 1 of the main menu selectable again;
								// it is set before saveOrLoad runs.
								Progress.hasSavedMatch = true;
								Assets.saveOrLoad(true, true);
								changeState(new StageScreen(3));
								continue menuLoop;
							case 7:
								MainMenu.stageCode = 6;
								MainMenu.state = 0;
								this.playSlideOut();
								return null;
							case 15:
								if (this.mode != 2) {
									Assets.saveOrLoad(true, false);
								}
								if (this.mode == 2) {
									return new StageScreen(0);
								}
								continue menuLoop;
							case 36:
								// Opens the URL from Authorize.getParam(4), sets errorOccurred and
								// calls exit.
								openUrl(Authorize.getParam(4), null);
								errorOccurred = true;
								exit();
								continue menuLoop;
							default:
								return null;
						}
					} else {
						// Input while idle goes to handleInput; a confirm resets animTick and is
						// dispatched on the next pass, while a leave returns null.
						if (inputAction != 0 || inputCode != 0) {
							handleInput();
							if (this.pendingAction == 1) {
								this.animTick = 0;
							} else if (this.pendingAction == 2) {
								return null;
							}
						}
					}
					waitFrame(100L);
					++this.animTick;
					++this.elapsed;
				}
			}
		}
	}
	private void playSlideOut() throws Exception {
		// With slideDir -1 the loop simply runs 4 frames of 100 ms; sliding stays true afterwards,
		// so no keys are taken by this state.
		this.slideDir = -1;
		this.sliding = true;
		this.animTick = 0;
		do {
			waitFrame(100L);
			++this.animTick;
		} while(this.slideDir != -1 || this.animTick < 4);
	}
	public final void onEnter() {
		// Run state 2 is the value GameView.hideNotify sets, so entering mode 0 while that state
		// holds requests the overlay.
		if (getRunState() == 2 && this.mode == 0) {
			this.overlayRequested = true;
		}
	}
}
