/*
 * Shows the highscore table and inserts a finished score into it. accept clamps
 * JJMidlet.currentScore to 9999. When accept gets a StringBuffer of name characters, it writes the
 * score and name into the last table slot and moves that entry upward. It then renumbers the rank
 * digit at position 0 of each moved name, zeroes the score and saves the whole table to a record
 * store. render draws the shared name buffers with four-digit scores, and soft key -7 swaps the
 * highscore layers for the menu layers.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import game.app.FontHolder;
import game.app.JJMidlet;

import selmelix.LayerCommand;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

/** Highscore table screen. */
public final class HighscoreScreen implements InputListener, Layer {
	/** Buffer for drawing a score. */
	private StringBuffer scoreBuffer;

	/**
	 * Four characters match the 9999 clamp in accept, so render can overwrite each digit in place
	 * without allocating.
	 */
	public HighscoreScreen()
	{
		// Initialize score
		scoreBuffer = new StringBuffer("0000");
	}

	public final void update()
	{
	}

	public final void accept(Object msg)
	{
		// Clamp current score
		if (JJMidlet.currentScore > 9999) JJMidlet.currentScore = 9999;
		// If not null, add also highscore
		if (msg != null) {
			// Name characters are copied from index 3 of the slot's buffer onward, leaving index 0
			// for the rank digit, so the name must fit the buffer's existing length or setCharAt
			// throws.
			StringBuffer msgs = (StringBuffer) msg;

			// Write new highscore
			byte num = (byte) (JJMidlet.highscoresPoints.length - 1);
			// The new entry replaces the last slot unconditionally; the loop below then moves it
			// up while it is at least the score above it, so a tie ranks above the older entry.
			JJMidlet.highscoresPoints[num] = JJMidlet.currentScore;
			byte charLen = 0;
			for (charLen = 0; charLen < msgs.length(); ++charLen)
				JJMidlet.highscoresNames[num].setCharAt(charLen + 3, msgs.charAt(charLen));

			// Sort highscores
			while (num > 0 && JJMidlet.highscoresPoints[num] >= JJMidlet.highscoresPoints[num-1]) {
				// Swap buffers
				msgs = JJMidlet.highscoresNames[num];
				// Each pass shifts the higher entry down one place with rank digit num+1 and puts
				// the new name and score one place up. Example with points {50,30,20} and a new
				// 40: slot 2 becomes 40, one pass gives {50,40,30}, and the loop stops because 40
				// < 50.
				JJMidlet.highscoresPoints[num] = JJMidlet.highscoresPoints[num-1];
				JJMidlet.highscoresNames[num] = JJMidlet.highscoresNames[num-1];
				JJMidlet.highscoresNames[num].setCharAt(0, (char) (num + '1'));
				JJMidlet.highscoresNames[num-1] = msgs;
				// This reads currentScore rather than a saved copy, so zeroing the score has to
				// stay after the loop.
				JJMidlet.highscoresPoints[num-1] = JJMidlet.currentScore;
				--num;
			}
			// Each pass reassigns msgs to the new entry's buffer, so here it is that buffer again,
			// and num is its final index; in the example it gets rank '2'.
			msgs.setCharAt(0, (char) (num + '1'));

			// Reset score
			JJMidlet.currentScore = 0;

			// Write bytes
			try {
				// Entries are written in table order as a UTF name followed by a short score, and
				// reading them back needs the same order.
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				DataOutputStream os = new DataOutputStream(o);
				// Output each highscore
				for (byte i = 0; i < JJMidlet.HIGHSCORES_SIZE; ++i) {
					os.writeUTF(JJMidlet.highscoresNames[i].toString());
					os.writeShort(JJMidlet.highscoresPoints[i]);
				}

				byte[] bytes = o.toByteArray();
				os.close();
				o.close();

				// Write bytes to RMS
				RecordStore rms = RecordStore.openRecordStore("Highscores", true);
				// The table is kept in a single record. The first save adds it, and later saves
				// overwrite record ID 1, the ID a new record store gives its first record.
				if (rms.getNumRecords() == 0) rms.addRecord(bytes, 0, bytes.length);
				else rms.setRecord(1, bytes, 0, bytes.length);
				rms.closeRecordStore();

			} catch (Exception ex) {
				// A failure is only logged, so the in-memory table stays updated even when saving
				// fails.
				System.out.println(":: Exception when writing highscores to RMS : " + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	public final void dispose()
	{
	}

	public final void reset()
	{
	}

	public final void render(Graphics g)
	{
		// Before drawing, clear the screen
		g.setColor(0x000000);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

		// After translating, clipping to the logical resolution makes every
		// getClipWidth/getClipHeight below return RESOLUTION_WIDTH/RESOLUTION_HEIGHT.
		g.translate(JJMidlet.SCREEN_OFFSET_X, JJMidlet.SCREEN_OFFSET_Y);
		g.setClip(0, 0, JJMidlet.RESOLUTION_WIDTH, JJMidlet.RESOLUTION_HEIGHT);
		final int animWidth = JJMidlet.animMenuTitles.getFrameWidth();
		JJMidlet.animMenuTitles.drawFrame(g,
				(g.getClipWidth() - animWidth)/2, 0, (byte) 1);
		
		g.drawImage(JJMidlet.imgMenuBackground,
				g.getClipWidth() - JJMidlet.imgMenuBackground.getWidth(),
				JJMidlet.animMenuTitles.getFrameHeight(), 0);

		TextRenderer t = FontHolder.getFont();
		final int nameX = g.getClipWidth() / 9;
		// Rows start at 4/10 of the clip height, for example 128 for a height of 320, and step
		// down by two text cells per entry.
		int nameY = (g.getClipHeight() << 2) / 10;
		// Display points and names
		for (byte i = 0; i < JJMidlet.HIGHSCORES_SIZE; ++i) {
			t.drawText(g, nameX, nameY, JJMidlet.highscoresNames[i]);
			// Draw a score
			short score = JJMidlet.highscoresPoints[i];
			// Splits the score into four decimal digits. For example, 407 gives 0, 4, 0 and 7,
			// which assumes a score between 0 and 9999.
			int digit = score / 1000;
			scoreBuffer.setCharAt(0, (char) (digit + '0'));
			score -= digit * 1000;
			digit = score / 100;
			scoreBuffer.setCharAt(1, (char) (digit + '0'));
			score -= digit * 100;
			digit = score / 10;
			scoreBuffer.setCharAt(2, (char) (digit + '0'));
			score -= digit * 10;
			scoreBuffer.setCharAt(3, (char) (score + '0'));

			// The score column starts 60% of the clip width to the right of the names.
			final int scoreX = nameX + (g.getClipWidth() * 60 / 100);
			t.drawText(g, scoreX, nameY, scoreBuffer);
			nameY += ( t.getCellHeight() << 1 );
		}
		// Restoring the offset and the full-screen clip places the back button in physical screen
		// coordinates.
		g.translate(-JJMidlet.SCREEN_OFFSET_X, -JJMidlet.SCREEN_OFFSET_Y);
		g.setClip(0, 0, JJMidlet.SCREEN_WIDTH, JJMidlet.SCREEN_HEIGHT);
		
		g.drawImage(JJMidlet.imgBackButton,
				JJMidlet.SCREEN_WIDTH - JJMidlet.imgBackButton.getWidth() - 1,
				JJMidlet.SCREEN_HEIGHT - JJMidlet.imgBackButton.getHeight() - 1, 0);
	}

	public final void onKeyStates(int keyStates)
	{
	}

	public final void onSoftKey(int key)
	{
		// Key -7 removes both highscore layers and brings the menu input, video and logic layers
		// to the front.
		if (key == -7) {
			LayerSystem lsys = ServiceLocator.getLayers();
			
			// Hide and suspend highscore
			lsys.postCommand(LayerCommand.REMOVE,
					JJMidlet.idLayerHighscoresVideo);
			lsys.postCommand(LayerCommand.REMOVE,
					JJMidlet.idLayerHighscoresInput);

			// Back to menu
			lsys.postCommand(LayerCommand.ADD_FRONT,
					JJMidlet.idLayerMenuInput);
			lsys.postCommand(LayerCommand.ADD_FRONT,
					JJMidlet.idLayerMenuVideo);
			lsys.postCommand(LayerCommand.ADD_FRONT,
					JJMidlet.idLayerMenuLogic);
		}
	}
}
