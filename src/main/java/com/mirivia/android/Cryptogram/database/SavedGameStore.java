package com.mirivia.android.Cryptogram.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.mirivia.android.Cryptogram.model.Author;
import com.mirivia.android.Cryptogram.model.Genre;
import com.mirivia.android.Cryptogram.model.PuzzleState;
import com.mirivia.android.Cryptogram.model.Quote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Implements database operations for the saved game table.
 */
public class SavedGameStore {

    /**
     * Order must match the indices readSavedGame reads: cipher at 4, letterMap at 5,
     * hintedLetterSet at 6.
     */
    private static final String[] savedGameColumns = {
            "id",
            "idQuote",
            "clockTime",
            "saveDateTime",
            "cipher",
            "letterMap",
            "hintedLetterSet"
    };

    /**
     * Null until open() runs; every query, insert, update and delete here needs open() called
     * first.
     */
    private SQLiteDatabase database;
    private QuoteDbHelper dbHelper;
    /**
     * Order must match the indices readJoinedSavedGame reads. It differs from savedGameColumns:
     * idQuote moves to 6, so cipher sits at 3 here and at 4 there.
     */
    private static final String[] joinedColumns = {
            "saved_game.id",
            "saved_game.clockTime",
            "saved_game.saveDateTime",
            "saved_game.cipher",
            "saved_game.letterMap",
            "saved_game.hintedLetterSet",
            "saved_game.idQuote",
            "genre.id",
            "genre.name",
            "author.id",
            "author.name",
            "quote.quote",
            "best_time.solveTime"
    };

    /**
     * Constructor.
     *
     * @param context Application context.
     */
    public SavedGameStore(Context context) {
        // Only builds the helper; no database connection is made until open().
        dbHelper = new QuoteDbHelper(context);
    }

