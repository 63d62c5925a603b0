/*
 * Runs one play session as a layer. On enter it takes the shared GameWorld, then steps it in fixed
 * 50 ms ticks, paints it with a back button and passes key states and soft keys to it. Message 5
 * starts a sliding game-over text and message 6 starts closing bars. When either transition ends,
 * layer commands remove the three game layers and add the name-entry, menu or story layers. Both
 * transitions share fadeTimer and fadeOffset, and enter clears them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.app.FontHolder;
import game.app.JJMidlet;
import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.MessageListener;
import selmelix.ServiceLocator;

public final class GameLayer implements Scene, MessageListener, InputListener, Layer {

	/**
	 * Taken from JJMidlet.gameMain in enter and cleared in exit, so update, render and the key
	 * handlers must only run between those two calls.
	 */
	private GameWorld gameWorld;
    /**
     * Milliseconds not yet used by a 50 ms world step, carried over to the next update call.
     */
    private int frameAccumulator;
    private boolean needsRedraw;
    /**
     * Milliseconds since the current transition began; game over and story ending count on this
     * same timer.
     */
    private int fadeTimer;
    private boolean gameOver;
    private boolean storyEnding;
    private int fadeOffset;

    public final void accept(Object input) {
    }

    /**
     * A non-null param starts a fresh session through restart, which resets lives, camera and
     * spawn timer. A null param resumes the world as it stands. In both cases the transition flags
     * and timers are cleared.
     */
    public final void enter(Object param) {
        this.gameWorld = JJMidlet.gameMain;
        if (param != null) {
            JJMidlet.gameMain.restart();
            this.gameWorld.loadLevel(JJMidlet.LEVEL_NAMES[JJMidlet.currentLevel]);
        }
        JJMidlet.gameOn = true;
        this.fadeTimer = 0;
        this.gameOver = false;
        this.storyEnding = false;
        this.fadeOffset = 0;
    }

    /**
     * Forces the next render to repaint even if no world step ran.
     */
    public final void update() {
        this.needsRedraw = true;
    }

    public final void exit() {
        this.gameWorld = null;
    }

    public final void dispose() {
    }

    public final void reset() {
    }

    public final void update(int deltaTime) {
        LayerSystem layers;
        // Advance the world in fixed 50 ms steps.
        this.frameAccumulator += deltaTime;
        // Example: 120 ms arriving with nothing carried runs two steps and keeps 20 ms for the
        // next call.
        while (this.frameAccumulator >= 50) {
            this.gameWorld.update(50);
            this.frameAccumulator -= 50;
            this.needsRedraw = true;
        }
        // The game over text slides to y 208 over 625 ms and holds until 1875 ms. It then moves to
        // y 485 by 2500 ms, after which the scene changes. fadeOffset has 12 fractional bits;
        // 851968 is 208 << 12.
        if (this.gameOver) {
            this.fadeTimer += deltaTime;
            // At 312 ms, 208 * (312 << 12) / 625 = 425302, which render shifts down to y 103. The
            // largest product used here, 277 * (625 << 12), still fits in an int.
            if (this.fadeTimer < 625) {
                this.fadeOffset = 208 * (this.fadeTimer << 12) / 625;
            } else if (this.fadeTimer > 1875 && this.fadeTimer <= 2500) {
                this.fadeOffset = 851968 + 277 * (this.fadeTimer - 1875 << 12) / 625;
            } else if (this.fadeTimer > 2500) {
                layers = ServiceLocator.getLayers();
                layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameLogic);
                layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameVideo);
                layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameInput);
                // A score at least equal to highscoresPoints[4] goes to name entry with the score
                // kept; otherwise the score is cleared and the menu layers are added.
                if (JJMidlet.currentScore >= JJMidlet.highscoresPoints[4]) {
                    layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerEnterNameInput);
                    layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerEnterNameVideo);
                    layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerEnterNameLogic);
                } else {
                    JJMidlet.currentScore = 0;
                    layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuInput);
                    layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuVideo);
                    layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuLogic);
                }
            }
        }
        if (this.storyEnding) {
            this.fadeTimer += deltaTime;
            // The bars grow over 1000 ms; at 500 ms fadeOffset is 208 * (500 << 12) / 1000 =
            // 425984, which is 104 pixels.
            this.fadeOffset = 208 * (this.fadeTimer << 12) / 1000;
            if (this.fadeTimer >= 1000) {
                layers = ServiceLocator.getLayers();
                layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameLogic);
                layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameVideo);
                layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameInput);
                layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerStoryInput);
                layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerStoryVideo);
                layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerStoryLogic);
            }
        }
    }

    public final void render(Graphics g) {
        // Nothing is drawn unless a world step ran or update() was called since the last render.
        if (this.needsRedraw) {
            this.gameWorld.paint(g);
            // The back button sits one pixel inside the bottom-right corner, drawn over the world.
            g.drawImage(JJMidlet.imgBackButton, JJMidlet.SCREEN_WIDTH - JJMidlet.imgBackButton.getWidth() - 1, JJMidlet.SCREEN_HEIGHT - JJMidlet.imgBackButton.getHeight() - 1, 0);
            if (this.gameOver) {
                TextRenderer font = FontHolder.getFont();
                font.drawTextCentered(g, g.getClipWidth(), (this.fadeOffset >> 12) - font.getCellHeight(), JJMidlet.STR_GAME_OVER);
            } else if (this.storyEnding) {
                // Two bars of height fadeOffset >> 12 grow from the top and from y 415; at 208
                // pixels they meet, covering rows 0 to 414.
                g.fillRect(0, 0, JJMidlet.SCREEN_WIDTH, this.fadeOffset >> 12);
                g.fillRect(0, 415 - (this.fadeOffset >> 12), JJMidlet.SCREEN_WIDTH, this.fadeOffset >> 12);
            }
            this.needsRedraw = false;
        }
    }

    /**
     * Key states reach the hero's applyInput through applyKeyStates; throwing is handled in onSoftKey.
     */
    public final void onKeyStates(int keyStates) {
        this.gameWorld.applyKeyStates(keyStates);
    }

    public final void onSoftKey(int keyCode) {
        // The world sees every soft key first, including its throw keys, even while a transition
        // runs.
        this.gameWorld.keyPressed(keyCode);
        // Key code -7 leaves to the menu only during normal play; during either transition it is
        // ignored here.
        if (!this.gameOver && !this.storyEnding && keyCode == -7) {
            LayerSystem layers = ServiceLocator.getLayers();
            layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameLogic);
            layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameVideo);
            layers.postCommand(LayerCommand.REMOVE, JJMidlet.idLayerGameInput);
            layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuInput);
            layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuVideo);
            layers.postCommand(LayerCommand.ADD_FRONT, JJMidlet.idLayerMenuLogic);
        }
    }

    public final void onMessage(int id, Object payload) {
        switch (id) {
            // Game over deletes the saved state and sets the level index back to 0 before the
            // sliding text starts.
            case 5: {
            	JJMidlet.midlet.deleteStateFromRMS();
                JJMidlet.currentLevel = 0;
                JJMidlet.gameOn = false;
                this.gameOver = true;
                break;
            }
            case 6: {
                // n keeps the index of the finished level. When it is the last index in
                // LEVEL_NAMES the run is over, so the saved state is deleted and a score below
                // highscoresPoints[4] is cleared. Example with three level names: finishing index
                // 2 ends the run, while finishing index 1 saves with currentLevel set to 2.
                int n = JJMidlet.currentLevel;
                JJMidlet.currentLevel += 1;
                if (n == JJMidlet.LEVEL_NAMES.length - 1) {
                	JJMidlet.midlet.deleteStateFromRMS();
                    JJMidlet.gameOn = false;
                    if (JJMidlet.currentScore < JJMidlet.highscoresPoints[4]) {
                        JJMidlet.currentScore = 0;
                    }
                } else {
                    JJMidlet.midlet.saveStateToRMS();
                }
                // Both outcomes start the closing bars, which lead to the story layers in update.
                this.storyEnding = true;
                break;
            }
        }
    }
}
