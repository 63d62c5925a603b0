/*
 * Holds the game's shared constants and public static state, registers every screen object with
 * the layer system, and loads saved progress and highscores from the record store. The constructor
 * runs first and fills the highscore arrays with defaults, which loadFromRMS, called at the end of
 * initializeApp, may then overwrite. initializeApp registers each screen and stores the returned
 * ids, but posts only the loading and topmost layers. onStart, onPause and onDestroy start or stop
 * music depending on musicOn. Music is started on a MusicStarter thread, which reads musicPlayer
 * and sets musicOn.
 */
package game.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import selmelix.JMMidlet;
import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

import unnamed.Animation;
import unnamed.CreditsScreen;
import unnamed.FpsMemOverlay;
import unnamed.GameLayer;
import unnamed.GameWorld;
import unnamed.HighscoreScreen;
import unnamed.LoadingScreen;
import unnamed.MenuScreen;
import unnamed.NameEntryScreen;
import unnamed.OptionMenu;
import unnamed.SplashScreen;
import unnamed.StoryScreen;

public final class JJMidlet extends JMMidlet
{
    public static final short SCREEN_WIDTH             = 352;
    public static final short SCREEN_HEIGHT            = 416;
    public static final byte  FONT_WIDTH               = 13;
    public static final byte  FONT_HEIGHT              = 14;
    public static final short RESOLUTION_WIDTH         = 240;
    public static final short RESOLUTION_HEIGHT        = 320;
    /**
     * 56 equals (352 - 240) / 2 and 48 equals (416 - 320) / 2, the gaps between SCREEN and
     * RESOLUTION sizes split in half.
     */
    public static final short SCREEN_OFFSET_X          = 56;
    public static final short SCREEN_OFFSET_Y          = 48;
    // specjalne znaki podstawowego fontu
    public static final char[] SPECIAL_CHARACTERS      = { '.', '?', '-', '!', 'ą', 'ć', 'ę', 'ł', 'ń', 'ó', 'ś', 'ż', 'ź' };
    // napisy
    public static final StringBuffer STR_BUFF_CREDITS  = new StringBuffer( "- kod -\nkoder\n\n- grafika -\ngrafik\n\n- muzyka -\nmuzyk" );
    public static final StringBuffer[] STR_MENU_LABELS = new StringBuffer[] { new StringBuffer( "kontynuacja" ), new StringBuffer( "nowa gra" ), new StringBuffer( "wyniki" ), new StringBuffer( "autorzy" ), new StringBuffer( "koniec" ) };
    public static final StringBuffer STR_BUFF_ENTER_NAME      = new StringBuffer( "podaj swoje\nimię" );
    public static final StringBuffer STR_BUFF_ENTER_NAME_HINT = new StringBuffer( "użyj strzałek" );
    public static final StringBuffer STR_BUFF_MUSIC           = new StringBuffer( "czy włączyć\nmuzykę?" );
    public static final StringBuffer STR_BUFF_EXIT            = new StringBuffer( "czy na pewno\nchcesz wyjść?" );
    public static final StringBuffer STR_BUFF_RESTART         = new StringBuffer( "aktualna gra\nbędzie utracona\n\nczy chcesz\nkontynuować?" );
    public static final StringBuffer STR_BUFF_YES             = new StringBuffer( "tak" );
    public static final StringBuffer STR_BUFF_NO              = new StringBuffer( "nie" );
    public static final StringBuffer STR_BUFF_CONTINUE        = new StringBuffer( "naciśnij coś\naby zacząć grę" );
    public static final StringBuffer STR_GAME_OVER            = new StringBuffer( "koniec" );
    public static final StringBuffer STR_GAME_COMPLETE        = new StringBuffer( "gratulacje!\n\nuratowałeś świat" );
    /**
     * Unlike the other labels this field is not final, so the buffer can be replaced as well as
     * edited.
     */
    public static       StringBuffer STR_LEVEL_NAME           = new StringBuffer( "poziom 0" );

    public static final String MIDI_FILENAME         = "/music.mid";
    // ilosc miejsc na hiscore
    public static final byte   HIGHSCORES_SIZE       = 5;
    /**
     * The constructor overwrites the first three characters of this pattern, so entry 0 becomes
     * "1. ------" and entry 4 becomes "5. ------".
     */
    public static final String HIGHSCORES_NAME_DEFAULT = "x. ------";

    public static final String[] LEVEL_NAMES = { "/level01.dat", "/level02.dat", "/level03.dat", "/level04.dat", "/level05.dat" };

    public static final int   MENU_BACKGROUND_COLOR = 0x00000000;

    /**
     * Set by the constructor and null before it runs.
     */
    public static JJMidlet                    midlet;