    /**
     * Utility function to query the database for saved games.
     */
    private Cursor querySavedGames(String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        // Rows come back in savedGameColumns order, and the caller owns and must close the cursor.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // NOTE: no joins
        qb.setTables("saved_game");
        return qb.query(database, savedGameColumns, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    /**
     * Reads the saved game from a relational database cursor.
     *
     * @param cursor
     * @return PuzzleState instance.
     */
    private PuzzleState readSavedGame(Cursor cursor) {

        // The cursor must already be positioned on a row.
        if (cursor == null)
            throw new NullPointerException("cursor is null");

        // A blob that fails to read gives a null cipher.
        char[] cipher = (char[]) deserialize(cursor.getBlob(4), char[].class);
        HashMap<Character, Character> map = (HashMap<Character, Character>) deserialize(cursor.getBlob(5), HashMap.class);
        HashSet<Character> hinted = (HashSet<Character>) deserialize(cursor.getBlob(6), HashSet.class);

        PuzzleState puzzle = new PuzzleState(
                cursor.getLong(0),
                cursor.getLong(1),
                (cursor.getInt(2)),  // CLOCK TIME
                (cursor.getInt(3)), // SAVE TIME
                cipher,
                map,
                hinted
        );
        return puzzle;
    }

    /**
     * Deserialize an instance of the specified type from byte array.
     */
    private static Object deserialize(byte[] bytes, Class cls) {
        Object object = null;
        try {

            ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
            ObjectInputStream oin = new ObjectInputStream(buffer);
            object = cls.cast(oin.readObject());

            oin.close();
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Serialize an object to a byte array.
     */
    private static byte[] serialize(Object object) {
        byte[] bytes = null;

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(buffer);
            oout.writeObject(object);
            // The object stream buffers data, so it must be closed before toByteArray or the bytes
            // come out incomplete.
            oout.close();
            buffer.close();

            // Get the bytes of the serialized object
            bytes = buffer.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bytes;

    }

    /**
     * Executes a query joining saved games with the quote, genre, author and best_time tables and returns the result.
     */
    private Cursor queryJoined(String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Inner joins drop any saved game whose quote, genre or author row is missing. The left
        // join keeps games with no best_time row and leaves solveTime null.
        qb.setTables(
                "saved_game"
                        + " INNER JOIN quote ON saved_game.idQuote=quote.id"
                        + " INNER JOIN genre ON quote.idGenre=genre.id"
                        + " INNER JOIN author ON quote.idAuthor=author.id"
                        + " LEFT JOIN best_time ON best_time.idQuote=quote.id"
        );


        return qb.query(database, joinedColumns, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }

    /**
     * Parses the full join cursor and returns the puzzle state with quote
     *
     * @param cursor
     * @return full puzzle state
     */
    private PuzzleState readJoinedSavedGame(Cursor cursor) {
        // The cursor must be on a row of a queryJoined result, not a querySavedGames one.
        if (cursor == null)
            throw new NullPointerException("cursor is null");

        long puzzleId = cursor.getLong(0);
        int clockTime = cursor.getInt(1);
        long saveTime = cursor.getInt(2);
        char[] cipher = (char[]) deserialize(cursor.getBlob(3), char[].class);
        HashMap<Character, Character> map =
                (HashMap<Character, Character>) deserialize(cursor.getBlob(4), HashMap.class);
        HashSet<Character> hinted =
                (HashSet<Character>) deserialize(cursor.getBlob(5), HashSet.class);
        long quoteId = cursor.getLong(6);
        long genreId = cursor.getLong(7);
        String name = cursor.getString(8);
        Genre genre = new Genre(genreId, name);
        long authorId = cursor.getLong(9);
        // The name variable is reused, so the genre name must be read before this line.
        name = cursor.getString(10);
        Author author = new Author(authorId, name);
        String quoteText = cursor.getString(11);
        // A missing best time becomes 0, which the adapters show as unsolved.
        int solveTime = cursor.isNull(12) ? 0 : cursor.getInt(12);
        Quote quote = new Quote(quoteId, genre, author, quoteText, solveTime);

        PuzzleState puzzle = new PuzzleState(
                puzzleId,
                quoteId,
                clockTime,
                saveTime,

                cipher,
                map,
                hinted
        );

        // Only this joined read attaches the quote. Puzzles from readSavedGame have none, and
        // SavedGameAdapter rejects them.
        puzzle.setQuote(quote);

        return puzzle;
    }

    /**
     * Writes the game state to the database.
     *
     * @param quoteID Id of the quote associated with the saved game.
     * @param clockTime Value stored in the clockTime column for this puzzle.
     * @param cipher Cipher data for the puzzle.
     * @param letterMap Letter mapping data for the puzzle.
     * @param hinted Hinted letters the user has requested on the puzzle.
     * @return PuzzleState instance.
     */
    public PuzzleState saveGame(long quoteID, int clockTime, char[] cipher, HashMap<Character, Character> letterMap, HashSet<Character> hinted) {

        ContentValues values = new ContentValues();
        values.put("idQuote", quoteID);
        values.put("clockTime", clockTime);
        // Whole seconds since the epoch; the integer division drops the remainder, so 5,250 ms
        // becomes 5.
        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        values.put("saveDateTime", currentTime);
        values.put("cipher", serialize(cipher));
        values.put("letterMap", serialize(letterMap));
        values.put("hintedLetterSet", serialize(hinted));

        // At most one saved game is kept per quote: an existing one is updated, otherwise a new
        // row is inserted.
        PuzzleState puzzle = findByQuoteId(quoteID);
        if (puzzle == null) {
            // call insert
            long id = database.insertOrThrow("saved_game", null, values);
            // Re-reads the inserted row so the returned state carries the generated id.
            Cursor cursor = querySavedGames("id=" + id, null, null, null, null, null);
            cursor.moveToFirst();
            puzzle = readSavedGame(cursor);
            cursor.close();
        } else {
            // call update
            puzzle.setQuoteId(quoteID);
            puzzle.setClockTime(clockTime);
            puzzle.setSaveTime(currentTime);
            puzzle.setCipherChars(cipher);
            puzzle.setMapping(letterMap);
            puzzle.setRevealed(hinted);

            updateSavedGame(puzzle);
        }

        return puzzle;
    }

    /**
     * Load the list of saved games from the database.
     *
     * @param sortOrder Sort order; saved_game.idQuote when null.
     * @return List of saved games.
     */
    public List listSavedGames(String sortOrder) {

        List savedGames = new ArrayList();

        // The sort order goes into the SQL ORDER BY unchanged, so it must name columns by their
        // joined form, such as saved_game.idQuote. No rows gives an empty list.
        Cursor cursor = queryJoined(null, null, null, null,
                sortOrder != null ? sortOrder : "saved_game.idQuote", null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                PuzzleState puzzle = readJoinedSavedGame(cursor);
                savedGames.add(puzzle);
                cursor.moveToNext();
            }
        }

        // always call close() when you are done with a returned cursor
        cursor.close();

        return savedGames;
    }

    /**
     * Open the connection to the database.
     *
     * @throws SQLException
     */
    public void open() {
        // May create or upgrade the database, and throws when it cannot be opened for writing.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Update the data of the specified saved puzzle.
     *
     * @param puzzle PuzzleState instance.
     */
    public void updateSavedGame(PuzzleState puzzle) {
        ContentValues values = new ContentValues();
        values.put("id", puzzle.getPuzzleId());
        values.put("idQuote", puzzle.getQuoteId());
        values.put("clockTime", puzzle.getClockTime());
        values.put("saveDateTime", puzzle.getSaveTime());
        values.put("cipher", serialize(puzzle.getCipherChars()));
        values.put("letterMap", serialize(puzzle.getMapping()));
        values.put("hintedLetterSet", serialize(puzzle.getRevealed()));

        // verify that the value was saved
        if (database.update("saved_game", values, "id=" + puzzle.getPuzzleId(), null) <= 0) {
            throw new SQLException(String.format("error updating table '%s'", "saved_game"));
        }
    }

    /**
     * Delete the saved game with the specified puzzle ID from the database.
     *
     * @param id id of the saved game to delete.
     * @return True if the puzzle was deleted, false otherwise.
     */
    public boolean deleteSavedGame(long id) {
        // Ids below 1 are rejected before any query. The method returns true only when exactly one
        // row was removed.
        if (id < 1L) throw new IllegalArgumentException("id must be a positive integer.");

        int retval = database.delete("saved_game", "id=" + id, null);

        return retval == 1;
    }

    /**
     * Close the connection to the database.
     */
    public void close() {
        // Closes through the helper, and only when a connection is open; open() can reconnect
        // afterwards.
        if (database != null && database.isOpen())
            dbHelper.close();
    }

    /**
     * Delete the saved game using the quoteID.
     *
     * @param quoteID ID of quote associated with the saved game state.
     * @return True if deleted successfully, false otherwise.
     */
    public boolean deleteByQuoteId(long quoteID) {
        if (quoteID < 1L) throw new IllegalArgumentException("quoteID must be a positive integer.");

        // A scalar subquery yields only its first row, so at most one saved game for the quote is
        // deleted.
        String where = "saved_game.id=(" +
                "SELECT saved_game.id" +
                " FROM saved_game" +
                " WHERE saved_game.idQuote=" + String.valueOf(quoteID) +
                ")";
        int retval = database.delete("saved_game", where, null);

        return retval == 1;
    }

    /**
     * Retrieves the total number of games in the saved_game table of the database.
     *
     * @return Total number of games in the saved_game table.
     */
    public long countSavedGames() {

        // count(*) always returns one row, so an empty table gives 0.
        String query = String.format("select count(*) from %s", "saved_game");

        Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();
        long total = 0;
        if (cursor.moveToFirst()) {
            total = cursor.getLong(0);
        }

        cursor.close();

        return total;
    }

    /**
     * Finds the saved game for the specified quote ID.
     *
     * @param quoteID ID of the quote to look for.
     * @return PuzzleState instance, or null if there is none.
     */
    public PuzzleState findByQuoteId(long quoteID) {

        // Only the first matching row is read; no match returns null.
        Cursor cursor = querySavedGames("idQuote=" + quoteID, null, null, null, null, null);

        PuzzleState puzzle = null;
        if (cursor.moveToFirst()) {
            puzzle = readSavedGame(cursor);
        }

        cursor.close();

        return puzzle;
    }

    public int deleteAll() {
        // The clause "1" matches every row while still returning how many rows were removed.
        return database.delete("saved_game", "1", null);
    }
}
