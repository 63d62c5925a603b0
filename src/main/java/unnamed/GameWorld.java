/*
 * Holds one level of play: the tile map, pooled enemy, walker and projectile sprites, the hero,
 * the camera, lives and the score readout. loadAssets must run first, since it loads every image
 * and allocates the sprite pools that restart and loadLevel fill. update advances everything in 50
 * ms ticks, moves the camera forward and settles collisions. It only covers the enemy and walker
 * ranges that the last paint found on screen. onMessage turns events into lives, score and pooled
 * effect sprites, and sends game over (5) and level end (6) to the parent listener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.app.JJMidlet;
import selmelix.ImageArchive;
import selmelix.MessageListener;
import selmelix.MessageSystem;

public final class GameWorld implements MessageListener {

    /**
     * floorHeight is 116, the height of the dark band filled at the screen bottom; floorY, 60
     * pixels above that band, is the row where the floor image is drawn.
     */
    private static byte floorHeight = (byte) Math.max((208 - 92), 0);
    private static short floorY = (short) (JJMidlet.SCREEN_HEIGHT - floorHeight - 60);
    private static short groundRows;
    public static final int screenBottom;

    static {
        // groundRows is 146, so screenBottom is -(146 << 12) / 120 = -4983 after truncation toward
        // zero.
        groundRows = (short) (floorHeight + 30);
        screenBottom = -(groundRows << 12) / 120;
    }

    /**
     * A single 200 ms entry, passed to the heart animation as its frame times.
     */
    private static int[] heartTimes = new int[]{200};
    private MessageListener parent;
    // Positions are fixed point with 12 fractional bits.
    private int cameraPos;
    /**
     * viewLeft and viewRight are cameraPos minus and plus 6007. One tile column of 120 pixels
     * spans 4096 units, so the view is 12014 units, about 352 pixels, wide.
     */
    private int viewLeft;
    private int viewRight;
    /**
     * Unlike world positions, this is the screen row SCREEN_HEIGHT - 146 shifted left 12 bits, and
     * it is passed to every draw call.
     */
    private int groundY;
    private int levelWidth;
    /**
     * Two bytes per level column, so the 256 bytes allow at most 128 columns.
     */
    private byte[] tileMap;
    private short tileCount;
    private byte tilesPerRow;
    private Sprite[] enemies;
    private short enemyCount;
    /**
     * Enemies and walkers each keep a window [start, start + visibleCount) that paint sets to the
     * sprites on screen; start only moves forward until the next loadLevel.
     */
    private short enemyStart;
    private short enemyVisibleCount;
    private Sprite[] walkers;
    private short walkerCount;
    private short walkerStart;
    private short walkerVisibleCount;
    private Sprite[] projectiles;
    /**
     * Slots below projectileCount are active; slots above it hold finished sprites that the next
     * spawn reuses.
     */
    private short projectileCount;
    private HeroElement hero;
    private short throwCooldown;
    private StringBuffer scoreText;
    private byte livesLeft;
    /**
     * livesLeft changes at once on a message, while displayedLives drops later in update, after
     * heartTimer has run the heart animation.
     */
    private byte displayedLives;
    private int heartTimer;
    /**
     * Milliseconds until the next random falling object.
     */
    private int spawnTimer;
    private Random random;
    private static Image floorImage;
    private static Image tilesImage;
    public static Animation heroSprite;
    public static Animation interSprite1;
    public static Animation interSprite2;
    public static Animation interSprite3;
    public static Animation interSprite4;
    public static Animation interSprite5;
    public static Animation interSprite6;
    public static Animation coinSprite;
    public static Animation lifeSprite;
    public static Animation throwBottleSprite;
    public static Animation fallBottleSprite;
    public static Animation cashSprite;
    public static Animation flowerPotSprite;
    public static Animation hitMarksSprite;
    public static Animation enemy1Sprite;
    public static Animation enemy1AltSprite;
    public static Animation enemy2Sprite;
    public static Animation enemy2AltSprite;
    public static Animation enemy3Sprite;
    public static Animation enemy3AltSprite;
    public static Animation dollarSprite;
    private static Image deskImage;
    private static Animation heartSprite;
    private static Animation digitSprite;

    /**
     * Only per-instance state is set up here; the sprite pools stay null until loadAssets runs.
     */
    public GameWorld(MessageListener parent) {
        this.scoreText = new StringBuffer("0000");
        this.parent = parent;
        this.tileMap = new byte[256];
        this.tileCount = 0;
        this.hero = new HeroElement();
        this.random = new Random();
    }

    public final void onMessage(int id, Object params) {
        switch (id) {
            case 0: {
                // On a lost life that reaches zero, the parent gets message 5 and the hero is
                // moved to posY -4096. Otherwise the hero respawns 1024 units (30 pixels) left of
                // viewLeft at posY 8192.
                --this.livesLeft;
                if (this.livesLeft == 0) {
                    MessageSystem.dispatchTo(this.parent, 5, null);
                    this.hero.posY = -4096;
                    return;
                }
                this.hero.reset();
                this.hero.posX = this.viewLeft - 1024;
                this.hero.posY = 8192;
                return;
            }
            case 1: {
                // Example: a score of 1234 becomes 1244 and the readout is rebuilt to match.
                JJMidlet.currentScore += 10;
                this.updateScoreText();
                return;
            }
            case 2: {
                // The extra life is capped at 3 and counts toward both tallies; the effect sprite
                // is spawned even when the cap blocks the life.
                if (this.livesLeft < 3) {
                    ++this.livesLeft;
                    ++this.displayedLives;
                }
                // Each effect takes the first free projectile slot; with all 16 in use the effect
                // is dropped.
                if (this.projectileCount < 16) {
                    AnimatedElement element = (AnimatedElement) this.projectiles[this.projectileCount++];
                    element.kind = 22;
                    element.reset();
                    element.attachTo((Sprite) params, 0, ((Sprite) params).height, 1000);
                    return;
                }
                return;
            }
            case 3: {
                if (this.projectileCount < 16) {
                    AnimatedElement element = (AnimatedElement) this.projectiles[this.projectileCount++];
                    element.kind = 20;
                    element.reset();
                    element.posX = ((Sprite) params).posX;
                    element.posY = ((Sprite) params).posY + element.height;
                    return;
                }
                return;
            }
            case 4: {
                if (this.projectileCount < 16) {
                    AnimatedElement element = (AnimatedElement) this.projectiles[this.projectileCount++];
                    element.kind = 23;
                    element.reset();
                    element.posX = ((Sprite) params).posX;
                    element.posY = ((Sprite) params).posY;
                    return;
                }
                return;
            }
            case 7: {
                if (this.projectileCount < 16) {
                    AnimatedElement element = (AnimatedElement) this.projectiles[this.projectileCount++];
                    Walker walker = (Walker) params;
                    // Walker kinds start at 14, so a walker of kind 15 produces effect kind 25.
                    element.kind = (byte) (24 + (walker.kind - 14));
                    element.reset();
                    element.attachTo(walker, 0, 0, 3000);
                    return;
                }
                return;
            }
        }
    }

    public final void loadAssets(String path) {
        try {
            ImageArchive.loadArchive(path);
            floorImage = ImageArchive.getArchiveImage("floor.png");
            tilesImage = ImageArchive.getArchiveImage("tiles.png");
            // Tiles are stacked in columns of 120-pixel cells, so an image 480 pixels high gives 4
            // tiles per column.
            tilesPerRow = (byte) (tilesImage.getHeight() / 120);
            heroSprite = new Animation(ImageArchive.getArchiveImage("hero.png"), 41, 41);
            interSprite1 = new Animation(ImageArchive.getArchiveImage("inter01.png"), 46, 40);
            interSprite2 = new Animation(ImageArchive.getArchiveImage("inter02.png"), 53, 58);
            interSprite3 = new Animation(ImageArchive.getArchiveImage("inter03.png"), 46, 27);
            interSprite4 = new Animation(ImageArchive.getArchiveImage("inter04.png"), 27, 29);
            interSprite5 = new Animation(ImageArchive.getArchiveImage("inter05.png"), 76, 75);
            interSprite6 = new Animation(ImageArchive.getArchiveImage("inter06.png"), 56, 23);
            coinSprite = new Animation(ImageArchive.getArchiveImage("jj_coin.png"), 11, 11);
            lifeSprite = new Animation(ImageArchive.getArchiveImage("jj_life.png"), 27, 26);
            throwBottleSprite = new Animation(ImageArchive.getArchiveImage("throw_bottle.png"), 23, 22);
            fallBottleSprite = new Animation(ImageArchive.getArchiveImage("fall_bottle.png"), 22, 22);
            cashSprite = new Animation(ImageArchive.getArchiveImage("cash.png"), 20, 20);
            flowerPotSprite = new Animation(ImageArchive.getArchiveImage("flower_pot.png"), 16, 23);
            hitMarksSprite = new Animation(ImageArchive.getArchiveImage("hit_marks.png"), 68, 32);
            Image enemyImg = ImageArchive.getArchiveImage("enemy01.png");
            enemy1Sprite = new Animation(enemyImg, 49, 67);
            // Each enemy also gets a mirrored copy made by flipImage from the same image.
            enemy1AltSprite = new Animation(ImageArchive.flipImage(enemyImg, 2), 49, 67);
            enemyImg = ImageArchive.getArchiveImage("enemy02.png");
            enemy2Sprite = new Animation(enemyImg, 58, 78);
            enemy2AltSprite = new Animation(ImageArchive.flipImage(enemyImg, 2), 58, 78);
            enemyImg = ImageArchive.getArchiveImage("enemy03.png");
            enemy3Sprite = new Animation(enemyImg, 79, 77);
            enemy3AltSprite = new Animation(ImageArchive.flipImage(enemyImg, 2), 79, 77);
            dollarSprite = new Animation(ImageArchive.getArchiveImage("dollar.png"), 8, 12);
            deskImage = ImageArchive.getArchiveImage("hud_desk.png");
            heartSprite = new Animation(ImageArchive.getArchiveImage("hud_heart.png"), 13, 11);
            heartSprite.setFrameTimes(heartTimes, null);
            heartSprite.setPlayMode((byte) 0);
            digitSprite = new Animation(ImageArchive.getArchiveImage("hud_digits.png"), 12, 12);
            // The archive is released once every image has been taken out. An exception anywhere
            // above skips the remaining steps, including the pool allocation, and is only printed.
            ImageArchive.unloadArchive();
            System.gc();
            // Pools are allocated once and reused by loadLevel and spawns. Enemy, walker and
            // projectile counts can never exceed 556, 64 and 16.
            this.enemies = new Sprite[556];
            this.walkers = new Sprite[64];
            this.projectiles = new Sprite[16];
            for (short i = 0; i < 556; ++i) {
                this.enemies[i] = new AnimatedElement();
            }
            for (short i = 0; i < 64; ++i) {
                this.walkers[i] = new Walker();
            }
            for (short i = 0; i < 16; ++i) {
                this.projectiles[i] = new AnimatedElement();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void restart() {
        // cameraPos 6007 puts viewLeft at 0; the hero starts 2048 units, half a column, to the
        // left of it.
        this.cameraPos = 6007;
        this.viewLeft = this.cameraPos - 6007;
        this.viewRight = this.cameraPos + 6007;
        this.groundY = JJMidlet.SCREEN_HEIGHT - groundRows << 12;
        this.enemyStart = 0;
        this.enemyVisibleCount = 0;
        this.walkerStart = 0;
        this.walkerVisibleCount = 0;
        this.projectileCount = 0;
        this.hero.reset();
        this.hero.posX = -2048;
        this.throwCooldown = 0;
        this.livesLeft = 3;
        this.displayedLives = 3;
        this.heartTimer = 0;
        this.updateScoreText();
        this.random.setSeed(System.currentTimeMillis());
        // The first falling object arrives 2000 to 8999 ms into the level.
        this.spawnTimer = 2000 + Math.abs(this.random.nextInt()) % 7000;
        this.loadLevel(JJMidlet.LEVEL_NAMES[JJMidlet.currentLevel]);
    }

    public final void loadLevel(String path) {
        try {
        	short i;
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
            // Layout: column count, two tile bytes per column, a skipped short, then enemies and
            // walkers. Each is a count followed by a kind byte and two ints per entry.
            this.tileCount = stream.readShort();
            // levelWidth is one 4096-unit column per entry, computed before tileCount is doubled.
            this.levelWidth = this.tileCount << 12;
            // Two tile rows per column.
            this.tileCount <<= 1;
            // The map must fit the 256-byte tileMap, and the enemy and walker counts must fit the
            // 556 and 64 pools. Larger values throw ArrayIndexOutOfBoundsException, which the
            // IOException handler does not catch.
            for (i = 0; i < this.tileCount; ++i) {
                this.tileMap[i] = stream.readByte();
            }
            stream.readShort();
            this.enemyCount = stream.readShort();
            this.enemyStart = 0;
            this.enemyVisibleCount = 0;
            Sprite sprite;
            for (i = 0; i < this.enemyCount; ++i) {
                sprite = this.enemies[i];
                // File kinds are offsets: enemies start at kind 6, walkers at 14.
                sprite.kind = (byte) (6 + stream.readByte());
                sprite.reset();
                // File positions are pixels, and (x << 16) / 120 >> 4 is x * 4096 / 120, so x 240
                // gives 8192, two columns. For y, 270 minus the value is scaled the same way, so
                // 150 gives 4096, and then the sprite height is subtracted.
                sprite.posX = (stream.readInt() << 16) / 120 >> 4;
                sprite.posY = (270 - stream.readInt() << 16) / 120 >> 4;
                sprite.posY -= sprite.height;
            }
            this.walkerCount = stream.readShort();
            this.walkerStart = 0;
            this.walkerVisibleCount = 0;
            for (i = 0; i < this.walkerCount; ++i) {
                sprite = this.walkers[i];
                sprite.kind = (byte) (14 + stream.readByte());
                sprite.reset();
                sprite.posX = (stream.readInt() << 16) / 120 >> 4;
                sprite.posY = (270 - stream.readInt() << 16) / 120 >> 4;
                sprite.posY -= sprite.height;
                ((Walker) sprite).limitX = sprite.posX;
            }
            stream.close();
        } catch (IOException e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
    }

    public final void update(int delta) {
        Sprite sprite;
        // viewLeft = cameraPos - 6007, so following this target puts viewLeft width >> 4 units
        // left of the hero's posX.
        int cameraTarget = this.hero.posX - (this.hero.width >> 4) + 6007;
        byte heroState = this.hero.getState();
        // The camera only scrolls forward.
        if ((heroState == 0 || heroState == 1) && cameraTarget > this.cameraPos) {
            this.cameraPos = cameraTarget;
        } else if (heroState == 2) {
            this.cameraPos += this.hero.speedX >> 1;
        }
        // The clamp keeps viewRight 64 units short of levelWidth. Once clamped, a hero in state 0
        // or 1 more than one column past the end triggers message 6; setting state 3 stops that
        // from firing again on later ticks.
        if (this.cameraPos > this.levelWidth - 6007 - 64) {
            this.cameraPos = this.levelWidth - 6007 - 64;
            if (heroState <= 1 && this.hero.posX > this.levelWidth + 4096) {
                MessageSystem.dispatchTo(this.parent, 6, null);
                this.hero.state = 3;
            }
        }
        this.viewLeft = this.cameraPos - 6007;
        this.viewRight = this.cameraPos + 6007;
        this.groundY = JJMidlet.SCREEN_HEIGHT - groundRows << 12;
        this.hero.advance(50);
        // Only the window that paint last computed is advanced, so enemies left behind stop
        // updating. The hero and an enemy collide only when both report state 0, and each gets the
        // same result code.
        for (short i = this.enemyStart; i < this.enemyStart + this.enemyVisibleCount; ++i) {
            sprite = this.enemies[i];
            if (sprite.getState() == 3) continue;
            sprite.advance(50);
            byte result;
            if (this.hero.getState() == 0 && sprite.getState() == 0 && (result = this.hero.checkCollision(sprite)) != 0) {
                this.hero.onCollision(sprite, result);
                sprite.onCollision(this.hero, result);
            }
        }
        short i = 0;
        while (i < this.projectileCount) {
            sprite = this.projectiles[i];
            // Example: with three active sprites and slot 1 finished, the order becomes a, c, b
            // with a count of 2. --i makes the loop check slot 1 again, which now holds c. The
            // finished sprite stays in the array for reuse.
            if (sprite.getState() == 3) {
                // Move the finished projectile to the end of the active range.
                for (short j = i; j < this.projectileCount - 1; ++j) {
                    this.projectiles[j] = this.projectiles[j + 1];
                }
                this.projectiles[this.projectileCount - 1] = sprite;
                --i;
                --this.projectileCount;
            } else {
                sprite.advance(50);
                byte result;
                if (this.hero.getState() == 0 && sprite.getState() == 0 && (result = this.hero.checkCollision(sprite)) != 0) {
                    this.hero.onCollision(sprite, result);
                    sprite.onCollision(this.hero, result);
                }
            }
            ++i;
        }
        i = this.walkerStart;
        while (i < this.walkerStart + this.walkerVisibleCount) {
            sprite = this.walkers[i];
            if (sprite.getState() != 3) {
                sprite.advance(50);
                // Only walkers in state 0 or 1 collide: with the hero, with visible enemies in
                // state 0 and with active projectiles in state 0. In the last two cases the walker
                // is notified first.
                if (sprite.getState() <= 1) {
                    byte result;
                    if (this.hero.getState() == 0 && (result = this.hero.checkCollision(sprite)) != 0) {
                        this.hero.onCollision(sprite, result);
                        sprite.onCollision(this.hero, result);
                    }
                    for (short j = this.enemyStart; j < this.enemyStart + this.enemyVisibleCount; ++j) {
                        Sprite enemy = this.enemies[j];
                        if (enemy.getState() != 0 || (result = enemy.checkCollision(sprite)) == 0) {
                            continue;
                        }
                        sprite.onCollision(enemy, result);
                        enemy.onCollision(sprite, result);
                    }
                    for (short j = 0; j < this.projectileCount; ++j) {
                        Sprite projectile = this.projectiles[j];
                        if (projectile.getState() != 0 || (result = projectile.checkCollision(sprite)) == 0) {
                            continue;
                        }
                        sprite.onCollision(projectile, result);
                        projectile.onCollision(sprite, result);
                    }
                }
            }
            ++i;
        }
        // After a throw sets 400 ms, this reaches 0 after eight ticks.
        if (this.throwCooldown > 0) {
            this.throwCooldown -= 50;
        }
        this.spawnTimer -= 50;
        // Spawn a random falling object just ahead of the view.
        if (this.viewRight < this.levelWidth - 12014 && this.spawnTimer < 0 && this.projectileCount < 16) {
            sprite = this.projectiles[this.projectileCount];
            sprite.kind = (byte) (17 + Math.abs(this.random.nextInt()) % 3);
            sprite.reset();
            sprite.posY = 10240;
            sprite.posX = this.viewRight + Math.abs(this.random.nextInt()) % 4096;
            ++this.projectileCount;
            this.spawnTimer = 1000 + Math.abs(this.random.nextInt()) % 7000;
        }
        heroState = this.hero.getState();
        // The heart countdown runs while the hero is in state 2 or once it has started. When
        // heartTimer reaches the heart animation's total time, one displayed heart is removed and
        // the timer resets.
        if (this.displayedLives >= this.livesLeft && (heroState == 2 || this.heartTimer != 0)) {
            this.heartTimer += 50;
            if (this.heartTimer >= heartSprite.getTotalTime()) {
                this.heartTimer = 0;
                --this.displayedLives;
            }
        }
    }

    // 0: left of the view, 1: right of the view, 2: visible.
    private byte getZone(Sprite sprite) {
        // A sprite overlapping viewLeft counts as visible; only sprites fully to its left return
        // 0.
        if (sprite.posX + sprite.width < this.viewLeft) {
            return 0;
        }
        if (sprite.posX > this.viewRight) {
            return 1;
        }
        return 2;
    }

    private void drawActors(Graphics g, Sprite[] sprites, short startIndex, short count) {
        // The loop runs from the last index down, so lower indices are drawn last and end up on
        // top; state 3 sprites are skipped.
        for (int i = startIndex + count - 1; i >= startIndex; --i) {
            Sprite s = sprites[i];
            if (s.getState() == 3) continue;
            s.draw(g, this.viewLeft, this.groundY);
        }
    }

    public final void paint(Graphics g) {
        int tileHeight;
        int startTile;
        int srcX;
        Sprite sprite;
        short i;
        int srcY;
        byte row;
        short stack;
        short tileWidth;
        if (floorHeight > 0) {
            g.setColor(31, 31, 31);
            g.fillRect(0, JJMidlet.SCREEN_HEIGHT - floorHeight, JJMidlet.SCREEN_WIDTH, floorHeight);
        }
        // The first column starts at minus the sub-column part of viewLeft, in pixels. Example:
        // viewLeft 6144 has 2048 below the column boundary, giving -2048 * 120 >> 12 = -60.
        for (i = (short) (-(this.viewLeft & 0xFFF) * 120 >> 12); i < JJMidlet.SCREEN_WIDTH; i += 120) {
            g.drawImage(floorImage, i, floorY, 0);
        }
        i = (short) (-(this.viewLeft & 0xFFF) * 120 >> 12);
        // There are two tile bytes per column, so viewLeft 6144, which is column 1, starts at
        // index 2.
        startTile = this.viewLeft >> 12 << 1;
        while (i < JJMidlet.SCREEN_WIDTH) {
            for (stack = 0; stack < 2 && startTile < this.tileCount; ++startTile, ++stack) {
                // Tile index t picks image column t / tilesPerRow and cell t % tilesPerRow counted
                // up from the image bottom. With 4 per column in a 480-pixel image, tile 6 reads
                // from x 120, y 480 - 3 * 120 = 120.
                srcX = (short) (this.tileMap[startTile] / this.tilesPerRow * 120);
                srcY = (short) (tilesImage.getHeight() - (this.tileMap[startTile] % this.tilesPerRow + 1) * 120);
                tileWidth = 120;
                tileHeight = 120;
                // Stack 0 is drawn just above floorY and stack 1 one cell higher; drawing stops at
                // tileCount, so nothing is drawn past the level end.
                ImageArchive.drawArchiveRegion(g, tilesImage, srcX, srcY, tileWidth, tileHeight, i, floorY - (stack + 1) * 120);
            }
            i += 120;
        }
        this.enemyVisibleCount = 0;
        // The windows are recomputed every frame here and reused by update. Start skips sprites
        // fully left of the view, and the count grows until the first sprite to the right of it,
        // which relies on the arrays being ordered by position.
        while (this.enemyStart < this.enemyCount && this.getZone(this.enemies[this.enemyStart]) == 0) {
            ++this.enemyStart;
        }
        while (this.enemyStart + this.enemyVisibleCount < this.enemyCount && this.getZone(this.enemies[this.enemyStart + this.enemyVisibleCount]) != 1) {
            ++this.enemyVisibleCount;
        }
        this.drawActors(g, this.enemies, this.enemyStart, this.enemyVisibleCount);
        this.walkerVisibleCount = 0;
        while (this.walkerStart < this.walkerCount) {
            sprite = this.walkers[this.walkerStart];
            if (this.getZone(sprite) != 0) break;
            ++this.walkerStart;
        }
        while (this.walkerStart + this.walkerVisibleCount < this.walkerCount && this.getZone(this.walkers[this.walkerStart + this.walkerVisibleCount]) != 1) {
            ++this.walkerVisibleCount;
        }
        this.drawActors(g, this.walkers, this.walkerStart, this.walkerVisibleCount);
        // Draw order: floor, tiles, enemies, walkers, hero, projectiles, then the HUD on top.
        this.hero.draw(g, this.viewLeft, this.groundY);
        this.drawActors(g, this.projectiles, (short) 0, this.projectileCount);
        // Hearts sit 2 pixels apart starting at x 2; all but the last are drawn at time 0, and the
        // last plays at heartTimer.
        for (row = 0; row < this.displayedLives - 1; ++row) {
            heartSprite.drawAtTime(g, 2 + row * (heartSprite.getFrameWidth() + 2), 2, 0);
        }
        heartSprite.drawAtTime(g, 2 + (this.displayedLives - 1) * (heartSprite.getFrameWidth() + 2), 2, this.heartTimer);
        g.drawImage(deskImage, JJMidlet.SCREEN_WIDTH - deskImage.getWidth(), 0, 0);
        // The score starts 5.5 digit widths from the right edge with frame 10, then four digits
        // one width apart. With 12-pixel digits, frame 10 is at SCREEN_WIDTH - 66 and the digits
        // at -54, -42, -30 and -18.
        short x = (short) (JJMidlet.SCREEN_WIDTH - digitSprite.getFrameWidth() * 55 / 10);
        digitSprite.drawFrame(g, x, 13, (byte) 10);
        for (row = 0; row < 4; ++row) {
            digitSprite.drawFrame(g, x += digitSprite.getFrameWidth(), 13, (byte) (this.scoreText.charAt(row) - '0'));
        }
    }

    public final void applyKeyStates(int keyStates) {
        this.hero.applyInput(keyStates);
    }

    public final void keyPressed(int keyCode) {
        // A throw needs hero state 0 or 1, key -5 or the 5 key, an expired cooldown and a free
        // projectile slot. The new projectile starts a quarter of the hero's width and height in
        // from its position.
        if (this.hero.getState() <= 1 && (keyCode == -5 || keyCode == Canvas.KEY_NUM5) && this.throwCooldown <= 0 && this.projectileCount < 16) {
            Sprite s = this.projectiles[this.projectileCount++];
            s.kind = 21;
            s.reset();
            s.posX = this.hero.posX + (this.hero.width >> 2);
            s.posY = this.hero.posY + (this.hero.height >> 2);
            this.throwCooldown = 400;
            this.hero.startThrow();
        }
    }

    private void updateScoreText() {
        short score = JJMidlet.currentScore;
        // The readout has four digits, so scores above 9999 show as 9999. Example: 2047 gives 2,
        // then the remainder 47 gives 0, 4 and 7.
        if (score > 9999) {
            score = 9999;
        }
        int n = score / 1000;
        this.scoreText.setCharAt(0, (char) (n + '0'));
        int n2 = score - n * 1000;
        n = n2 / 100;
        this.scoreText.setCharAt(1, (char) (n + '0'));
        int n3 = n2 - n * 100;
        n = n3 / 10;
        this.scoreText.setCharAt(2, (char) (n + '0'));
        this.scoreText.setCharAt(3, (char) (n3 - n * 10 + '0'));
    }
}