    // ----------------------------------------------------------------------------
    // layer ids
    // ----------------------------------------------------------------------------
    public static int idLayerLoadresVideo;
    /**
     * Each id is the value returned by the layer system in initializeApp and is later passed to
     * postCommand; all are zero until initializeApp has run.
     */
    public static int idLayerLoadresLogic;
    public static int idLayerGameVideo  , idLayerGameLogic  , idLayerGameInput;
    public static int idLayerTopmostVideo, idLayerTopmostLogic, idLayerTopmostInput;
    public static int idLayerQuestionVideo, idLayerQuestionInput;
    public static int idLayerSplashVideo, idLayerSplashLogic, idLayerSplashInput;
    public static int idLayerMenuVideo, idLayerMenuLogic, idLayerMenuInput;
    public static int idLayerCreditsVideo;
    public static int idLayerCreditsInput;
    public static int idLayerHighscoresVideo;
    public static int idLayerHighscoresInput;
    public static int idLayerStoryVideo, idLayerStoryLogic, idLayerStoryInput;
    public static int idLayerEnterNameVideo, idLayerEnterNameLogic, idLayerEnterNameInput;
    // ----------------------------------------------------------------------------

    public static boolean             musicOn          = false;
    /**
     * onPause posts the menu and topmost layers only while this is true.
     */
    public static boolean             gameOn           = false;
    /**
     * Set by loadFromRMS when a saved game state was read, and cleared by deleteStateFromRMS even
     * when deletion fails.
     */
    public static boolean             gameInRMS        = false;
    // highscores
    public static short[]             highscoresPoints;
    public static StringBuffer[]      highscoresNames;
    public static byte                currentLevel;
    /**
     * Saved and loaded as a two-byte short, so values outside -32768 to 32767 cannot be stored.
     */
    public static short               currentScore;

    public static GameWorld           gameMain;

    // zmienne wykorzystywane przy ustawianiu dźwieku
    public static Player              musicPlayer;

    // grafiki uzywane w menu, highscores itp.
    public static Image               imgBackButton;
    public static Animation           animMenuTitles;
    public static Image               imgMenuBackground;
    
    /**
     * Holds the most recent MusicStarter; startMusic and stopMusic check isAlive on it to decide
     * whether a start is still pending.
     */
    public static Thread              musicThread;

	/**
	 * Konstruktor tworzący referencję self do MIDleta
	 */
    public JJMidlet()
    {
        // Set before anything else so code that reaches the midlet statically finds this instance.
        midlet = this;
        
        // list for highscores
        highscoresPoints = new short[ HIGHSCORES_SIZE ];
        highscoresNames  = new StringBuffer[ HIGHSCORES_SIZE ];
        // Loop runs for i = 0 to 4; with i = 2 the first character becomes '1' + 2, which is '3'.
        for ( byte i = 0; i < HIGHSCORES_SIZE; i++ )
        {
            highscoresNames[ i ] = new StringBuffer( HIGHSCORES_NAME_DEFAULT );
            highscoresNames[ i ].setCharAt( 0, (char)( '1' + i ) );
            highscoresNames[ i ].setCharAt( 1, '.'               );
            highscoresNames[ i ].setCharAt( 2, ' '               );
        }
    }

