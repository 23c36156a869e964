/*
 * Plays MIDI songs packed with the application or listed online, and shows their karaoke lyrics in
 * time with the music. The constructor reads the online list location and the colours from the
 * packed "ur" resource. startApp picks the language and creates the commands, screens, fonts and
 * an off-screen buffer; launch then starts the drawing thread and shows the song list. A chosen
 * song's path goes to LoadingScreen: loadSong fills the parallel lyricLines and lineTimes arrays
 * from the MIDI file, and playSong starts a Player, lowering the number of tracks after each
 * failure. The run thread reads the playback clock, advances currentLine and redraws into
 * backBuffer, so startApp must come before launch, and playSong expects loadSong to have filled
 * lyricLines first.
 */
package TalveDex;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Serves as command listener for the lists and the game screen it creates, and as the Runnable of
 * the drawing thread, so both threads read and write the fields below.
 */
public final class KaraokeMidlet
extends MIDlet
implements CommandListener, Runnable {
    /**
     * First zero-terminated field of the "ur" resource; showOnlineList reads the list from it and
     * uses its text up to the last '/' as the base for song paths.
     */
    String onlineListUrl = "";
    String aboutInfo = "";
    String authorName = "";
    String aboutText = "";
    String logText = "";
    /**
     * Default colours as 0xRRGGBB values, replaced by the constructor with the fifth to eighth
     * fields of "ur", parsed as decimal integers. highlightColor paints sung text, the title bar
     * and lit volume bars; textColor paints unsung text; barColor paints the bottom bar;
     * backgroundColor paints the lyric area and the title text.
     */
    int highlightColor = 64;
    int textColor = 0x4040C0;
    int barColor = 0x8080F0;
    int backgroundColor = 0xF0F0FF;
    String appVersion = Messages.version;
    /**
     * Prefix of the song list title; showSongList clears it before building and sets it to "/"
     * when building fails.
     */
    String currentDir = "/";
    String songTitle = "";
    /**
     * Parallel arrays: lineTimes[i] is the playback time in microseconds at which syllable
     * lyricLines[i] starts, as computed by loadSong; run divides it by 1000 to compare it with its
     * millisecond clock.
     */
    long[] lineTimes = new long[0];
    String[] lyricLines = new String[0];
    /**
     * Wall-clock time in milliseconds at which playback is taken to have started; -1 tells run
     * that playSong has started a player whose start has not yet been seen.
     */
    long playStartTime = 0L;
    /**
     * Milliseconds taken by the constructor's counting loop, added to every playback time computed
     * in run and seek.
     */
    long timeOffset = 0L;
    /**
     * firstLine is the syllable index drawn at the start of the top row, lastVisibleLine is the
     * index just past the second row, and currentLine is the last syllable whose time has passed,
     * or -1 before the first one.
     */
    int firstLine = 0;
    int lastVisibleLine = 0;
    int currentLine = -1;
    /**
     * Volume from 0 to 100, changed in steps of 10 by adjustVolume and drawn as ten bars.
     */
    int volumeLevel = 50;
    /**
     * When it equals Canvas.DOWN or Canvas.UP, run seeks forward or back once every 300 ms of
     * playback time.
     */
    int seekMode = 0;
    long lastSeekTime = 0L;
    /**
     * Playback time of the last progress bar update; setting it to -2000 makes the next pass of
     * run redraw the bar at once.
     */
    long lastRedrawTime = 0L;
    /**
     * Set by run once it sees the player running; run draws nothing while this is false.
     */
    boolean songLoaded = false;
    /**
     * Requests a full redraw of lyrics, title and volume on the next pass of run, which clears it
     * afterwards.
     */
    boolean needsRedraw = true;
    int screenWidth;
    int screenHeight;
    int lyricFontHeight;
    int smallFontHeight;
    /**
     * Screen width minus the small-font width of the sample " 9:99 / 9:99". The time label is
     * drawn 40 pixels left of this position, and the progress bar ends near it.
     */
    int timeLabelX = 0;
    Command exitSongCommand;
    Command stopCommand;
    Command nextCommand;
    Command fontCommand;
    Command aboutCommand;
    Command exitCommand;
    Command backCommand;
    Command quitCommand;
    Command onlineBackCommand;
    Command playCommand;
    Command connectCommand;
    Command languageCommand;
    Command debugCommand = new Command("Debug", Command.ITEM, 9);
    /**
     * Canvas that shows the lyrics; run calls its repaint after drawing into backBuffer.
     */
    GameScreen game = null;
    /**
     * Off-screen image the size of the game canvas, created in startApp; run draws into it through
     * backGraphics.
     */
    Image backBuffer = null;
    Graphics backGraphics = null;
    Font lyricFont = null;
    Font smallFont = null;
    SongList songList = null;
    SongList onlineList = null;
    List languageList = null;
    /**
     * Player of the current song, replaced by each playSong call; run and seek query its state and
     * media time.
     */
    public Player midiPlayer;
    public VolumeControl volumeControl;
    /**
     * Text of the row that run is drawing, built from one or more joined syllables.
     */
    String currentLineText = "";
    /**
     * Working state of readVarLen: varLenValue is the value being decoded, nextByte is the last
     * byte read, and varLenBytes counts continuation bytes. bytesRead counts the bytes consumed in
     * the current track, so that loadSong can stop at the chunk length.
     */
    int varLenValue;
    int nextByte;
    int varLenBytes;
    int bytesRead = 0;
    /**
     * Screen that receives song paths with a progress value; loadSong and playSong report stages
     * 10, 20 and 30 to it.
     */
    LoadingScreen loadingScreen;
    /**
     * Index of the chosen song in the active list; the next-song command steps it and wraps to 0.
     */
    int selectedSong = 0;
    /**
     * True while the online list is the active one; it decides whether the exit-song and next
     * commands return to the online list or the local list.
     */
    boolean inOnlineList = false;

    static {
        new Random();
    }

    /**
     * Drawing loop of the background thread started by launch; it loops without end. Each pass
     * waits for the player to start, derives the playback time in milliseconds and applies held
     * seek keys. It then advances currentLine, redraws the lyrics and status when needed,
     * refreshes the progress bar once per second and sleeps 30 ms.
     */
    public final void run() {
        long duration = 0L;
        while (true) {
            try {
                // Each pass runs at the lowest priority; the thread is raised to the highest
                // priority only after the sleep below, and the next pass lowers it again.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // Once playSong has set playStartTime to -1 and the player reports STARTED, the
                // start time is fixed 500 ms in the past and drawing is enabled. The duration is
                // cached here for the clock choice below.
                if (this.playStartTime == -1L && this.midiPlayer.getState() == Player.STARTED) {
                    this.playStartTime = System.currentTimeMillis() - 500L;
                    this.songLoaded = true;
                    this.needsRedraw = true;
                    duration = this.midiPlayer.getDuration();
                }
                if (this.songLoaded) {
                    long mediaTime = this.midiPlayer.getMediaTime();
                    // Playback clock in milliseconds. While the media time in microseconds is
                    // below the cached duration, the media time is used: 12,000,000 gives 12,000 +
                    // 300 + timeOffset. Otherwise, including when the duration is unknown (-1),
                    // the clock is the wall-clock time since playStartTime plus 600 ms and
                    // timeOffset.
                    long now = mediaTime < duration ? mediaTime / 1000L + 300L + this.timeOffset : System.currentTimeMillis() - this.playStartTime + 600L + this.timeOffset;
                    // A held key seeks once, then seeks again only after 300 ms of playback time
                    // have passed since lastSeekTime.
                    if ((this.seekMode == Canvas.DOWN || this.seekMode == Canvas.UP) && now - this.lastSeekTime > 300L) {
                        if (this.seekMode == Canvas.DOWN) {
                            this.seek(1);
                        } else if (this.seekMode == Canvas.UP) {
                            this.seek(0);
                        }
                        this.lastSeekTime = now;
                    }
                    // Steps over every syllable whose start time has passed, so a jump forward
                    // advances several syllables in one pass. When currentLine moves past
                    // lastVisibleLine, the end of the second row, the page scrolls and the third
                    // row's first syllable becomes firstLine.
                    while (this.lyricLines.length > 0 && this.currentLine + 1 < this.lineTimes.length && now > this.lineTimes[this.currentLine + 1] / 1000L) {
                        ++this.currentLine;
                        if (this.currentLine > this.lastVisibleLine) {
                            this.firstLine = this.lastVisibleLine;
                        }
                        this.needsRedraw = true;
                    }
                    if (this.needsRedraw) {
                        // Clears everything above the bottom bar; the title bar at the top is
                        // painted over afterwards.
                        this.backGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.backGraphics.setColor(this.backgroundColor);
                        this.backGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight - this.smallFontHeight - 2);
                        this.backGraphics.setFont(this.lyricFont);
                        if (this.lyricLines.length > 0) {
                            int lineIndex = this.firstLine;
                            int row = 0;
                            // Draws up to three rows from firstLine. Row r starts at
                            // screenHeight/2 - lyricFontHeight + r*lyricFontHeight, so the second
                            // row begins at the vertical middle.
                            while (row < 3) {
                                int lineX;
                                int restX;
                                int highlightEnd = 0;
                                // a syllable starting with '\' or '/' begins a new lyric line
                                this.currentLineText = this.lyricLines[lineIndex].charAt(0) == '\\' || this.lyricLines[lineIndex].charAt(0) == '/' ? this.lyricLines[lineIndex].substring(1, this.lyricLines[lineIndex].length()) : this.lyricLines[lineIndex];
                                // highlightEnd counts the characters of currentLineText already
                                // sung; a syllable at or before currentLine counts in full.
                                if (lineIndex <= this.currentLine) {
                                    highlightEnd = this.currentLineText.length();
                                }
                                // Joins the following syllables onto the row while the joined
                                // width stays under the screen width and the next syllable does
                                // not start a new lyric line. Each sung syllable pushes
                                // highlightEnd to the joined length.
                                for (++lineIndex; lineIndex < this.lyricLines.length && this.lyricFont.stringWidth(this.currentLineText) + this.lyricFont.stringWidth(this.lyricLines[lineIndex]) < this.screenWidth && this.lyricLines[lineIndex].charAt(0) != '\\' && this.lyricLines[lineIndex].charAt(0) != '/'; ++lineIndex) {
                                    this.currentLineText = new StringBuffer().append(this.currentLineText).append(this.lyricLines[lineIndex]).toString();
                                    if (lineIndex <= this.currentLine) {
                                        highlightEnd = this.currentLineText.length();
                                    }
                                }
                                // Records where the third row starts, which is the scroll point
                                // used above.
                                if (row == 1) {
                                    this.lastVisibleLine = lineIndex;
                                }
                                // Centres the row; restX is where the unsung part begins, after
                                // the pixel width of the sung prefix. For example, a 176-pixel
                                // screen and a 100-pixel row give lineX 38.
                                lineX = this.screenWidth / 2 - this.lyricFont.stringWidth(this.currentLineText) / 2;
                                restX = lineX + this.lyricFont.substringWidth(this.currentLineText, 0, highlightEnd);
                                if (highlightEnd > 0) {
                                    this.backGraphics.setColor(this.highlightColor);
                                    this.backGraphics.drawSubstring(this.currentLineText, 0, highlightEnd, lineX, this.screenHeight / 2 - this.lyricFontHeight + row * this.lyricFontHeight, Graphics.TOP | Graphics.LEFT);
                                }
                                if (highlightEnd < this.currentLineText.length()) {
                                    this.backGraphics.setColor(this.textColor);
                                    this.backGraphics.drawSubstring(this.currentLineText, highlightEnd, this.currentLineText.length() - highlightEnd, restX, this.screenHeight / 2 - this.lyricFontHeight + row * this.lyricFontHeight, Graphics.TOP | Graphics.LEFT);
                                }
                                // Stops once the last syllable has been placed, leaving the later
                                // rows empty.
                                if (lineIndex == this.lyricLines.length) break;
                                ++row;
                            }
                        } else {
                            // With no lyrics, a grey notice replaces the rows.
                            this.backGraphics.setColor(150, 150, 150);
                            this.backGraphics.drawString(Messages.noLyrics, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                        // Title bar at the top in the highlight colour, with the song title
                        // centred in the background colour.
                        this.backGraphics.setColor(this.highlightColor);
                        this.backGraphics.fillRect(0, 0, this.screenWidth, this.smallFontHeight + 2);
                        this.backGraphics.setColor(this.backgroundColor);
                        this.backGraphics.setFont(this.smallFont);
                        this.backGraphics.drawString(this.songTitle, this.screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);
                        this.backGraphics.setColor(this.barColor);
                        // 40-pixel volume box at the right end of the bottom bar.
                        this.backGraphics.fillRect(this.screenWidth - 40, this.screenHeight - this.smallFontHeight - 2, 40, this.smallFontHeight + 2);
                        this.backGraphics.setColor(this.highlightColor);
                        int bar = 0;
                        // volumeLevel/10 bars are lit, and the rest up to ten are drawn in
                        // textColor. Bar i sits smallFontHeight*i/5 pixels further right and grows
                        // taller with i; volume 60, for example, lights bars 0 to 5 and draws bars
                        // 6 to 9 unlit.
                        while (bar < this.volumeLevel / 10) {
                            this.backGraphics.fillRect(this.screenWidth - this.smallFontHeight * 3 + this.smallFontHeight * bar / 5 + 8, this.screenHeight - this.smallFontHeight * bar / 20 - this.smallFontHeight / 2, this.smallFontHeight / 5 + 1, this.smallFontHeight * bar / 20 + 4);
                            ++bar;
                        }
                        if (this.volumeLevel < 100) {
                            this.backGraphics.setColor(this.textColor);
                            bar = this.volumeLevel / 10;
                            while (bar < 10) {
                                this.backGraphics.fillRect(this.screenWidth - this.smallFontHeight * 3 + this.smallFontHeight * bar / 5 + 8, this.screenHeight - this.smallFontHeight * bar / 20 - this.smallFontHeight / 2, this.smallFontHeight / 5 + 1, this.smallFontHeight * bar / 20 + 4);
                                ++bar;
                            }
                        }
                        this.backGraphics.setColor(0, 0, 0);
                        // Asks the canvas to show the finished buffer.
                        this.game.repaint();
                        this.needsRedraw = false;
                    }
                    // The bottom bar and the progress are refreshed at most once per second of
                    // playback time, independent of needsRedraw.
                    if (now - this.lastRedrawTime > 1000L) {
                        this.lastRedrawTime = now;
                        this.backGraphics.setColor(this.barColor);
                        this.backGraphics.fillRect(0, this.screenHeight - this.smallFontHeight - 2, this.screenWidth - 40, this.smallFontHeight + 2);
                        if (this.lyricLines.length > 0) {
                            this.backGraphics.setColor(this.highlightColor);
                            long elapsed = now;
                            // The song length is the start time of the last syllable in
                            // milliseconds, and elapsed is capped at it so the bar stops when
                            // full.
                            long total = this.lineTimes[this.lineTimes.length - 1] / 1000L;
                            if (elapsed > total) {
                                elapsed = total;
                            }
                            // Percent and the minutes:seconds values of the label; elapsed 83,500
                            // ms, for example, gives minutes 1 and seconds 23.
                            long percent = elapsed * 100L / total;
                            long minutes = elapsed / 60000L;
                            long seconds = (elapsed - minutes * 60000L) / 1000L;
                            // Draws a thin track line across the bar, then the outlined and filled
                            // progress rectangle, whose width is percent of (timeLabelX - 40) less
                            // 4 pixels.
                            this.backGraphics.fillRect(5, this.screenHeight - this.smallFontHeight / 2 - this.smallFontHeight / 8, this.timeLabelX - 45, this.smallFontHeight / 4);
                            this.backGraphics.drawString(new StringBuffer().append(" ").append(minutes).append(":").append(seconds).append(" ").append(total / 60000L).append(":").append((total - total / 60000L * 60000L) / 1000L).toString(), this.timeLabelX - 40, this.screenHeight - this.smallFontHeight, Graphics.TOP | Graphics.LEFT);
                            this.backGraphics.setColor(this.textColor);
                            this.backGraphics.drawRect(5, this.screenHeight - this.smallFontHeight / 2 - this.smallFontHeight / 4, (int)(percent * (this.timeLabelX - 40) / 100L - 4L), this.smallFontHeight / 2);
                            this.backGraphics.setColor(this.highlightColor);
                            this.backGraphics.fillRect(5, this.screenHeight - this.smallFontHeight / 2 - this.smallFontHeight / 4, (int)(percent * (this.timeLabelX - 40) / 100L - 4L), this.smallFontHeight / 2);
                        }
                        this.game.repaint();
                    }
                }
                try {
                    // About 30 ms pass between passes, so lyrics advance in steps of roughly that
                    // time plus the drawing time.
                    Thread.sleep(30L);
                }
                catch (Exception ex) {
                }
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            }
            catch (Exception ex) {
            }
        }
    }

    /**
     * Raises the volume by 10 for direction 1 and lowers it by 10 for any other value, clamped to
     * 0–100. It then applies the level to the player's VolumeControl when one exists and requests
     * a redraw of the bars.
     */
    public final void adjustVolume(int direction) {
        this.volumeLevel = direction == 1 ? this.volumeLevel + 10 : this.volumeLevel - 10;
        if (this.volumeLevel < 0) {
            this.volumeLevel = 0;
        }
        if (this.volumeLevel > 100) {
            this.volumeLevel = 100;
        }
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(this.volumeLevel);
        }
        this.needsRedraw = true;
    }

    /**
     * Seeks back 10 seconds for direction 0 and forward 2 seconds for any other value, but only
     * when the player reports a positive duration; a redraw is requested either way.
     */
    public final void seek(int direction) {
        if (this.lineTimes != null) {
            try {
                long mediaTime = this.midiPlayer.getMediaTime();
                // The step is in microseconds: 2,000,000 is 2 s, and a back seek uses five steps,
                // 10 s.
                int step = 2000000;
                if (this.midiPlayer.getDuration() > 0L) {
                    if (direction == 0) {
                        this.midiPlayer.setMediaTime(mediaTime - 5 * step);
                        // After a back seek, the lyric position restarts from the top; run's
                        // catch-up loop then walks currentLine forward to the new time, and
                        // lastRedrawTime -2000 forces a progress bar refresh.
                        this.currentLine = -1;
                        this.firstLine = 0;
                        this.lastVisibleLine = 0;
                        this.lastRedrawTime = -2000L;
                    } else {
                        this.midiPlayer.setMediaTime(mediaTime + step);
                    }
                    // Recomputes the wall-clock start from the new media time, moved a further 300
                    // ms and timeOffset earlier, for run's fallback clock.
                    this.playStartTime = System.currentTimeMillis() - this.midiPlayer.getMediaTime() / 1000L - 300L - this.timeOffset;
                }
            }
            catch (Exception ex) {
            }
            this.needsRedraw = true;
        }
    }

    /**
     * Shows the local song list, building it on first use from the packed "fl" resource. A request
     * of "?" instead moves to the next song, wrapping to the first, and hands that song to
     * loadingScreen without showing the list.
     */
    private void showSongList(String request) {
        this.inOnlineList = false;
        System.gc();
        // Empty prefix, so the title built below starts with a space.
        this.currentDir = "";
        if (this.songList != null && request != null && request.equals("?")) {
            ++this.selectedSong;
            if (this.selectedSong >= this.songList.size()) {
                this.selectedSong = 0;
            }
            // The path is "/" followed by the entry text; 0 is the progress value passed to
            // loadingScreen.
            this.loadingScreen.showSong(new StringBuffer().append("/").append(this.songList.getString(this.selectedSong)).toString(), this.selectedSong, 0);
            return;
        }
        if (this.songList == null) {
            this.songList = new SongList(Messages.songs, "/");
            try {
                PackedResourceStream packedResourceStream = new PackedResourceStream("fl");
                StringBuffer stringBuffer = new StringBuffer();
                int fileIndex = 0;
                while (true) {
                    // currentLine serves as the character holder while reading; playSong resets it
                    // to -1 before playback.
                    this.currentLine = packedResourceStream.read();
                    // Each line of "fl" ends at CR, LF or the end of the stream; empty lines are
                    // skipped.
                    if (this.currentLine != '\n' && this.currentLine != '\r' && this.currentLine != -1) {
                        stringBuffer.append((char)this.currentLine);
                        continue;
                    }
                    if (stringBuffer.length() > 0) {
                        String entry;
                        long expectedSize;
                        // A line without a comma clears the list, marks the title with one "*" and
                        // stops reading.
                        if ((entry = stringBuffer.toString()).indexOf(',') == -1) {
                            while (this.songList.size() > 0) {
                                this.songList.delete(0);
                            }
                            this.songList.setTitle(new StringBuffer().append("*").append(Messages.invalidFormat).toString());
                            break;
                        }
                        // The text after the comma is the expected byte count of the resource "/f"
                        // plus the number of non-empty lines read before it. The third entry
                        // "Name,1234", for example, is checked against "/f2" holding 1234 bytes.
                        expectedSize = Integer.parseInt(entry.substring(entry.indexOf(',') + 1));
                        InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/f").append(fileIndex).toString());
                        try {
                            int actualSize = KaraokeMidlet.countStreamBytes(inputStream);
                            // Only a positive size that matches adds the name before the comma; a
                            // mismatch empties the list and marks the title with "**".
                            if (expectedSize > 0L && expectedSize == actualSize) {
                                this.songList.append(entry.substring(0, entry.indexOf(',')), null);
                            } else {
                                while (this.songList.size() > 0) {
                                    this.songList.delete(0);
                                }
                                this.songList.setTitle(new StringBuffer().append("**").append(Messages.invalidFormat).toString());
                            }
                        }
                        catch (Exception ex) {
                            // A failure while counting empties the list, marks the title with a
                            // third marker and stops reading.
                            while (this.songList.size() > 0) {
                                this.songList.delete(0);
                            }
                            this.songList.setTitle(new StringBuffer().append("\u00a8***").append(Messages.invalidFormat).toString());
                            break;
                        }
                        ++fileIndex;
                        inputStream.close();
                    }
                    stringBuffer = new StringBuffer();
                    // The end of the stream ends the loop after the final line has been handled.
                    if (this.currentLine == -1) break;
                }
                packedResourceStream.close();
                System.gc();
                this.songList.setCommandListener(this);
                // The play and language commands appear only when at least one song passed the
                // checks; the title then shows the total count.
                if (this.songList.size() > 0) {
                    this.songList.setTitle(new StringBuffer().append(this.currentDir).append(" ").append(Messages.total).append(": ").append(this.songList.size()).append(" ").append(Messages.songs).toString());
                    this.songList.addCommand(this.playCommand);
                    this.songList.addCommand(this.languageCommand);
                    SongIndex songIndex = new SongIndex();
                    // The connect command is added only when SongIndex returns a positive value
                    // for "ur".
                    if (songIndex.getValueByName("ur") > 0) {
                        this.songList.addCommand(this.connectCommand);
                    }
                }
                this.songList.addCommand(this.quitCommand);
                Display.getDisplay(this).setCurrent(this.songList);
                return;
            }
            catch (Exception ex) {
                // Any failure while building shows an error alert and falls back to an empty list
                // titled with the format error, offering only the quit command.
                this.currentDir = "/";
                this.showError(Messages.invalidFormat);
                this.songList = new SongList(Messages.invalidFormat, "");
                this.songList.setCommandListener(this);
                this.songList.addCommand(this.quitCommand);
            }
        }
        Display.getDisplay(this).setCurrent(this.songList);
    }

    /** Reads a MIDI variable-length quantity. */
    private int readVarLen(InputStream inputStream) {
        // Each byte adds 7 bits, and a set high bit means another byte follows. 0x81 0x48, for
        // example, gives (1 << 7) + 0x48 = 200, and a single byte below 0x80 is returned as is.
        // Every byte read is added to bytesRead; at most 10 continuation bytes are read, more than
        // 5 are logged, and a read failure returns the value decoded so far.
        this.varLenBytes = 0;
        ++this.bytesRead;
        try {
            this.varLenValue = inputStream.read();
            if ((this.varLenValue & 128) != 0) {
                this.varLenValue &= 127;
                do {
                    this.varLenValue = (this.varLenValue << 7) + ((this.nextByte = inputStream.read()) & 127);
                    ++this.bytesRead;
                    ++this.varLenBytes;
                } while ((this.nextByte & 128) != 0 && this.varLenBytes < 10);
                if (this.varLenBytes > 5) {
                    this.log(new StringBuffer().append("Error: vlt=").append(this.varLenBytes).toString());
                }
            }
        }
        catch (Exception ex) {
        }
        return this.varLenValue;
    }

    /**
     * Parses a standard MIDI file into lyricLines and lineTimes without playing it. A path of the
     * form "name,n" reads resource "/fn" and keeps "name" for display. A path starting with "http"
     * is read through CachedStream, and any other path is read as a resource.
     */
    protected final void loadSong(String path) {
        InputStream inputStream;
        int songIndex = -1;
        String resourcePath = path;
        if (path.indexOf(',') >= 0) {
            songIndex = Integer.parseInt(path.substring(path.indexOf(',') + 1));
            resourcePath = new StringBuffer().append("/f").append(path.substring(path.indexOf(',') + 1)).toString();
            path = path.substring(0, path.indexOf(','));
        }
        // Clears the previous song's state and stops its player before reading, so run draws
        // nothing until playback starts.
        this.songLoaded = false;
        this.lyricLines = new String[0];
        this.lineTimes = new long[0];
        this.lastRedrawTime = -2000L;
        this.playStartTime = 0L;
        try {
            if (this.midiPlayer != null) {
                this.midiPlayer.stop();
                this.midiPlayer.close();
            }
        }
        catch (Exception ex) {
        }
        this.game.removeCommand(this.stopCommand);
        // The title is the part of the path after the last '/', preceded by a space.
        this.songTitle = new StringBuffer().append(" ").append(path.substring(path.lastIndexOf('/') + 1, path.length())).toString();
        System.gc();
        if (path.startsWith("http")) {
            inputStream = new CachedStream(path);
        } else {
            inputStream = this.getClass().getResourceAsStream(resourcePath);
        }
        int[] trackStarts;
        int trackIndex = -1;
        int runningStatus = 0;
        int trackCount;
        int division;
        try {
            // Header check: the bytes "MThd", then five reads that only skip bytes because read
            // returns at most 255, then the low byte of the format, which must be 0, 1 or 2. A
            // failure shows an error and leaves the arrays empty.
            if ((char)inputStream.read() != 'M' || (char)inputStream.read() != 'T' || (char)inputStream.read() != 'h' || (char)inputStream.read() != 'd' || inputStream.read() > 999 || inputStream.read() > 999 || inputStream.read() > 999 || inputStream.read() > 999 || inputStream.read() > 999 || inputStream.read() > 2) {
                inputStream.close();
                this.showError(new StringBuffer().append(Messages.invalidFormat).append(" ").append(path).toString());
                return;
            }
            // Track count and ticks per quarter note, both big-endian 16-bit values; the bytes
            // 0x01 0xE0, for example, give a division of 480.
            trackCount = inputStream.read() * 256 + inputStream.read();
            division = inputStream.read() * 256 + inputStream.read();
            // One extra slot holds the end index of the last track.
            trackStarts = new int[trackCount + 1];
        }
        catch (Exception ex) {
            // A stream that cannot be read, including a missing resource, shows a can't-read
            // error.
            this.showError(new StringBuffer().append(Messages.cantRead).append(" ").append(path).append(". ").append(Messages.fileMissingHint).toString());
            return;
        }
        this.loadingScreen.showSong(path, songIndex, 10);
        // pairs of (tick, microseconds per quarter note), starting with the default tempo
        int[] tempoMap = new int[]{0, 500000};
        try {
            for (int track = 0; track < trackCount; ++track) {
                // Index where this track's lyrics begin in the shared arrays.
                trackStarts[++trackIndex] = this.lyricLines.length;
                long time = 0L;
                long ticks = 0L;
                // tempoPos points at the tick of the next tempo change not yet passed; lastTick is
                // the tick up to which time has been converted.
                int tempoPos = 2;
                int lastTick = 0;
                // Skips the 4-byte chunk id before reading the 32-bit big-endian chunk length.
                for (int skipped = 0; skipped < 4; ++skipped) {
                    inputStream.read();
                }
                this.bytesRead = 0;
                int trackLength = inputStream.read() * 256 * 256 * 256 + inputStream.read() * 256 * 256 + inputStream.read() * 256 + inputStream.read();
                // Events are read until the bytes counted in bytesRead reach the chunk length.
                while (this.bytesRead < trackLength) {
                    ticks += this.readVarLen(inputStream);
                    // Converts ticks to microseconds segment by segment: each tempo change passed
                    // closes a segment at the old tempo, and the rest runs at the current one.
                    // Each tick costs tempo/division microseconds in integer division, so tempo
                    // 500,000 and division 480 give 1,041 per tick, and 480 ticks make 499,680
                    // microseconds.
                    while (tempoPos < tempoMap.length && ticks > tempoMap[tempoPos]) {
                        time += (tempoMap[tempoPos] - lastTick) * (tempoMap[tempoPos - 1] / division);
                        lastTick = tempoMap[tempoPos];
                        tempoPos += 2;
                    }
                    time += (ticks - lastTick) * (tempoMap[tempoPos - 1] / division);
                    lastTick = (int)ticks;
                    // A status of -1 ends the track's loop at the end of the stream.
                    int status = inputStream.read();
                    ++this.bytesRead;
                    if (status == -1) break;
                    // The high nibble picks the channel message: 0xC and 0xD carry one data byte,
                    // while 0x8 to 0xB and 0xE carry two. The type is kept for running status.
                    int eventType = status >> 4;
                    switch (eventType) {
                        case 12: 
                        case 13: {
                            inputStream.read();
                            ++this.bytesRead;
                            runningStatus = eventType;
                            break;
                        }
                        case 8: 
                        case 9: 
                        case 10: 
                        case 11: 
                        case 14: {
                            inputStream.read();
                            inputStream.read();
                            this.bytesRead += 2;
                            runningStatus = eventType;
                            break;
                        }
                        default: {
                            switch (status) {
                                // System exclusive events (0xF0, 0xF7) are skipped by their
                                // variable-length size.
                                case 240: 
                                case 247: {
                                    int length = this.readVarLen(inputStream);
                                    this.bytesRead += length;
                                    for (int skipped = 0; skipped < length; ++skipped) {
                                        inputStream.read();
                                    }
                                    break;
                                }
                                case 255: {
                                    int metaType = inputStream.read();
                                    ++this.bytesRead;
                                    // Meta type 0x51 sets the tempo: a length byte, then three
                                    // bytes of microseconds per quarter note. Only track 0 adds
                                    // entries to tempoMap, so later tracks are timed with track
                                    // 0's tempo changes.
                                    if (metaType == 81) {
                                        inputStream.read();
                                        int tempo = inputStream.read() * 256 * 256 + inputStream.read() * 256 + inputStream.read();
                                        if (track == 0) {
                                            int[] oldTempoMap = tempoMap;
                                            tempoMap = new int[tempoMap.length + 2];
                                            System.arraycopy(oldTempoMap, 0, tempoMap, 0, oldTempoMap.length);
                                            tempoMap[oldTempoMap.length] = (int)ticks;
                                            tempoMap[oldTempoMap.length + 1] = tempo;
                                            // tempoPos moves past the new entry, since that entry
                                            // starts at the current tick and is already counted in
                                            // time.
                                            tempoPos += 2;
                                        }
                                        this.bytesRead += 4;
                                        break;
                                    }
                                    // Other meta events carry a variable-length body, which is
                                    // read as text through toDisplayChar.
                                    int length = this.readVarLen(inputStream);
                                    this.bytesRead += length;
                                    StringBuffer text = new StringBuffer();
                                    for (int charIndex = 0; charIndex < length; ++charIndex) {
                                        text.append(KaraokeMidlet.toDisplayChar(inputStream.read()));
                                    }
                                    // only text (1) and lyric (5) events become lyrics
                                    if (metaType != 1 && metaType != 5 || text.length() <= 0 || text.charAt(0) == '@') break;
                                    // Text starting with '@' is not kept. Each kept syllable is
                                    // appended with the time of its event, growing both arrays by
                                    // one.
                                    long[] oldTimes = this.lineTimes;
                                    this.lineTimes = new long[oldTimes.length + 1];
                                    System.arraycopy(oldTimes, 0, this.lineTimes, 0, oldTimes.length);
                                    this.lineTimes[oldTimes.length] = time;
                                    String[] oldLines = this.lyricLines;
                                    this.lyricLines = new String[oldLines.length + 1];
                                    System.arraycopy(oldLines, 0, this.lyricLines, 0, oldLines.length);
                                    this.lyricLines[oldLines.length] = text.toString();
                                    break;
                                }
                                default: {
                                    // Any other byte is taken as the first data byte of a
                                    // running-status message; messages with two data bytes need
                                    // one more read.
                                    switch (runningStatus) {
                                        case 12: 
                                        case 13: {
                                            break;
                                        }
                                        default: {
                                            inputStream.read();
                                            ++this.bytesRead;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // keep only the lyrics of the track that holds the most of them
            int longest = 0;
            // Closes the last track's range. trackStarts 0, 0, 42, 45, for example, means track 1
            // has 42 syllables and track 2 has 3.
            trackStarts[++trackIndex] = this.lyricLines.length;
            int longestTrack = 0;
            // Picks the track with the most syllables, the first one on a tie, and keeps only its
            // slice of both arrays.
            for (int i = 0; i < trackStarts.length - 1; ++i) {
                if (trackStarts[i + 1] - trackStarts[i] <= longest) continue;
                longest = trackStarts[i + 1] - trackStarts[i];
                longestTrack = i;
            }
            // With no lyrics at all, the arrays stay empty.
            if (longest > 0) {
                long[] allTimes = this.lineTimes;
                this.lineTimes = new long[longest];
                System.arraycopy(allTimes, trackStarts[longestTrack], this.lineTimes, 0, longest);
                String[] allLines = this.lyricLines;
                this.lyricLines = new String[longest];
                System.arraycopy(allLines, trackStarts[longestTrack], this.lyricLines, 0, longest);
            }
            inputStream.close();
            System.gc();
        }
        catch (Exception ex) {
            // On a read error, the stream is closed and the arrays keep every syllable appended so
            // far, from all tracks.
            try {
                inputStream.close();
            }
            catch (Exception closeEx) {
            }
        }
        // Reports progress 10 to loadingScreen whether or not parsing completed.
        this.loadingScreen.showSong(path, songIndex, 10);
    }

    /**
     * Starts playback of a song, lowering the number of MIDI tracks after each failed start. The
     * limit is kept per song in a RecordValueStore named by the path, and a first play stores 100.
     * When a player starts, the lyric state is reset, the stop command is added, playStartTime is
     * set to -1 for run, and the game screen is shown.
     */
    protected final void playSong(String path) {
        int recordId;
        int trackLimit = 100;
        int songIndex = -1;
        String resourcePath = path;
        // Same "name,n" form as in loadSong: resource "/fn", with the display name taken from
        // before the comma.
        if (path.indexOf(',') >= 0) {
            songIndex = Integer.parseInt(path.substring(path.indexOf(',') + 1));
            resourcePath = new StringBuffer().append("/f").append(path.substring(path.indexOf(',') + 1)).toString();
            path = path.substring(0, path.indexOf(','));
        }
        RecordValueStore recordValueStore = new RecordValueStore(path);
        if ((recordId = recordValueStore.firstRecordId()) < 0) {
            recordId = recordValueStore.saveValue(100);
            this.log(new StringBuffer().append("NoRecord (").append(path).append(")").toString());
        } else {
            // The stored limit is capped at 100; below 100, the loading screen shows a
            // compatibility note.
            trackLimit = Math.min(recordValueStore.loadValue(recordId, 100), 100);
            this.log(new StringBuffer().append("Record (").append(path).append("):").append(trackLimit).toString());
        }
        if (trackLimit < 100) {
            this.loadingScreen.showSongTitled(path, songIndex, 20, Messages.compatibility);
        } else {
            this.loadingScreen.showSong(path, songIndex, 20);
        }
        while (true) {
            // Each try builds a stream of the song with at most trackLimit tracks enabled, as
            // counted by countEnabled.
            BlockInputStream blockInputStream = new BlockInputStream(resourcePath, trackLimit);
            this.log(new StringBuffer().append("Try:").append(blockInputStream.countEnabled()).append(" tracks").toString());
            // If no track is enabled, the stored limit is reloaded and the stream rebuilt.
            if (blockInputStream.countEnabled() == 0) {
                trackLimit = recordValueStore.loadValue(recordId, 100);
                blockInputStream = new BlockInputStream(resourcePath, trackLimit);
            }
            if (trackLimit < 100) {
                this.loadingScreen.showSongTitled(path, songIndex, 30, Messages.compatibility);
            } else {
                this.loadingScreen.showSong(path, songIndex, 30);
            }
            try {
                this.midiPlayer = Manager.createPlayer(blockInputStream, "audio/midi");
                this.midiPlayer.realize();
                this.midiPlayer.prefetch();
                this.midiPlayer.start();
            }
            catch (Exception ex) {
                // retry with fewer tracks and remember the limit for this song
                this.stopPlayer();
                // The limit drops to one less than the tracks enabled in this try, so 6 enabled
                // gives 5. A nonzero limit is stored and the loop tries again; zero falls through
                // to the error path below.
                if (trackLimit >= blockInputStream.countEnabled()) {
                    trackLimit = blockInputStream.countEnabled() - 1;
                }
                if (trackLimit != 0) {
                    if (recordId >= 0) {
                        recordValueStore.saveValue(trackLimit);
                    }
                    this.loadingScreen.showSong(path, songIndex, -30);
                    System.gc();
                    continue;
                }
            }
            try {
                // Applies the current volume when the player offers a VolumeControl; any failure
                // here is ignored.
                this.volumeControl = (VolumeControl)this.midiPlayer.getControl("VolumeControl");
                this.volumeControl.setLevel(this.volumeLevel);
            }
            catch (Exception ex) {
            }
            // A limit of at least 1 means the player started.
            if (trackLimit >= 1) {
                this.loadingScreen.showSong(path, songIndex, 20);
                this.currentLine = -1;
                this.firstLine = 0;
                this.lastVisibleLine = 0;
                this.stopCommand = new Command(Messages.stop, Command.SCREEN, 2);
                this.game.addCommand(this.stopCommand);
                this.playStartTime = -1L;
                // Playback still goes ahead without lyrics, after an error alert.
                if (this.lyricLines.length == 0) {
                    this.showError(new StringBuffer().append(Messages.karaoke).append(" ").append(path).append(" ").append(Messages.error).toString());
                }
                Display.getDisplay(this).setCurrent(this.game);
                return;
            }
            // Otherwise it logs, shows the song list and an error whose hint depends on whether
            // the limit reached 0 or below.
            this.log(new StringBuffer().append("Error Size:").append(trackLimit).toString());
            this.showSongList(null);
            this.showError(new StringBuffer().append(Messages.cantPlay).append(" ").append(path).append(" (").append(trackLimit <= 0 ? Messages.midiType0Hint : Messages.incompatible).append(")").toString());
            return;
        }
    }

    /**
     * Maps a byte of lyric text to a character: a newline is kept, while -1 and other values up to
     * 31 become a space. Values 32 to 255 map to the same char code, and values from 256 up become
     * a space.
     */
    private static char toDisplayChar(int value) {
        if (value == -1) {
            return ' ';
        }
        if (value == '\n') {
            return '\n';
        }
        if (value <= 31 || value >= 256) {
            return ' ';
        }
        return (char)value;
    }

    /**
     * Modal error alert that stays until dismissed, then returns to the game screen.
     */
    private void showError(String message) {
        Alert alert = new Alert(Messages.error, message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert, this.game);
    }

    /**
     * Stops and closes the current player, ignoring failures; midiPlayer keeps its reference
     * afterwards.
     */
    private void stopPlayer() {
        try {
            if (this.midiPlayer != null) {
                this.midiPlayer.stop();
                this.midiPlayer.close();
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Shows the online song list, loading it once through XorInputStream from onlineListUrl. Each
     * non-empty line ended by CR or LF becomes an entry. The URL text up to its last '/' becomes
     * the list's base, which commandAction puts before the chosen entry. A read failure keeps the
     * entries already read, and an empty list gets the unavailable title.
     */
    public final void showOnlineList() {
        String path = this.onlineListUrl;
        StringBuffer stringBuffer = new StringBuffer();
        this.inOnlineList = true;
        if (this.onlineList == null) {
            this.onlineList = new SongList(Messages.onlineList, path.substring(0, path.lastIndexOf('/') + 1));
            XorInputStream xorInputStream = new XorInputStream(path);
            try {
                int read;
                while ((read = xorInputStream.read()) != -1) {
                    if (read == '\r' || read == '\n') {
                        if (stringBuffer.length() > 0) {
                            this.onlineList.append(stringBuffer.toString(), null);
                        }
                        stringBuffer = new StringBuffer();
                        System.gc();
                        continue;
                    }
                    stringBuffer.append((char)read);
                }
            }
            catch (Exception ex) {
            }
            this.onlineList.addCommand(this.playCommand);
            this.onlineList.addCommand(this.onlineBackCommand);
            this.onlineList.setCommandListener(this);
        }
        if (this.onlineList.size() == 0) {
            this.onlineList.setTitle(Messages.onlineUnavailable);
        }
        Display.getDisplay(this).setCurrent(this.onlineList);
    }

    /**
     * Dispatches commands by identity. The language list's select is tested before the song lists'
     * select, since both arrive as List.SELECT_COMMAND.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.exitCommand) {
            this.stopPlayer();
            this.exitApp();
            return;
        }
        if (command == this.exitSongCommand) {
            this.stopPlayer();
            // Returns to whichever list the song was chosen from.
            if (this.inOnlineList) {
                this.showOnlineList();
                return;
            }
            this.showSongList(null);
            return;
        }
        if (command == this.connectCommand) {
            Display.getDisplay(this).setCurrent(new ConnectingScreen(this));
            return;
        }
        if (command == this.aboutCommand) {
            Alert alert = new Alert(Messages.karaoke, this.aboutText, null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(this).setCurrent(alert);
            return;
        }
        if (command == this.nextCommand) {
            if (this.inOnlineList) {
                this.stopPlayer();
                this.showOnlineList();
                return;
            }
            // For the next song, the online list is shown again for a new choice, while the local
            // list moves to the following entry through the "?" request.
            this.showSongList("?");
            return;
        }
        if (command == List.SELECT_COMMAND && displayable == this.languageList) {
            // Stores the chosen language index, drops both song lists so they are rebuilt with the
            // new texts, and reruns startApp.
            RecordValueStore recordValueStore = new RecordValueStore("lng");
            recordValueStore.saveValue(this.languageList.getSelectedIndex());
            Messages.setLanguage(this.languageList.getSelectedIndex());
            this.songList = null;
            this.onlineList = null;
            this.startApp();
            return;
        }
        if (command == List.SELECT_COMMAND || command == this.playCommand) {
            // A song is chosen by putting the list's base path before the entry text and passing
            // the result, with its index and progress 0, to loadingScreen.
            if (displayable == this.songList || displayable == this.onlineList) {
                if (this.inOnlineList) {
                    SongList list = this.onlineList;
                    this.selectedSong = list.getSelectedIndex();
                    this.loadingScreen.showSong(new StringBuffer().append(list.getUrl()).append(list.getString(this.selectedSong)).toString(), this.selectedSong, 0);
                } else {
                    SongList list = this.songList;
                    // Entries that carry an image first call showSongList with their text.
                    if (list.getImage(list.getSelectedIndex()) != null) {
                        this.showSongList(list.getString(list.getSelectedIndex()));
                    }
                    this.selectedSong = list.getSelectedIndex();
                    this.loadingScreen.showSong(new StringBuffer().append(list.getUrl()).append(list.getString(this.selectedSong)).toString(), this.selectedSong, 0);
                }
                return;
            }
        }
        if (command == this.backCommand) {
            this.showSongList(null);
            return;
        }
        if (command == this.stopCommand) {
            this.stopPlayer();
            try {
                this.game.removeCommand(this.stopCommand);
            }
            catch (Exception ex) {
            }
            // Emptying the lyric arrays makes run draw the no-lyrics notice on its next redraw.
            this.lyricLines = new String[0];
            this.lineTimes = new long[0];
            return;
        }
        if (command == this.fontCommand) {
            int fontSize = this.lyricFont.getSize();
            // Cycles the lyric font through small, medium, large and back to small. The
            // replacement command is labelled with the size the next press selects, so after
            // switching to large it offers small.
            fontSize = fontSize == Font.SIZE_SMALL ? Font.SIZE_MEDIUM : (fontSize == Font.SIZE_MEDIUM ? Font.SIZE_LARGE : Font.SIZE_SMALL);
            this.lyricFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSize);
            this.lyricFontHeight = this.lyricFont.getHeight();
            this.backGraphics.setFont(this.lyricFont);
            this.game.removeCommand(this.fontCommand);
            this.fontCommand = fontSize == Font.SIZE_SMALL ? new Command(Messages.normalFont, Command.SCREEN, 4) : (fontSize == Font.SIZE_MEDIUM ? new Command(Messages.bigFont, Command.SCREEN, 4) : new Command(Messages.smallFont, Command.SCREEN, 4));
            this.game.addCommand(this.fontCommand);
            this.needsRedraw = true;
            return;
        }
        if (command == this.quitCommand) {
            this.notifyDestroyed();
            return;
        }
        if (command == this.onlineBackCommand) {
            this.showSongList(null);
            return;
        }
        if (command == this.languageCommand) {
            this.showLanguageMenu();
            return;
        }
        if (command == this.debugCommand) {
            this.showLog();
            return;
        }
    }

    /**
     * Loads the saved language; if none is stored, only the language menu is shown, and startApp
     * runs again once a language is chosen. Otherwise it builds the commands, the loading and game
     * screens, the back buffer and the fonts, then shows the splash screen.
     */
    protected final void startApp() {
        RecordValueStore recordValueStore = new RecordValueStore("lng");
        if (recordValueStore.loadValue(recordValueStore.firstRecordId(), -1) == -1) {
            this.showLanguageMenu();
            return;
        }
        Messages.setLanguage(recordValueStore.loadValue(recordValueStore.firstRecordId(), 0));
        System.gc();
        this.exitSongCommand = new Command(Messages.exitSong, Command.EXIT, 1);
        this.stopCommand = new Command(Messages.stop, Command.ITEM, 1);
        this.nextCommand = new Command(Messages.nextSong, Command.ITEM, 1);
        this.fontCommand = new Command(Messages.bigFont, Command.ITEM, 1);
        this.aboutCommand = new Command(new StringBuffer().append(Messages.about).append(" ").append(Messages.karaoke).toString(), Command.ITEM, 1);
        this.exitCommand = new Command(Messages.exit, Command.EXIT, 7);
        this.backCommand = new Command(Messages.ok, Command.OK, 0);
        this.quitCommand = new Command(Messages.exit, Command.EXIT, 1);
        this.onlineBackCommand = new Command(Messages.back, Command.EXIT, 1);
        this.playCommand = new Command(Messages.play, Command.EXIT, 1);
        new Command(Messages.select, Command.EXIT, 1);
        this.connectCommand = new Command(Messages.connect, Command.OK, 1);
        this.languageCommand = new Command(Messages.language, Command.OK, 1);
        this.loadingScreen = new LoadingScreen(this);
        this.game = new GameScreen(this);
        this.game.addCommand(this.exitSongCommand);
        this.game.addCommand(this.nextCommand);
        this.game.addCommand(this.fontCommand);
        this.game.addCommand(this.aboutCommand);
        this.game.addCommand(this.exitCommand);
        this.game.setCommandListener(this);
        try {
            Image.createImage("/dir.png");
        }
        catch (Exception ex) {
        }
        // The back buffer matches the game canvas size, so run's coordinates are canvas
        // coordinates.
        this.screenWidth = this.game.getWidth();
        this.screenHeight = this.game.getHeight();
        this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
        this.backGraphics = this.backBuffer.getGraphics();
        this.lyricFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lyricFontHeight = this.lyricFont.getHeight();
        this.smallFontHeight = this.smallFont.getHeight();
        // Width kept free at the right of the bottom bar for the time label and the volume box.
        this.timeLabelX = this.smallFont.stringWidth(" 9:99 / 9:99");
        this.timeLabelX = this.screenWidth - this.timeLabelX;
        SplashScreen splashScreen = new SplashScreen(this);
        Display.getDisplay(this).setCurrent(splashScreen);
        // Font size follows the splash screen width: over 140 pixels, one press gives large; under
        // 128, two presses give small; 128 to 140 keeps medium. These calls need backGraphics, so
        // they come after the buffer is created.
        if (splashScreen.getWidth() > 140) {
            this.commandAction(this.fontCommand, this.game);
        }
        if (splashScreen.getWidth() < 128) {
            this.commandAction(this.fontCommand, this.game);
            this.commandAction(this.fontCommand, this.game);
        }
        splashScreen.repaint();
    }

    /**
     * Built once; the selected index, 0 or 1, is what commandAction stores and passes to
     * Messages.setLanguage.
     */
    private void showLanguageMenu() {
        if (this.languageList == null) {
            this.languageList = new List("Select Language", List.IMPLICIT);
            this.languageList.append("English", null);
            this.languageList.append("Espa\u00f1ol", null);
            this.languageList.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(this.languageList);
    }

    /**
     * Starts the drawing thread and shows the local song list; it needs startApp to have created
     * game and backGraphics first.
     */
    protected final void launch() {
        new Thread(this).start();
        this.showSongList(null);
    }

    /**
     * Pausing returns to the local song list.
     */
    protected final void pauseApp() {
        this.showSongList(null);
    }

    protected final void destroyApp(boolean unconditional) {
        this.exitApp();
    }

    private void exitApp() {
        this.notifyDestroyed();
    }

    /**
     * Times a 7,000-step counting loop and keeps the milliseconds as timeOffset. It then reads the
     * packed "ur" resource as fields ended by a zero byte or the end of the stream, in order: the
     * online list URL, two text fields, the about text, and four colours as decimal numbers.
     */
    public KaraokeMidlet() {
        long startTime = System.currentTimeMillis();
        // short busy loop whose duration is used as the timing offset
        this.currentLine = 1;
        while (this.currentLine < 7000) {
            ++this.currentLine;
        }
        this.timeOffset = System.currentTimeMillis() - startTime;
        this.log(new StringBuffer().append("PERF_ID:").append(this.timeOffset).toString());
        try {
            PackedResourceStream packedResourceStream = new PackedResourceStream("ur");
            int read;
            StringBuffer stringBuffer = new StringBuffer();
            while ((read = packedResourceStream.read()) != -1 && read != 0) {
                stringBuffer.append((char)read);
            }
            this.onlineListUrl = stringBuffer.toString();
            stringBuffer = new StringBuffer();
            while ((read = packedResourceStream.read()) != -1 && read != 0) {
                stringBuffer.append((char)read);
            }
            this.aboutInfo = stringBuffer.toString();
            stringBuffer = new StringBuffer();
            while ((read = packedResourceStream.read()) != -1 && read != 0) {
                stringBuffer.append((char)read);
            }
            this.authorName = stringBuffer.toString();
            stringBuffer = new StringBuffer();
            while ((read = packedResourceStream.read()) != -1 && read != 0) {
                stringBuffer.append((char)read);
            }
            this.aboutText = stringBuffer.toString();
            // An empty about text is replaced by a built-in default, then prefixed with the
            // application name and version.
            if (this.aboutText.length() == 0) {
                this.aboutText = "Karaoke for mobile phones\n\nBy Sample Studio\nsupport@mail.example";
            }
            this.aboutText = new StringBuffer().append(Messages.karaoke).append(this.appVersion).append(" \r\n").append(this.aboutText).toString();
            stringBuffer = new StringBuffer();
            while ((read = packedResourceStream.read()) != -1 && read != 0) {
                stringBuffer.append((char)read);
            }
            // Colours must parse as decimal integers; a field that does not parse ends reading,
            // and the colours after it keep their defaults.
            this.highlightColor = Integer.parseInt(stringBuffer.toString());
            stringBuffer = new StringBuffer();
            while ((read = packedResourceStream.read()) != -1 && read != 0) {
                stringBuffer.append((char)read);
            }
            this.textColor = Integer.parseInt(stringBuffer.toString());
            stringBuffer = new StringBuffer();
            while ((read = packedResourceStream.read()) != -1 && read != 0) {
                stringBuffer.append((char)read);
            }
            this.barColor = Integer.parseInt(stringBuffer.toString());
            stringBuffer = new StringBuffer();
            while ((read = packedResourceStream.read()) != -1 && read != 0) {
                stringBuffer.append((char)read);
            }
            this.backgroundColor = Integer.parseInt(stringBuffer.toString());
            packedResourceStream.close();
            this.log("==Begin==");
            return;
        }
        catch (Exception ex) {
        }
    }

    /**
     * Appends to an in-memory log that showLog displays and also prints the message; the log grows
     * with every call.
     */
    private void log(String message) {
        this.logText = new StringBuffer().append(this.logText).append(message).append('\n').toString();
        System.out.println(message);
    }

    /**
     * Shows the whole log in a modal alert that returns to the game screen.
     */
    protected final void showLog() {
        Alert alert = new Alert("");
        alert.setString(this.logText);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this).setCurrent(alert, this.game);
    }

    /**
     * Counts a stream's bytes: a positive available() is taken as the answer; otherwise the stream
     * is read to its end. Any failure, including a null stream, gives 0, which showSongList treats
     * as a size mismatch.
     */
    private static int countStreamBytes(InputStream inputStream) {
        int count = 0;
        try {
            if ((count = inputStream.available()) > 0) {
                return count;
            }
            while (inputStream.read() != -1) {
                ++count;
            }
            return count;
        }
        catch (Exception ex) {
            System.out.println(ex.getMessage());
            return 0;
        }
    }
}