	/**
	 * Po uruchomieniu MIDleta tworzone są wszystkie obiekty warstw service locatora
	 */
    public final void initializeApp()
    {
        // Every screen object is added to one or more of the video, input and logic lists, and the
        // id for each list is kept so later commands can refer to it.
        final LayerSystem layers = ServiceLocator.getLayers();

        // GAME layer
        final GameLayer gameLayer = new GameLayer();
        // The same GameLayer is registered in three lists and receives a separate id from each.
        idLayerGameVideo = layers.addVideoLayer( gameLayer );
        idLayerGameInput = layers.addInputLayer( gameLayer );
        idLayerGameLogic = layers.addLogicLayer( gameLayer );
        
        // LOADRES layer
        final LoadingScreen loadingScreen = new LoadingScreen();
        idLayerLoadresVideo = layers.addVideoLayer( loadingScreen );
        idLayerLoadresLogic = layers.addLogicLayer( loadingScreen );

        // TOPMOST layer
        final FpsMemOverlay topmostMem = new FpsMemOverlay();
        idLayerTopmostVideo = layers.addVideoLayer( topmostMem );
        idLayerTopmostInput = layers.addInputLayer( topmostMem );
        idLayerTopmostLogic = layers.addLogicLayer( topmostMem );
        
        // QUESTION layer
        final OptionMenu optionMenu = new OptionMenu();
        idLayerQuestionVideo = layers.addVideoLayer( optionMenu );
        idLayerQuestionInput = layers.addInputLayer( optionMenu );
     
        // SPLASH layer
        final SplashScreen splashScreen = new SplashScreen();
        idLayerSplashVideo = layers.addVideoLayer( splashScreen );
        idLayerSplashInput = layers.addInputLayer( splashScreen );
        idLayerSplashLogic = layers.addLogicLayer( splashScreen );
        
        // MENU layer
        final MenuScreen menuScreen = new MenuScreen();
        idLayerMenuVideo = layers.addVideoLayer( menuScreen );
        idLayerMenuInput = layers.addInputLayer( menuScreen );
        idLayerMenuLogic = layers.addLogicLayer( menuScreen );
        
        // HIGHSCORES layer
        final HighscoreScreen highscoreScreen = new HighscoreScreen();
        idLayerHighscoresVideo = layers.addVideoLayer( highscoreScreen );
        idLayerHighscoresInput = layers.addInputLayer( highscoreScreen );
        
        // CREDITS layer
        final CreditsScreen creditsScreen = new CreditsScreen();
        idLayerCreditsVideo = layers.addVideoLayer( creditsScreen );
        idLayerCreditsInput = layers.addInputLayer( creditsScreen );
        
        // STORY layer
        final StoryScreen storyScreen = new StoryScreen();
        idLayerStoryVideo = layers.addVideoLayer( storyScreen );
        idLayerStoryInput = layers.addInputLayer( storyScreen );
        idLayerStoryLogic = layers.addLogicLayer( storyScreen );
        
        // ENTER NAME layer
        final NameEntryScreen nameEntryScreen = new NameEntryScreen();
        idLayerEnterNameVideo = layers.addVideoLayer( nameEntryScreen );
        idLayerEnterNameInput = layers.addInputLayer( nameEntryScreen );
        idLayerEnterNameLogic = layers.addLogicLayer( nameEntryScreen );
        
        // post commands for the first layers
        layers.postCommand( LayerCommand.ADD, idLayerLoadresVideo );
        layers.postCommand( LayerCommand.ADD, idLayerLoadresLogic );

        // The other screens stay registered but inactive; in this class only onPause posts further
        // layers.
        layers.postCommand( LayerCommand.ADD, idLayerTopmostVideo );
        layers.postCommand( LayerCommand.ADD, idLayerTopmostInput );
        layers.postCommand( LayerCommand.ADD, idLayerTopmostLogic );
        
        // create game
        gameMain = new GameWorld( gameLayer );
        // GameWorld is built around the same GameLayer that was registered above, then subscribed
        // to the shared message system.
        ServiceLocator.getMessages().addListener( gameMain );

        // create font from image resource
        try
        {
            // A missing or unreadable font image is only printed, so initialization continues with
            // setFont never called on the renderer.
            FontHolder.getFont().setFont( Image.createImage( "/font.png" ), FONT_WIDTH, FONT_HEIGHT, SPECIAL_CHARACTERS );
        }
        catch ( IOException ex ) { ex.printStackTrace(); }
        
        // load game state from RMS
        if ( !loadFromRMS() )
        {
            // game state is not present - set default values
            currentLevel = 0;
            currentScore = 0;
        }
    }

    public final void onStart()
    {
        // musicOn becomes true only after MusicStarter starts the player, so music restarts here
        // only if it had played before.
        if ( musicOn ) startMusic();
    }

    public final void onPause()
    {
        // stopMusic does not clear musicOn, which lets onStart restart the music after a pause.
        if ( musicOn ) stopMusic();
        
        // while a game is running, bring up the menu and topmost layers
        if ( gameOn )
        {
            final LayerSystem layers = ServiceLocator.getLayers();
            // SWITCH is posted before the menu and topmost layers are added; keep this
            // order.
            layers.postCommand( LayerCommand.SWITCH, 0 );
            // These ids come from initializeApp, so this branch depends on initializeApp having
            // run first.
            layers.postCommand( LayerCommand.ADD, idLayerMenuInput );
            layers.postCommand( LayerCommand.ADD, idLayerMenuVideo );
            layers.postCommand( LayerCommand.ADD, idLayerMenuLogic );
            
            layers.postCommand( LayerCommand.ADD, idLayerTopmostVideo );
            layers.postCommand( LayerCommand.ADD, idLayerTopmostInput );
            layers.postCommand( LayerCommand.ADD, idLayerTopmostLogic );
        }
    }

    public final void onDestroy()
    {
        if ( musicOn ) stopMusic();
    }

    // ----------------------------------------------------------------------------
    // music
    // ----------------------------------------------------------------------------
    public final void loadMusic()
    {
        // A player that exists and is not closed is reused, so repeated calls do not build a
        // second player.
        if( musicPlayer != null && musicPlayer.getState() != Player.CLOSED ) return;
        
        InputStream is = getClass().getResourceAsStream( MIDI_FILENAME );
        
        try
        {
            // Any failure while creating or realizing the player, including the resource stream
            // being unavailable, ends in the catch below.
            musicPlayer = Manager.createPlayer( is, "audio/midi" );
            musicPlayer.realize();
            // A loop count of -1 makes the player repeat the MIDI track indefinitely.
            musicPlayer.setLoopCount( -1 );
            musicPlayer.getControl( "VolumeControl" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            // Wrapping as a RuntimeException keeps only the message text of the original
            // exception.
            throw new RuntimeException( e.toString() );
        }
    }
    
    public final void startMusic()
    {
        // Only one starter thread runs at a time; a call while one is alive does nothing.
        if ( musicThread == null || !musicThread.isAlive() )
        {
            musicThread = new MusicStarter( this );
            musicThread.start();
        }
    }  
    
    public final void stopMusic()
    {
        // While a starter is still alive the player is not stopped here; the starter is flagged
        // and both references are dropped instead.
        if ( musicThread != null && musicThread.isAlive() )
        {
            ( (MusicStarter)musicThread ).cancel();
            musicThread = null;
            musicPlayer = null;
            return;
        }
        
        // Nothing to stop when music was never loaded or already released.
        if ( musicPlayer == null ) return;
        
        try
        {
            // stop comes before close so the player is released from its started state; the field
            // is nulled so loadMusic builds a new player next time.
            musicPlayer.stop();
            musicPlayer.close();
            musicPlayer = null;
        }        
        catch ( MediaException e )
        {
            e.printStackTrace();
            throw new RuntimeException( e.toString() );            
        }
    }
    
    // ----------------------------------------------------------------------------
    // record store
    // ----------------------------------------------------------------------------
    public final void saveStateToRMS()
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream      dos = new DataOutputStream( out );
            
            // The record is three bytes: one for the level, then two for the score, read back in
            // the same order by loadFromRMS.
            dos.writeByte( currentLevel );
            dos.writeShort( currentScore );

            // Taking the bytes before closing is fine because DataOutputStream writes straight
            // through to the byte array stream.
            byte[] data = out.toByteArray();
            dos.close();
            out.close();

            RecordStore rs;
            rs = RecordStore.openRecordStore( "JezJerzy", true );
            // A new store's first record gets id 1, so later saves overwrite that same record with
            // setRecord.
            if ( rs.getNumRecords() == 0 ) rs.addRecord(  data, 0, data.length );
            else                           rs.setRecord( 1, data, 0, data.length );
            rs.closeRecordStore();
        }
        catch ( Exception e ) { e.printStackTrace(); }
    }
    
    public final boolean loadFromRMS()
    {
        try
        {
            RecordStore rs;
            
            // Passing false means a missing store throws, which lands in the catch and marks no
            // saved game.
            rs = RecordStore.openRecordStore( "JezJerzy", false );
  
            byte[]   data = rs.getRecord( 1 );
            ByteArrayInputStream in = new ByteArrayInputStream( data );
            DataInputStream      dis = new DataInputStream( in );
            // Reads the level byte and score short in the order saveStateToRMS wrote them.
            currentLevel = dis.readByte();
            currentScore = dis.readShort();
   
            dis.close();
            in.close();
            rs.closeRecordStore();
            gameInRMS = true;
        }
        catch( Exception e )
        {
        	System.out.println( ":: RecordStore exception (game state) " + e.toString() );
        	gameInRMS = false;
        }
        
        try
        {
            RecordStore rs;
            
            // Highscores are read from a separate store, so a failure here leaves the game state
            // result unaffected.
            rs = RecordStore.openRecordStore( "Highscores", false );
  
            byte[]   data = rs.getRecord( 1 );
            ByteArrayInputStream in = new ByteArrayInputStream( data );
            DataInputStream      dis = new DataInputStream( in );

            // Each entry is a UTF name followed by a short score; if reading stops midway, earlier
            // entries are replaced and later ones keep their constructor defaults.
            for( byte i = 0; i < HIGHSCORES_SIZE; i++ )
            {
                highscoresNames[  i ] = new StringBuffer( dis.readUTF() );
                highscoresPoints[ i ] = dis.readShort();
            }
   
            dis.close();
            in.close();
            rs.closeRecordStore();
        }
        catch( Exception e ) { System.out.println( ":: RecordStore exception (highscores) " + e.toString() ); }
        
        // The result reflects only the game-state store, not whether highscores were loaded.
        return gameInRMS;
    }
    
    public final void deleteStateFromRMS()
    {
        try
        {
            // Deletes the whole game-state store; the highscores store is not touched.
            RecordStore.deleteRecordStore( "JezJerzy" );
        }
        catch ( Exception e ) { e.printStackTrace(); }
        finally { gameInRMS = false; }
    }
}
